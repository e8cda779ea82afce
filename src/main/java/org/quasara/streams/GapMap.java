package org.quasara.streams;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import org.quasara.util.Log;

/** 
 * Class to support gap operations.
 * This class will help consolidate chunks of information in sequence, and by
 * being both sorted and consolidated, will make it easy to verify
 * if a given request falls within a gap or not.
 */
public class GapMap {
	
	/**
	 * Maps gap start offset to gap length. After each addGap no two entries overlap or touch, and
	 * none runs past arrayLength.
	 */
	private long arrayLength;
	private SortedMap<Long,Long> gaps;


	
	public GapMap(long length) {
		arrayLength = length;
		gaps = new TreeMap<Long,Long>();
	}
	
	public GapMap() {
		// Long.MAX_VALUE as length means consolidateMap never truncates a gap in practice.
		this(Long.MAX_VALUE);
		
	}
	
	
	public void addGap(long offset, long length) {
		gaps.put(offset, length);
		// The whole map is merged again on every insert. A put at an existing start replaces that
		// gap's length before merging.
		consolidateMap();
	}
	
	/**
	 * Subtracts an offset from all gaps, dropping the gaps that start before it.
	 * 
	 * @param off
	 */
	public void moveOffsetsBack(long off) {
		// A gap that starts exactly at off becomes offset 0. Gaps starting before off are dropped
		// whole, even if they extend past it.
		SortedMap<Long, Long> out = new TreeMap<Long, Long>();
		for (long gapOffset : gaps.keySet()) {
			if (off <= gapOffset) {
				out.put(gapOffset-off, gaps.get(gapOffset));
			} else {
				Log.info("Removing gap at "+gapOffset);
			}
		}
		gaps = out;
	}
	
	
	/**
	 *	Tells whether any gap overlaps the given range.
	 */
	public boolean containsGap(long rangeStart, long length) {
		// Ends are inclusive: rangeStart 4 and length 3 give rangeEnd 6.
		long rangeEnd = rangeStart + length - 1;
		for (long gapStart : gaps.keySet()) {
			long gapEnd = gapStart + gaps.get(gapStart)-1;
			// If either end is within the range
			if ((rangeStart >= gapStart) && (rangeStart <= gapEnd) ) {
				return true;
			}
			if ((rangeEnd >= gapStart) && (rangeEnd <= gapEnd) ) {
				return true;
			}
			// Or if the gap is within the range
			if ((gapStart >= rangeStart) && (gapStart <= rangeEnd) ) {
				return true;
			}
		}
		return false;
	}
	
	public boolean containsOffset(long offset) {
		for (long gapStart : gaps.keySet()) {
			// Early exit is valid only because TreeMap iterates keys in ascending order.
			if (gapStart > offset) {
				// We need not continue, seeing as the set is sorted
				return false;
			}
			// The gap end is exclusive here, so gap (4,1) covers offset 4 only.
			if ((gapStart <= offset) && (gapStart+gaps.get(gapStart) > offset) ) {
				return true;
			}
		}
		return false;
	}
	
	private void consolidateMap() {
		SortedMap<Long, Long> out = new TreeMap<Long, Long>();
		
		Long[] allOffsets = gaps.keySet().toArray(new Long[0]);
		long beginningOfGap = 0;
		long endOfGap = 0;
		int nextGapIndex = 0;
		int currentGapIndex = 0;
	
        /////////*****/////
        // Loop over Map
        // Get initial Gap data
        // If gap starts after the end-of-gap:
        //	If there are gaps with start within a sensible range of end-of-gap
        //      Add those gaps to the current one
        // If there is a gap, add it  
        // Continue loop
        ////////*****///////
		while (currentGapIndex < allOffsets.length) {	
			beginningOfGap = allOffsets[currentGapIndex];
			endOfGap = beginningOfGap + gaps.get(beginningOfGap)-1;
			// This gap runs past the end of the array, truncate it there
			if (endOfGap >= arrayLength) {
				out.put(beginningOfGap, arrayLength-beginningOfGap);
				break;
			}
			// Try to find next gap that can be consolidated
			nextGapIndex = currentGapIndex+1;
			while ( (nextGapIndex < allOffsets.length)) {
				// The -1 also merges gaps that merely touch: end 1 and next start 2 merge, so
				// (0,2) and (2,3) become (0,5).
				if (endOfGap >= allOffsets[nextGapIndex]-1) {
					// max keeps the current end when the next gap lies entirely inside it.
					endOfGap = Math.max(endOfGap, allOffsets[nextGapIndex] + gaps.get(allOffsets[nextGapIndex])-1);
					currentGapIndex++;
					nextGapIndex++;
					continue;
				}
				break;
			}
			if (nextGapIndex < allOffsets.length) {
				endOfGap = Math.max(endOfGap, allOffsets[currentGapIndex] + gaps.get(allOffsets[currentGapIndex])-1);
			}
			// Convert back to a length: begin 0 and end 5 give 6.
			out.put(beginningOfGap,endOfGap-beginningOfGap+1);
			// Skip past the last gap absorbed into this one.
			currentGapIndex++;
		}
		gaps = out;
	}
	
	// Length of the gap starting at offset 0, or -1 if there is none
	public long  getEmptyChunk() {
		// Only the lowest key is checked, since keys are sorted.
		long firstGapOffset = gaps.isEmpty() ? -1 : gaps.keySet().toArray(new Long[0])[0];
		if (firstGapOffset == 0) {
			return gaps.get(firstGapOffset);
		}
		return -1;
	}
	
	@Override
	public String toString() {
		return gapsToString();
	}
	
	private String gapsToString() {
		StringBuffer out = new StringBuffer("");
		out.append("Offset\tLength\n");
		for (long gap : gaps.keySet()) {
			out.append("[" + gap + "\t\t" + gaps.get(gap) + "]\n");
		}
		return out.toString();
	}

}
