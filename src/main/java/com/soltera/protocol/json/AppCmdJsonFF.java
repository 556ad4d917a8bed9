/*
 * Carries an ExceptionInfo body unchanged, adding no fields of its own.
 */
package com.soltera.protocol.json;

import com.soltera.json.objects.ExceptionInfo;

public class AppCmdJsonFF extends ExceptionInfo {
	
}
