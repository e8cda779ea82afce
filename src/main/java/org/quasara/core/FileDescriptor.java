package org.quasara.core;

/**
 * What storage keeps for a file, written as text by toString and read back by fromString.
 */
public interface FileDescriptor {
	public void fromString(String s) throws Exception;
	public String toString();
}
