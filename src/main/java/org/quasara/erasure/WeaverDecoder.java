/*
 * Works out, per stripe holding failed slices, an order in which those slices can be rebuilt and
 * which surviving slices feed each rebuild. For each such stripe a 0/1 matrix is built from the
 * encoding's kappa set and offset, failed rows are blanked, and the matrix is split into unknown
 * and known columns. returnReconstructionCode then peels off rows with a single unknown, appending
 * one list per rebuilt slice to retList.
 */
package org.quasara.erasure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.quasara.util.Log;

public class WeaverDecoder {
	
	private int faultTolerance;
	private int slicesInStripe;
	private Vector<Integer> failedSlices=null;
	private int totalNumSlices;
	private int numberOfStripes;
	/**
	 * Never cleared, so a second reconstruct call also returns the lists from the first.
	 */
	private List<Vector<Integer>> retList=new ArrayList<Vector<Integer>>();
	
	/**
	 * This constructor takes total number of slices; if it is not an exact multiple of the slices in stripe, the leftover
	 * slices form one more stripe.
	 * */
	public WeaverDecoder(int f,int nd,int numSlices,Vector<Integer> fs)
	{
		faultTolerance=f;
		slicesInStripe=nd;
		failedSlices=fs;
		totalNumSlices=numSlices;
		
		// Ceiling division: 10 slices at 4 per stripe give 3 stripes, the last holding 2.
		if (totalNumSlices % slicesInStripe == 0)
			numberOfStripes = totalNumSlices / slicesInStripe;
		else		
			numberOfStripes = (totalNumSlices / slicesInStripe) + 1;
		
		Log.trace("Creating WeaverDecoder with the following parameters:\n" +
				"FT="+faultTolerance+"\n" +
				"NDepots="+slicesInStripe+"\n" +
				"Total slices="+totalNumSlices+"\n" +
				"Stripes="+numberOfStripes+"\n" +
				"Failed slices="+fs.toString());
	}
	
	
	/**
	 * Groups the failed slices by stripe and works out, for each stripe with failures,
	 * which slices to reconstruct and from which slices.
	 **/
	public List<Vector<Integer>> reconstruct() throws Exception
	{
		for (int i=1;i<=numberOfStripes;i++)
		{
			Vector<Integer> v=new Vector<Integer>();
			
			for (int j=0;j<failedSlices.size(); j++)
			{
				int k=failedSlices.get(j).intValue();
				// Stripe i, counted from 1, covers global indices (i-1)*n to i*n-1 for n slices
				// per stripe; with n=4, stripe 2 takes 4 to 7.
				if (((i-1)*slicesInStripe)<=k && k<(i*slicesInStripe))
				{
					v.add(k);
				}
				
			}
			
			if (v.size()==0)
				continue;
			
			Vector<Vector<Integer>> pMatrix=new Vector<Vector<Integer>>();
			WeaverTable table=new WeaverTable();
			WeaverEncoding w=table.getEncoding(faultTolerance,slicesInStripe);
			Vector<Integer> kappaSet=w.getReturnedKappaVector();
			int offset=w.getReturnedOffset();
			
				// Row sliceCount-1 marks, by stripe position, the slices its parity touches: kappa
				// {1}, offset 0, 8 slices, 4 per stripe and sliceCount 1 give (1+1+0)%8=2, so
				// column 2.
				for(int sliceCount=1;sliceCount<=slicesInStripe;sliceCount++)
				{
					Vector<Integer> row=this.createEmptyRow(slicesInStripe);
					for(int k: getParitySlices(kappaSet,offset,sliceCount,totalNumSlices))
					{
						row.set(k%slicesInStripe, 1);
					}
					pMatrix.add(row);
				}
				solve(pMatrix,v,i);
		}//end of large for 
		return retList;
	}
	
	private Vector<Vector<Integer>> copyVector(Vector<Vector<Integer>> p)
	{
		Vector<Vector<Integer>> pCopy=new Vector<Vector<Integer>>();
		
		for (int row=0;row<p.size();row++)
		{
			Vector<Integer> newSub = new Vector<Integer>();
			Vector<Integer> sub=p.get(row);
			 
			for (int col=0;col<sub.size();col++)
			{
				int k=sub.get(col).intValue();
				newSub.add(k);
			}
			pCopy.add(newSub);
		}
		return pCopy;
	}
	
	/**
	 * pTransform keeps only failed columns and D only surviving ones, both after failed rows are
	 * zeroed; pAlt and pOrig are one object, which pTransform becomes once a surviving position
	 * exists, else it stays empty.
	 */
	private void solve(Vector<Vector<Integer>> p,Vector<Integer> fSlice,int StripeNumber)
	{
		Vector<Vector<Integer>> pOrig=copyVector(p);//used further for the D matrix
		Vector<Vector<Integer>> pAlt=maskRowWithZero(pOrig,fSlice);
		Vector<Vector<Integer>> dOrig=copyVector(pAlt);//we need D now
		Vector<Vector<Integer>> pTransform=new Vector<Vector<Integer>>();
		Vector<Vector<Integer>> D=new Vector<Vector<Integer>>();
				
		for(int i=0;i<slicesInStripe;i++)
		{
			if(!isIndexMatching(i,fSlice))
			{
				pTransform=maskColumnWithZero(pAlt,i);
				
			}
			else
			{
				D= maskColumnWithZero(dOrig,i);
			}
		}
			
		//resolve the code
		returnReconstructionCode(pTransform,D,StripeNumber);
	}
	/**
	 * Wraps by the total slice count, not the stripe size; the caller reduces the result to a
	 * stripe position.
	 */
	private Vector<Integer> getParitySlices(Vector<Integer> kappaSet,int s,int i,int nSlices)
	{
			Vector <Integer> paritySlices=new Vector <Integer>();
			for (int j=0;j<kappaSet.size();j++)
			{
				int k=(i+kappaSet.get(j).intValue()+s)%nSlices;
				paritySlices.add(k);
			}
	
			return paritySlices;
	}
	

	private Vector<Vector<Integer>> maskRowWithZero(Vector<Vector<Integer>> p,Vector<Integer> f)
	{
		//mask the rows of failed slices with zeros
		
		for(int row=0;row<p.size();row++)
		{
			
			if(isIndexMatching(row,f))
				{
					p.set(row, createEmptyRow(p.get(row).size()));
				}		
		}
		return p;
		
	}
	/**
	 * Compares stripe positions: with 4 slices per stripe, global index 6 matches position 2.
	 */
	private boolean isIndexMatching(int i, Vector<Integer> v)
	{
		for (int k : v)
		{
			if(k%slicesInStripe==i)
				return true;
		}
		return false;
	}

	/**
	 * Zeroes column c in place; the returned list is p itself.
	 */
	private Vector<Vector<Integer>> maskColumnWithZero(Vector<Vector<Integer>> p,int c)
	{
		Vector<Vector<Integer>> pAlt=p;
		for(int row=0;row<p.size();row++)
		{
			Vector<Integer> sub=p.get(row);
			sub.set(c, 0);
			pAlt.set(row,sub);
		}
		
		return pAlt;
	}
	
	/**
	 * Copies a newly solved slice's column into d without clearing it from p, so rows that used
	 * that slice now list it as a known source.
	 */
	private void copyColumn(Vector<Vector<Integer>> p,Vector<Vector<Integer>> d,int c)
	{
		for(int row=0;row<p.size();row++)
		{
			Vector<Integer> psub=p.get(row);
			Vector<Integer> dsub=d.get(row);
			
			for(int col = 0; col < psub.size(); col++)
			{
				if(col == c)
				{
					int colEntry = psub.get(col);
					dsub.set(col,colEntry);
					
					d.set(row,dsub);
				}
			}
		}
	}
	
	/**
	 * Finds a row with exactly one unknown, records it, moves that column from p to d and rescans
	 * from row 0, since the move can leave an earlier row with one unknown; stops after a full
	 * pass finds none.
	 */
	private void returnReconstructionCode(Vector<Vector<Integer>> p,Vector<Vector<Integer>> d,int StripeNumber)
	{
		int row = -1;
		while (row < p.size() -1)
		{
			row++;
			Vector<Integer> sub = p.get(row);
			int sumrow = 0;
			int colIndex = 0;
			
			for (int col = 0; col < sub.size(); col++)
			{
				int colEntry = sub.get(col);
				if(colEntry == 1)
					colIndex = col;
				sumrow = colEntry + sumrow;
			}
				
			if (sumrow == 1)
			{
				Vector<Integer> dSub = d.get(row);

				Vector<Integer> slices = new Vector<Integer>();
				for (int col = 0; col < dSub.size(); col++)
				{
					int colEntry = dSub.get(col);
					if(colEntry == 1) {
						slices.add((StripeNumber - 1) * slicesInStripe + col);
					}
				}
				
				// The equation's own slice ends up second once the unknown is put in front, ahead
				// of the known slices from D.
				slices.add(0, (StripeNumber - 1) * slicesInStripe + row);
				
				//the unknown slice goes in front
				slices.add(0, (StripeNumber - 1) * slicesInStripe + colIndex);
		
				retList.add(slices);
				
				copyColumn(p,d,colIndex);
				maskColumnWithZero(p,colIndex);
				
				row = -1;
			}
		}//END WHILE
	}//END OF RETURNRECONSTRUCTION CODE
	
	private Vector<Integer> createEmptyRow(int length)
	{
		Vector <Integer> out=new Vector<Integer>(length);
		for(int i=0;i<length;i++)
			out.add(0);
		return out;
	}
	
	
}
