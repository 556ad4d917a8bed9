/*
 * Keeps one static set of watchers for the whole app and hands each of them the IR remote
 * library's state buffer.
 */
package com.soltera.business;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IR remote library's callback path. The library calls notifyWatchers with its state buffer
 * (16 8A 0E grpHi grpLo + 14 state bytes) from its own threads; screens register on the main
 * thread. Each watcher gets its own copy, because watchers post the array and read it later.
 */
public class JniWatched {

	private static final CopyOnWriteArrayList<JniWatcher> watchers = new CopyOnWriteArrayList<JniWatcher>();

	public static void addWatcher(JniWatcher w) {
		// Registering the same watcher twice keeps one entry. A watcher stays registered until
		// removeWatcher is called.
		watchers.addIfAbsent(w);
	}

	public static void removeWatcher(JniWatcher w) {
		watchers.remove(w);
	}

	public static void notifyWatchers(byte[] b) {
		for (JniWatcher w : watchers) {
			// One clone per watcher, so three watchers get three separate arrays.
			w.update(b.clone());
		}
	}
}
