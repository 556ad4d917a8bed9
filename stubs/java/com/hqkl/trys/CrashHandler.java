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
import java.util.Properties;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/**
 * Stand-in for the crash reporter library com.hqkl.trys.CrashHandler. init installs it as the
 * default uncaught-exception handler. On a crash it keeps a report (time, crash user, thread,
 * app version, device and stack trace) in the app's files, crash/yyyyMMdd-HHmmss-SSS.txt,
 * mails it (SMTP on port 25 of the host it was given, logged in with the user name and password
 * it was given, from that user to the recipient; jakarta.mail by Angus Mail), shows the message
 * resource it was given for a moment, then hands the crash on to the handler that was the default
 * before it (on a device the runtime's, which ends the process); it never ends the process
 * itself. A mail that cannot be sent is logged.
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
			String report = report(thread, ex);
			try {
				File f = keepReport(report);
				Log.e(TAG, "crash report kept in " + f);
			} catch (IOException e) {
				Log.e(TAG, "crash report not kept: " + e);
			}
			mailReport(report);
		}
		showMessage();
		if (next != null) {
			next.uncaughtException(thread, ex);
		} else {
			System.err.print("Exception in thread \"" + thread.getName() + "\" ");
			ex.printStackTrace();
		}
	}

	private String report(Thread thread, Throwable ex) {
		Date now = new Date();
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
		return sw.toString();
	}

	private File keepReport(String report) throws IOException {
		File dir = new File(context.getFilesDir(), "crash");
		dir.mkdirs();
		File f = new File(dir, new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date()) + ".txt");
		OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8);
		try {
			out.write(report);
		} finally {
			out.close();
		}
		return f;
	}

	private void mailReport(String report) {
		Properties props = new Properties();
		props.put("mail.smtp.host", host);
		props.put("mail.smtp.port", "25");
		props.put("mail.smtp.auth", "true");
		try {
			MimeMessage mail = new MimeMessage(Session.getInstance(props));
			mail.setFrom(new InternetAddress(userName));
			mail.setRecipient(Message.RecipientType.TO, new InternetAddress(addrTo));
			mail.setSubject("Crash report: " + context.getApplicationInfo().loadLabel(context.getPackageManager())
					+ ", user " + crashUser, "UTF-8");
			mail.setText(report, "UTF-8");
			Transport.send(mail, userName, userPass);
			Log.i(TAG, "crash report mailed to " + addrTo);
		} catch (MessagingException e) {
			Log.e(TAG, "crash report not mailed: " + e);
		}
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
