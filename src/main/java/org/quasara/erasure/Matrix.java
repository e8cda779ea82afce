package org.quasara.erasure;

import java.util.List;

/**
 * A super simple Matrix class used for computing our parity matrices and solving
 * data failures.
 * 
 *
 */
public class Matrix {
	/**
	 * The row major matrix being wrapped.
	 */
	private int[][] theMatrix;
	
  
	public static enum MatrixType { Identity, zero };

  /**
   * Converts a list of integers to an array of ints.
   * @param list The List of integers to convert.
   * @return An array of integers that represents the given list.
   */
	public static int[] makeIntArrayFromList(List<Integer> list) {
    // A null element throws while unboxing.
    int[] out = new int[list.size()];
    int counter = 0;
    for (Integer i : list) {
      out[counter++] = i;
    }
    return out;
  }
	
	/**
	 * Xors together two given columns.
	 * @param a Array of integers to be the left-hand operand.
	 * @param b Array of integers to be the right-hand operand.
	 * @return An array resulting of the operation <code>a</code> xor <code>b</code>.
	 */
	public static int[] xorColumn(int[] a, int[] b) {
		// The length is taken from a: a shorter b throws, and extra elements of a longer b are
		// ignored.
		int[] out = new int[a.length];
		for (int i=0; i < out.length; i++) {
			out[i] = a[i] ^ b[i];
		}
		return out;
	}

	/**
	 * Constructs a new zeroed matrix of the given size.
	 * @param rows
	 * @param cols
	 */
	public Matrix(int rows, int cols) {
	  this(rows, cols, MatrixType.zero);
	}

	/**
	 * Constructs a new matrix of the given size. Optionally creates an identity matrix.
	 * if you do not specify the type, it will create a zero filled matrix,
	 * @param rows Rows in this matrix
	 * @param cols Columns in the matrix
	 * @param type The type of matrix to be created.
	 */
	public Matrix(int rows, int cols, MatrixType type) {
		theMatrix = new int[rows][cols];
		setUpMatrix(type);
	}
	
	private void setUpMatrix(MatrixType t) {
		// Any other type, including null, leaves the array as Java created it, zero-filled.
		if (t == MatrixType.Identity)
			createIdentityMatrix();
		else if (t == MatrixType.zero)
			createEmptyMatrix();
	}

	/**
	 * Creates an identity matrix, this method makes the assumption that this matrix is a square matrix.
	 * It uses the property of identity matrices that all diagonal elements are 1 and that all non-diagonal
	 * elements are zero.
	 */
	private void createIdentityMatrix() {
		// For a non-square matrix, ones go where i equals j, so a 2x3 matrix gets them at (0,0)
		// and (1,1).
		for (int i = 0; i < getNumberOfRows(); i++) {
			for (int j = 0; j < getNumberOfColumns(); j++) {
				if (i == j) 
					theMatrix[i][j] = 1;
				else
					theMatrix[i][j] = 0;
			}
		}
	}
	
	/**
	 * Creates an empty (zeroed) matrix.
	 */
	private void createEmptyMatrix() {
		for (int i=0; i < getNumberOfRows(); i++) {
			for (int j=0; j < getNumberOfColumns(); j++)
				theMatrix[i][j] = 0;
		}
	}

	/**
	 * Creates a copy of this matrix
	 * @return The new matrix that contains a copy of the data in the original
	 */
	public Matrix copyMatrix() {
		// A null type skips initialisation, since every element is copied below.
		Matrix out = new Matrix(getNumberOfRows(), getNumberOfColumns(), null);
		for (int i = 0; i < getNumberOfRows(); i++) {
			for (int j = 0; j < getNumberOfColumns(); j++) {
				out.setElementAt(i, j, getElementAt(i, j));
			}
		}
		return out;
	}
	
	/**
	 * Returns the element at the points specified in the parameters.
	 * @param row The row offset indices begin at 0.
	 * @param col The column offset indices begin at 0.
	 * @return The integer at the given offset in the matrix.
	 */
	public int getElementAt(int row, int col) {
		return theMatrix[row][col];
	}
	
	/**
	 * Returns a copy of the row at the given offset.
	 * @param row The row offset, indices begin at 0.
	 * @return An array containing the copy of the row in this matrix.
	 */
	public int[] getRowAt(int row) {
		// Returns a copy, so changing it does not alter the matrix.
		int[] out = new int[getNumberOfColumns()];
		for (int i = 0; i < getNumberOfColumns(); i++) {
			out[i] = theMatrix[row][i];
		}
		return out;
	}
	
	/**
	 * Returns a copy of the column at the given offset.
	 * @param col The column offset, indices begin at 0.
	 * @return An array containing the copy of the column in this matrix.
	 */
	public int[] getColumnAt(int col) {
		// Returns a copy. Callers must write changes back with setColumn.
		int[] out = new int[getNumberOfRows()];
		for (int j = 0; j < getNumberOfRows(); j++) {
			out[j] = theMatrix[j][col];
		}
		return out;
	}

	/**
	 * Sets the element at the point specified by the parameters.
	 * @param row The row offset indices begin at 0.
	 * @param col The column offset indices begin at 0.
	 * @param val The integer value to store at this location.
	 */
	public void setElementAt(int row, int col, int val) {
		theMatrix[row][col] = val;
	}
	
	/**
	 * Sets each element in the specified row to <code>val</code>.
	 * @param row The offset for the row to set.
	 * @param val The value to set each element to in the row.
	 */
	public void setRowToValue(int row, int val) {
	  for (int i = 0; i < getNumberOfColumns(); i++) {
	    theMatrix[row][i] = val;
	  }
	}
	
	/**
	 * This replaces the old row with the specified new row, completely replacing all elements.
	 * @param index A valid index for a row.
	 * @param row The new array of integers for the row.
	 */
	public void setRow(int index, int[] row) {
		// A row of the wrong length is silently ignored. A matching row array is stored itself, so
		// later writes to it change the matrix.
		if (row.length == getNumberOfColumns()) {
			theMatrix[index] = row;
		}
	}

	/**
	 * Replaces the old column in the matrix with the given column.
	 * @param index A valid index that is the column to be replaced.
	 * @param column The new array of integers to replace the given column.
	 */
	public void setColumn(int index, int[] column) {
		// A column of the wrong length is silently ignored. Values are copied in element by
		// element.
		if (column.length == getNumberOfRows()) {
			for (int rowIndex = 0; rowIndex < getNumberOfRows(); rowIndex++) {
				theMatrix[rowIndex][index] = column[rowIndex];				
			}
		}
	}
	
	/**
	 * Sets each element in the specified column to <code>value</code>.
	 * @param index The offset of the column to set.
	 * @param value The value to store in each element of the column.
	 */
	public void setColumnToValue(int index, int value) {
	  for (int rowIndex = 0; rowIndex < getNumberOfRows(); rowIndex++) {
      theMatrix[rowIndex][index] = value;       
    }
	}
	
	/**
	 * Gets the number of rows in this Matrix
	 * @return An int value representing the number of rows.
	 */
	public int getNumberOfRows() {
		return theMatrix.length;
	}
	
	/**
	 * Gets the number of columns in this Matrix.
	 * @return An int value representing the number of columns.
	 */
	public int getNumberOfColumns() {
		// A matrix with zero rows throws here.
		return theMatrix[0].length;
	}
	
	/**
	 * "Pretty-prints" the matrix stored in this object.
	 * @return A String that contains a pretty-printed version of this matrix.
	 */
	public String toString() {
		StringBuffer out = new StringBuffer("");
		for (int[] row : theMatrix) {
			out.append("[");
			for (int element : row) {
				// Each element is followed by a space, including the last one before the closing
				// bracket.
				out.append(element + " ");
			}
			out.append("]");
			out.append(System.getProperty("line.separator"));
		}
		return out.toString();
	}

  /**
   * Returns a sub matrix of this matrix, denoted by the given parameters, if
   * the given region is not within the bounds of this matrix then it is invalid and 
   * a <code>null</code> value will be returned.
   * @param fromRow The row index to start the sub-matrix from.
   * @param fromColumn The column index to start the sub-matrix from.
   * @param rows The number of rows in the matrix.
   * @param columns The number of columns in the matrix.
   * @return A new matrix that represents the matrix indicated by the given parameters.
   */
  public Matrix getSubMatrix(int fromRow, int fromColumn, int rows, int columns) {
    // Only the upper bounds are checked. For example, in a 5x5 matrix, fromRow 3 with rows 2 is
    // accepted, and rows 3 returns null.
    if (fromRow + rows <= getNumberOfRows() && fromColumn + columns <= getNumberOfColumns()) { //If this sub-matrix is a valid matrix, create it.
      Matrix out = new Matrix(rows, columns); 
      for (int i = 0; i < rows; i++) {
        for (int j = 0; j < columns; j++) {
          out.setElementAt(i, j, theMatrix[i+fromRow][j+fromColumn]);                 
        }
      }
      return out;
    } else {
      return null; //Else this is not a valid matrix return null
    }
  }
}
