/*
 * Keeps a directory tree, user accounts and per-object access rights in SQL tables, and answers
 * path lookups, logins and permission checks over a JDBC Connection that the caller supplies.
 * Paths are resolved by find_directory, which walks down from directory id 0 one name at a time;
 * the directory id it returns is also used as the protected object id in the permission tables.
 * Adding a user inserts the user row, its operation assignments, a home directory under
 * parent_directory and that directory's protected-object rows, in that order; removal deletes them
 * in reverse dependency order. All members are static, and the only shared state is the constants
 * at the end of the class.
 */
package org.quasara.util;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class DbLStoreCommon {
    /**
     * Resolves path to a directory id, then asks whether the entry named file inside it is linked
     * to a directory. The path must resolve: find_directory returns null for an unknown path, and
     * null cannot unbox into dirID.
     */
    public static boolean isDirectory(Connection conn, String path, String file) throws Exception {
        long dirID = find_directory(conn,path);
        PreparedStatement stmt = conn.prepareStatement(SQL_IS_DIR);
        stmt.setLong(1, dirID);
        stmt.setString(2, file);
        ResultSet rs = stmt.executeQuery();
        // SQL_IS_DIR wraps its test in exists(...), so a working query yields exactly one boolean
        // row; the exception covers an empty result.
        if (rs.next()) {
            return rs.getBoolean(1);
        } else 
            throw new Exception("Bad isDirectory query");
    }
    
    /**
     * Draws the next value from the lstore_seq1 sequence. insertIdentifier uses it to learn the
     * new row's key before inserting.
     */
    public static long getNewId(Connection conn) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(SQL_ID_SEQUENCE);
        ResultSet rs = stmt.executeQuery();
        rs.next();
        return rs.getLong(1);
        }

    /**
     * Returns null when parent does not resolve, and an empty Vector when the directory exists but
     * has no entries, so callers can tell the two cases apart.
     */
    public static Vector<String> ls(Connection conn, String parent) throws SQLException {
        Long dirid = find_directory(conn, parent);
        if (dirid == null)
            return null;
        Vector<String> result = new Vector<String>();
        PreparedStatement stmt = conn.prepareStatement(SQL_LIST);
        stmt.setLong(1,dirid);
        ResultSet rs = stmt.executeQuery();
        while (rs.next()) {
           result.add (rs.getString(1));
        }
        return result;
    }

    /**
     * Creates the directory name under parent through the database function insert_directory and
     * returns the first column of its first row, or null when there is no row. It also returns
     * null, without touching the database, when parent does not resolve.
     */
    public static Long insert_directory(Connection conn, String parent, String name) throws SQLException {
        Long parentid = find_directory(conn, parent);
        if (parentid == null)
            return null;
        PreparedStatement stmt = conn.prepareStatement(SQL_INSERT_DIRECTORY);
        stmt.setLong(1,parentid);
        stmt.setString(2,name);
        ResultSet rs = stmt.executeQuery();
        if (rs.next()) {
            return rs.getLong(1);
        }
        else {
            return null;
        }
    }


    /**
     * Walks the path from the root id 0, looking up each name as a child of the previous id. For
     * "/home/alice", split gives "", "home" and "alice"; the empty piece is skipped, so the walk
     * is 0 → id of home → id of alice. An empty path or "/" yields no names and returns 0. The
     * first name that is missing sets curid to null and stops the walk.
     */
    public static Long find_directory(Connection conn, String path) throws SQLException {
        Long curid = new Long(0);
        String[] splits = path.split(File.separator);
        // One prepared statement is reused by find_child for every step, then closed once the loop
        // is done.
        PreparedStatement stmt = conn.prepareStatement(SQL_FIND_CHILD);
        for (String subpath : splits) {
            if (!subpath.equals(""))
                curid = find_child(conn, curid, subpath,stmt);
            if (curid == null)
                break;
        }
        stmt.close();
        return curid;
    }

    /**
     * Returns the directory_id of the directory linked to the identifier called name in directory
     * parentid, or null when there is none. Only the first row is read.
     */
    static Long find_child(Connection conn,long parentid, String name, PreparedStatement stmt) throws SQLException {
        stmt.setLong(1,parentid);
        stmt.setString(2,name);
        ResultSet rs = stmt.executeQuery();
        if (rs.next()) {
            return rs.getLong(1);
        }
        else {
            return null;
        }
    }

    /**
     * Looks up the identifier row for filename in the resolved directory. Unlike the directory
     * helpers, a missing entry raises an Exception instead of returning null. The directory must
     * resolve for the unboxing to succeed.
     */
    public static Long find_identifier(Connection conn, String directory, String filename) throws SQLException, Exception {
        long directory_id = find_directory(conn, directory);

        PreparedStatement stmt = conn.prepareStatement(SQL_GET_IDENTIFIER_ID);
        stmt.setLong(1, directory_id);
        stmt.setString(2, filename);
        ResultSet rs = stmt.executeQuery();
        if (rs.next())
            return rs.getLong(1);
        else 
            throw new Exception("No exnode found");
    }

    /**
     * Takes the key from the sequence first, so the caller gets the new identifier_id without a
     * second query.
     */
    public static long insertIdentifier(Connection conn, long directory_id, String filename) throws SQLException {
        long identifier_id = getNewId(conn);
        PreparedStatement stmt = conn.prepareStatement(SQL_INSERT_IDENTIFIER);
        stmt.setLong(1,identifier_id);
        stmt.setLong(2,directory_id);
        stmt.setString(3,filename);
        stmt.executeUpdate();
        return identifier_id;
    }
    /**
     * Deleting a path that does not resolve is not an error and returns 0. Otherwise the result is
     * the first column returned by the database function delete_directory, and an empty result
     * raises an Exception.
     */
    public static long delete_directory(Connection conn,String directory_path) throws Exception {
        Long dirid = find_directory(conn, directory_path);
        if (dirid != null) {
            PreparedStatement stmt = conn.prepareStatement(SQL_DELETE_DIRECTORY);
            stmt.setLong(1,dirid);
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getLong(1);
                }
            else {
                throw new Exception("Bad delete query");
                }
        }
        else
            return 0;
    }
    
    /**
     * A login is valid when at least one users row matches both userid and password exactly.
     */
    public static boolean checkLogin(Connection conn, String userid, String password) throws Exception {
        PreparedStatement stmt = conn.prepareStatement(SQL_IS_VALID_USER);
        stmt.setString(1,userid);
        stmt.setString(2,password);
        ResultSet rs = stmt.executeQuery();
        if (rs.next()) {
            return true;    
        }
        return false;
    }
   
    /**
     * Exact, case-sensitive comparison with ROOT_USER. A user named "Root" gets no super
     * privileges.
     */
    private static boolean userHasSuperPriviledges(String user_id) {
        if (user_id.equals(ROOT_USER) ) {
            return true;
            }
        return false;
        }
    
    /**
     * Maps an operation name sent by the client to its operation_id. An unknown name raises
     * SQLException, and both permission checks wrap that in their own message.
     */
    private static int getOperationId(Connection conn, String request) throws SQLException {
        
        PreparedStatement stmt = conn.prepareStatement(SQL_GET_OPERATION_ID);
        stmt.setString(1,request);
        ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getInt(1);
            }
            else {
                throw new SQLException("Invalid request from client");
            }
        }
     
    private static boolean isGrantAll(Connection conn, int operation_id, long object_id) {
    
    /*
     * Checks whether the super user holds this operation on the object;
     * query errors count as no permission.
     */
        
    try {
        
           // Runs the same query as the per-user file check, but with the user fixed to
           // SUPER_USER.
           PreparedStatement stmt = conn.prepareStatement(SQL_CHECK_USER_HAS_PERMISSION);
            stmt.setLong(1, object_id);
            stmt.setString(2, SUPER_USER);
            stmt.setInt(3, operation_id);
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                return true;
                } 
    }
    catch (SQLException sql) {
    } 
    return false;    
    }
 
    
    /**
     * A null or empty fileName means the request concerns no file, so only the user's operation
     * assignment is checked. For example, a request with fileName "" goes to
     * checkUserProcessPermissions, while "/home/alice" goes to checkUserFilePermissions.
     */
    public static boolean checkUserPermissions(Connection conn, String user_id, String request, String fileName) throws SQLException  {
        
     if ((fileName == null) || fileName.isEmpty()) {
        return checkUserProcessPermissions(conn, user_id, request);
        }
     else {
        return checkUserFilePermissions(conn, user_id, request, fileName);
        }
    }        
   
   
    /**
     * The file name is resolved with find_directory, so the object whose rights are checked is the
     * directory id for that path. An unknown path returns false before the operation name is even
     * looked up.
     */
    public static boolean checkUserFilePermissions(Connection conn, String user_id, String request, String fileName) throws SQLException {
        Long object_id = find_directory(conn, fileName);
        if (object_id == null) {
            return false;
        }
        try {
            
            int operation_id = getOperationId(conn,request);  
            PreparedStatement stmt = conn.prepareStatement(SQL_CHECK_USER_HAS_PERMISSION);
            stmt.setLong(1, object_id);
            stmt.setString(2, user_id);
            stmt.setInt(3, operation_id);
            ResultSet rs = stmt.executeQuery();
            // A protected_rights row linking this user's assignment for the operation to the
            // object grants access straight away.
            if (rs.next()) {
                return true;
                } 
            else {
                // Failing that, access is granted when the user is ROOT_USER or when SUPER_USER
                // holds the operation on the object. isGrantAll runs only when the user is not
                // root.
                if (userHasSuperPriviledges(user_id) || isGrantAll(conn, operation_id, object_id)){
                    return true;
                }
                return false;
            }
        } catch (SQLException sql) {
            // Every SQL failure in the check, an unknown operation name included, comes back as a
            // new SQLException whose message carries the original.
            throw new SQLException("Problem in checking permission " + sql);
        }
        
    }
    
    /**
     * Process-level access needs only a user_assignment row for the operation; no object is
     * involved. ROOT_USER passes even without one.
     */
    public static boolean checkUserProcessPermissions(Connection conn, String user_id, String request) throws SQLException {
        try {
            
            int operation_id = getOperationId(conn,request);  
            PreparedStatement stmt = conn.prepareStatement(SQL_CHECK_USER_HAS_PROCESS_PERMISSION);
            stmt.setInt(1, operation_id);
            stmt.setString(2, user_id);
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                return true;
                } 
            else {
                if (userHasSuperPriviledges(user_id)){
                    return true;
                }
                return false;
            }
        } catch (SQLException sql) {
            throw new SQLException("Problem with checking user permission " + sql);
        }
        
    }
    
    
    /**
     * Always returns true; a failed insert raises SQLException instead.
     */
    private static boolean addUser(Connection conn, String addUserName, String addUserPwd) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(SQL_ADD_NEW_USER);
        stmt.setString(1,addUserName);
        stmt.setString(2,addUserPwd);
        stmt.execute();  
        return true;
    }

    /**
     * The assignment insert selects from the users table, so it adds rows only after addUser has
     * stored the user.
     */
    private static boolean addUserAssignment(String user_id, Connection conn) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(SQL_ADD_USER_ASSIGNMENT);
        stmt.setString(1,user_id);
        stmt.execute();  
        return true;
    }
    
    /**
     * The order matters: addUser must run first so that the assignment insert can find the user
     * row it selects from.
     */
    private static boolean addUserAndUserAssignment(Connection conn, String user_id, String user_pwd) throws SQLException {
         if (addUser(conn, user_id, user_pwd)) {
            return addUserAssignment(user_id, conn);
            }
         return false;
    }

    //------------------Add user tasks------------------------
    
    public static boolean addUserRequestDB(Connection dbConn, String userName, String password) throws Exception {
        // Any SQLException from the user inserts propagates, so false is reached only through a
        // failed directory step.
        boolean ret = false;
        if (addUserAndUserAssignment(dbConn,userName,password)) {
            // parent_directory ends in a separator, so "/home/" + "alice" gives "/home/alice".
            String directory = parent_directory + userName;
            Long fileId = find_directory(dbConn, directory);
          
            // An existing home directory is reused; otherwise one is created under
            // parent_directory.
            if (fileId == null) {
               fileId = insert_directory(dbConn,parent_directory,userName);
               }
            // Null here means parent_directory itself does not resolve, or insert_directory
            // returned no row.
            if (fileId == null)
                return false;
            // Registers the home directory as a protected object and gives the new user rights on
            // it. insertObject prints its SQL errors and does not pass them on.
            insertObject(dbConn, fileId, userName);
            
            ret = true;
            }
    return ret;
    }
    
    //---------------------Remove user tasks
    public static boolean removeUser(Connection conn, String removeUserName) throws SQLException  {
        PreparedStatement stmt = conn.prepareStatement(SQL_DELETE_USER);
        stmt.setString(1,removeUserName);
        stmt.execute();  
        return true;
    }
    
    public static boolean removeUserAssignment(String user_id, Connection conn) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(SQL_DEL_USER_ASSIGNMENT);
        stmt.setString(1,user_id);
        stmt.execute();  
        return true;
    }  
    
    
    /**
     * Nothing is removed unless the user's home directory resolves; a user without one leaves the
     * method with false. The directory row itself is not deleted here.
     */
    public static boolean removeUserRequestDB(Connection conn, String userName) throws SQLException {
        boolean ret = false;
        String dirPath = parent_directory + userName;
        Long fileId = find_directory(conn, dirPath);
        if (fileId != null) {
            // Object rows go first because protected_rights stores user_assignment_id values; then
            // the assignments and finally the user row are deleted.
            removeObject(conn, fileId);
            removeUserAssignment(userName, conn);
            removeUser(conn, userName);
            ret = true;
        }
        
        return ret;
    }
    
//-------------- Change Password Task   ---------------------
    
    public static boolean changePwd(Connection conn, String loginid, String userName, String oldPwd, String newPwd) throws SQLException {
        PreparedStatement stmt;
        if (userHasSuperPriviledges(loginid)) {
            stmt = conn.prepareStatement(SQL_UPDATE_PWD_PRIVILEGED);
           }
        else {
            stmt = conn.prepareStatement(SQL_UPDATE_PWD);
            stmt.setString(3,oldPwd);
        }
        // Parameters 1 and 2 are set the same way for both statements, since both put new password
        // first and user id second.
        stmt.setString(1,newPwd);
        stmt.setString(2,userName);
       
        // A wrong old password or an unknown user matches no row, so executeUpdate returns 0 and
        // the result is false.
        return stmt.executeUpdate() > 0;
    }
    
// -------------- Remove User tasks-----------------------
    
    private static void removeProtectedObjects(Connection conn, long  id) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(SQL_DELETE_PROTECTED_OBJECT);
        stmt.setLong(1,id);
        stmt.execute();  
    }
    
    private static void removeProtectedObjectAttrOper(Connection conn, long id) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(SQL_DELETE_PROTECTED_OBJECT_ATTR_OPER);
        stmt.setLong(1,id);
        stmt.execute();
    }
    
    private static void removeProtectedObjectsAttrAssignment(Connection conn, long id) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(SQL_DELETE_PROTECTED_OBJECT_ATTR_ASSIGNMENT);
        stmt.setLong(1,id);
        stmt.execute();
    }
    
    private static void removeProtectedRights(Connection conn, long id) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(SQL_DELETE_PROTECTED_RIGHTS);
        stmt.setLong(1,id);
        stmt.execute();
    }
    /**
     * Deletes the object's rows from child tables first (rights, attribute assignments, attribute
     * operations) and removes the protected_objects row last. SQL failures are rethrown with a
     * message about removing a user.
     */
    public static void removeObject(Connection conn, long fileId) throws SQLException {
        try {
            removeProtectedRights(conn, fileId);
            removeProtectedObjectsAttrAssignment(conn, fileId);
            removeProtectedObjectAttrOper(conn, fileId);
            removeProtectedObjects(conn, fileId);
        }
        catch (SQLException sql) {
            throw new SQLException(" Problem removing user " + sql);
        }
        catch (Exception e) { }
    }
    
    //-------------- Add any file/folder and give permissions task----------
    
    private static void insertProtectedObjects(Connection conn, long id) throws SQLException {
        // This row must exist before the other inserts, because each of them selects
        // protected_object_id from protected_objects.
        PreparedStatement stmt = conn.prepareStatement(SQL_INSERT_PROTECTED_OBJECT);
        stmt.setLong(1,id);
        stmt.executeUpdate();  
    }
    
    /**
     * Cross-joins the object with operations, adding one row for every operation in the table.
     */
    private static void insertProtectedObjectAttrOper(Connection conn, long id) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(SQL_INSERT_PROTECTED_OBJECT_ATTR_OPER);
        stmt.setLong(1,id);
        stmt.executeUpdate();
    }
 
    /**
     * Adds one assignment row for every row in protected_object_attribute.
     */
    private static void insertProtectedObjectsAttrAssignment(Connection conn, long id) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(SQL_INSERT_PROTECTED_OBJECT_ATTR_ASSIGNMENT);
        stmt.setLong(1,id);
        stmt.executeUpdate();
    }
    
    /**
     * Adds one rights row for each operation assigned to user_id. A user with no assignments gets
     * no rights, and the statement still succeeds.
     */
    private static void insertProtectedRights(Connection conn, long id, String user_id) throws SQLException {
        
        PreparedStatement stmt = conn.prepareStatement(SQL_INSERT_PROTECTED_RIGHTS);
        stmt.setString(1,user_id);
        stmt.setLong(2,id);
        stmt.executeUpdate();
    }
    
    /**
     * The literal "super_user" here is the same value as SUPER_USER, which isGrantAll queries.
     */
    private static void insertProtectedRightsForSuperUsr(Connection conn, long id) throws SQLException {
        
        PreparedStatement stmt = conn.prepareStatement(SQL_INSERT_PROTECTED_RIGHTS);
        stmt.setString(1,"super_user");
        stmt.setLong(2,id);
        stmt.executeUpdate();
    }
    
    /**
     * The order is required: insertProtectedObjects creates the row that the next three INSERT ...
     * SELECT statements read. If they ran before it, they would insert nothing. SQL errors are
     * printed and not reported to the caller.
     */
    public static void insertObject(Connection conn, long fileId, String user_name) {
        try {     
            insertProtectedObjects(conn, fileId);
            insertProtectedObjectAttrOper(conn, fileId);
            insertProtectedObjectsAttrAssignment(conn, fileId);
            insertProtectedRights(conn, fileId, user_name);
        }
        catch (SQLException sql) {
            sql.printStackTrace();
        }
    }
    
    /**
     * Gives super_user its assigned operations on the object; a failure is only printed.
     */
    public static void insertForGrantPermission(Connection conn, long fileId) {
        try {
            insertProtectedRightsForSuperUsr(conn, fileId);
        }
        catch (SQLException sql) {
            sql.printStackTrace();
        }
    }
    
    //------------------- Grant permissions or privileges to users -------------------
    
    private static boolean addUserFilePermissions(Connection conn, String user_id, long object_id) {
       //No need to check if the permission exist, just add to it.
       /*
        * Pending check for the permission to set also whether the "user" has grant rights or not
        */  
        insertForGrantPermission(conn, object_id);
        
        // Always returns true, whatever insertForGrantPermission did.
        return true;
    }
     
    /**
     * An unresolved fileName returns false and writes nothing. Otherwise super_user rights are
     * added for the directory id the path resolves to.
     */
    public static boolean grantUserFilePermission(Connection dbConn, String loginid, String fileName) throws SQLException {
   
        Long object_id = find_directory(dbConn, fileName);
            
        if (object_id == null) {
            return false;
        }
      
      return addUserFilePermissions(dbConn, loginid, object_id);
           
   } 
   
 
    /*
     * These are the SQL Statements that used in the commands
     */
    private static final String SQL_INSERT_DIRECTORY = 
    	DbUtil.apply_schema("select * from !name.insert_directory(?,?)");

    private static final String SQL_LIST = 
    	DbUtil.apply_schema("select identifier from !name.identifier where identifier_directory = ?");

    /**
     * Finds a child directory in three steps: match the identifier by name under the parent
     * directory, follow link_identifier_directory, and return the linked directory_id.
     */
    static final String SQL_FIND_CHILD = 
    	DbUtil.apply_schema("select directory_id from " +
    			    "!name.identifier I, " +
    			    "!name.directory D, "+
        			"!name.link_identifier_directory L where I.identifier_directory = ? and "+
        			"I.identifier = ? and  "+
        			"L.link_identifier = I.identifier_id and "+
        			"L.link_directory = D.directory_id" );
    
    private static final String SQL_GET_IDENTIFIER_ID = 
    	DbUtil.apply_schema("select identifier_id from " +
    			     "!name.identifier where " +
    			     "!name.identifier.identifier_directory = ? and " +
    			     "!name.identifier.identifier = ?");

    /**
     * Package-visible, unlike most of the queries; the identifier_id is supplied by the caller
     * from SQL_ID_SEQUENCE rather than generated by the insert.
     */
    static final String SQL_INSERT_IDENTIFIER =
    	DbUtil.apply_schema("insert into !name.identifier( identifier_id, identifier_directory, identifier)" +
					" values (?, ?, ?)"); 

    /**
     * Checks only whether the named identifier has a directory link, so a plain file returns false
     * and a missing name also returns false.
     */
    private static final String SQL_IS_DIR =
    	DbUtil.apply_schema("select exists(" +
    			" select * from !name.link_identifier_directory where link_identifier in" +
    			" (select identifier_id from !name.identifier where (" +
    			" (identifier_directory = ?) and (identifier = ?))" +
    			" ))" + " as isdir");

    static final String SQL_ID_SEQUENCE = 
    	DbUtil.apply_schema("select nextval('!name.lstore_seq1')");

    private static final String SQL_DELETE_DIRECTORY =
    	DbUtil.apply_schema("select * from !name.delete_directory(?)");
    
    private static final String SQL_IS_VALID_USER = 
    	DbUtil.apply_schema("select * from !name.users " +
    			     "where !name.users.user_id = ? and !name.users.password = ?");
    
 // ------------------- User tasks SQL ---------------------------------------
    
    private static final String SQL_ADD_NEW_USER = 
    	DbUtil.apply_schema("insert into !name.users( user_id,  password) " +
    			      "values (?,?)");
    
    /**
     * Gives the new user every operation in the table except operation ids 7 and 8, as one row per
     * operation.
     */
    private static final String SQL_ADD_USER_ASSIGNMENT = 
    	DbUtil.apply_schema("insert into !name.user_assignment (user_id, operation_id)" +
    			     " select !name.users.user_id, " +
    			     " !name.operations.operation_id " +
    			     " from !name.users, !name.operations " +
    			     " where !name.operations.operation_id != 7 " +
    			     " and !name.operations.operation_id != 8 " +
    			     " and !name.users.user_id = ? "); 
    
    private static final String SQL_DEL_USER_ASSIGNMENT = 
    	DbUtil.apply_schema("delete from !name.user_assignment " +
    			     " where user_id =? ");
    private static final String SQL_DELETE_USER = 
    	DbUtil.apply_schema("delete from !name.users " +
    			     " where user_id =? ");
    /**
     * Including the old password in the WHERE clause is what makes a wrong old password update
     * zero rows.
     */
    private static final String SQL_UPDATE_PWD = 
    	DbUtil.apply_schema("update !name.users " +
    			     " set password = ? " +
    			     " where user_id = ? " +
    			     " and password = ?");
    
    private static final String SQL_UPDATE_PWD_PRIVILEGED = 
    	DbUtil.apply_schema("update !name.users " +
    			     " set password = ? " +
    			     " where user_id = ? ");

//---------------------- Permissions tasks SQL ------------------------------
    
    private static final String SQL_CHECK_USER_HAS_PERMISSION = 
    	DbUtil.apply_schema("select  !name.user_assignment.user_id from !name.user_assignment, !name.operations, " +
                     " !name.protected_objects, " +
                     " !name.protected_rights " +
                     " where !name.protected_rights.protected_object_id = " +
                     " !name.protected_objects.protected_object_id " +
    			     "\tand !name.user_assignment.operation_id = !name.protected_rights.operation_id " +
                     " and !name.user_assignment.operation_id = !name.operations.operation_id " +
    			     "\tand !name.protected_rights.user_assignment_id = " +
                     " !name.user_assignment.user_assignment_id " +
                     "\tand !name.protected_objects.protected_object_id = ? " +
    			     "\tand !name.user_assignment.user_id = ? " +
    			     " and !name.operations.operation_id = ? ");
    
    /**
     * Checks assignment only; it ignores protected_rights and every object.
     */
    private static final String SQL_CHECK_USER_HAS_PROCESS_PERMISSION = 
    	DbUtil.apply_schema("select  !name.user_assignment.user_id from !name.user_assignment " +
    			     " where !name.user_assignment.operation_id = ? " +
    			     "\tand !name.user_assignment.user_id = ? ");
    
    private static final String SQL_GET_OPERATION_ID = 
    	DbUtil.apply_schema("select !name.operations.operation_id from !name.operations " +
    			     " where !name.operations.operation_name = ? ");
    
    /*
     * ------------Remove User and his privileges SQL 
     * Pending delete the entries 
     *  a) from protected_object table b) protected _object_attr_operation table c) protected_object_attr_assignment table
     *  which corresponds to this user file id only if this user id don't have any other files
     * */
    
    private static final String SQL_DELETE_PROTECTED_OBJECT = 
    	DbUtil.apply_schema("delete from !name.protected_objects " +
    			     " where protected_object_id = ? ");
    
    private static final String SQL_DELETE_PROTECTED_OBJECT_ATTR_OPER = 
    	DbUtil.apply_schema("delete from  !name.protected_object_attribute_operations " +
    			     " where !name.protected_object_attribute_operations.protected_object_id = ? " );
    
    private static final String SQL_DELETE_PROTECTED_OBJECT_ATTR_ASSIGNMENT = 
    	DbUtil.apply_schema("delete from  !name.protected_object_attribute_assignment" +
    			     " where !name.protected_object_attribute_assignment.protected_object_id = ? " );
    
    private static final String SQL_DELETE_PROTECTED_RIGHTS = 
    	DbUtil.apply_schema("delete from  !name.protected_rights" +
    			     " where !name.protected_rights.protected_object_id = ? ");
    
 // ---------  Add File/Directory and give permission 
    
    private static final String SQL_INSERT_PROTECTED_OBJECT = 
    	DbUtil.apply_schema("insert into !name.protected_objects( protected_object_id) " +
                      "values (?)");
    
    /**
     * Has no filter on operations, so each new object gets one row per operation.
     */
    private static final String SQL_INSERT_PROTECTED_OBJECT_ATTR_OPER = 
    	DbUtil.apply_schema("insert into !name.protected_object_attribute_operations (protected_object_id, operation_id)" +
                     " select !name.protected_objects.protected_object_id, " +
    			     " !name.operations.operation_id " +
    			     " from !name.protected_objects, !name.operations " +
    			     " where !name.protected_objects.protected_object_id = ? ");
    
    private static final String SQL_INSERT_PROTECTED_OBJECT_ATTR_ASSIGNMENT = 
    	DbUtil.apply_schema("insert into !name.protected_object_attribute_assignment (protected_object_id, protected_object_attribute_id)" +
                     " select !name.protected_objects.protected_object_id, " +
    	             " !name.protected_object_attribute.protected_object_attribute_id " +
                     " from !name.protected_object_attribute, !name.protected_objects " +
    	             " where !name.protected_objects.protected_object_id = ? ");
    
    /**
     * Copies the user's assignments into rights for one object: one row per operation the user is
     * assigned, carrying that assignment's id.
     */
    private static final String SQL_INSERT_PROTECTED_RIGHTS = 
    	DbUtil.apply_schema("insert into !name.protected_rights (user_assignment_id, operation_id, protected_object_id)" +
                     " select !name.user_assignment.user_assignment_id, " +
    			     " !name.operations.operation_id, " +
    			     " !name.protected_objects.protected_object_id " +
                     " from !name.user_assignment, !name.protected_objects, " +
    			     " !name.operations " +
                     " where !name.user_assignment.user_id = ? " +
    			     " and !name.protected_objects.protected_object_id = ? " +
                     " and !name.user_assignment.operation_id = !name.operations.operation_id");
   
    /**
     * Holds the account whose rights on an object grant access to every user in the file check.
     */
    public static String SUPER_USER = "super_user";
    /**
     * The only login that userHasSuperPriviledges accepts; it bypasses both permission checks and
     * the old-password check.
     */
    public static String ROOT_USER = "root";
    /**
     * Home directories are parent_directory followed by the user name, so the value must end in a
     * separator.
     */
    public static String parent_directory = "/home/";
    
}
