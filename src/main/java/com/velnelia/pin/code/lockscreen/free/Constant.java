/*
 * Shared app-wide values: a mutable lock-screen flag, an intent extra key, and two preference keys
 * for remembered permission grants.
 */
package com.velnelia.pin.code.lockscreen.free;

public class Constant {
    public static boolean isLockScreen = false;

    public static final String EXTRA_PERMISSION_CHANGED = "permission_changed";

    public static final String OVERLAY_PERMISSION_GRANTED = "overlay_permission_granted";
    public static final String NOTIFICATION_PERMISSION_GRANTED = "notification_permission_granted";
}
