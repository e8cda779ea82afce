/*
 * Runs the upload worker loop: each thread takes UploadTasks from the shared queue and stores each
 * slice through its own IBP connection. It reports each outcome to the visualization reporter, the
 * HitCounter and the shared CompletedSliceList. A failed store puts the task back on the queue
 * with a higher retry count, so any thread may retry it later. The thread ends when a removal
 * finds the queue empty.
 */
package org.quasara.transport;

import edu.utk.cs.loci.ibp.Capability;
import edu.utk.cs.loci.transfer.JobQueue;
import edu.utk.cs.loci.transfer.SyncFile;

import java.util.NoSuchElementException;

import org.quasara.client.VisualizationReporterFactory;
import org.quasara.ibp.Connection;
import org.quasara.ibp.IbpConnector;
import org.quasara.ibp.IbpProtocol;
import org.quasara.util.Log;

public class UploadThread implements Runnable {
  private JobQueue<UploadTask> queue;
  private IbpProtocol.IbpTimer timer;
  private CompletedSliceList completed;
  private boolean usePersistentIBPConnections; 
  
  public UploadThread(JobQueue<UploadTask> q, IbpProtocol.IbpTimer timer, CompletedSliceList comp) {
    this(q, timer, comp, false);
  }
  
  public UploadThread(JobQueue<UploadTask> q, IbpProtocol.IbpTimer timer, CompletedSliceList comp, boolean usePersistent) {
    this.queue = q;
    this.timer = timer;
    this.completed = comp;
    this.usePersistentIBPConnections = usePersistent;
  }
  
  public void run() {
    boolean done = false;
    UploadTask task = null;
    SyncFile f = null;
    Capability cap = null;
    long offset = 0;
    IbpConnector conn = new Connection(usePersistentIBPConnections);
    
    while(!done) {
      try {
        task = queue.remove();
        // give up on a slice after three failed attempts
        if (task.getRetries() >= 3) {
          completed.addFailedTask(task.getIbpBlock());
          continue;
        }
        // The length is narrowed to int below, so larger blocks fail here and take the same retry
        // path until they are dropped.
        if (task.getSize() > Integer.MAX_VALUE) throw new Exception("Block size too big " + task.getSize());
        int totalBytesToUploadInTask = (int) task.getSize();
        f = task.getFile();
        cap = task.getWriteCap();
        offset = task.getOffset();

        Log.debug("Uploading slice at offset " + offset + ". Retry #" + task.getRetries());

        VisualizationReporterFactory.getVisualizationReporter().report_allocation_about_to_upload(cap,offset,totalBytesToUploadInTask);

        int uploadedBytes = conn.store(cap, timer, f, totalBytesToUploadInTask, offset);
        // A short write counts as a failure: it is reported, then thrown to the catch below, which
        // requeues the task.
        if (uploadedBytes != totalBytesToUploadInTask) {
          VisualizationReporterFactory.getVisualizationReporter().report_allocation_upload_error(cap,offset,totalBytesToUploadInTask);
          throw new Exception("Failed to upload slice at " + offset + "!!");
        }
        Log.debug("Uploaded slice at offset " + offset + " on retry #" + task.getRetries());

        VisualizationReporterFactory.getVisualizationReporter().report_allocation_upload_successful(cap,offset,totalBytesToUploadInTask);
        HitCounter.getInstance().addSuccess(cap.getHost());
        completed.addCompletedTask(task.getIbpBlock());
      } catch (NoSuchElementException e) {
        // queue is empty
        done = true;
      } catch (Exception e) {
        markAsFailed(task);
      }
    }
  }
  
  /**
   * Charges the failure to the capability's host, bumps the retry count and requeues the task; a
   * null task, as when no task has been taken yet, is ignored.
   */
  private void markAsFailed(UploadTask task) {
    if (task != null) {
      IbpBlock block = task.getIbpBlock();
      HitCounter.getInstance().addFailure(block.getCapability().getHost());
      Log.error("Failed to upload offset " + block.getOffset() + " on retry #" + task.getRetries());
      task.setRetry();
      queue.add(task);
    }
  }
}
