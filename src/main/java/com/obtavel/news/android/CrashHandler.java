/*
 * Records every uncaught exception (time, app version and stack trace) to its own log file under
 * the app's private crash directory, then passes it on to the default handler installed before.
 * init must run with a context before any crash, since saveCrashInfo reads mContext. The single
 * instance is shared by the whole process.
 */
package com.obtavel.news.android;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把异常（时间、版本、堆栈）记到 files/crash/ 下，再交给原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler instance = new CrashHandler();
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread
				.getDefaultUncaughtExceptionHandler();
		// A second init must not chain this handler to itself.
		if (current != this) {
			// Stays null when no default handler was set; uncaughtException then only writes the
			// log.
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The log is written first, since the handler it delegates to may not return.
		saveCrashInfo(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.US).format(new Date()));
		pw.println("versionName=" + MyApplication.appVersionName);
		pw.println("versionCode=" + MyApplication.appVersionCode);
		ex.printStackTrace(pw);
		pw.close();
		FileOutputStream out = null;
		try {
			File dir = new File(mContext.getFilesDir(), "crash");
			dir.mkdirs();
			out = new FileOutputStream(new File(dir, "crash-"
					+ System.currentTimeMillis() + ".log"));
			out.write(sw.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
