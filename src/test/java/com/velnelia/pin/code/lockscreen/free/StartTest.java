/*
 * Runs the splash screen through its interstitial and checks where it sends the user. The target
 * moves from the overlay screen to the notification screen to settings as each permission comes to
 * count as granted.
 */
package com.velnelia.pin.code.lockscreen.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.velnelia.pin.code.lockscreen.free.service.LockNotificationListening;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;

public class StartTest extends AppTest {

    private String routeAfterInterstitial() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The splash image carries the touch drawable. A click then finishes the splash and starts
        // the next screen.
        assertEquals(R.drawable.on_splash_touch, createdFrom(splash.splashImage.getBackground()));
        splash.splashImage.performClick();
        assertTrue(splash.isFinishing());
        return nextStartedClass();
    }

    @Test
    public void splashShowsTheInterstitialThenRoutesByPermissionState() {
        assertTrue(app instanceof MyApplication);
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals(PermissionScreen1.class.getName(), routeAfterInterstitial());

        // a grant remembered by PermissionScreen1 counts even where the system check says no
        app.getSharedPreferences("PermissionPreference", Context.MODE_PRIVATE).edit()
                .putBoolean(Constant.OVERLAY_PERMISSION_GRANTED, true).apply();
        assertEquals(PermissionScreen2.class.getName(), routeAfterInterstitial());

        // The listener counts as enabled once the secure listener setting names this package with
        // the listener's full class name.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + LockNotificationListening.class.getName());
        assertEquals(LockSettingPreference.class.getName(), routeAfterInterstitial());
    }
}
