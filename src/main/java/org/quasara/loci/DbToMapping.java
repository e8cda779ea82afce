/*
 * Converts one exnode mapping to and from a database row. A row holds the read, write and manage
 * capabilities as strings, plus five long values: allocation length, allocation offset, end-to-end
 * block size, exnode offset and logical length. load reads these columns back under the names that
 * store's arguments fill.
 */
package org.quasara.loci;

import edu.utk.cs.loci.exception.HostMismatchException;
import edu.utk.cs.loci.exception.PortMismatchException;
import edu.utk.cs.loci.exnode.DataMapping;
import edu.utk.cs.loci.exnode.IntegerMetadata;
import edu.utk.cs.loci.ibp.Allocation;
import edu.utk.cs.loci.ibp.Capability;

import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.quasara.util.DbLstoreIBP;

public class DbToMapping {
	public static Mapping load(ResultSet source) throws URISyntaxException, SQLException, HostMismatchException, PortMismatchException {
		Mapping result = new DataMapping();

		// Each capability string is parsed back into a Capability, so a stored value that is not a
		// valid URI makes load throw URISyntaxException.
		result.setAllocation(new Allocation(new Capability(source.getString("read_alloc")), new Capability(source.getString("write_alloc")), new Capability(source
				.getString("manage_alloc"))));

		// The five numeric columns come back as integer metadata entries named after their
		// columns, rather than through setters.
		result.add(new IntegerMetadata("alloc_length", source.getLong("alloc_length")));
		result.add(new IntegerMetadata("alloc_offset", source.getLong("alloc_offset")));
		result.add(new IntegerMetadata("e2e_blocksize", source.getLong("e2e_blocksize")));
		result.add(new IntegerMetadata("exnode_offset", source.getLong("exnode_offset")));
		result.add(new IntegerMetadata("logical_length", source.getLong("logical_length")));

		return result;
	}

	public static void store(Connection conn, long exnode_id, DataMapping mapping) throws SQLException {
		// Capabilities are stored via toString, which is the same string form load hands back to
		// the Capability constructor.
		DbLstoreIBP.insertExnodeMapping(conn, exnode_id, mapping.getAllocationLength(), mapping.getAllocationOffset(), mapping.getE2EBlockSize(), mapping
				.getExnodeOffset(), mapping.getLogicalLength(), mapping.getAllocation().getReadCapability().toString(), mapping.getAllocation()
				.getWriteCapability().toString(), mapping.getAllocation().getManageCapability().toString());
	}
}
