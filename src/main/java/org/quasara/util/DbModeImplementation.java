/*
 * Sets the mode from the database: directory or regular file, never both, and readable by user,
 * group and others.
 */
package org.quasara.util;

import java.sql.Connection;

public class DbModeImplementation extends ModeBase {

    DbModeImplementation(Connection dbConn, String path, String fileName) throws Exception {
	set_isdir( DbLStoreCommon.isDirectory( dbConn, path, fileName) );
	set_isreg( !isdir() );
	set_ruser( true );
	set_rgrp( true );
	set_roth( true );
    }
}
