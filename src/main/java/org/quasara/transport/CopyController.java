/*
 * Runs a three-stage upload. Each file is allocated on a metadata thread pool, its slices are
 * written on a data pool, and the finished file is confirmed on a third pool. addCopyOperation
 * waits while 16 files are in flight and then submits an AllocateTask; doneAllocating,
 * doneUploadingAllocation and doneConfirmingFile are the callbacks that move a file on to the next
 * stage. A counter for each stage sits under its own lock, and shutdown cascades: doneWithCopying
 * closes allocation, then the last allocation, the last upload and the last confirmation each
 * close the next stage. When locks nest, uploadLock is taken first.
 */
package org.quasara.transport;

import edu.utk.cs.loci.transfer.SyncFile;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.quasara.client.Options;
import org.quasara.ibp.AllocationDetails;
import org.quasara.ibp.IbpProtocol;
import org.quasara.streams.SerialReaderSyncFile;
import org.quasara.util.Log;

public class CopyController {
  /**
   * Limits the files admitted by addCopyOperation whose last slice has not finished; these are
   * counted from admission, not from when their slices start.
   */
  private static final int MAX_TASKS_IN_QUEUE=16;
  private int mdThreads,dThreads;
  private Object allocationLock=new Object(),uploadLock=new Object(),confirmationLock=new Object();
  /**
   * allocatingTasks is guarded by allocationLock, uploadingTasks by uploadLock and confirmingTasks
   * by confirmationLock.
   */
  private int allocatingTasks=0,uploadingTasks=0,confirmingTasks=0;
  private ExecutorService allocateQueue,uploadQueue,confirmationQueue;
  /**
   * Each flag is set once, when the stage before it has shut down and drained, and it triggers
   * shutdown of its own pool.
   */
  private boolean shutdownAllocating=false,shutdownUploading=false,shutdownConfirming=false;
  private Options opts;
  /**
   * Both maps are keyed by destination name and guarded by uploadLock. counter holds the slices
   * still to finish and pendingFiles holds the slice results until confirmation; a second
   * operation for the same name replaces its entries.
   */
  private Map<String,Integer> counter=new HashMap<String,Integer>();
  private Map<String,CompletedSliceList> pendingFiles=new HashMap<String,CompletedSliceList>();
  
  /**
   * mdThreads sizes the allocation pool. dThreads sizes both the upload and confirmation pools and
   * also caps the read cache in createSyncFile.
   */
  public CopyController(int metadataTreads, int dataThreads,Options options) {
    mdThreads=metadataTreads;
    dThreads=dataThreads;
    allocateQueue=Executors.newFixedThreadPool(mdThreads);
    uploadQueue=Executors.newFixedThreadPool(dThreads);
    confirmationQueue=Executors.newFixedThreadPool(dThreads);
    opts=options;
  }
  
  public CopyController() {
    this(new Options());
  }
  
  /**
   * Uses 2 allocation threads and 8 threads for each of the upload and confirmation pools.
   */
  public CopyController(Options o) {
    this(2,8,o);
  }

  /**
   * Blocks the caller until fewer than 16 files are in flight, then queues the file's allocation.
   * An interrupt only prints a trace and goes back to waiting. It must not be called after
   * doneWithCopying, because the allocation pool is shut down by then.
   */
  public void addCopyOperation(String src,String dst,long size) throws IOException {
    Log.trace("Trying to get uploadLock on CopyController.addCopyOperation");
    synchronized(uploadLock) {
      Log.trace("Got uploadLock on CopyController.addCopyOperation");
      while(uploadingTasks>=MAX_TASKS_IN_QUEUE) {
        try {
          uploadLock.wait();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      // The slot is taken here and released only in doneUploadingAllocation, when the file's last
      // slice finishes.
      uploadingTasks++;
    }
    Log.trace("Released uploadLock on CopyController.addCopyOperation");
    Log.trace("Trying to get allocationLock on CopyController.addCopyOperation");
    synchronized(allocationLock) {
      Log.trace("Got allocationLock on CopyController.addCopyOperation");
      Log.debug("adding "+dst);
      allocatingTasks++;
      assert(!shutdownAllocating);
      Runnable at=new AllocateTask(opts,src,dst,size,this);
      allocateQueue.submit(at);
    }
    Log.trace("Released allocationLock on CopyController.addCopyOperation");
  }
	
	/**
	 * Runs on an allocation thread. It records how many slices of the file must finish and submits
	 * one UploaderTask per allocation. If this was the last allocation after doneWithCopying, it
	 * also shuts the upload pool.
	 */
	public void doneAllocating(UploadFileInfo caps,String src,String name, long size) {
    // A refused allocation (null) goes on as a file without slices, sent to the lserver as failed.
    boolean failed=(caps==null);
    if(failed) {
      caps=new UploadFileInfo(new LinkedList<AllocationDetails>(),opts.getRedundancyDepots());
    }
    // Built before taking any lock because it opens the local file; a file without slices reads
    // nothing, but one whose source cannot be opened is sent as failed too.
    SyncFile source = null;
    if(!caps.getAllocations().isEmpty()) {
      source=createSyncFile(caps,src);
    } else if(!failed) {
      try {
        new FileInputStream(src).close();
      } catch (IOException e) {
        e.printStackTrace();
        failed=true;
      }
    }
    Log.trace("Trying to get uploadLock on CopyController.doneAllocating");
    synchronized(uploadLock) {
      Log.trace("Got uploadLock on CopyController.doneAllocating");
      Log.trace("Trying to get allocationLock on CopyController.doneAllocating");
      synchronized(allocationLock) {
        Log.trace("Got uploadLock on CopyController.doneAllocating");
        // The last allocation after doneWithCopying marks the upload stage for shutdown, but the
        // pool is shut only after this file's slices are submitted below.
        allocatingTasks--;
        if(shutdownAllocating && allocatingTasks==0) {
          shutdownUploading=true;
        }
      }
      Log.trace("Released allocationLock on CopyController.doneAllocating");
      Log.debug(uploadingTasks+" files in uploads queue");
      counter.put(name,caps.getAllocations().size());
      Log.trace("Added "+caps.getAllocations().size()+" upload tasks");
      pendingFiles.put(name, new CompletedSliceList(opts.getRedundancyDepots()));
      Log.trace("Created a repository for uploaded Tasks");
      // Slices are laid end to end in allocation order: allocations of 4 MB, 4 MB and 2 MB get
      // offsets 0, 4 MB and 8 MB.
      long offset=0;
      for(AllocationDetails alloc:caps.getAllocations()) {
        assert(!uploadQueue.isShutdown());
        Log.trace("Submitting upload task for offset "+offset+" of "+name);
        // All of the file's UploaderTasks share one SyncFile, which is null if createSyncFile
        // could not open the source. counter was set above under this same lock, so no slice can
        // report back before its count exists.
        uploadQueue.submit(new UploaderTask(opts,source,new IbpBlock(alloc.getAllocation().getCapability(IbpProtocol.CapabilityTypes.IBP_WRITECAP),offset,alloc.getSize()),this,name));
        offset+=alloc.getSize();
      }
      // No upload finishes a file without slices, so it is finished here as if by one: an empty
      // file is confirmed, and a refused one or one whose source cannot be opened is sent as failed
      // so that the lserver makes no file.
      if(caps.getAllocations().isEmpty()) {
        // Set to 1 so that the call below brings the count to 0 and passes the file on to
        // confirmation.
        counter.put(name,1);
        doneUploadingAllocation(null,name,null,failed);
      }
      // Shutdown comes after the submits above, so this file's slices and any already queued still
      // run.
      if(shutdownUploading) {
        Log.debug("Shutting down upload queue with "+uploadingTasks+" tasks left");
        uploadQueue.shutdown();
      }
    }
    Log.trace("Released uploadLock on CopyController.doneAllocating");
	}

  /**
   * Opens src for reading by at most min(allocations, dThreads) threads, using that many cache
   * blocks, each no larger than the transfer size. For example, 20 allocations, dThreads 8, a 1 MB
   * cache block and a 4 MB transfer give 8 blocks of 1 MB. It returns null, after printing a
   * trace, if opening fails.
   */
  private SyncFile createSyncFile(UploadFileInfo caps,String src) {
    int cacheBlockSize=Math.min(opts.getCacheBlockSize(),opts.getTransferSize());
    int cacheBlocks=Math.min(caps.getAllocations().size(),dThreads);
    int maxThreadsThatCanReadSyncFile=Math.min(cacheBlocks, dThreads);
    SyncFile source = null;
    try {
      source=new SerialReaderSyncFile(new FileInputStream(src),maxThreadsThatCanReadSyncFile,cacheBlockSize,cacheBlocks,src);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return source;
  }
	
	/**
	 * Called once for each slice, or once directly for a file without slices. Calls are serialized
	 * on uploadLock and each lowers the count by one, so only the last call for a file sees zero.
	 * That call frees the file's slot, queues its confirmation and wakes any waiting
	 * addCopyOperation callers.
	 */
	public void doneUploadingAllocation(IbpBlock block,String name,SyncFile source,boolean failed) {
	  boolean needToCloseSource=false;
	  Log.trace("Trying to get uploadLock on CopyController.doneUploadingAllocation");
	  synchronized(uploadLock) {
	    Log.trace("Got uploadLock on CopyController.doneUploadingAllocation");
	    int slicesLeft=counter.get(name)-1;
	    // A failed slice makes the lserver refuse the file when it is confirmed. The block is null
	    // for a file without slices.
	    if(failed) {
	      pendingFiles.get(name).addFailedTask(block);
	    } else if(block!=null) {
	      pendingFiles.get(name).addCompletedTask(block);
	    }
	    if(slicesLeft==0) {
	      Log.debug("Finished data transfer of "+name+". Uploaded "+pendingFiles.get(name).size()+" slices.");
	      needToCloseSource=true;
	      uploadingTasks--;
	      // The last file to finish after the upload pool has been shut marks confirmation for
	      // shutdown.
	      if(shutdownUploading && uploadingTasks==0) {
	        shutdownConfirming=true;
	      }
	      synchronized (confirmationLock) {
	        confirmingTasks++;
	        assert(!confirmationQueue.isShutdown());
	        // The list goes to the task and is then dropped from the map, so the task owns it from
	        // this point.
	        confirmationQueue.submit(new ConfirmFileTask(opts,this,name,pendingFiles.get(name)));
	        pendingFiles.remove(name);
	        if(shutdownConfirming) {
	          Log.debug("Shutting down confirmation queue with "+confirmingTasks+" tasks left in it");
	          confirmationQueue.shutdown();
	        }
	      }
	      // Wakes addCopyOperation callers that are waiting for the count to fall below 16.
	      uploadLock.notifyAll();
	    } else {
	      counter.put(name, slicesLeft);
	    }
	  }
	  Log.trace("Released uploadLock on CopyController.doneUploadingAllocation");
	  
	  // Closed after releasing uploadLock, so file I/O does not hold up other threads. A source
	  // that could not be opened is null.
	  if(needToCloseSource && source!=null) {
	    closeSyncFile(source);
	  }
	}

  private void closeSyncFile(SyncFile source) {
    try {
      source.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
	
  /**
   * Called by each ConfirmFileTask. After shutdown, the last confirmation runs finishUp on a new
   * thread, outside confirmationLock.
   */
  public void doneConfirmingFile(String name) {
    Log.trace("Trying to get confirmationLock on CopyController.doneConfirmingFile");
    synchronized (confirmationLock) {
      Log.trace("Got confirmationLock on CopyController.doneConfirmingFile");
      confirmingTasks--;
      Log.debug("Completed upload of "+name);
      if(shutdownConfirming && confirmingTasks==0) {
        Thread t=new Thread(new Runnable() {
          public void run() {
            finishUp();
          }
        });
        t.start();
      }
    }
    Log.trace("Released confirmationLock on CopyController.doneConfirmingFile");
  }
  
  private void finishUp() {
    
  }

  /**
   * Marks the end of input and shuts the allocation pool. If nothing is still allocating or
   * uploading, it also shuts the later pools; otherwise the last doneAllocating or
   * doneUploadingAllocation does that.
   */
  public void doneWithCopying() {
    // uploadLock before allocationLock, the order doneAllocating keeps.
    synchronized(uploadLock) {
      Log.trace("Trying to get allocationLock on CopyController.doneWithCopying");
      synchronized(allocationLock) {
        Log.trace("Got allocationLock on CopyController.doneWithCopying");
        shutdownAllocating=true;
        Log.debug("Shutting down allocation queue");
        allocateQueue.shutdown();
        // With every allocation already returned, no doneAllocating is left to go on with the
        // cascade, nor, with every upload done too, any doneUploadingAllocation.
        shutdownUploading=(allocatingTasks==0);
      }
      Log.trace("Released allocationLock on CopyController.doneWithCopying");
      if(shutdownUploading) {
        uploadQueue.shutdown();
        if(uploadingTasks==0) {
          synchronized(confirmationLock) {
            shutdownConfirming=true;
            confirmationQueue.shutdown();
          }
        }
      }
    }
  }
}
