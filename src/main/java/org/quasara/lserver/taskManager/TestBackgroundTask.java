/*
 * Minimal background task for exercising the scheduler: when run, it prints its name and the
 * current GMT time through Display.infoline.
 */
package org.quasara.lserver.taskManager;

import java.util.Date;

import org.quasara.util.Display;

public class TestBackgroundTask implements LstoreBackgroundTask {

	private String myName;
	
	public TestBackgroundTask(String n){
		myName = n;
	}

	@Override
	public void runTask() throws LserverTaskException {
		long rightNow = System.currentTimeMillis();
		Date date = new Date(rightNow);
		Display.infoline("Hi, this is testTask "  + myName + " and the time is " + date.toGMTString());
	}

	
}
