/*
 * Tracks how many blocks and bytes of an upload are still outstanding while collecting each slice
 * as completed or failed. Both add methods decrement the counters, so a failed slice also counts
 * as dealt with.
 */
package org.quasara.transport;

public class UploadStatus {
  // used to check if we are done with an upload.
  private int blocksLeft;
  private long bytesLeft;
  private CompletedSliceList result;
  
  public UploadStatus(int nDepots, int nBlocks, long nBytes) {
    blocksLeft = nBlocks;
    bytesLeft = nBytes;
    
    result = new CompletedSliceList(nDepots);
  }
  
  public synchronized void addSlice(IbpBlock slice) {
    result.addCompletedTask(slice);
    updateStats(slice.getSize());
  }
  
  public synchronized void addFailedSlice(IbpBlock slice) {
    result.addFailedTask(slice);
    updateStats(slice.getSize());
  }
  
  private synchronized void updateStats(long bytes) {
    blocksLeft--;
    bytesLeft -= bytes;
  }
  
  /**
   * Needs both counters at zero: 4 blocks of 25 bytes start at 4 and 100 and finish at 0 and 0.
   */
  public synchronized boolean checkAllSlicesDealtWith() {
    if ((blocksLeft == 0) && (bytesLeft == 0)) {
      return true;
    }
    return false;
  }
  
  public int getBlocksLeft() {
    return blocksLeft;
  }
  
  public long getBytesLeft() {
    return bytesLeft;
  }
  
  public CompletedSliceList getResult() {
    return result;
  }
}
