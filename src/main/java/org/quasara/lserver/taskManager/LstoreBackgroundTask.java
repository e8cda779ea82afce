/*
 * Unit of work taken from a TaskQueue and run by LstoreBackgroundThread; it extends Serializable.
 */
package org.quasara.lserver.taskManager;

import java.io.Serializable;

public interface LstoreBackgroundTask extends Serializable {
	public void runTask() throws LserverTaskException;
}
