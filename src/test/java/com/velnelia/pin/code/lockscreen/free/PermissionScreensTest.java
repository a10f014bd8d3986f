/*
 * Checks the two permission screens. Each button opens the matching system settings page. Once the
 * permission is granted, the screen records the grant in the permission preferences and restarts
 * itself, and the restarted copy moves on: overlay, then notification listener, then settings.
 */
package com.velnelia.pin.code.lockscreen.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PermissionScreensTest extends AppTest {

    private boolean remembered(String key) {
        // Grants are read from the PermissionPreference store with a default of false, so an
        // unwritten key counts as not granted.
        return app.getSharedPreferences("PermissionPreference", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    // The screen restarts itself through a TaskStackBuilder, which Robolectric does not record,
    // with its own intent marked changed; the restarted screen moves on to the next one
    private String nextScreenAfterRestart(Activity screen) {
        Intent restart = screen.getIntent();
        assertTrue(restart.getBooleanExtra(Constant.EXTRA_PERMISSION_CHANGED, false));
        // Building a new activity from the marked intent replays what the restart would launch.
        Robolectric.buildActivity(screen.getClass(), restart).setup();
        // The restarted screen moves on after a delay, and 450 ms of looper time is enough for it
        // to start the next screen.
        idleFor(450);
        return nextStartedClass();
    }

    @Test
    public void overlayScreenOpensItsSettingsAndMovesOnOnceAllowed() {
        PermissionScreen1 screen = Robolectric.buildActivity(PermissionScreen1.class).setup().get();
        screen.findViewById(R.id.intro_perm_button).performClick();
        Intent settings = nextStartedActivity();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // The screen watches this app op. The grant is recorded as soon as the mode changes to
        // allowed, before any looper idling.
        shadowOf(screen.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(remembered(Constant.OVERLAY_PERMISSION_GRANTED));
        assertEquals(PermissionScreen2.class.getName(), nextScreenAfterRestart(screen));
    }

    @Test
    public void notificationScreenOpensItsSettingsAndMovesOnOnceEnabled() {
        PermissionScreen2 screen = Robolectric.buildActivity(PermissionScreen2.class).setup().get();
        screen.findViewById(R.id.intro_perm_button_screen).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", nextStartedActivity().getAction());

        // The listener is enabled by writing the secure setting that lists notification listeners
        // and then notifying its observers. Idling the looper delivers the change.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/.service.LockNotificationListening");
        app.getContentResolver().notifyChange(Settings.Secure.getUriFor("enabled_notification_listeners"), null);
        idleFor(0);
        assertTrue(remembered(Constant.NOTIFICATION_PERMISSION_GRANTED));
        assertEquals(LockSettingPreference.class.getName(), nextScreenAfterRestart(screen));
    }
}
