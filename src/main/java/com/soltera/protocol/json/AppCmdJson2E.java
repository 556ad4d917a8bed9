/*
 * Carries a SceneMode body unchanged, adding no fields of its own.
 */
package com.soltera.protocol.json;

import com.soltera.json.objects.SceneMode;

public class AppCmdJson2E extends SceneMode {

}
