/*
 * FIFO queue of pending tasks kept only in memory, on a thread-safe non-blocking queue. getTask
 * returns null at once when the queue is empty.
 */
package org.quasara.lserver.taskManager;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class InMemoryTaskQueue implements TaskQueue {

	private Queue<LstoreBackgroundTask> theQueue = new ConcurrentLinkedQueue<LstoreBackgroundTask>();
	public InMemoryTaskQueue(){
	}

	 public void addTask(LstoreBackgroundTask task){
		theQueue.add(task);
	}
	
	public LstoreBackgroundTask getTask(){
		return theQueue.poll();
	}

	
}
