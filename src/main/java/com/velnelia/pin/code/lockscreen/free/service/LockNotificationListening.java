package com.velnelia.pin.code.lockscreen.free.service;

import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

// While a call notification is up the lock screen must not pull itself over the call screen
public class LockNotificationListening extends NotificationListenerService {
    public static boolean skipMoveTaskToFront = false;

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (isCall(sbn)) {
            skipMoveTaskToFront = true;
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (isCall(sbn)) {
            skipMoveTaskToFront = false;
        }
    }

    private static boolean isCall(StatusBarNotification sbn) {
        return Notification.CATEGORY_CALL.equals(sbn.getNotification().category);
    }
}
