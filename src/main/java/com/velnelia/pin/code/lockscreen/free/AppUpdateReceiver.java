/*
 * Restarts the lock screen service after a package broadcast about this app, as long as the stored
 * preference says the service should run.
 */
package com.velnelia.pin.code.lockscreen.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.velnelia.pin.code.lockscreen.free.service.LockScreenService;

import java.util.Objects;

import preferences.PreferenceUtil;

public class AppUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The data URI is compared as a whole string, so only a broadcast whose data names exactly
        // this app's package gets through. An intent with no data would throw on toString.
        if(Objects.equals(intent.getData().toString(), "package:com.velnelia.pin.code.lockscreen.free")) {
            if(PreferenceUtil.isServiceEnabled(context)) {
                try {
                    // API 26 and above need startForegroundService to start the service from here.
                    // Older releases use a plain startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(context, new Intent(context, LockScreenService.class)) ;
                    } else {
                        context.startService(new Intent(context, LockScreenService.class));
                    }
                } catch (IllegalStateException e) {
                    // A start the system refuses, thrown as IllegalStateException, is only printed
                    // and the receiver returns normally.
                    e.printStackTrace();
                }
            }
        }
    }
}
