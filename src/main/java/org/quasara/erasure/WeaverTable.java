/*
 * Parses a built-in string of Weaver code parameters into encodings keyed by fault tolerance and
 * picks the kappa set and offset for a stripe size. Entries are split on ';' and fields on ':',
 * and entry t, counted from 1, is stored under key t regardless of its first field. getEncoding
 * enforces each entry's minimum stripe size and chooses its exact or greater-than form.
 */
package org.quasara.erasure;

import java.util.HashMap;
import java.util.Vector;

public class WeaverTable {

	private final	String SP=":";
	private final	String TERMINATOR=";";
	private String weaverCode="1:2:1:0;2:4:1,2:0;3:6:1,2,3:1:7:1,2,4:2;4:10:1,3,5,6:1:11:1,2,3,6:0;5:12:1,3,4,5,7:2:13:1,5,6,8,9:3;6:17:1,6,8,9,11,12:7:18:1,2,3,6,9,10:0;7:20:1,4,5,6,7,8,11:4:22:1,3,5,6,7,11,12:1;8:26:1,2,4,8,10,11,12,13:0:27:1,2,6,7,8,9,12,14:0;9:30:1,4,5,6,7,12,13,15,18:2:31:1,4,5,8,11,12,13,14,15:6;10:35:1,2,5,6,7,10,13,15,19,20:3:37:1,2,4,7,8,9,13,14,17,18:0;";
	private HashMap<Integer, WeaverEncoding> stripeMap =new HashMap<Integer,WeaverEncoding>();
	
	public WeaverTable()
	{
		setUpWeaverTable();
	}
	

	private WeaverEncoding parseCode(int t)
	{
		WeaverEncoding w=new WeaverEncoding();

		String[] entries=weaverCode.split(TERMINATOR);
		// Four fields are fault tolerance, stripe size, comma-separated kappa values and offset;
		// seven add a second size, kappa list and offset for larger stripes. Other counts leave w
		// at its defaults.
		String []atrArray=entries[t-1].split(SP);
			
			if(atrArray.length==4)//one encoding for every stripe size
			{
				w.setFaultToleranceLevel(Integer.parseInt(atrArray[0]));
				w.setGreaterThanStripeSize(Integer.parseInt(atrArray[1]));
				w.setExactStripeSize(Integer.parseInt(atrArray[1]));
				String []kappaArray=atrArray[2].split(",");
				Vector<Integer> kappaVector=new Vector<Integer>();
					for(int k=0;k<kappaArray.length;k++)
					{
						kappaVector.add(Integer.parseInt(kappaArray[k]));
					}
				// Only the greater-than vector is set, so a null exact vector marks a single-form
				// entry.
				w.setGreaterThanKappaVector(kappaVector);
				w.setGreaterThanOffset(Integer.parseInt(atrArray[3]));
				w.setExactOffset(Integer.parseInt(atrArray[3]));
					
			}
			else if(atrArray.length==7)//exact stripe size followed by greater-than stripe size
			{
				w.setFaultToleranceLevel(Integer.parseInt(atrArray[0]));
				w.setExactStripeSize(Integer.parseInt(atrArray[1]));
				String []kappaArray=atrArray[2].split(",");
				Vector<Integer> kappaVector=new Vector<Integer>();
					for(int k=0;k<kappaArray.length;k++)
					{
						kappaVector.add(Integer.parseInt(kappaArray[k]));
					}
				w.setExactKappaVector(kappaVector);
				w.setExactOffset(Integer.parseInt(atrArray[3]));
					
				w.setGreaterThanStripeSize(Integer.parseInt(atrArray[4]));
				String []kappaArray1=atrArray[5].split(",");
				Vector<Integer> kappaVector1=new Vector<Integer>();
					for(int k=0;k<kappaArray1.length;k++)
					{
						kappaVector1.add(Integer.parseInt(kappaArray1[k]));
					}
				w.setGreaterThanKappaVector(kappaVector1);
				w.setGreaterThanOffset(Integer.parseInt(atrArray[6]));
			}
			
		return w;
		
		
	}
	
	private void setUpWeaverTable()
	{
		// String.split drops the trailing empty string after the final ';', so t covers only real
		// entries.
		for (int t=1;t<=weaverCode.split(TERMINATOR).length;t++)
		{
			WeaverEncoding w=parseCode(t);
			this.stripeMap.put(t, w);	
		}
	}
	
	public WeaverEncoding getEncoding(int faultTolerance,int numDepots) throws Exception
	{
		WeaverEncoding w=this.stripeMap.get(faultTolerance);
		// An unknown fault tolerance leaves w null and fails here; a stripe smaller than the exact
		// size throws.
		if (numDepots<w.getExactStripeSize())
		{
			throw new Exception("Min depots needed is : "+w.getExactStripeSize());
		}
		
		if (w.getExactKappaVector()==null)
			return new WeaverEncoding(w.getGreaterThanKappaVector(), w.getGreaterThanOffset());
		else if (numDepots==w.getExactStripeSize())
		{
			return new WeaverEncoding(w.getExactKappaVector(), w.getExactOffset());
		}
		else
			return new WeaverEncoding(w.getGreaterThanKappaVector(), w.getGreaterThanOffset());
		
		
	}
	
	
}
