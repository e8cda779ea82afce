/*
 * Worker that downloads slices from a shared job queue until the queue is empty. For each task it
 * asks the strategy for a capability and loads the slice from it into the destination file. A
 * short read or an IBPException drops that capability and moves on to the next one. If no
 * capability succeeds, the task is requeued with its retry count raised. A task taken with 3
 * retries is not tried again; its offset is recorded in failedSlices instead.
 */
package org.quasara.transport;

import edu.utk.cs.loci.exception.IBPException;
import edu.utk.cs.loci.ibp.Capability;
import edu.utk.cs.loci.transfer.JobQueue;
import edu.utk.cs.loci.transfer.SyncFile;

import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.quasara.client.VisualizationReporterFactory;
import org.quasara.ibp.Connection;
import org.quasara.ibp.IbpConnector;
import org.quasara.ibp.IbpProtocol;
import org.quasara.util.Log;

public class DownloadThread implements Runnable {
  /**
   * Offsets of the slices this thread gave up on.
   */
  private List<Long> failedSlices=new LinkedList<Long>();
  private JobQueue<DownloadTask> q;
  private IbpProtocol.IbpTimer timer;
  private DepotSelectionStrategy strategy;
  private boolean usePersistentIBPConnections;
  
  DownloadThread(DepotSelectionStrategy strategy,JobQueue<DownloadTask> queue, IbpProtocol.IbpTimer t) {
    this(strategy,queue, t,false);
  }
  
  DownloadThread(DepotSelectionStrategy strategy,JobQueue<DownloadTask> queue, IbpProtocol.IbpTimer t,boolean usePersistent) {
    q=queue;
    timer=t;
    this.strategy=strategy;
    this.usePersistentIBPConnections=usePersistent;
  }
  
  @Override
  public void run() {
    DownloadTask task=null;
    while (true) {
      try {
        task = q.remove();
      } catch (NoSuchElementException e) {
        // An empty queue ends the thread even while other threads may still requeue failed tasks;
        // each requeued task is taken by the thread that requeued it.
        return;
      }
      if (task.getRetries() >= 3) {
        failedSlices.add(task.getOffset());
        continue;
      }
      downloadSlice(task);
    }
  }
  
  private boolean downloadSlice(DownloadTask task) {
    IbpConnector conn = new Connection(usePersistentIBPConnections);
    boolean downloadCompleted = false;
    SyncFile file = task.getDestination();
    CapabilitySet capSet=task.getCaps();
    Capability cap=null;
    boolean done=false;
    Vector<Capability> failed=new Vector<Capability>();
    while (!done) {
      try {
        cap = strategy.getCapability(capSet);
        if (cap == null) {
          done=true;
          continue;
        }
        VisualizationReporterFactory.getVisualizationReporter().report_allocation_about_to_download(cap, task.getOffset(), task.getSize());
        int read = conn.load(cap, timer, file, task.getSize(), task.getOffset());
        if (read == task.getSize()) {
          System.out.print(".");
          downloadCompleted=true;
          done=true;
          VisualizationReporterFactory.getVisualizationReporter().report_allocation_download_successful(cap,task.getOffset(),task.getSize());
        } else {
          // A short read removes the capability for good. A capability that threw is put back
          // before the retry, so later tries may have fewer capabilities to choose from.
          capSet.removeCapability(cap);
          VisualizationReporterFactory.getVisualizationReporter().report_allocation_download_error(cap,task.getOffset(),task.getSize());
        }
      } catch (IBPException e) {
        Log.warn("Download of slice from " + cap.getHost() + " resource :" + cap.getResource() + " generated an exception: " + e.getMessage());
        capSet.removeCapability(cap);
        failed.add(cap);
      }
    }
    if (!downloadCompleted) {
      Log.warn("failed to download slice on try "+task.getRetries());
      for(Capability c:failed) {
        capSet.addCapability(c);
      }
      task.setRetry();
      q.add(task);
    }
    return downloadCompleted;
  }
  
  List<Long> getFailedSlices() {
    return failedSlices;
  }

}
