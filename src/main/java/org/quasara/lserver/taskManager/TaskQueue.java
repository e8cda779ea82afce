/*
 * Holds background tasks passed from the scheduler to its workers. The in-memory version returns
 * null when empty, and workers treat an exception the same way.
 */
package org.quasara.lserver.taskManager;

public interface TaskQueue {

	public LstoreBackgroundTask getTask() throws Exception;
	public void addTask(LstoreBackgroundTask task) throws Exception;
	
}
