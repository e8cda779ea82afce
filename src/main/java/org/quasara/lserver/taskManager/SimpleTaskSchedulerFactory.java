/*
 * Hands back, on every call, the one TaskScheduler given at construction.
 */
package org.quasara.lserver.taskManager;

public class SimpleTaskSchedulerFactory implements TaskSchedulerFactory {

	TaskScheduler scheduler = null;
	public SimpleTaskSchedulerFactory(TaskScheduler sched){
		scheduler = sched;
	}
	
	@Override
	public TaskScheduler getScheduler() {
		return scheduler;
	}

}
