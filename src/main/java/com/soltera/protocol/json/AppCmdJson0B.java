package com.soltera.protocol.json;

/**
 * Carries the same result flag and user info as AppCmdJson03 under its own command type.
 */
public class AppCmdJson0B extends AppCmdJson03 {

}
