/*
 * Shared test helper. It starts the Python server process once per JVM when nothing listens on the
 * local HTTPS port. It can send plain HTTP through an unused proxy to force request failures. It
 * also runs the Robolectric main looper until a condition holds. Every screen test calls
 * ensureRunning before building MainActivity and uses idleUntil for its waits.
 */
package com.obtavel.news.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Test helper: starts the stand-in server (stubs/server) when it is not running, and waits on the main looper. */
public final class StandIn {

	private static final String ROOT = System.getProperty("standin.root", ".");

	private StandIn() {
	}

	/**
	 * synchronized so that two callers cannot both see the port closed and start two servers.
	 */
	public static synchronized void ensureRunning() throws Exception {
		if (listening()) {
			return;
		}
		// Paths are relative to ROOT because of the working directory set below. Output and errors
		// go to target/standin.log.
		ProcessBuilder pb = new ProcessBuilder("python3", "stubs/server/server.py", "--cert", "target/stub-keys/cert.pem",
				"--key", "target/stub-keys/key.pem");
		pb.directory(new File(ROOT));
		pb.redirectErrorStream(true);
		pb.redirectOutput(new File(ROOT, "target/standin.log"));
		pb.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
		pb.start();
		// Polls up to 100 times at 100 ms, about 10 s. It returns even when the server never comes
		// up, and the later waits then fail.
		for (int i = 0; i < 100 && !listening(); i++) {
			Thread.sleep(100);
		}
	}

	private static boolean listening() {
		try (Socket s = new Socket()) {
			// Any failure, including the 300 ms connect timeout, counts as not listening.
			s.connect(new InetSocketAddress("127.0.0.1", 443), 300);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The connection fails: plain http requests go through a proxy port nobody listens on. */
	public static void failRequests() throws Exception {
		// Binding port 0 gets a free port, and closing it leaves that port with no listener. The
		// proxy properties are JVM-wide, so callers pair this with passRequests in a finally
		// block.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
	}

	/** Undoes failRequests. */
	public static void passRequests() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Body of a plain GET to the stand-in (control endpoints). */
	public static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// The \A delimiter makes the whole body one token. An empty body has no token and yields
		// "".
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}

	/** Runs the main looper until the condition holds or 20 s pass; returns whether it held. */
	public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Each pass runs the tasks queued on the main looper. The sleep then lets network
			// threads finish so that their results can be posted.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}
}
