package org.quasara.util.test;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.quasara.util.Log;

/** PipelineTester: seven tasks through two pipeline stages, each notified once its follow-up tasks are done. */
public class PipelineTesterTest {
	@Test
	public void everyTaskAndItsFollowUpsRunThenNotify() throws Exception {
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
			int notified = s.indexOf("Notification from test number " + i + "\n");
			assertTrue(s, notified > s.indexOf("Secondary task 1 created for Test number " + i + "\n"));
			assertTrue(s, notified > s.indexOf("Secondary task 2 created for Test number " + i + "\n"));
			assertTrue(s, s.indexOf("Secondary task 1 created for Test number " + i + "\n") > s.indexOf("executing Test number " + i + "\n"));
		}
		assertTrue(s, s.endsWith("Done\n"));
	}
}
