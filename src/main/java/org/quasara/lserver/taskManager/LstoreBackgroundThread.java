/*
 * Worker loop that keeps taking tasks from a shared TaskQueue and running them. It sleeps when the
 * queue returns null or throws. The loop never exits, and a task's exception is printed before the
 * worker moves on.
 */
package org.quasara.lserver.taskManager;

import org.quasara.util.Log;

public class LstoreBackgroundThread implements Runnable {
	
	private long sleepTime;
	private final long RANDOM_TIME_FACTOR = 10000;
	private TaskQueue taskQueue;
	
	public LstoreBackgroundThread(long sleepTime, TaskQueue queue){
		this.sleepTime = sleepTime;
		taskQueue = queue;
	}

	@Override
	public void run() {
		LstoreBackgroundTask currentTask = null;
		while (true){
			currentTask = null;
			try{
			currentTask = taskQueue.getTask();
			}catch(Exception e){
				currentTask = null;
			}
			if(null == currentTask){
				try {
					// randomFactor(10000) lies between -9999 and 29999, so with sleepTime 30000 an
					// idle worker waits 20001 to 59999 ms.
					Thread.sleep((sleepTime + TaskScheduler.randomFactor(RANDOM_TIME_FACTOR)));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				try {
					Log.debug("LstoreBackgroundThread starting task");
					currentTask.runTask();
					Log.debug("LstoreBackgroundThread done with task");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public long getSleepTime() {
		return sleepTime;
	}

	public void setSleepTime(long sleepTime) {
		this.sleepTime = sleepTime;
	}

}
