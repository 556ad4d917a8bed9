package com.soltera.protocol.json;

/**
 * Reply to removing a device from a scene: the same result, scene entry and control device as
 * AppCmdJson37.
 */
public class AppCmdJson39 extends AppCmdJson37 {

}
