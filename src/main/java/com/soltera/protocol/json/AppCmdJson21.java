package com.soltera.protocol.json;

/**
 * Reply to a schedule edit: the same result, schedule and control device as AppCmdJson19.
 */
public class AppCmdJson21 extends AppCmdJson19 {

}
