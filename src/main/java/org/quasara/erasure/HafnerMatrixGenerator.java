package org.quasara.erasure;

/**
 * Represents the base class for generating parity matrices using the algorithms proposed by Hafner
 *
 */
public abstract class HafnerMatrixGenerator {
	private int dataSlices;
	private int parityElements;
	
	public HafnerMatrixGenerator(int data, int parity) {
		dataSlices = data;
		parityElements = parity;
	}
	
	/**
	 * Subclasses build the matrix from getDataSlices and getParityElements.
	 */
	public abstract Matrix generateMatrix();

	protected int getDataSlices() {
		return dataSlices;
	}

	protected int getParityElements() {
		return parityElements;
	}
	
}
