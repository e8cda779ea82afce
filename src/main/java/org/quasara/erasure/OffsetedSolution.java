package org.quasara.erasure;

/**
 * Shifts every index of a Solution by offset, mapping indices local to a sub-matrix onto the full
 * set.
 */
public class OffsetedSolution extends Solution {
  private int offset;
  
  public OffsetedSolution(int x, int[] data, int[] parity, int offset) {
    super(x, data, parity);
    this.offset = offset;

  }
  
  public OffsetedSolution(Solution sol, int offset) {
    // sol.getUnknown() already includes the offset when sol is an OffsetedSolution, so wrapping
    // one adds both offsets.
    super(sol.getUnknown(), sol.getDataElements(), sol.getParityElements());
    this.offset = offset;  
  }
  
  @Override
  public int[] getDataElementsAsIndices() {
    return translateArray(super.getDataElementsAsIndices());
  }

  @Override
  public int[] getParityElementsAsIndices() {
    return translateArray(super.getParityElementsAsIndices());
  }
  
  @Override
  public int getUnknown() {
    // For example, local unknown 2 with offset 6 reports 8.
    return super.getUnknown() + offset;
  }
  
  public String toString() {
    StringBuffer out = new StringBuffer("");
    out.append("D" + (super.getUnknown() + offset) + " = ");
    // Parity indices are shifted by the same offset as data indices. Every call builds a new
    // array.
    for (int p = 0; p < getParityElementsAsIndices().length; p++) {
      out.append("P" + getParityElementsAsIndices()[p]);
      if (p < getParityElementsAsIndices().length - 1) {
        out.append(" + ");
      }
    }
    if (getParityElementsAsIndices().length > 0) {
      out.append(" + ");
    }
    for (int d = 0; d < getDataElementsAsIndices().length; d++) {
      out.append("D" + (getDataElementsAsIndices()[d]));
      if (d < getDataElementsAsIndices().length - 1) {
        out.append(" + ");
      }
    }
    return out.toString();
  }

  /**
   * Translates each element in the given array to have a given offset applied.  Elements
   * are offset because Solutions are local to the matrix that created them, which will be 
   * treated as if it is at offset 0. 
   * @param array The given array to translate, this array will not be modified.
   * @return A new array that represents the set of indices translated to the local matrix.
   */
  private int[] translateArray(int[] array) {
    int[] out = new int[array.length];
    for (int i = 0; i < array.length; i++) {
      // For example, [0, 3] with offset 6 becomes [6, 9].
      out[i] = array[i] + offset;
    }
    return out;
  }
}
