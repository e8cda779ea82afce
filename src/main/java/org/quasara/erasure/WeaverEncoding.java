/*
 * Holds either one parsed table entry or one chosen encoding. WeaverTable fills the exact and
 * greater-than fields through the setters. getEncoding then returns a new instance from the
 * two-argument constructor, whose kappa vector and offset are read through getReturnedKappaVector
 * and getReturnedOffset. An instance built without arguments returns null and 0 from those two
 * getters.
 */
package org.quasara.erasure;

import java.util.Vector;

public class WeaverEncoding {
	 private int faultToleranceLevel;
	 private int exactStripeSize;
	 private int greaterThanStripeSize;
	 /**
	  * Left null for an entry with one form for all stripe sizes; WeaverTable.getEncoding tests it
	  * to choose between the two forms.
	  */
	 private Vector<Integer> exactKappaVector=null;
	 private Vector<Integer> greaterThanKappaVector=null;
	 private Vector<Integer> returnedKappaVector=null;
	 private int exactOffset;
	 private int greaterThanOffset;
	 private int returnedOffset;


	 public WeaverEncoding(){}
	 
	 /**
	  * Only this constructor sets the returned fields; the kappa vector is stored by reference.
	  */
	 public WeaverEncoding(Vector<Integer> kappa,int offset)
	 {
		 this.returnedKappaVector=kappa;
		 this.returnedOffset=offset;
	 }
	 public Vector<Integer> getExactKappaVector() {
		 return exactKappaVector;
	 }
	
	 public void setExactKappaVector(Vector<Integer> exactKappaVector) {
		 this.exactKappaVector = exactKappaVector;
	 }
	
	 public int getExactOffset() {
		 return exactOffset;
	 }
	
	 public void setExactOffset(int exactOffset) {
		 this.exactOffset = exactOffset;
	 }
	

	 public int getGreaterThanOffset() {
		 return greaterThanOffset;
	 }
	
	 public void setGreaterThanOffset(int greaterThanOffset) {
		 this.greaterThanOffset = greaterThanOffset;
	 }
	
	 public int getExactStripeSize() {
		 return exactStripeSize;
	 }
	
	 public void setExactStripeSize(int exactStripeSize) {
		 this.exactStripeSize = exactStripeSize;
	 }
	
	 public int getFaultToleranceLevel() {
		 return faultToleranceLevel;
	 }
	
	 public void setFaultToleranceLevel(int faultToleranceLevel) {
		 this.faultToleranceLevel = faultToleranceLevel;
	 }
	
	 public Vector<Integer> getGreaterThanKappaVector() {
		 return greaterThanKappaVector;
	 }
	
	 public void setGreaterThanKappaVector(Vector<Integer> greaterThanKappaVector) {
		 this.greaterThanKappaVector = greaterThanKappaVector;
	 }
	
	 public int getGreaterThanStripeSize() {
		 return greaterThanStripeSize;
	 }
	
	 public void setGreaterThanStripeSize(int greaterThanStripeSize) {
		 this.greaterThanStripeSize = greaterThanStripeSize;
	 }
	
	 public Vector<Integer> getReturnedKappaVector() {
		 return this.returnedKappaVector;
	 }
	
	 public int getReturnedOffset() {
		 return this.returnedOffset;
	 }

}
