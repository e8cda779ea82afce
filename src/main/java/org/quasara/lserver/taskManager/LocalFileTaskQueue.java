/*
 * Task queue backed by a PersistentList created from a local root path. Tasks are appended at the
 * back and taken from the front, so the oldest task added comes out first.
 */
package org.quasara.lserver.taskManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.quasara.util.PersistentList;

public class LocalFileTaskQueue implements TaskQueue {

	private List<LstoreBackgroundTask> theQueue;
	
	/**
	 * Errors from creating the list are printed and then rethrown unchanged.
	 */
	public LocalFileTaskQueue(String localRoot) throws IOException {
		try {
			theQueue  = new PersistentList<LstoreBackgroundTask>(localRoot);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		
	}
	
	@Override
	public LstoreBackgroundTask getTask() {
		// Takes the head in two calls, reading index 0 and then removing it.
		LstoreBackgroundTask out = theQueue.get(0);
		theQueue.remove(0);
		return out;
	}

	@Override
	public void addTask(LstoreBackgroundTask task) throws Exception {
		theQueue.add(task);
		
	}

}
