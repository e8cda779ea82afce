/*
 * Holds the allocations for one upload together with the depot count. uploadFile walks the
 * allocations in list order to assign offsets, and the count sizes each CompletedSliceList.
 */
package org.quasara.transport;

import java.util.List;

import org.quasara.ibp.AllocationDetails;

public class UploadFileInfo {

  private List<AllocationDetails> allocations;
  private int numberOfDepots;

  public UploadFileInfo(List<AllocationDetails> allocations, int numberOfDepots) {
    this.allocations = allocations;
    this.numberOfDepots = numberOfDepots;
  }
  
  public List<AllocationDetails> getAllocations() {
    return allocations;
  }
  
  public int getNumberOfDepots() {
    return numberOfDepots;
  }

}
