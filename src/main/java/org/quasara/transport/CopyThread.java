/*
 * Worker for CopyPlanner. It takes a host from the shared FIFO, runs one sequence from that host's
 * queue, and puts the host back at the tail if more sequences remain. Hosts are therefore served
 * round-robin, and no two threads work on the same host at once. It stops when the FIFO is empty
 * or once any thread's sequence has failed.
 */
package org.quasara.transport;

import edu.utk.cs.loci.exception.IBPException;
import edu.utk.cs.loci.transfer.JobQueue;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.quasara.ibp.Connection;
import org.quasara.ibp.IbpConnector;

public class CopyThread implements Runnable {
	private Hashtable<String,JobQueue<CopySequence>> destDepotQueues;
	private LinkedList<String> destDepotsReadyFIFO;
	private IbpConnector conn;
	private AtomicBoolean success;	
	
	public CopyThread(Hashtable<String,JobQueue<CopySequence>> destDepotQueues, LinkedList<String> destDepotsReadyFIFO, AtomicBoolean success){
		this.destDepotQueues=destDepotQueues;
		this.destDepotsReadyFIFO=destDepotsReadyFIFO;
		// Each thread keeps one connection for every sequence it runs.
		conn = new Connection(); 
		this.success=success;		
	}
	
	@Override
	public void run() {
	    while(success.get()){
    		String destHostname;
    		try{
    			synchronized(destDepotsReadyFIFO){
    				destHostname=destDepotsReadyFIFO.remove();
    			}
    		}catch(NoSuchElementException e){
    			// An empty FIFO ends this thread even if another thread will put a host back
    			// later; the thread that puts it back picks it up on its next loop.
    			return;
    		}
    		
			JobQueue<CopySequence> copyQueue = destDepotQueues.get(destHostname);
    		CopySequence sequence = copyQueue.remove();
    		try {
    		  sequence.execute(conn);
    		} catch (IBPException e) {
    		  e.printStackTrace();
    		  success.set(false);
    		}
    		if(copyQueue.size()!=0){
		      synchronized(destDepotsReadyFIFO){
		        destDepotsReadyFIFO.add(destHostname);
		      }
    		}
	    }
	}
	
}
