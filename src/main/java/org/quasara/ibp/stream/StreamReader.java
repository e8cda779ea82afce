/*
 * Loads an exnode's data in parallel and passes each chunk, in order, to registered listeners,
 * with no block size and no per-task logging. Replica entries from the classifier are submitted to
 * a fixed pool as MappingLoaderThread tasks and drained batch by batch in submission order. The
 * pool is created once in the constructor, so any failure, and close, end the instance's use for
 * reading.
 */
package org.quasara.ibp.stream;

import edu.utk.cs.loci.exnode.Exnode;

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
import org.quasara.util.Log;

/**
 * Batches and delivers chunks as Reader does. After a failure listeners receive errorOcurred but
 * not finishRead.
 */
public class StreamReader{
	private ExecutorService threadPool;
	private long shutdownTimeout;
	private int numberOfThreads;
	private Collection<ReadInterested> interesteds;
	
	public StreamReader( int numberOfThreads, long shutdownTimeout ) {
		threadPool = Executors.newFixedThreadPool(numberOfThreads);
		this.shutdownTimeout = shutdownTimeout;
		this.numberOfThreads = numberOfThreads;
		interesteds = new LinkedList<ReadInterested>();
	}

	public void read( Exnode exnode, int numberOfRetries, int timeout ){
		long numberOfBytesRead = 0;
		// Batch size: for example, 3 threads gives at most 15 loads in flight.
		int maxNumberOfScheduledTasks = numberOfThreads*5;
		List<Future<ByteBuffer>> futures = null;
		ReplicaClassifier classifier;
		Iterator<ReplicaEntry> replicaEntries;
		Iterator<Future<ByteBuffer>> futuresIterator;
		Future<ByteBuffer> future;
		ByteBuffer buffer;
		
		classifier = new ReplicaClassifier(ExnodeUtil.getAllData(exnode.mappings()));
		replicaEntries = classifier.getReplicaEntries().iterator();
		// The list is emptied by the drain loop, so each batch refills it from index 0.
		futures = new ArrayList<Future<ByteBuffer>>(maxNumberOfScheduledTasks);
		
		try{
			while( replicaEntries.hasNext() ){
				futuresIterator = scheduleTasks(replicaEntries , futures, timeout , numberOfRetries , maxNumberOfScheduledTasks).iterator();
			
				while(futuresIterator.hasNext() ){
					future = futuresIterator.next();
					// Waits in submission order; a failed load throws ExecutionException here,
					// which ends the whole read.
					buffer = future.get();
					// The loader returns the buffer positioned after its bytes; the flip makes
					// exactly those bytes readable.
					buffer.flip();
					notifyFileChunkArrival(buffer);
					// Dropping drained futures keeps the list empty, which scheduleTasks relies on
					// when inserting by index.
					futuresIterator.remove();
					numberOfBytesRead+=buffer.limit();
					buffer = null;
				}
			}
			notifyFinishRead();
		}catch(Exception e){
			Log.fatal("["+getClass().getSimpleName()+"]\tError ocurred: "+e.getLocalizedMessage() );
			e.printStackTrace();
			// The pool is shut down here, so a later read on this instance is rejected at
			// submission and listeners get that failure.
			shutdownReading(futures);
			for( ReadInterested interested: interesteds ){
				interested.errorOcurred( e );
			}
		}
		
	}

	/**
	 * Cancels pending loads with interruption, then waits up to shutdownTimeout milliseconds; an
	 * interrupt is only printed.
	 */
	private void shutdownReading(List<Future<ByteBuffer>> futures ) {
		try {
			cancelFutureTasks(futures);
			threadPool.shutdown();
			threadPool.awaitTermination(shutdownTimeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
	}

	private void cancelFutureTasks( List<Future<ByteBuffer>> futures ){
		for( Future<ByteBuffer> future: futures ){
			future.cancel(true);
		}
	}

	private void notifyFinishRead(){
		for( ReadInterested interested: interesteds ){
			interested.finishRead(  );
		}
	}

	private List<Future<ByteBuffer>> scheduleTasks(Iterator<ReplicaEntry> replicaEntries, List<Future<ByteBuffer>> futures, int timeout, int numberOfRetries, int maxNumberOfScheduledTasks) {
		int counter = 0;
		ReplicaEntry entry;
		while( replicaEntries.hasNext() && counter < maxNumberOfScheduledTasks ){
			entry = replicaEntries.next();
			// Inserting at counter appends because the list is empty when a batch begins.
			futures.add(counter, threadPool.submit(new MappingLoaderThread(entry, timeout, numberOfRetries)));
			counter++;
		}
		return futures;
	}

	private void notifyFileChunkArrival( ByteBuffer buffer ){
		for( ReadInterested interested: interesteds ){
			// A duplicate per listener shares the bytes but keeps each listener's position and
			// limit separate.
			interested.writeBuffer( buffer.duplicate() );
		}
	}

	public void addReadInterested( ReadInterested interested  ){
		interesteds.add(interested);
	}

	/**
	 * Returns whether the pool finished within shutdownTimeout milliseconds.
	 */
	public boolean close() throws InterruptedException {
		threadPool.shutdown();
		return threadPool.awaitTermination(shutdownTimeout, TimeUnit.MILLISECONDS);
	}

}
