package org.quasara.erasure;

import java.util.Vector;

/**
 * Class that represents an equation used to repair missing data.
 */
public class Solution {
	//Data elements in the equation
	private int[] dataElements;
	//Parity elements in the equation
	private int[] parityElements;
	
	//The data element this is to be used to recover
	private int unknown;
	/**
	 * Both arrays are coefficient vectors indexed by slice number, where nonzero marks a term.
	 * They are stored without copying.
	 */
	public Solution(int x, int[] data, int[] parity) {
		this.unknown = x;
		this.dataElements = data;
		this.parityElements = parity;
	}

	public int[] getDataElements() {
		return dataElements;
	}

	public int[] getParityElements() {
		return parityElements;
	}

	/**
	 * Extract all the nonzero indices from dataElements
	 * @return An array with one entry for every data element index in the equation
	 */
	public int[] getDataElementsAsIndices() {
		return getNonZeroIndices(dataElements);
	}

	/**
	 * Extract all the nonzero indices from parityElements
	 * @return An array with one entry for each parity element needed in the equation
	 */
	public int[] getParityElementsAsIndices() {
		return getNonZeroIndices(parityElements);
	}

	/**
	 * Example: {0,1,0,1} gives {1,3}.
	 */
	private int[] getNonZeroIndices(int[] array) {
		Vector<Integer> v = new Vector<Integer>();
		for (int i = 0; i < array.length; i++) {
			if (array[i] != 0) {
				v.add(i);
			}
		}
		return Matrix.makeIntArrayFromList(v);
	}
	
	public int getUnknown() {
		return unknown;
	}
	
	@Override
	public String toString() {
		StringBuffer out = new StringBuffer("");
		
		// Renders like "D2 = P0 + P3 + D1": parity terms first, then data terms.
		out.append("D"+unknown+" = ");
		
		for(int p=0;p<getParityElementsAsIndices().length;p++)
		{
			out.append("P"+getParityElementsAsIndices()[p]);
			if(p<getParityElementsAsIndices().length-1)
			{
				out.append(" + ");
			}
		}
		if(parityElements.length>0)
			out.append(" + ");
		for(int d=0;d<getDataElementsAsIndices().length;d++)
		{
			out.append("D"+getDataElementsAsIndices()[d]);
			if(d<getDataElementsAsIndices().length-1)
			{
				out.append(" + ");
			}
		}
		return out.toString();
	}
}
