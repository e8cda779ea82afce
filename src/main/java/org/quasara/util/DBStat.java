/*
 * Fills StatBase from the database: mode comes from DbModeImplementation, and regular files get
 * their size by way of the directory and exnode ids.
 */
package org.quasara.util;

import java.sql.Connection;

public class DBStat extends StatBase {
	Connection dbConn;


	public DBStat(Connection dbConn, String path, String fileName){
		this.dbConn = dbConn;
		try {
			mode = new DbModeImplementation(dbConn, path, fileName);
			if (mode.isreg())
			{
				long dirID = DbLStoreCommon.find_directory(dbConn, path);
				long exnodeID = DbLstoreIBP.getExnodeId(dbConn, dirID, fileName); 
				size = DbLstoreIBP.getSize(dbConn, exnodeID);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		
	}
}
