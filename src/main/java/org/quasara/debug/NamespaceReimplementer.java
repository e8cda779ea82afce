/*
 * Entry point whose main method does nothing when run.
 */
package org.quasara.debug;

public class NamespaceReimplementer {

	public static void main(String[] args) {
	}

}
