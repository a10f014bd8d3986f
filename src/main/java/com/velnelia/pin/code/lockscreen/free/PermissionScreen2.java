/*
 * Second onboarding step: waits until this app is enabled as a notification listener, then opens
 * LockSettingPreference. A ContentObserver on the secure enabled_notification_listeners setting
 * rechecks it on each change. When the package name shows up, the grant is stored in
 * "PermissionPreference" and the activity relaunches itself with EXTRA_PERMISSION_CHANGED. That
 * copy skips the observer and opens the main screen after 450 ms.
 */
package com.velnelia.pin.code.lockscreen.free;

import android.app.TaskStackBuilder;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class PermissionScreen2 extends AppCompatActivity {

    private SharedPreferences prefs;
    /**
     * The URI of the setting is resolved once, when the activity object is constructed.
     */
    private final Uri notificationListenersUri = Settings.Secure
            .getUriFor("enabled_notification_listeners");
    private ContentResolver resolver;
    private Handler delayHandler;

    /**
     * The Handler is made while the activity is constructed, so onChange is delivered on that
     * thread's looper, the main thread. selfChange is only logged.
     */
    private final ContentObserver listenersObserver = new ContentObserver(
            new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d("SecondPermissionScreen", "" + selfChange);
            if (readNotificationListenerEnabled()) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(Constant.NOTIFICATION_PERMISSION_GRANTED, true);
                editor.apply();
                // The activity's own intent, with the extra added, starts the relaunched copy that
                // takes the delayed branch.
                Intent intent = getIntent();
                intent.putExtra(Constant.EXTRA_PERMISSION_CHANGED, true);
                TaskStackBuilder.create(PermissionScreen2.this)
                        .addNextIntentWithParentStack(intent).startActivities();
            }
        }
    };
    /**
     * Held in a field so onDestroy can cancel this exact Runnable.
     */
    Runnable finishRunnable = this::openMainScreen;

    /**
     * The setting is a colon-separated list of listener component names. Any entry containing this
     * package name counts, and a missing setting (null) counts as not enabled.
     */
    private boolean readNotificationListenerEnabled() {
        final String enabledNotificationListeners = Settings.Secure.getString(getContentResolver(),
                "enabled_notification_listeners");
        final String packageName = getPackageName();
        return enabledNotificationListeners != null && enabledNotificationListeners.contains(packageName);
    }

    private void openMainScreen() {
        final Intent intent = new Intent(PermissionScreen2.this,
                LockSettingPreference.class);

        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * Opens the system notification access list. The observer, not a result from that page,
     * detects when access is turned on.
     */
    private void openNotificationSettings(View v) {
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission2);
        final Bundle extras = getIntent().getExtras();
        // Only a copy relaunched by the observer carries the extra; the first launch registers the
        // observer and the button.
        if (extras != null && extras.getBoolean(Constant.EXTRA_PERMISSION_CHANGED, false)) {
            delayHandler = new Handler();
            // After 450 ms openMainScreen starts LockSettingPreference with a fade and finishes
            // this screen.
            delayHandler.postDelayed(finishRunnable, 450);
        } else {
            prefs = getSharedPreferences("PermissionPreference",
                    Context.MODE_PRIVATE);
            final Button button = findViewById(R.id.intro_perm_button_screen);
            button.setOnClickListener(v -> openNotificationSettings(v));
            resolver = getContentResolver();
            resolver.registerContentObserver(notificationListenersUri,
                    false, listenersObserver);
        }
    }

    @Override
    protected void onDestroy() {
        // resolver is set only on the branch that registers the observer, so a relaunched copy
        // skips the unregister.
        if (resolver != null && listenersObserver != null) {
            resolver.unregisterContentObserver(listenersObserver);
        }
        if (delayHandler != null) {
            // Cancels a pending move to the main screen if this copy is destroyed within the 450
            // ms.
            delayHandler.removeCallbacks(finishRunnable);
        }
        super.onDestroy();
    }
}
