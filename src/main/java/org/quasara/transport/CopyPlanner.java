/*
 * Queues copy sequences per destination host and runs them with CopyThreads that share the
 * per-host queues and a FIFO of hosts that have work waiting. execute starts the threads, joins
 * all of them, and returns false if any sequence raised an IBPException. With no sequences it
 * starts no threads and returns true.
 */
package org.quasara.transport;

import edu.utk.cs.loci.transfer.JobQueue;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Groups IBP copy operations ahead of time into sequences, queued per
 * destination depot, and executes them with one thread per depot
 * (at most 8 threads).
 */
public class CopyPlanner {

    private Hashtable<String,JobQueue<CopySequence>> destDepotQueues = new Hashtable<String,JobQueue<CopySequence>>();
    private LinkedList<String> destDepotsReadyFIFO = new LinkedList<String>();
    
    private int nThreads = 0;

    public CopyPlanner(){
	super();
    }

    public void addCopySequence(CopySequence cpSeq){
	// A host is put in the FIFO only on its first sequence; CopyThread puts it back after each
	// sequence while its queue still has work.
	if(destDepotQueues.containsKey(cpSeq.getDestHostname())){
	    JobQueue<CopySequence> depotCpQueue = destDepotQueues.get(cpSeq.getDestHostname());
	    depotCpQueue.add(cpSeq);
	}else{
	    JobQueue<CopySequence> depotCpQueue = new JobQueue<CopySequence>();
	    depotCpQueue.add(cpSeq);
	    destDepotQueues.put(cpSeq.getDestHostname(),depotCpQueue);
	    destDepotsReadyFIFO.add(cpSeq.getDestHostname());
	    // With more than 8 hosts, the threads take hosts from the FIFO in turn, so 10 hosts are
	    // served by 8 threads.
	    if(nThreads < 8)
		nThreads++;
	}
    }

    /**
     * The threads drain the queues and the FIFO, so sequences must be added again before another
     * run.
     */
    public boolean execute(){
        Thread [] copyTasks = new Thread[nThreads];
        AtomicBoolean success = new AtomicBoolean(true);

        for(int i=0; i<nThreads; i++){
            copyTasks[i] = new Thread(new CopyThread(destDepotQueues,destDepotsReadyFIFO,success),"Thread #"+i);
            copyTasks[i].start();
        }
	
        for(Thread t:copyTasks){
            try {
                t.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
	return success.get();
    }

}
