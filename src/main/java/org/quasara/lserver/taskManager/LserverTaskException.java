/*
 * Checked exception thrown by background tasks from runTask; it carries only a message.
 */
package org.quasara.lserver.taskManager;

public class LserverTaskException extends Exception {

	private static final long serialVersionUID = 1L;

	public LserverTaskException(String msg){
		super(msg);
	}
	
}
