/*
 * Carries a FavorateDevices body unchanged, adding no fields of its own.
 */
package com.soltera.protocol.json;

import com.soltera.json.objects.FavorateDevices;

public class AppCmdJson28 extends FavorateDevices {

}
