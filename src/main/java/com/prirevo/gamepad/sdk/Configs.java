/*
 * Holds two process-wide boolean switches as public static fields that can be changed at runtime.
 */
package com.prirevo.gamepad.sdk;

public class Configs {
    public static boolean USE_JNI = false;
    public static boolean USE_HIDDEVICE_LOCAL_MONITOR = true;
}
