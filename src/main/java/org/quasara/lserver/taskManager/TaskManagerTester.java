/*
 * Manual test driver for the task manager. It sets the file system name, then initializes the
 * global registry with a local-disk namespace and an LstoreScheduler that starts no workers. Next
 * it schedules a FIleSystemCatalogCreator on the empty path to repeat every two minutes. Last it
 * starts its own four workers on the scheduler's run queue.
 */
package org.quasara.lserver.taskManager;

import java.util.Date;

import org.quasara.core.ApiFactoryImplementation;
import org.quasara.debug.LocalFsBasicApiFactory;
import org.quasara.lserver.AlreadyInitializedRegistryException;
import org.quasara.lserver.GlobalRegistry;
import org.quasara.lserver.SimpleLserverComponentFactory;
import org.quasara.util.Display;
import org.quasara.util.LstoreFileSystem;

public class TaskManagerTester {

	/**
	 * The scheduler starts its checker thread when it is built, so polling is already under way
	 * when runTest begins.
	 */
	private TaskScheduler scheduler = new TaskScheduler();
	private TaskQueue runQueue = scheduler.getRunQueue();
	
	public void runTest(){
		// the catalog is a namespace on local disk (an lserver's --localFs-root), named by lstore.catalog
		LstoreFileSystem.setFileSystem("lstore");
		try {
			// If the registry is already initialized, the exception is only printed and the test
			// goes on to schedule tasks.
			GlobalRegistry.getRegistry().initializeRegistry(new SimpleLserverComponentFactory(new ApiFactoryImplementation(new LocalFsBasicApiFactory(System.getProperty("lstore.catalog", "/home/example/catalog"))), null), new LstoreScheduler(scheduler, 0));
		} catch (AlreadyInitializedRegistryException e) {
			e.printStackTrace();
		}
		//submit a catalog task to run now, then recur every 2 minutes
		long rightNow = System.currentTimeMillis();
		LstoreBackgroundTask warmer = new FIleSystemCatalogCreator("");
		// nextRun is now and the period is 120000 ms, so the first catalog run is due at once, and
		// scheduleTask's own pass puts it on the run queue.
		scheduler.scheduleTask(new SchedulableTask(warmer, rightNow , 120 * 1000));
		// These four workers are the only consumers, since the LstoreScheduler above was built
		// with zero threads.
		Thread[] consumers = new Thread[4];
		for(int i = 0; i < consumers.length; i++){
			consumers[i] = new Thread(new LstoreBackgroundThread(30000, runQueue));
			consumers[i].start();
		}
	}
	
	public static void main(String[] argv){
		long rightNow = System.currentTimeMillis();
		Date date = new Date(rightNow);
		Display.infoline("Hi, The time is " + date.toGMTString());
		TaskManagerTester tester = new TaskManagerTester();
		tester.runTest();
	}
	
}
