/*
 * Starts as a foreground service with a minimum-importance notification, creating its channel on
 * Android O and later, and listens for screen-off broadcasts while alive. On each screen-off it
 * launches PinLockScreenActivity if the PIN lock preference is on. The static isRunning flag is
 * true from onCreate until onDestroy.
 */
package com.velnelia.pin.code.lockscreen.free.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.velnelia.pin.code.lockscreen.free.PinLockScreenActivity;
import com.velnelia.pin.code.lockscreen.free.R;

import preferences.PreferenceUtil;

// Runs in the foreground and raises the lock screen when the screen turns off
public class LockScreenService extends Service {
    public static boolean isRunning = false;

    private static final String CHANNEL_ID = "lock_screen_service";
    private static final int NOTIFICATION_ID = 1;

    /**
     * The preference is read at each broadcast, so turning PIN lock off takes effect without
     * restarting the service.
     */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PreferenceUtil.isPinLockEnabled(context)) {
                Intent lock = new Intent(context, PinLockScreenActivity.class);
                // A service has no activity task of its own, so starting an activity from its
                // context needs NEW_TASK.
                lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(lock);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentTitle(getString(R.string.lock_running))
                .build();
        startForeground(NOTIFICATION_ID, notification);
        // The screen-off broadcast only reaches receivers registered at run time
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver added in onCreate so it does not outlive the service.
        unregisterReceiver(screenOffReceiver);
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
