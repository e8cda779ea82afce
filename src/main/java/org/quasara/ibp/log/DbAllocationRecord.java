/*
 * Looks up allocations in a capability table within the given schema. The constructor prepares one
 * query that is reused for every lookup. findAllocation runs that query and rebuilds an Allocation
 * from the returned read and write rows. created and removed have empty bodies and store nothing.
 */
package org.quasara.ibp.log;

import edu.utk.cs.loci.ibp.Allocation;
import edu.utk.cs.loci.ibp.Capability;

import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.quasara.ibp.IbpProtocol;

public class DbAllocationRecord implements AllocationRecord {
	private Connection dbconn;
	private PreparedStatement sql_find_allocation;
	
	/**
	 * The inner select finds the allocation_id of the row whose cap equals the bound string. The
	 * outer select returns every row sharing that id, including the queried capability itself.
	 */
	public DbAllocationRecord(Connection conn, String schema) 
				throws SQLException {
		this.dbconn = conn;
		sql_find_allocation = conn.prepareStatement(
				new StringBuilder()
				.append("select cap, offset, type from ")
				.append(schema).append(".capability A ")
				.append("where A.allocation_id =  ")
				.append("( select allocation_id from ")
				.append(schema)
				.append(".capability B where cap = ?)").toString());
	}
	
	public void created(String name, long offset, Date expiration,
			Allocation allocation) {
	}
	/**
	 * A SQLException, after a rollback, or an unparsable stored capability is rethrown as
	 * LogException, so null means the capability is not recorded.
	 */
	public Allocation findAllocation(Capability cap) throws LogException {
		Allocation res = null;
		try {
			// Capabilities are matched by their full string form, so the stored cap text must
			// equal cap.toString() exactly.
			sql_find_allocation.setString(1, cap.toString());
			ResultSet alloc = sql_find_allocation.executeQuery();
			Capability read = null, write = null;
			// Rows whose type is neither read nor write, such as a manage row, are skipped. A
			// second read row or a second write row aborts with LogException.
			while (alloc.next()) {
				// Parsing the stored string can raise URISyntaxException, rethrown below.
				Capability current = new Capability(alloc.getString(alloc.findColumn("cap")));
				if (alloc.getString(alloc.findColumn("type")).equals(IbpProtocol.CapabilityTypes.IBP_READCAP.toString())) {
					if (read == null)
						read = current;
					else 
						throw new AllocationRecord.LogException("bad list of capabilities");
				} else if (alloc.getString(alloc.findColumn("type")).equals(IbpProtocol.CapabilityTypes.IBP_WRITECAP.toString())) {
					if (write == null)
						write = current;
					else 
						throw new AllocationRecord.LogException("bad list of capabilities");
				}
			}
			// An Allocation is built when at least one of read or write was found, and its third
			// argument is always null. When no rows match, res stays null.
			if (read != null || write != null)
				res = new Allocation(read, write, null);
			// Commits even though the query only reads, which ends the transaction on this
			// connection.
			dbconn.commit();
		} catch (SQLException e) {
			rollback();
			throw new AllocationRecord.LogException(e.toString());
		} catch (URISyntaxException e) {
			throw new AllocationRecord.LogException(e.toString());
		}
		return res;
	}

	/**
	 * A failed rollback is printed rather than thrown, so the caller still receives the
	 * LogException for the original SQLException.
	 */
	private void rollback() {
		try {
			dbconn.rollback();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void removed(Allocation allocation) {
	}

}
