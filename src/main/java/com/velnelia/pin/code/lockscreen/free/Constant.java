package com.velnelia.pin.code.lockscreen.free;

public class Constant {
    public static boolean isLockScreen = false;

    public static final String EXTRA_PERMISSION_CHANGED = "permission_changed";

    // The permission screens store a grant under *_GRANTED, Splash reads it back under *_KEY
    public static final String OVERLAY_PERMISSION_GRANTED = "overlay_permission_granted";
    public static final String OVERLAY_PERMISSION_KEY = OVERLAY_PERMISSION_GRANTED;
    public static final String NOTIFICATION_PERMISSION_GRANTED = "notification_permission_granted";
    public static final String NOTIFICATION_PERMISSION_KEY = NOTIFICATION_PERMISSION_GRANTED;
}
