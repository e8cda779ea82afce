/*
 * Collects, for one uploaded file, the blocks that uploaded and those that failed, along with the
 * depot count, for ConfirmFileTask to send to the lserver. The add methods are synchronized
 * because several upload threads can finish slices of the same file at once.
 */
package org.quasara.transport;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class CompletedSliceList implements Serializable {
	
	private static final long serialVersionUID = -8527750456618867389L;
	private LinkedList<IbpBlock> list=new LinkedList<IbpBlock>();
  private LinkedList<IbpBlock> failed=new LinkedList<IbpBlock>();
  private int nDepots;
  
	public CompletedSliceList(int nDepots) {
	  this.nDepots=nDepots;
	}
	
	public synchronized void addCompletedTask(IbpBlock t) {
	  list.add(t);
	}
  
  public synchronized void addFailedTask(IbpBlock t) {
    failed.add(t);
  }
	
	public List<IbpBlock> getListOfTasks() {
		return list;
	}
  
  public boolean hasFailedUploads() {
    if(failed.size()!=0) return true;
    return false;
  }

  public int getNDepots() {
    return nDepots;
  }

  /**
   * Counts both succeeded and failed blocks.
   */
  public int size() {
    return list.size()+failed.size();
  }
}
