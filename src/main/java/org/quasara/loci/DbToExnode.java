/*
 * Copies an exnode's data mappings to and from database rows. Storing creates an exnode row and
 * writes one mapping row per data mapping under its id. Loading rebuilds a BasicExnode from the
 * mapping rows for a given id.
 */
package org.quasara.loci;

import edu.utk.cs.loci.exception.HostMismatchException;
import edu.utk.cs.loci.exception.PortMismatchException;
import edu.utk.cs.loci.exnode.DataMapping;
import edu.utk.cs.loci.exnode.Exnode;

import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import org.quasara.util.DbLstoreIBP;

public class DbToExnode {
	public static long fromExnode(Connection conn, Exnode exnode) throws SQLException {
		// The id returned here is the key that every mapping row in this call is stored under, and
		// the key toExnode later reads with.
		long exnodeId = DbLstoreIBP.insertExnode(conn);

		Iterator<DataMapping> i = ExnodeUtil.getAllData(exnode.mappings());

		while (i.hasNext()) {
			DbToMapping.store(conn, exnodeId, i.next());
		}

		return exnodeId;
	}

	public static Exnode toExnode(Connection conn, long exnode_id) throws SQLException, URISyntaxException, HostMismatchException, PortMismatchException {
		Exnode exnode = new BasicExnode();

		ResultSet mappings = DbLstoreIBP.getMappings(conn, exnode_id);
		// Each row becomes one mapping, added in the order the result set yields them.
		while (mappings.next()) {
			Mapping m = DbToMapping.load(mappings);
			exnode.mappings().add(m);
		}

		return exnode;
	}
}
