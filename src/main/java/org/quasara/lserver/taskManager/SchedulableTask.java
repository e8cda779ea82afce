/*
 * Wraps a background task with its scheduling data: the next run time in epoch milliseconds,
 * whether and how often it repeats, a singleton flag and a description. Every public constructor
 * delegates to the private one. Constructors that take a period mark the task repeated, and the
 * others make it run once. Those without a start time use the current time minus one millisecond,
 * so the next scheduler pass already finds the task due.
 */
package org.quasara.lserver.taskManager;

import java.io.Serializable;

public class SchedulableTask implements Serializable {

	private static final long serialVersionUID = -136394836235454740L;
	private LstoreBackgroundTask theTask;
	private long nextRun;
	/**
	 * Set only by the constructors that take a period; TaskScheduler puts repeated tasks back into
	 * its list each time they launch.
	 */
	private boolean repeated;
	/**
	 * When true, scheduleTask drops this task if any scheduled task already has the same task
	 * class.
	 */
	private boolean singletonTask;
	/**
	 * Milliseconds between runs. The next run is the time of the pass that launched the task plus
	 * this interval, so a late pass is not made up.
	 */
	private long repeatInterval;
	private String description;		//an optional documentation of the task being run

public String getTaskDescription() {
	return description;
}

	private SchedulableTask(LstoreBackgroundTask task, long nextExecution, long period, boolean repeatable, boolean unique, String description){
		repeated = repeatable;
		singletonTask = unique;
		theTask = task;
		nextRun = nextExecution;
		repeatInterval = period;
		this.description = description;
	}
	
	public SchedulableTask(LstoreBackgroundTask task){
		// nextRun is strictly earlier than any later reading of the clock, so getTasksReady's
		// check that nextRun is no later than now passes on the first pass.
		this(task, System.currentTimeMillis() - 1, 0, false, false, "No description available for this task");
	}

	public SchedulableTask(LstoreBackgroundTask task, long nextExecution){
		this(task, nextExecution, 0, false, false, "No description available for this task");
	}
	
	/**
	 * A period of 0 still marks the task repeated, so it is due again on every scheduler pass.
	 */
	public SchedulableTask(LstoreBackgroundTask task, long nextExecution, long period){
		this(task, nextExecution, period, true, false, "No description available for this task");
	}

	public SchedulableTask(LstoreBackgroundTask task, String description){
		this(task, System.currentTimeMillis() - 1, 0, false, false, description);
	}

	public SchedulableTask(LstoreBackgroundTask task, long nextExecution, String description){
		this(task, nextExecution, 0, false, false, description);
	}
	
	public SchedulableTask(LstoreBackgroundTask task, long nextExecution, long period, String description){
		this(task, nextExecution, period, true, false, description);
	}
	public SchedulableTask(LstoreBackgroundTask task, boolean unique){
		this(task, System.currentTimeMillis() - 1, 0, false, unique, "No description available for this task");
	}

	public SchedulableTask(LstoreBackgroundTask task, long nextExecution, boolean unique){
		this(task, nextExecution, 0, false, unique, "No description available for this task");
	}
	
	public SchedulableTask(LstoreBackgroundTask task, long nextExecution, long period, boolean unique){
		this(task, nextExecution, period, true, unique, "No description available for this task");
	}

	public SchedulableTask(LstoreBackgroundTask task, boolean unique, String description){
		this(task, System.currentTimeMillis() - 1, 0, false, unique, description);
	}

	public SchedulableTask(LstoreBackgroundTask task, long nextExecution, boolean unique, String description){
		this(task, nextExecution, 0, false, unique, description);
	}
	
	public SchedulableTask(LstoreBackgroundTask task, long nextExecution, long period, boolean unique, String description){
		this(task, nextExecution, period, true, unique, description);
	}
	public long getNextRun() {
		return nextRun;
	}

	public boolean isRepeated() {
		return repeated;
	}

	public long getRepeatInterval() {
		return repeatInterval;
	}

	public LstoreBackgroundTask getTask() {
		return theTask;
	}

	/**
	 * Called by TaskScheduler when it re-arms a repeated task.
	 */
	public void setNextRun(long nextRun) {
		this.nextRun = nextRun;
	}

	public boolean isSingletonTask() {
		return singletonTask;
	}
	
}
