package com.soltera.protocol.json;

/**
 * Carries the same result and scene as AppCmdJson2F under its own command type.
 */
public class AppCmdJson33 extends AppCmdJson2F {

}
