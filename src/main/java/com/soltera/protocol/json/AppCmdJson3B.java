package com.soltera.protocol.json;

/**
 * Carries the same result, scene entry and control device as AppCmdJson37 under its own command
 * type.
 */
public class AppCmdJson3B extends AppCmdJson37 {

}
