/*
 * Keeps the observers of app commands and hands each published command to all of them.
 */
package com.soltera.business;

import com.soltera.protocol.app.AppProtocal;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The command bus: every command handed to setAppCmd goes to each registered observer, on the
 * calling thread (Netty, timer or UDP threads). Registration happens on the main thread; the
 * copy-on-write list lets both sides run at the same time, and each delivery walks a snapshot.
 */
public class ObservableAppCmd {

	private final CopyOnWriteArrayList<ObserverAppCmd> observers = new CopyOnWriteArrayList<ObserverAppCmd>();

	public ObservableAppCmd() {
	}

	/**
	 * Adding an observer twice keeps one entry.
	 */
	public void addObserver(ObserverAppCmd o) {
		observers.addIfAbsent(o);
	}

	/**
	 * Removing an observer that is not registered does nothing.
	 */
	public void deleteObserver(ObserverAppCmd o) {
		observers.remove(o);
	}

	public void setAppCmd(AppProtocal cmd) {
		// An observer removed during a delivery may still get that command, because the loop walks
		// the snapshot taken when it began.
		for (ObserverAppCmd o : observers) {
			o.update(cmd);
		}
	}
}
