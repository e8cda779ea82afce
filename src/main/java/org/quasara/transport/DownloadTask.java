/*
 * Describes one slice to download: its read capabilities, offset, byte size and the file to write
 * into. It also carries a retry count, which DownloadThread raises after each failed attempt and
 * compares against 3.
 */
package org.quasara.transport;

import edu.utk.cs.loci.transfer.SyncFile;

public class DownloadTask {
  private CapabilitySet caps;
  private long offset;
  private int size;
  private int retries=0;
  private SyncFile destination;
  
  public DownloadTask(CapabilitySet readCaps,long offset,int size,SyncFile file) {
    caps=readCaps;
    this.offset=offset;
    this.size=size;
    destination=file;
  }

  public CapabilitySet getCaps() {
    return caps;
  }

  public SyncFile getDestination() {
    return destination;
  }

  public long getOffset() {
    return offset;
  }

  public int getSize() {
    return size;
  }

  public int getRetries() {
    return retries;
  }
  
  public void setRetry() {
    retries++;
  }
}
