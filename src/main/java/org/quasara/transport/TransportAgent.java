/*
 * Moves a file's slices between a local SyncFile and IBP depots using a fixed pool of worker
 * threads. An upload turns each allocation into an UploadTask at consecutive file offsets. A
 * download turns the exnode mappings into one DownloadTask per offset. Either way the tasks go on
 * a shared JobQueue that nThreads workers drain, and the caller joins every worker before closing
 * the SyncFile. All workers share the one IbpTimer built in the constructor.
 */
package org.quasara.transport;

import edu.utk.cs.loci.exnode.DataMapping;
import edu.utk.cs.loci.transfer.JobQueue;
import edu.utk.cs.loci.transfer.SyncFile;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.quasara.ibp.AllocationDetails;
import org.quasara.ibp.IbpProtocol;
import org.quasara.loci.ExnodeUtil;
import org.quasara.util.Log;

public class TransportAgent {
  private int nThreads;
  private IbpProtocol.IbpTimer timer;
  /**
   * Passed as both timeout values of the IbpTimer that every worker shares.
   */
  private static final int TIMEOUT_WRITE = 32000;
  private boolean usePersistentIBPConnections;

  public TransportAgent(int threads) {
	  this(threads, false);
  }
  
  public TransportAgent(int threads, boolean persistentIBPConns) {
    this.nThreads = threads;
    this.timer = new IbpProtocol.IbpTimer(TIMEOUT_WRITE, TIMEOUT_WRITE);
    this.usePersistentIBPConnections = persistentIBPConns;
  }
  
  public CompletedSliceList uploadFile(UploadFileInfo ufi, SyncFile inputFile) {
    JobQueue<UploadTask> queue = new JobQueue<UploadTask>();
    CompletedSliceList completed = new CompletedSliceList(ufi.getNumberOfDepots());
    // Allocations are laid out back to back in list order: sizes 100 and 50 give tasks at offsets
    // 0 and 100.
    long offset = 0;
    for (AllocationDetails details : ufi.getAllocations()) {
      UploadTask task = new UploadTask(inputFile, details.getAllocation().getWriteCapability(), offset, details.getSize());
      offset += details.getSize();
      queue.add(task);
    }
    
    Thread[] uploaders = new Thread[nThreads];
    for (int i = 0; i < nThreads; i++) {
      uploaders[i] = new Thread(new UploadThread(queue, timer, completed, usePersistentIBPConnections));
      uploaders[i].start();
    }

    // Joining every thread ensures each task has been tried before the file is closed and the
    // result is read; an interrupted join is only printed.
    for (Thread t : uploaders) {
      try {
        t.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }

    try {
      if (inputFile != null) {
        Log.debug("Closing SyncFile");
        inputFile.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    // A single failed slice discards the workers' result and substitutes the list built by
    // failAllSlices.
    if (completed.hasFailedUploads()) {
      completed = failAllSlices(ufi);
    }
    
    return completed;
  }
    
  /**
   * Rebuilds the slice list with the same offsets uploadFile used, recording every allocation as
   * completed and then also marking the last block as failed.
   */
  private CompletedSliceList failAllSlices(UploadFileInfo ufi) {
    CompletedSliceList result = new CompletedSliceList(ufi.getNumberOfDepots());
    IbpBlock block = null;
    long offset = 0;
    long allocSize = 0;
    for (AllocationDetails details : ufi.getAllocations()) {
      // FIXME Can't be sure about size. What is it???
      allocSize = details.getSize();
      block = new IbpBlock(details.getAllocation().getCapability(IbpProtocol.CapabilityTypes.IBP_WRITECAP), offset, allocSize);
      offset += allocSize;
      result.addCompletedTask(block);
    }
    
    result.addFailedTask(block);
    return result;
  }

  public List<Long> downloadFile(Iterator<DataMapping> mappings, SyncFile dest, DepotSelectionStrategy strategy) throws IOException {
    
    List<Long> failedDownloads = new LinkedList<Long>();
    Thread[] threads = new Thread[nThreads];
    DownloadThread[] downloaders = new DownloadThread[nThreads];
    JobQueue<DownloadTask> queue = generateDownloadTasks(mappings, dest);
    // Counted before the workers start, because they drain the queue.
    int nSlices = queue.size();

    for (int i = 0; i < nThreads; i++) {
      DownloadThread dt = new DownloadThread(strategy, queue, timer, usePersistentIBPConnections);
      Thread t = new Thread(dt);
      downloaders[i] = dt;
      threads[i] = t;
      t.start();
    }

    // if any download thread fails completely, the whole download fails.

    for (int i = 0; i < nThreads; i++) {
      try {
        threads[i].join();
        // A null list from a worker counts as total failure of that thread, and the IOException
        // ends the call right away, so dest is not closed here.
        List<Long> failedSlices = downloaders[i].getFailedSlices();
        if (failedSlices == null) throw new IOException("Download could not be completed!!");
        failedDownloads.addAll(failedSlices);
      } catch (InterruptedException e) {}
    }
    
	
    if (failedDownloads.size() != 0) Log.trace(failedDownloads.size() + " out of  " + nSlices + " slices failed to download");

    try {
      if (dest != null) {
        Log.debug("Closing SyncFile");
        dest.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    return failedDownloads;
  }

  /**
   * Groups the read capabilities of all mappings by offset, so several capabilities at one offset
   * become a single task; each task's size comes from its set's capability size.
   */
  private JobQueue<DownloadTask> generateDownloadTasks(Iterator<DataMapping> mappings, SyncFile dest) {
    JobQueue<DownloadTask> queue = new JobQueue<DownloadTask>();
    Map<Long, CapabilitySet> allSets = ExnodeUtil.getCapabilitiesGroupedByOffset(mappings, IbpProtocol.CapabilityTypes.IBP_READCAP);

    for (Long l : allSets.keySet()) {
      long offset = l.longValue();
      CapabilitySet capSet = allSets.get(offset);
      int size = capSet.getCapabilitySize();
      queue.add(new DownloadTask(capSet, offset, size, dest));
    }

    return queue;
  }
}
