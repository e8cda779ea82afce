/*
 * Prints a ten-long GapMap after each of three gap additions.
 */
package org.quasara.streams;

import org.quasara.util.Display;

public class GapTester {
	
	public static void main(String[] args) {
		int arrayLength = 10;
		GapMap gaps = new GapMap(arrayLength);
		gaps.addGap(0, 2);
		Display.info(gaps);
		
		gaps.addGap(4, 1);
		Display.info(gaps);
		
		// This gap touches the one at 4, so consolidation merges them into one gap at 4 of length
		// 2.
		gaps.addGap(5, 1);
		Display.info(gaps);
		
		
	}
	

}
