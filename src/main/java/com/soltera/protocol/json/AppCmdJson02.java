/*
 * Carries a UserInfo body unchanged, adding no fields of its own.
 */
package com.soltera.protocol.json;

import com.soltera.json.objects.UserInfo;

public class AppCmdJson02 extends UserInfo {
}
