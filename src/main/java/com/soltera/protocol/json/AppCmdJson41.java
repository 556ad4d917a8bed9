package com.soltera.protocol.json;

/**
 * Body of the server's 0x41 notice. The app reads nothing from it: receiving the notice is what
 * makes AppCmd41 answer with a new login, so no field is declared.
 */
public class AppCmdJson41 {

}
