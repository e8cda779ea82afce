/*
 * Describes one slice to store: the source SyncFile plus an IbpBlock that holds the write
 * capability, file offset and length. The retry counter starts at zero and only grows through
 * setRetry, which UploadThread calls each time it requeues the task after a failure.
 */
package org.quasara.transport;

import edu.utk.cs.loci.ibp.Capability;
import edu.utk.cs.loci.transfer.SyncFile;

import java.io.Serializable;

public class UploadTask implements Serializable {
  private static final long serialVersionUID = 6898502748734081924L;
  
  private SyncFile file;
  private IbpBlock block;
  private int retries;
  
  public UploadTask(SyncFile file, Capability cap, long offset, long size) {
    this.file = file;
    this.block = new IbpBlock(cap, offset, size);
    this.retries = 0;
  }
  
  public SyncFile getFile() {
    return file;
  }
  
  public Capability getWriteCap() {
    return block.getCapability();
  }
  
  public long getOffset() {
    return block.getOffset();
  }
  
  public long getSize() {
    return block.getSize();
  }
  
  public int getRetries() {
    return retries;
  }
  
  public IbpBlock getIbpBlock() {
    return block;
  }
  
  public void setRetry() {
    retries++;
  }
}
