/*
 * Serializable record that pairs an Allocation with a data size and a parity size. The constructor
 * sets all three, and no setter exists to change them afterward.
 */
package org.quasara.ibp;

import edu.utk.cs.loci.ibp.Allocation;

import java.io.Serializable;

public class AllocationDetails implements Serializable {
	
	private static final long serialVersionUID = 5675418159033221505L;
	
	/**
	 * Serializing this object also serializes this Allocation, so that step fails unless the
	 * Allocation's class is serializable.
	 */
	private Allocation allocation;
	private long size;
	private long parity_size;
	
	
	public AllocationDetails(Allocation allocation, long size, long parity_size) {
		super();
		this.allocation = allocation;
		this.size = size;
		this.parity_size = parity_size;
	}


	public Allocation getAllocation() {
		return allocation;
	}


	public long getSize() {
		return size;
	}


	public long getParitySize() {
		return parity_size;
	}

}
