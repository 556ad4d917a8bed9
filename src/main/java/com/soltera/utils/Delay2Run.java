package com.soltera.utils;

import android.os.Handler;
import android.os.Message;

/**
 * Timeout task of the screens that wait for a server reply. Posted right after the request is
 * sent, its first run only schedules itself; after `times` delays it sends what = 527 (timeout)
 * to the handler. The screens cancel it with removeCallbacks when the reply arrives, and they call
 * sendHandleMsg between a cancel and the next post, so that call starts the count again.
 */
public class Delay2Run implements Runnable {
	private static final int TASK_TIMEOUT = 527;

	private int times;
	private long delay;
	private Handler handler;
	private volatile int cnt = 0;

	public Delay2Run(int times, long delay, Handler h) {
		this.times = times;
		this.delay = delay;
		this.handler = h;
	}

	@Override
	public void run() {
		if (cnt < times) {
			cnt++;
			handler.postDelayed(this, delay);
		} else {
			cnt = 0;
			sendHandleMsg(handler, TASK_TIMEOUT, "");
		}
	}

	public void sendHandleMsg(Handler h, int what, Object obj) {
		cnt = 0;
		Message msg = new Message();
		msg.obj = obj;
		msg.what = what;
		h.sendMessage(msg);
	}
}
