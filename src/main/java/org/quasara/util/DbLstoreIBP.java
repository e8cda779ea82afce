package org.quasara.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbLstoreIBP {

	/**
	 * Create a new exnode entry into the database
	 * 
	 * @param dbConn database connection to use
	 * @return the new exnode id
	 * @throws SQLException
	 */

	public static long insertExnode( Connection dbConn) throws SQLException {
	    // The id comes from DbLStoreCommon.getNewId before the insert, so it is known up front and
	    // returned. DbUtil connections have auto-commit off, so the row is visible to others only
	    // after the caller commits.
	    long id = DbLStoreCommon.getNewId(dbConn);
	    PreparedStatement stmt = dbConn.prepareStatement(SQL_INSERT_EXNODE);
	    stmt.setLong( 1, id );
	    stmt.execute();
	    return id;
	}	

        /**
         * Parameter order must match the column list in SQL_INSERT_EXNODE_MAPPING; the three alloc
         * values are bound last, as strings.
         */
        public static void insertExnodeMapping( Connection dbConn, long exnode_id, long alloc_length, long alloc_offset, long e2e_blocksize, long exnode_offset, long logical_length, String read_alloc, String write_alloc, String manage_alloc) throws SQLException {
                PreparedStatement stmt = dbConn.prepareStatement(SQL_INSERT_EXNODE_MAPPING);
		stmt.setLong(1,exnode_id);
		stmt.setLong(2,alloc_length);
		stmt.setLong(3,alloc_offset);
		stmt.setLong(4,e2e_blocksize);
		stmt.setLong(5,exnode_offset);
		stmt.setLong(6,logical_length);
		stmt.setString(7,read_alloc);
		stmt.setString(8,write_alloc);
		stmt.setString(9,manage_alloc);
		stmt.execute();
        }

	/**
	 * Links an unnamed exnode with a file in the filesystem
	 * 
	 * The method resolves the path to an integer that can be used to
	 * reference a directory  
	 *
	 * @param dbConn database connection to use
         * @param exnode_id the exnode's id
	 * @param path path to the directory containing the filename
	 * @param filename file name of the new exnode 
	 * 
	 * @throws SQLException
	 */
        public static void nameExnode(Connection dbConn, long exnode_id, String path, String filename) throws SQLException {
                // The directory is resolved first because the identifier is keyed by directory id
                // and name. The link can only be written once the identifier id exists.
                long directory_id = DbLStoreCommon.find_directory( dbConn, path);
                long identifier_id = DbLStoreCommon.insertIdentifier ( dbConn, directory_id, filename );
                insert_identifier_exnode_link( dbConn, identifier_id, exnode_id );
        }

	/**
	 * Returns the first exnode linked to the name in that directory. Throws a plain Exception when
	 * no exnode is linked.
	 */
	public static long getExnodeId( Connection dbConn, long directory_id, String filename) throws Exception {
            PreparedStatement stmt = dbConn.prepareStatement(SQL_GET_EXNODE_BYNAME);
	    stmt.setLong(1,directory_id);
	    stmt.setString(2,filename);
	    ResultSet rs = stmt.executeQuery();
	    if( rs.next() )
	       return rs.getLong(1);
            else
	       throw new Exception("No exnode found");
	}

	/**
	 * Rows come back in exnode_offset order. The caller owns the result set and closes it.
	 */
	public static ResultSet getMappings(Connection dbConn, long exnode_id) throws SQLException {
            PreparedStatement stmt = dbConn.prepareStatement(SQL_GET_EXNODE_MAPPINGS);
	    stmt.setLong(1,exnode_id);
            ResultSet set = stmt.executeQuery();
	    return set;
	}

	/**
	 * Links the identifier for a new file with the exnode that defines the
	 * underlying storage used by the file
	 * 
	 * @param conn database connection to use
	 * @param identifier_id id of the filename portion of the file
	 * @param exnode_id exnode that names the storage
	 * @throws SQLException
	 */
        protected static void insert_identifier_exnode_link( Connection conn, long identifier_id, long exnode_id) throws SQLException {
                PreparedStatement ps = conn.prepareStatement(SQL_NAME_EXNODE);
                // Binds the exnode first and the identifier second, matching the column order in
                // SQL_NAME_EXNODE.
                ps.setLong(1,exnode_id);
                ps.setLong(2,identifier_id);
                ps.executeUpdate();
        }

	public static Stat stat(Connection dbConn, String path, String fileName) {
		DBStat dbStat = new DBStat(dbConn, path, fileName);
		return dbStat;
	}

	/**
	 * An aggregate without GROUP BY yields one row, and getLong turns a NULL sum into 0. So an
	 * exnode with no mappings has size 0.
	 */
	public static long getSize(Connection dbConn, long exnodeID) throws Exception {
	    PreparedStatement stmt = dbConn.prepareStatement(SQL_GET_FILE_SIZE);
	    stmt.setLong(1, exnodeID);
	    ResultSet rs = stmt.executeQuery();
	    if (rs.next()) return rs.getLong(1);
  	    else throw new Exception("Bad isDirectory query");
	}

	/**
	 * These strings are built once, when the class loads. Changing DbUtil.SQL_SCHEMA afterwards
	 * does not affect them.
	 */
	private static final String SQL_INSERT_EXNODE = DbUtil.apply_schema("insert into !name.exnode (exnode_id) values (?)");
        private static final String SQL_INSERT_EXNODE_MAPPING = DbUtil.apply_schema("insert into !name.exnode_mapping( exnode_mapping_exnode, alloc_length, alloc_offset, e2e_blocksize, exnode_offset, logical_length, read_alloc, write_alloc, manage_alloc) values (?, ?, ?, ?, ?, ?, ?, ?, ? )");
        private static final String SQL_NAME_EXNODE = DbUtil.apply_schema("insert into !name.link_identifier_exnode (link_exnode_id, link_identifier_id) values (?, ?)");
        private static final String SQL_GET_EXNODE_MAPPINGS = DbUtil.apply_schema("select alloc_length, alloc_offset, e2e_blocksize, exnode_offset, logical_length, read_alloc, write_alloc, manage_alloc from !name.exnode_mapping where exnode_mapping_exnode = ?  order by exnode_offset");
	private static final String SQL_GET_FILE_SIZE = DbUtil.apply_schema("select sum(logical_length) as size  from !name.exnode_mapping where exnode_mapping_exnode = ? ");

        private static final String SQL_GET_EXNODE_BYNAME = DbUtil.apply_schema("select link_exnode_id from !name.link_identifier_exnode, !name.identifier where" +
          " link_identifier_id = !name.identifier.identifier_id and !name.identifier.identifier_directory = ? and !name.identifier.identifier = ?");

}
