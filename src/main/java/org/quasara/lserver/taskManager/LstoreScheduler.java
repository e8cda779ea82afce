/*
 * Connects a TaskScheduler to a pool of workers. The constructor takes the scheduler's run queue
 * and starts nTasks LstoreBackgroundThread workers on it, each with a 30000 ms base sleep between
 * empty polls.
 */
package org.quasara.lserver.taskManager;

public class LstoreScheduler {

	public static final int DEFAULT_BG_THREADS = 8;
	private TaskScheduler scheduler;
	private TaskQueue runQueue;
	
	public LstoreScheduler(TaskScheduler submissionQueue, int nTasks){
		scheduler = submissionQueue;
		runQueue = scheduler.getRunQueue();
		// With nTasks 0 no workers start here, and queued tasks wait for consumers started
		// elsewhere.
		startScheduler(nTasks);
	}
	
	private void startScheduler(int nTasks){
		Thread[] consumers = new Thread[nTasks];
		for(int i = 0; i < consumers.length; i++){
			consumers[i] = new Thread(new LstoreBackgroundThread(30000, runQueue));
			consumers[i].start();
		}
	}
	

	public TaskScheduler getScheduler() {
		return scheduler;
	}
	
}
