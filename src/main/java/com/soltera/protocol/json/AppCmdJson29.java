package com.soltera.protocol.json;

/**
 * Carries the same result and favorite entry as AppCmdJson27 under its own command type.
 */
public class AppCmdJson29 extends AppCmdJson27 {

}
