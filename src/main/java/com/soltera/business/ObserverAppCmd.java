/*
 * Pairs one bus with one listener and forwards whatever the bus delivers to that listener.
 */
package com.soltera.business;

import com.soltera.protocol.app.AppProtocal;

/**
 * Connects a screen to the command bus. The screen registers in onResume (addToObservable) and
 * leaves in onPause (delFromObservable); meanwhile every command reaches its handleAppCmd,
 * unfiltered and on the thread that published it.
 */
public class ObserverAppCmd {

	public interface OnAppCmdRecieved {
		void handleAppCmd(AppProtocal appProtocal);
	}

	private ObservableAppCmd observable;
	private OnAppCmdRecieved listener;

	public ObserverAppCmd(ObservableAppCmd o, OnAppCmdRecieved l) {
		this.observable = o;
		this.listener = l;
	}

	public void addToObservable() {
		observable.addObserver(this);
	}

	public void delFromObservable() {
		observable.deleteObserver(this);
	}

	/**
	 * Package-private, so only the bus in com.soltera.business calls it. No check on the command
	 * type is made here.
	 */
	void update(AppProtocal cmd) {
		listener.handleAppCmd(cmd);
	}
}
