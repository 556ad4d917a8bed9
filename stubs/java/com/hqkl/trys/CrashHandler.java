package com.hqkl.trys;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the crash reporter library com.hqkl.trys.CrashHandler. init installs it as the
 * default uncaught-exception handler. On a crash it keeps a report (time, crash user, thread,
 * app version, device and stack trace) in the app's files, crash/yyyyMMdd-HHmmss-SSS.txt, shows
 * the message resource it was given for a moment, then hands the crash on to the handler that
 * was the default before it (on a device the runtime's, which ends the process); it never ends
 * the process itself. The mail settings are kept but no mail is sent: the reports stay on the
 * phone.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	/** How long the message shows before the crash is handed on. */
	private static final long SHOW_MS = 2500;
	private static final CrashHandler INSTANCE = new CrashHandler();

	private String addrTo;
	private String host;
	private String userName;
	private String userPass;
	private String crashUser;
	private int showMsg;
	private Context context;
	private Thread.UncaughtExceptionHandler previous;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public synchronized void setAddrTo(String addrTo) {
		this.addrTo = addrTo;
	}

	public synchronized void setHost(String host) {
		this.host = host;
	}

	public synchronized void setUserName(String userName) {
		this.userName = userName;
	}

	public synchronized void setUserPass(String userPass) {
		this.userPass = userPass;
	}

	public synchronized void setCrashUser(String crashUser) {
		this.crashUser = crashUser;
	}

	public synchronized void setShowMsg(int resId) {
		this.showMsg = resId;
	}

	/**
	 * Installs the handler, chained to the current default one. Calling it again only takes the
	 * new context.
	 */
	public synchronized void init(Context ctx) {
		context = ctx;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			previous = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Thread.UncaughtExceptionHandler next;
		synchronized (this) {
			next = previous;
			try {
				File f = keepReport(thread, ex);
				Log.e(TAG, "crash report kept in " + f);
			} catch (IOException e) {
				Log.e(TAG, "crash report not kept: " + e);
			}
		}
		showMessage();
		if (next != null) {
			next.uncaughtException(thread, ex);
		} else {
			System.err.print("Exception in thread \"" + thread.getName() + "\" ");
			ex.printStackTrace();
		}
	}

	private File keepReport(Thread thread, Throwable ex) throws IOException {
		Date now = new Date();
		File dir = new File(context.getFilesDir(), "crash");
		dir.mkdirs();
		File f = new File(dir, new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(now) + ".txt");
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
		pw.println("user: " + crashUser);
		pw.println("thread: " + thread.getName());
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			pw.println("app: " + pi.packageName + " " + pi.versionName + " (" + pi.versionCode + ")");
		} catch (Exception e) {
			pw.println("app: " + context.getPackageName());
		}
		pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.DEVICE + ")");
		pw.println("android: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ") " + Build.FINGERPRINT);
		pw.println();
		ex.printStackTrace(pw);
		pw.flush();
		OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8);
		try {
			out.write(sw.toString());
		} finally {
			out.close();
		}
		return f;
	}

	/**
	 * Shows the message as a toast from a looper thread of its own, for SHOW_MS.
	 */
	private void showMessage() {
		final int resId;
		final Context ctx;
		synchronized (this) {
			resId = showMsg;
			ctx = context;
		}
		if (resId == 0) {
			return;
		}
		HandlerThread t = new HandlerThread(TAG);
		t.setDaemon(true);
		t.start();
		new Handler(t.getLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ctx, resId, Toast.LENGTH_LONG).show();
			}
		});
		try {
			Thread.sleep(SHOW_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		t.quit();
	}
}
