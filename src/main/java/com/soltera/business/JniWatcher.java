/*
 * Declares the callback that receives a copy of the library's state buffer.
 */
package com.soltera.business;

/**
 * A screen that wants the air-conditioner state the IR remote library reports.
 */
public interface JniWatcher {
	void update(byte[] b);
}
