/*
 * Adds no fields, so its JSON has exactly the keys of its parent.
 */
package com.soltera.protocol.json;

/**
 * Carries the same schedule and control device as AppCmdJson18 under its own command type.
 */
public class AppCmdJson20 extends AppCmdJson18 {
	private static final long serialVersionUID = 1L;

}
