/*
 * Converts file status between a Stat and a string vector holding the mode as an int at index 0
 * and the size as a long at index 1. It also renders a Stat as an ls-style ten-character mode
 * column followed by its size. vectorToStat and statToVector are inverses over that layout.
 */
package org.quasara.util;

import java.util.Vector;

public class StatParser {

	/**
	 * Throws NumberFormatException if either element is not numeric, and fails on a vector with
	 * fewer than two elements; any further elements are ignored.
	 */
	public static Stat vectorToStat(Vector<String> v){
		Stat res = new StatBase();
		
		//process mode
		int mode_int = Integer.parseInt(v.elementAt(0));
		Stat.Mode mode = new ModeBase(mode_int);
		
		//process size of file
		long file_size = Long.parseLong(v.elementAt(1));
	
		res.set_mode(mode);
		res.set_size(file_size);
		
		return res;
	}

	public static Vector<String> statToVector(Stat s){
		Vector<String> res = new Vector<String>();
		
		int mode_as_int = s.get_mode().asInt();
		long file_size = s.get_size();
	
		res.add(0, String.valueOf(mode_as_int));
		res.add(1, String.valueOf(file_size));
		
		return res;
	}
	
	public static String statToString(Stat s)
	{
		// A null Stat yields a message instead of an exception; otherwise a size of 1024 gives the
		// mode string, a tab, "1024 bytes" and a trailing tab.
		if(s==null){
			return "File does not exist";
		}
		StringBuffer res = new StringBuffer("");
		
		res.append(modeToString(s.get_mode()));
		res.append( "\t" + ( s.get_size() ) + " bytes\t" );
		
		return new String(res);
	}
	
	private static String modeToString(Stat.Mode mode)
	{
		char fileType, ownerRead, ownerWrite, ownerExecution, groupRead, groupWrite, groupExecution, otherRead, otherWrite, otherExecution;
		
		fileType = '-'; ownerRead = '-'; ownerWrite = '-'; ownerExecution = '-'; groupRead = '-'; groupWrite = '-'; groupExecution = '-'; otherRead = '-'; otherWrite = '-'; otherExecution = '-';
		
		
		// Later checks override earlier ones, so when several type tests hold, the last true one
		// wins.
		if(mode.isdir()) fileType = 'd';
		if(mode.ischr()) fileType = 'c';
		if(mode.isblk()) fileType = 'b';
		if(mode.isfifo()) fileType = 'p';
		if(mode.islnk()) fileType = 'l';
		if(mode.isreg()) fileType = '-';
		if(mode.issock()) fileType = 's';
		
		if(mode.ruser()) ownerRead = 'r';
		if(mode.wuser()) ownerWrite = 'w';
		if(mode.xusr()) ownerExecution = 'x';
		// Set-user-ID shows 's' in the owner execute slot whether or not owner execute is set;
		// set-group-ID and sticky ('t') below follow the same rule.
		if(mode.suid()) ownerExecution = 's';
		
		if(mode.rgrp()) groupRead = 'r';
		if(mode.wgrp()) groupWrite = 'w';
		if(mode.xgrp()) groupExecution = 'x';
		if(mode.sgid()) groupExecution = 's';
		
		if(mode.roth()) otherRead = 'r';
		if(mode.woth()) otherWrite = 'w';
		if(mode.xoth()) otherExecution = 'x';
		if(mode.svtx()) otherExecution = 't';
		
		return new String(""+fileType+ownerRead+ownerWrite+ownerExecution+groupRead+groupWrite+groupExecution+otherRead+otherWrite+otherExecution);
	}
}
