/*
 * Command-line driver that takes a source and a destination and shows usage if fewer than two
 * arguments are given. It runs CopyControllerCopyTester.performCopy and prints the stack trace of
 * any IOException. Extra arguments are ignored.
 */
package org.quasara.client;

import java.io.IOException;

import org.quasara.util.Display;

/**
 * This class makes sure a CopyController can do all operations required
 * @see CopyControllerCopyTester
 *
 */
public class CopyTesterDriver {

	public static void main(String[] args){
		
		if (args.length < 2){
			showUsage();
			return;
		}
		
		String src = args[0];
		String dst = args[1];

		
		CopyControllerCopyTester ct = new CopyControllerCopyTester(src, dst);
		
		try{
			ct.performCopy();
		} catch (IOException e){
			e.printStackTrace();
		}
		
	}


	private static void showUsage(){
		Display.infoline("Usage: CopyTester source destination");
		Display.infoline("Either source and destination have to be remote locations )in the form of 'server:/path/name'");
	}
}
