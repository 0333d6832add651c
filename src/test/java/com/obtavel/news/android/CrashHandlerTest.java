/*
 * Checks the handler installed at app start. A worker's uncaught exception should leave one crash
 * file holding the version, the exception and a time, and then reach the handler that was the
 * default before init.
 */
package com.obtavel.news.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Test
	public void uncaughtExceptionIsRecordedThenHandedOn() throws Exception {
		// the app's start (MyApplication) installed it
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		// the system's handler, which would end the process, stands in as the one there before
		final Throwable[] handedOn = new Throwable[1];
		// The default is replaced before init so that the test can see the exception handed on to
		// this lambda.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("boom in worker");
		});
		thread.start();
		// join makes sure the handler has finished writing before the crash directory is read.
		thread.join();
		File[] logs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash").listFiles();
		assertEquals(1, logs.length);
		String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(log, log.contains("versionName=" + MyApplication.appVersionName)
				&& log.contains("IllegalStateException: boom in worker") && log.contains("time="));
		assertEquals("boom in worker", handedOn[0].getMessage());
	}
}
