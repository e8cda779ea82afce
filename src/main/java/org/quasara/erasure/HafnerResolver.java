package org.quasara.erasure;

import java.util.List;
import java.util.Vector;

/**
 * This class is responsible for finding and solving a set of reconstruction solutions for a
 * given set of failures.
 * 
 *
 */
public class HafnerResolver {
  private int dataSlices;
  private int parityElements;
  private Matrix parityMatrix;
  
  /**
   * Constructs a new HafnerResolver object.
   * @param nData The number of data elements.
   * @param nParity The number of parity elements.
   * @param generator The matrix to be used to find solutions.
   */
  public HafnerResolver(int nData, int nParity, Matrix generator) {
    dataSlices = nData;
    parityElements = nParity;
    // The matrix is read as data columns 0 to nData-1 followed by parity columns. Each column
    // holds nData data rows and then nParity parity rows, so a failed data index is used both as a
    // row and as a column.
    parityMatrix = generator;
  }
  
  /**
   * Performs the reconstructions using the given failures stored in the Lists of 
   * integers.
   * @param failedDataIndices A list of failures of data elements.
   * @param failedParityIndices A list of failed parity elements.
   * @return A set of reconstruction formulas, or <code>null</code> if a solution cannot be found.
   */
  public List<Solution> reconstruct(List<Integer> failedDataIndices, List<Integer> failedParityIndices) {
    return reconstruct(Matrix.makeIntArrayFromList(failedDataIndices), 
        Matrix.makeIntArrayFromList(failedParityIndices));
  }
  
  /**
   * Computes a set of reconstructions using the given failures.
   * @param failedDataIndices An array of integer index values for failed data elements.
   * @param failedParityIndices An array of integer index values for failed parity elements.
   * @return A set of reconstruction formulas stored in a vector, this will return <code>null</code>
   * if a solution cannot be found.
   */
  public Vector<Solution> reconstruct(int[] failedDataIndices, int[] failedParityIndices) {
    try {
      Vector<Solution> out = new Vector<Solution>();
      // Works on a copy so that the same generator matrix can serve repeated calls.
      Matrix workSpace = parityMatrix.copyMatrix(); //A work matrix.  Changes to this matrix will not affect the original.
      // Failed parity is cleared first so that findReducer can never pick a failed parity column.
      clearFailedParity(workSpace, failedParityIndices); //Clears any failed parity columns from the matrix.
      // All failures are reduced before any solution is read, because each reduction can rewrite
      // the columns of failures handled earlier.
      for (int failedIndex : failedDataIndices) { //Reduce the matrix repeatedly for each given failure.
        reduceMatrix(workSpace, failedIndex); 
      }
      for (int failedIndex : failedDataIndices) { //Gets a set of solutions for each failed id
        out.add(getSolutionAt(workSpace, failedIndex));
      }
      return out;
    } catch(Exception e) {
      // Any exception yields null. This includes a failure that no remaining parity column covers:
      // findReducer then returns null, and xorColumn throws.
      return null;
    }
  }
  
  /**
   * Returns the solution covered by the column at offset <code>column</code> on
   * the given matrix.
   * @param m A modified parity matrix.
   * @param column The column for which the column has been reduced, the solution will be
   * built from this column.
   * @return A Solution object that is associated with the column that the failure is associated with.
   */
  private Solution getSolutionAt(Matrix m, int column) {
    int[] rawEquation = m.getColumnAt(column); //Gets the column in a array
    int[] dataEquation = new int[dataSlices]; //Create a array for the data elements
    int[] parityEquation = new int[parityElements]; //Create a array for the parity elements
    System.arraycopy(rawEquation, 0, dataEquation, 0, dataSlices);
    // Rows from dataSlices onward hold the parity coefficients.
    System.arraycopy(rawEquation, dataSlices, parityEquation, 0, parityElements);
    return new Solution(column, dataEquation, parityEquation);
  }
  
  /**
   * Reduces the matrix for the given failure by xoring the reducer column into
   * every column that has a non-zero element in row <code>i</code>.
   * @param m The matrix to reduce.
   * @param i The column index to operate on.
   */
  private void reduceMatrix(Matrix m, int i) {
    // The reducer is itself a column with a nonzero in row i, so it is xored with itself to zero.
    // That removes this parity column from later reductions.
    int[] reducer = findReducer(m, i); //Gets the reducer column
    int[] aColumn = null;
    for (int col = 0; col < dataSlices + parityElements; col++) { //for each column apply the reduction
      // getColumnAt returns a copy, so rewriting the reducer's own column leaves the reducer array
      // intact for the remaining columns.
      aColumn = m.getColumnAt(col); // gets a column
      if (aColumn[i] != 0) //if it has data in this column
        m.setColumn(col, Matrix.xorColumn(aColumn, reducer)); //xor it with the column
    }
  }
  
  /**
   * Finds the reducer column for a given failure, this reducer column is used
   * to reduce other columns to equations that contain only one failure.
   * @param m The matrix to operate on.
   * @param i The index to look for the reducer for.
   * @return An array that represents the reducing column for this failure.
   */
  private int[] findReducer(Matrix m, int i) {
    int[] aColumn = null; //iterate over each column starting with the first parity column
    // Only parity columns are searched, and the first match in index order wins.
    for (int col = dataSlices; col < dataSlices+parityElements; col++) {
      aColumn = m.getColumnAt(col); //gets the column
      if (aColumn[i] != 0) { //return the first parity column with data in this row
        return aColumn;
      }
    }
    return null; //this is an invalid reduction
  }
  
  /**
   * Clears the failed parity columns from the matrix being operated
   * on so that these columns are not considered for the rest of the operation.
   * @param m the matrix to clear the columns from.
   * @param failedIndices A list of integer index values to clear from the matrix.
   */
  private void clearFailedParity(Matrix m, int[] failedIndices) {
    for (int index : failedIndices) {
      // Parity index p is column dataSlices+p. For example, with 4 data slices, parity 1 is column
      // 5.
      m.setColumnToValue(index + dataSlices, 0);
    }
  }
}
