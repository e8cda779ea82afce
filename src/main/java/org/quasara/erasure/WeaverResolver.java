/*
 * Splits sorted failed indices into per-stripe groups and asks one HafnerResolver, built once from
 * the Weaver equation matrix, for ways to rebuild each group. Slices are rebuilt one per round:
 * the candidate with the fewest parity elements is kept, shifted to global indices by the stripe
 * base, and its unknown dropped before the next round. A null from the resolver makes the whole
 * result null.
 */
package org.quasara.erasure;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.quasara.util.Log;

public class WeaverResolver {

	private int faultTolerance;
	private int slicesInStripe;
	private int[] failedSlices;

	
	/**
	 * Keeps the failed slice indices sorted so they can be grouped by stripe.
	 * */
	public WeaverResolver(int f,int nd, List<Integer> fs){
		faultTolerance=f;
		slicesInStripe=nd;
		failedSlices = Matrix.makeIntArrayFromList(fs);
		Arrays.sort(failedSlices);
		
		Log.trace("Creating WeaverResolver with the following parameters:\n" +
				"Fault Tolerance="+faultTolerance+"\n" +
				"Stripe Size="+slicesInStripe+"\n" +
				"Total slices="+"\n" +
				"Failed slices="+fs.toString());
	}
	
	/**
	 * Separate failures by stripes.
	 * 
	 */
	public List<Solution> reconstruct() throws Exception{
		Vector<Solution> sol = new Vector<Solution>();
		HafnerMatrixGenerator generator = new WeaverMatrixGenerator(faultTolerance,slicesInStripe);
		HafnerResolver resolver = new HafnerResolver(slicesInStripe, slicesInStripe, generator.generateMatrix());
		Vector<FailedSet> failedByStripe = groupFailedIndicesByStripe(failedSlices);
		Log.trace(failedByStripe);
		
		for(FailedSet failed: failedByStripe){
			List<Solution> stripe = generateSolutions(failed, resolver);
			// One unsolvable stripe discards the solutions already found for other stripes.
			if (stripe == null)
				return null;
			sol.addAll(stripe);
		}
		
		return sol;
	}
	
	//take top element, solve
	//take element's entry, remove it and solve problem
	private List<Solution> generateSolutions(FailedSet failed, HafnerResolver resolver){
		Vector<Solution> sol = new Vector<Solution>();
		int iterations = failed.getFailed().length;			
		List<Solution> partial = null;
		int[] tmpArray = new int[failed.getFailed().length];
		
		System.arraycopy(failed.getFailed(), 0, tmpArray, 0, tmpArray.length);
			
			for(int i = 0; i < iterations; i++){
				// Passes the still-unsolved stripe positions alongside the stripe's full failed
				// set.
				partial = resolver.reconstruct(tmpArray,failed.getFailed());
				
				if (partial == null) {
					return null;
				}//END IF
				
				Solution bestSol = new OffsetedSolution(getBestSolution(partial), failed.getBaseIndex());
				sol.add(bestSol);
				// The unknown is global, so the base is subtracted to match the stripe positions
				// in tmpArray.
				tmpArray = removeFailed(tmpArray, bestSol.getUnknown() - failed.getBaseIndex());
			}//end partial 
		
		return sol;
	}	
	
	private class FailedSet {
		FailedSet(int[] f, int i){
			failed = f;
			baseIndex = i;
		}

		public int getBaseIndex(){
			return baseIndex;
		}
		
		public int[] getFailed(){
			return failed;
		}

		@Override
		public String toString(){
			return "Offset = "+baseIndex+". failed is "+Arrays.toString(failed);
		}
		
		private int baseIndex;
		private int[] failed;
	}

	
	/**
	 * Expects sorted input and closes a group when the stripe number rises, storing positions mod
	 * n with base stripe*n. With n=4, [1,5,6] gives [1] at base 0 and [1,2] at base 4; an empty
	 * input still yields one empty group at base 0.
	 */
	private Vector<FailedSet> groupFailedIndicesByStripe(int[] failed){
		Vector<FailedSet> out = new Vector<FailedSet>();
		Vector<Integer> tmpVector = new Vector<Integer>();
		
		int previousStripeIndex = 0;
		int currentStripeIndex = 0;
		
		for(int anIndex: failed){
			currentStripeIndex = anIndex/this.slicesInStripe;
			
			if(anIndex != 0)
				if(currentStripeIndex > previousStripeIndex){
					FailedSet fs = new FailedSet(Matrix.makeIntArrayFromList(tmpVector),previousStripeIndex*this.slicesInStripe);
					out.add(fs);
					tmpVector = new Vector<Integer>();
				}
			
			previousStripeIndex = currentStripeIndex;
			tmpVector.add(anIndex % this.slicesInStripe);
		}
		
		out.add(new FailedSet(Matrix.makeIntArrayFromList(tmpVector),currentStripeIndex*this.slicesInStripe));
		
		return out;
	}
	
	
	/**
	 * Ties keep the earlier candidate, since only a strictly smaller parity count replaces it; an
	 * empty list gives null.
	 */
	private Solution getBestSolution(List<Solution> candidates){
		Solution out = null;
		for(Solution candidate: candidates){
			if(out == null){
				out = candidate;
			}
			else if(candidate.getParityElements().length < out.getParityElements().length){
				out = candidate;
			}
		}
		
		return out;
	}
	
	/**
	 * f must occur exactly once, because the output is sized one shorter than the input.
	 */
	private int[] removeFailed(int[] array, int f){
		int[] out = new int[array.length-1];
		int destIndex=0;
		for(int i=0; i<array.length; i++){
			if(array[i]!= f)
				out[destIndex++] = array[i];
		}
		return out;
	}
}
