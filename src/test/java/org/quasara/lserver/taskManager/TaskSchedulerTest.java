/*
 * Checks how TaskScheduler moves SchedulableTasks into its run queue by their due time, how a
 * background thread keeps draining an in-memory queue, and what a schedule backed by a
 * PersistentList folder still holds after its tasks have been handed out.
 */
package org.quasara.lserver.taskManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.quasara.util.PersistentList;

public class TaskSchedulerTest {
	/**
	 * One week in milliseconds: 24 × 60 × 60 × 7 × 1000 = 604,800,000.
	 */
	private static final long WEEK = 24*60*60*7*1000L;

	@Test
	public void dueTasksGoToTheRunQueueAndLaterOnesWaitTillTheirTime() throws Exception {
		TaskScheduler s = new TaskScheduler();
		TaskQueue q = s.getRunQueue();
		LstoreBackgroundTask later = new TestBackgroundTask("later");
		LstoreBackgroundTask now = new TestBackgroundTask("now");
		s.scheduleTask(new SchedulableTask(later, System.currentTimeMillis() + 200));
		s.scheduleTask(new SchedulableTask(now));
		assertSame(now, q.getTask());
		// An empty run queue is expected to return null rather than block.
		assertNull(q.getTask());
		Thread.sleep(250);
		// The "later" task became due during the 250 ms sleep, and once this call returns it is
		// expected in the run queue, while "tomorrow" stays out of it.
		s.scheduleTask(new SchedulableTask(new TestBackgroundTask("tomorrow"), System.currentTimeMillis() + WEEK));
		assertSame(later, q.getTask());
		assertNull(q.getTask());
	}

	@Test
	public void aConsumerGoesOnAfterATaskThrows() throws Exception {
		InMemoryTaskQueue q = new InMemoryTaskQueue();
		CountDownLatch ran = new CountDownLatch(1);
		// The first task throws; the latch only reaches zero if the consumer thread survives that
		// and goes on to run the second task.
		q.addTask(() -> { throw new NullPointerException(); });
		q.addTask(() -> ran.countDown());
		Thread consumer = new Thread(new LstoreBackgroundThread(30000, q));
		consumer.setDaemon(true);
		consumer.start();
		assertTrue(ran.await(10, TimeUnit.SECONDS));
	}

	@Test(expected = IOException.class)
	public void aLocalFileQueueThatCannotBeOpenedSaysSo() throws Exception {
		// The path names a plain file rather than a directory, and the constructor is expected to
		// throw IOException.
		new LocalFileTaskQueue(Files.createTempFile("lists", "").toString());
	}

	// RunWarmer's setup: the weekly catalog task in a PersistentList folder
	@Test
	public void repeatedSingletonTaskStaysInThePersistentListAcrossAReopen() throws Exception {
		File dir = Files.createTempDirectory("lists").toFile();
		TaskScheduler s = new TaskScheduler(new PersistentList<SchedulableTask>(dir.getPath()));
		TaskQueue q = s.getRunQueue();
		long start = System.currentTimeMillis();
		// Both catalog creators are scheduled as repeating singletons of the same type; the
		// asserts below expect only one of them in the run queue.
		s.scheduleTask(new SchedulableTask(new FIleSystemCatalogCreator(""), 1, WEEK, true, "catalog"));
		s.scheduleTask(new SchedulableTask(new FIleSystemCatalogCreator("/other"), 1, WEEK, true, "second catalog"));
		s.scheduleTask(new SchedulableTask(new TestBackgroundTask("once"), "once"));
		assertTrue(q.getTask() instanceof FIleSystemCatalogCreator);
		assertTrue(q.getTask() instanceof TestBackgroundTask);
		assertNull(q.getTask());

		// Reopening the same folder shows what was stored: only the first catalog task, with its
		// next run moved at least one week past the start, and with a single file on disk.
		List<SchedulableTask> reopened = new PersistentList<SchedulableTask>(dir.getPath());
		assertEquals(1, reopened.size());
		SchedulableTask catalog = reopened.get(0);
		assertEquals("catalog", catalog.getTaskDescription());
		assertTrue(catalog.getNextRun() >= start + WEEK);
		assertEquals(1, dir.list().length);
	}
}
