package org.quasara.streams;

import org.quasara.util.Display;

public class GapTester {
	
	public static void main(String[] args) {
		int arrayLength = 10;
		GapMap o = new GapMap(arrayLength);
		o.addGap(0, 2);
		Display.info(o);
		
		o.addGap(4, 1);
		Display.info(o);
		
		// This touches the gap at 4, so the map shows a single entry [4, 2].
		o.addGap(5, 1);
		Display.info(o);
		
		
	}
	

}
