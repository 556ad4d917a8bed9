package com.soltera.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.soltera.app.App;
import com.soltera.utils.Utils;

public class ToastRunnable implements Runnable {
	Context mContext;
	String msg;

	/**
	 * The message is resolved here, on the caller's context, so run() only needs the finished
	 * string.
	 */
	public ToastRunnable(Context mContext, int resId) {
		this.mContext = mContext;
		this.msg = mContext.getString(resId);
	}

	public ToastRunnable(Context mContext, String msg) {
		this.mContext = mContext;
		this.msg = msg;
	}

	@Override
	public void run() {
		// prepare gives this worker thread a Looper so a toast can be shown off the main thread,
		// and loop then keeps processing that thread's messages until the long toast (3.5 s) is
		// gone; the quit posted here then ends the loop, so the thread finishes.
		Looper.prepare();
		Utils.showToast(App.mContext, msg);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Looper.myLooper().quitSafely();
			}
		}, 4000);
		Looper.loop();
	}
}
