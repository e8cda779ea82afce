/*
 * Reads the data an exnode describes, in parallel, and streams it in order to registered
 * listeners. Mappings are grouped by exnode offset into replica entries, and each entry is loaded
 * by a MappingLoaderThread on a fixed thread pool. Entries are submitted in batches, and each
 * batch is drained in submission order before the next is scheduled, so chunks arrive in the
 * classifier's order. Listeners are notified on the calling thread: one writeBuffer per chunk,
 * then finishRead, or errorOcurred after any failure. The pool is created once per instance, so
 * both shutdownReading and close end its use for later reads.
 */
package org.quasara.ibp.stream;

import edu.utk.cs.loci.exception.DeserializeException;
import edu.utk.cs.loci.exnode.Exnode;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.quasara.ibp.stream.util.MappingLoaderThread;
import org.quasara.ibp.stream.util.ReplicaClassifier;
import org.quasara.ibp.stream.util.ReplicaEntry;
import org.quasara.loci.ExnodeUtil;
import org.quasara.loci.XmlToExnode;
import org.quasara.util.Log;

public class Reader{
	private ExecutorService threadPool;
	private long shutdownTimeout;
	private int numberOfThreads;
	private Collection<ReadInterested> interesteds;
	static Class readerClass;
	
	public Reader( int numberOfThreads, long shutdownTimeout ) {
		threadPool = Executors.newFixedThreadPool(numberOfThreads);
		this.shutdownTimeout = shutdownTimeout;
		this.numberOfThreads = numberOfThreads;
		interesteds = new LinkedList<ReadInterested>();
	}
	
	public Reader( int numberOfThreads ) {
		// Defaults the shutdown wait to 10000 milliseconds.
		this( numberOfThreads, 10000 );
	}

	public void read( Exnode exnode, int readBlockSize, int numberOfRetries, int timeout ) {
		long numberOfBytesRead = 0;
		// Caps how many loads are in flight at once; for example, 4 threads gives batches of 20
		// entries.
		int maxNumberOfScheduledTasks = numberOfThreads*5;
		List<Future<ByteBuffer>> futures = null;
		Iterator<ReplicaEntry> replicaEntries;
		Iterator<Future<ByteBuffer>> futuresIterator;
		Future<ByteBuffer> future = null;
		ByteBuffer buffer = null;
		
		Log.info("[" + getClass().getSimpleName() +"]" + "\tRead start bs: "+readBlockSize + " retries: " + numberOfRetries + " timeout: " + timeout +" nthreads: "+numberOfThreads);
		ReplicaClassifier classifier = new ReplicaClassifier(ExnodeUtil.getAllData(exnode.mappings()));
		Log.info("[" + getClass().getSimpleName() +"]" + "\tMappings has been gotten");
		replicaEntries = classifier.getReplicaEntries().iterator();
		Log.info("[" + getClass().getSimpleName() +"]" + "\tReplicas classified");
		// The same list is reused for every batch; the inner loop empties it, so each batch starts
		// again at index 0.
		futures = new ArrayList<Future<ByteBuffer>>(maxNumberOfScheduledTasks);
		
		try{
			while( replicaEntries.hasNext() ){
				// Submits up to one batch and returns the same futures list to drain.
				futuresIterator = scheduleTasks(replicaEntries , futures, timeout , numberOfRetries , maxNumberOfScheduledTasks).iterator();
			
				while(futuresIterator.hasNext() ){
					future = futuresIterator.next();
					// Blocks in submission order, so a later chunk that finishes early still waits
					// its turn; a failed load surfaces here as an ExecutionException.
					buffer = future.get();
					// The loader leaves the position after the bytes read; flipping sets the limit
					// to that count and the position to 0.
					buffer.flip();
					notifyFileChunkArrival(buffer);
					// Removing each drained future keeps the list empty for the next batch.
					futuresIterator.remove();
					numberOfBytesRead+=buffer.limit();
					buffer = null;
				}
			}
			notifyFinishRead();
		}catch(Exception e){
			Log.fatal("["+getClass().getSimpleName()+"]\tError ocurred: "+e.getLocalizedMessage() );
			e.printStackTrace();
			// Cancels what is still queued or running and shuts the pool down, so any later read
			// on this instance is rejected when it submits.
			shutdownReading(futures);
			notifyError(e);
			
		}
		
	}

	/**
	 * Listeners are held in an unsynchronized list, so they should be added before read starts.
	 */
	public void addReadInterested( ReadInterested interested  ){
		interesteds.add(interested);
	}
	
	private void notifyFileChunkArrival( ByteBuffer buffer ){
		for( ReadInterested interested: interesteds ){
			// Each listener gets its own position and limit over the shared bytes, so one
			// consuming its view does not move the others.
			interested.writeBuffer( buffer.duplicate() );
		}
	}
	
	private void notifyError( Exception exception ){
		for( ReadInterested interested: interesteds ){
			interested.errorOcurred( exception );
		}
	}
	
	private void notifyFinishRead(){
		for( ReadInterested interested: interesteds ){
			interested.finishRead(  );
		}
	}
	
	public void read( String exnodePath, int readBlockSize, int numberOfRetries, int timeout ) throws IOException, DeserializeException{
		read(getExnodeFromPath(exnodePath), readBlockSize, numberOfRetries , timeout);
	}

	/**
	 * Waits at most shutdownTimeout milliseconds for running loads to stop; an interrupt during
	 * that wait is only printed.
	 */
	public void shutdownReading(List<Future<ByteBuffer>> futures ) {
		try {
			cancelFutureTasks(futures);
			threadPool.shutdown();
			threadPool.awaitTermination(shutdownTimeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
	}

	private List<Future<ByteBuffer>> scheduleTasks(Iterator<ReplicaEntry> replicas, List<Future<ByteBuffer>> futures, int timeout, int numberOfRetries, int maxNumberOfScheduledTasks) {
		int counter = 0;
		ReplicaEntry entry;
		Log.info("["+getClass().getSimpleName()+"]\tScheduling "+maxNumberOfScheduledTasks+" tasks");
		while( replicas.hasNext() && counter < maxNumberOfScheduledTasks ){
			entry = replicas.next();
			// Since the list is empty at the start of each batch, inserting at counter appends.
			futures.add(counter, threadPool.submit(new MappingLoaderThread(entry, timeout, numberOfRetries)));
			counter++;
			Log.info("["+getClass().getSimpleName()+"]\tTask "+counter+" scheduled");
		}
		return futures;
	}
	
	private void cancelFutureTasks( List<Future<ByteBuffer>> futures ){
		for( Future<ByteBuffer> future: futures ){
			future.cancel(true);
		}
	}

	/**
	 * Returns false if the pool's tasks have not ended within shutdownTimeout milliseconds.
	 */
	public boolean close() throws InterruptedException {
		threadPool.shutdown();
		return threadPool.awaitTermination(shutdownTimeout, TimeUnit.MILLISECONDS);
	}
	
	private static Exnode getExnodeFromPath( String exnodePath ) throws IOException, DeserializeException{
		Log.info("["+Reader.class.getSimpleName()+"]\tExnode reading start");
		File exnodeFile = new File(exnodePath);
		// The path is turned into a file URI string before parsing.
		Exnode exnode = XmlToExnode.fromXML( exnodeFile.toURI().toString() );
		Log.info("["+Reader.class.getSimpleName()+"]\tExnode reading finished successfully");
		return exnode;
	}

}
