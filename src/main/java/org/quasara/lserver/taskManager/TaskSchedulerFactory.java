/*
 * Supplies the TaskScheduler that tasks are submitted to.
 */
package org.quasara.lserver.taskManager;

public interface TaskSchedulerFactory {

	public TaskScheduler getScheduler();
	
}
