/*
 * An IDL struct holding an allocations byte payload and a depot count; FileInfoHelper marshals the
 * two fields in that order.
 */
package org.quasara.corba.types;

import org.omg.CORBA.portable.IDLEntity;

final public class FileInfo implements IDLEntity {
	private final static long serialVersionUID = 7502090042129543077L;
	public byte[] allocations;
	public int numberOfDepots;

	public FileInfo() {}

	public FileInfo(byte[] allocations, int numberOfDepots) {
		this.allocations = allocations;
		this.numberOfDepots = numberOfDepots;
	}

}
