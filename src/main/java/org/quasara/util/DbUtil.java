/*
 * Holds the schema name and JDBC helpers; SQL templates are rewritten by apply_schema, and the
 * driver class loads once when this class initializes.
 */
package org.quasara.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class DbUtil {
        public static String SQL_SCHEMA = "rumple";

        /**
         * With SQL_SCHEMA "rumple", "insert into !name.exnode" becomes "insert into
         * rumple.exnode"; with an empty schema, each "!name" plus the character after it is
         * dropped, giving "insert into exnode".
         */
        public static String apply_schema (String sql) {
		if( "".equals(SQL_SCHEMA) )
		{
			String result;
			result = sql.replaceAll("!name.", "");
			return result.replaceAll("!name", "");
		}
                return sql.replaceAll ("!name", SQL_SCHEMA);
        }
	public static Connection getDBConnection(){
		Properties dbProps = new Properties();
		dbProps.setProperty( "user", LStoreSettings.DBUSER );
		dbProps.setProperty( "password", LStoreSettings.DBPASS );
		Connection dbConn = null;
		try {
			dbConn = DriverManager.getConnection(LStoreSettings.DBURL,dbProps);
			// Callers must commit their own work; on failure the stack trace is printed and null
			// is returned.
			dbConn.setAutoCommit( false );
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return dbConn;
	}
	
	public static void releaseDBConnection(Connection conn){
		try {
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public static boolean getDriverIsLoaded(){
		return db_driver_loaded;
	}
	private static boolean db_driver_loaded =loadDatabaseDriver(LStoreSettings.DB_DRIVER_NAME);
	private static boolean loadDatabaseDriver(String driverName) {
        try {
            Class.forName(driverName);
            return true;
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
            return false;
        }
    }
}
