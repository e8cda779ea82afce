/*
 * Builds the equation matrix passed to HafnerResolver: a 2n by 2n identity in which each column n
 * to 2n-1 also gets a 1 for every kappa value shifted by the offset. Returns null, after printing
 * the stack trace, when the encoding lookup throws.
 */
package org.quasara.erasure;

import java.util.Vector;

public class WeaverMatrixGenerator extends HafnerMatrixGenerator {
	private int faultTolerance;
	private int stripeSize;

	public WeaverMatrixGenerator(int ft, int ss){
		super(ss,ss);
		faultTolerance = ft;
		stripeSize = ss;
	}

	@Override
	public Matrix generateMatrix() {
		try{
			return getEquations();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	private Matrix getEquations() throws Exception{
		Matrix eq = new Matrix(2*stripeSize, 2*stripeSize, Matrix.MatrixType.Identity);
		WeaverTable table=new WeaverTable();
		WeaverEncoding w=table.getEncoding(faultTolerance,stripeSize);
		Vector<Integer> kappaSet=w.getReturnedKappaVector();
		int offset=w.getReturnedOffset();
		
		int[] newKappa = addOffsetToKappa(kappaSet, offset);

		for(int col = stripeSize; col < 2 * stripeSize; col++){
			for(int k: newKappa){
				// With n=4 and shifted kappa {1}, column 4 gets a 1 at index (4+1)%4=1 and column
				// 7 at index 0.
				eq.setElementAt((col + k) % stripeSize, col, 1);		
			}
		}
		
		return eq;
	}
	
	private int[] addOffsetToKappa(Vector<Integer> kappaSet, int offset){
		int[] out = new int[kappaSet.size()];
		for(int i = 0; i<out.length; i++){
			out[i] = kappaSet.elementAt(i).intValue();
			out[i] += offset;
		}
		return out;
	}
}
