/*
 * Keeps every scheduled task in one list and moves due tasks onto a run queue that workers drain.
 * A ListChecker thread, started by the constructor, runs a pass after each timed wait, and each
 * scheduleTask call also runs a pass. Both paths go through getTasksReady while holding the
 * allTasks monitor. A pass launches due tasks, re-arms repeated ones and keeps future ones, then
 * records the time until the earliest future task so the checker can shorten its wait.
 */
package org.quasara.lserver.taskManager;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.quasara.util.Log;

public class TaskScheduler {
	
	private TaskQueue scheduledToRun;
	/**
	 * Every pending SchedulableTask, including repeated tasks after they launch. Guarded by
	 * synchronizing on the list itself.
	 */
	private List<SchedulableTask> allTasks;
	private ListChecker periodicChecker;
	private Thread aThread;
	/**
	 * Monitor the checker waits on. Nothing in this class notifies it, so each wait ends by
	 * timeout or interrupt.
	 */
	private Object theLock;
	
	public TaskScheduler(){
		this(new CopyOnWriteArrayList<SchedulableTask>());
	}
	
	public TaskScheduler(List<SchedulableTask> allTaskList){
		allTasks = allTaskList;
		scheduledToRun = new InMemoryTaskQueue();
		periodicChecker = new ListChecker();
		aThread = new Thread(periodicChecker);
		theLock = new Object();
		aThread.start();
	}

	/**
	 * Returns limit minus nextLong() % (2*limit). The remainder lies strictly between -2*limit and
	 * 2*limit, so the result lies strictly between -limit and 3*limit; for limit 5000 it runs from
	 * -4999 to 14999. The generator is seeded from the clock on every call.
	 */
	public static long randomFactor(long limit){
		Random generator = new Random(System.currentTimeMillis());
		long randomNumber = generator.nextLong() % (2*limit);
		return limit - randomNumber;
	}

	public TaskQueue getRunQueue() {
		return scheduledToRun;
	}
	
	private void getTasksReady(){
		synchronized(allTasks){
			long rightNow = System.currentTimeMillis();
			long nextTimeToCheck = Long.MAX_VALUE;
			int tasksToCheck = allTasks.size();
			Log.debug("At the beginning of getTasksReady (at " + rightNow +") Alltasks has " + tasksToCheck + " tasks");
			// Re-insertion index for tasks not yet due. It starts at the last original position
			// and drops by one for each one-shot task that leaves. Example: [A later, X due once,
			// C later] starts at 2, drops to 1 after X, and ends as [A, C] with X on the run
			// queue.
			int listInsertionPoint = tasksToCheck - 1;
			SchedulableTask aTask = null;
			for(int i = 0; i < tasksToCheck; i++){
				// Takes the head each time; a task that is not yet due is put back before the next
				// removal.
				aTask = allTasks.remove(0);
				Log.debug("got: " + aTask.getTaskDescription());
				Log.debug("it needs to start at " + aTask.getNextRun());
				if(aTask.getNextRun() <= rightNow){
					Log.debug("Starting  " + aTask.getTaskDescription());
					
						if(aTask.isRepeated()){
						aTask.setNextRun(rightNow + aTask.getRepeatInterval());
						allTasks.add(aTask);
						}else{
							listInsertionPoint--;
						}
					try {
						// Only the inner task goes on the run queue. An enqueue failure is
						// printed, and a repeated task stays scheduled anyway.
						scheduledToRun.addTask(aTask.getTask());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Tracks the earliest future run so the checker's next wait can be shortened.
					if(aTask.getNextRun() < nextTimeToCheck) nextTimeToCheck = aTask.getNextRun();
					if(listInsertionPoint >= allTasks.size())
					allTasks.add(aTask);
					else allTasks.add(listInsertionPoint, aTask);
				}
			}
			Log.debug("At the end of getTasksReady, Alltasks has " + allTasks.size() + " tasks");
			// With no future task this is Long.MAX_VALUE - now, which ListChecker caps at one
			// minute.
			periodicChecker.setTimeUntilNextCheck(nextTimeToCheck - rightNow);
		}
	}
	
	/**
	 * Adds t unless it is a singleton and a task of the same class is already listed. It then runs
	 * a pass at once, so a task that is due now goes to the run queue before this returns.
	 */
	public void scheduleTask(SchedulableTask t){
		synchronized(allTasks){
			boolean isSingleton = t.isSingletonTask();
			boolean exists = existsInAllTasks(t);
			if(isSingleton && exists){
				Log.debug("IsSingleton is " + isSingleton + ". and exists is " + exists);
			}
			else{
				Log.debug("Adding " + t.getTaskDescription());
				allTasks.add(t);
			}
			getTasksReady();
		}
	}
	
	// a task of the same kind is already scheduled
	private boolean existsInAllTasks(SchedulableTask t){
		// Only the task class is compared, and only t's singleton flag counts; whether the listed
		// task is a singleton does not matter.
		LstoreBackgroundTask newTask = t.getTask();
		for(SchedulableTask aTask : allTasks){
			LstoreBackgroundTask task = aTask.getTask();
			if(task != null && newTask != null && task.getClass().equals(newTask.getClass()))return true;
		}
		return false;
	}
	
	/**
	 * Endless loop that waits up to one minute plus jitter, or less when a task is due sooner, and
	 * then runs a pass.
	 */
	private class ListChecker implements Runnable {

		private long timeUntilNextCheck;
		private long perturbationFactor = 5000;		//five second skew
		private long MAX_WAIT = 60 * 1000;			//one minute max wait time
		
		ListChecker(){
			timeUntilNextCheck = MAX_WAIT;
		}
		
		public void run() {
			while(true){
			try{
				long toWait = Math.min(MAX_WAIT, timeUntilNextCheck);
				synchronized(theLock){
					// Jitter from randomFactor(5000) is -4999 to 14999 ms. If toWait is 1000 and
					// the jitter is -4999, the sum is negative and the wait falls back to 5000 ms.
					long toSleep = (toWait + TaskScheduler.randomFactor(perturbationFactor));
					if(toSleep <= 0)	toSleep = perturbationFactor;
					Log.debug("periodic Checker is sleeping for " + toSleep/1000 + "s");
					theLock.wait(toSleep);
				}
			} catch(InterruptedException e) {
				Log.debug("Periodic scheduler poller wait interrupted");
			}
			getTasksReady();
			}
		}

		public long getTimeUntilNextCheck() {
			return timeUntilNextCheck;
		}

		public void setTimeUntilNextCheck(long timeUntilNextCheck) {
			this.timeUntilNextCheck = timeUntilNextCheck;
		}
		
	}
	
}
