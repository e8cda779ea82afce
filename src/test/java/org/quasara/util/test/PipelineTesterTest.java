/*
 * Runs PipelineTester with System.out captured and checks the order of its printed lines, then
 * builds a two-stage PipelineStage chain directly to test when and how often each submitter's
 * notifier runs.
 */
package org.quasara.util.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.junit.Test;
import org.quasara.util.Log;
import org.quasara.util.concurrent.PipelineStage;
import org.quasara.util.concurrent.Task;

/** PipelineTester: seven tasks through two pipeline stages, each notified once its follow-up tasks are done. */
public class PipelineTesterTest {
	@Test
	public void everyTaskAndItsFollowUpsRunThenNotify() throws Exception {
		// The log level and System.out are saved so the finally block restores them even if main
		// throws.
		Log.Level level = Log.getLogLevel();
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			PipelineTester.main(new String[0]);
		} finally {
			System.setOut(old);
			Log.setLogLevel(level);
		}
		String s = out.toString();
		for (int i = 1; i <= 7; i++) {
			// For each task i, its notification must come after both of its secondary-task lines,
			// and the first secondary line must come after "executing"; indexOf returns −1 for a
			// missing line.
			int notified = s.indexOf("Notification from test number " + i + "\n");
			assertTrue(s, notified > s.indexOf("Secondary task 1 created for Test number " + i + "\n"));
			assertTrue(s, notified > s.indexOf("Secondary task 2 created for Test number " + i + "\n"));
			assertTrue(s, s.indexOf("Secondary task 1 created for Test number " + i + "\n") > s.indexOf("executing Test number " + i + "\n"));
		}
		assertTrue(s, s.endsWith("Done\n"));
	}

	/** The follow-up tasks come 100 ms apart, so the first is done before the second is forwarded;
	 * the waiter is told once, after both, and a task that throws still tells its waiter. */
	@Test
	public void notifiedOnceAfterAllFollowUpsAndAfterAFailure() throws Exception {
		// s2 has no next stage; s1 forwards the follow-up tasks its tasks produce to s2.
		PipelineStage s2 = new PipelineStage(Executors.newFixedThreadPool(2), null, 10);
		PipelineStage s1 = new PipelineStage(Executors.newFixedThreadPool(2), s2, 10);
		AtomicInteger ran = new AtomicInteger();
		List<Integer> notified = new Vector<Integer>();
		Task a = followUp(ran), b = followUp(ran);
		// The task returns an Iterable over a and b that pauses 100 ms before each item, so a runs
		// in s2 before b is forwarded; the notifier records ran at that moment and is expected to
		// see 2.
		s1.submit(() -> () -> Stream.of(a, b).peek(t -> pause(100)).iterator(), () -> notified.add(ran.get()));
		s1.submit(() -> { throw new IllegalStateException("task fails"); }, () -> notified.add(-1));
		// Waits up to 50 × 100 ms for both notifications, then 300 ms more so that any duplicate
		// notification would still be caught.
		for (int i = 0; i < 50 && notified.size() < 2; i++)
			pause(100);
		pause(300);
		s1.shutdown();
		// The failing task notifies first with −1, because the other task spends about 200 ms
		// producing its follow-ups.
		assertEquals(Arrays.asList(-1, 2), notified);
	}

	private static Task followUp(AtomicInteger ran) {
		return () -> {
			ran.incrementAndGet();
			return null;
		};
	}

	/**
	 * An interrupt only ends the pause early; it is ignored.
	 */
	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
