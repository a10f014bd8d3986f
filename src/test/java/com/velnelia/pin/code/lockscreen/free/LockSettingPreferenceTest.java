/*
 * Drives the settings screen. Each test opens a fresh screen, clicks a row, and checks the stored
 * preferences, the switch icons, the activity or service started, and any toast or dialog. Rows
 * that open another screen are answered by feeding a result back through the activity's shadow, as
 * if the user came back from that screen.
 */
package com.velnelia.pin.code.lockscreen.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.velnelia.pin.code.lockscreen.free.service.LockScreenService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import preferences.PreferenceUtil;

public class LockSettingPreferenceTest extends AppTest {

    private LockSettingPreference open() {
        // setup() runs create, start and resume, so the views exist and any service the screen
        // starts on opening is already recorded when this returns.
        return Robolectric.buildActivity(LockSettingPreference.class).setup().get();
    }

    private static int icon(Activity activity, int id) {
        // Reports which drawable resource the image view shows, so switch states compare as
        // resource ids.
        return createdFrom(((ImageView) activity.findViewById(id)).getDrawable());
    }

    private static int batteryIcon(Activity activity) {
        // The battery icon is set as a view background rather than an image, so it is read from
        // there.
        return createdFrom(activity.findViewById(R.id.battery_optimization_icon).getBackground());
    }

    // Clicks a row and hands the screen it opened back with the given result
    private void clickAndReturn(Activity settings, int row, int resultCode) {
        settings.findViewById(row).performClick();
        // This answers the oldest unread start. If an earlier start was left unread, the result
        // would go to that one instead of the row's screen.
        shadowOf(settings).receiveResult(nextStartedActivity(), resultCode, null);
    }

    @Test
    public void pinSwitchSetsAPinFirstThenLocksAndStartsTheServiceAndTurnsBothOff() {
        LockSettingPreference settings = open();
        settings.findViewById(R.id.pin_lock_layout).performClick();
        Intent setPin = nextStartedActivity();
        // Turning the lock on first needs a PIN, so the click opens the PIN-setting screen rather
        // than flipping the switch.
        assertEquals(SetPinCodeActivity.class.getName(), setPin.getComponent().getClassName());
        // Only a RESULT_OK return enables the lock. After it the switch icon turns on and the lock
        // service is started.
        shadowOf(settings).receiveResult(setPin, Activity.RESULT_OK, null);
        assertTrue(PreferenceUtil.isPinLockEnabled(app));
        assertEquals(R.drawable.switch_on, icon(settings, R.id.pin_lock_set_pin));
        assertEquals(LockScreenService.class.getName(), nextStartedServiceClass());

        // A second click asks for no PIN. It clears both the PIN lock and the service flags and
        // stops the service.
        settings.findViewById(R.id.pin_lock_layout).performClick();
        assertFalse(PreferenceUtil.isPinLockEnabled(app));
        assertFalse(PreferenceUtil.isServiceEnabled(app));
        assertEquals(R.drawable.switch_off, icon(settings, R.id.pin_lock_set_pin));
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void changePinSaysWhetherAPinWasSet() {
        PreferenceUtil.setPinLockEnabled(app, true);
        LockSettingPreference settings = open();
        // With the lock enabled, the change-PIN row reports by toast. RESULT_OK gives the changed
        // message and RESULT_CANCELED the no-PIN message.
        clickAndReturn(settings, R.id.setPinLayout, Activity.RESULT_OK);
        assertEquals("You Pin Code Changed Now..", ShadowToast.getTextOfLatestToast());
        clickAndReturn(settings, R.id.setPinLayout, Activity.RESULT_CANCELED);
        assertEquals("No Pin Selected.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overlaySwitchFlipsTheFlagAndItsIcon() {
        LockSettingPreference settings = open();
        // A fresh preference store has the overlay flag off, so the switch icon starts off.
        assertEquals(R.drawable.switch_off, icon(settings, R.id.overlay_lock_toggle));
        settings.findViewById(R.id.overlay_layout).performClick();
        assertTrue(PreferenceUtil.isOverlayEnabled(app));
        assertEquals(R.drawable.switch_on, icon(settings, R.id.overlay_lock_toggle));
        settings.findViewById(R.id.overlay_layout).performClick();
        assertFalse(PreferenceUtil.isOverlayEnabled(app));
    }

    @Test
    public void chosenWallpaperShowsOnTheLockScreen() {
        LockSettingPreference settings = open();
        settings.findViewById(R.id.wallpaperLayout).performClick();
        Intent chooser = nextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), chooser.getComponent().getClassName());
        // The started chooser is only recorded, not run, so it is built separately. Both screens
        // share the one preference store.
        WallpaperActivity wallpapers = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        ((ViewGroup) wallpapers.findViewById(R.id.wallpapers)).getChildAt(2).performClick();
        // The tap on the third tile, index 2, saves theme 3 and finishes the chooser.
        assertTrue(wallpapers.isFinishing());
        // back on the settings screen, which takes no PIN from it
        shadowOf(settings).receiveResult(chooser, shadowOf(wallpapers).getResultCode(), null);
        // Whatever code the chooser finished with, the settings screen shows no toast and leaves
        // the PIN lock off, unlike the PIN rows.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceUtil.isPinLockEnabled(app));

        // A lock screen built now reads the saved theme 3 and shows bg_17, the third wallpaper
        // entry.
        PinLockScreenActivity lock = Robolectric.buildActivity(PinLockScreenActivity.class).setup().get();
        assertEquals(R.drawable.bg_17, createdFrom(lock.themeImage.getDrawable()));
    }

    @Test
    public void rowsOpenDevicePasswordShareAndPrivacyPolicy() {
        LockSettingPreference settings = open();
        settings.findViewById(R.id.new_password_layout).performClick();
        // The device-password row hands off to the system's set-new-password screen.
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, nextStartedActivity().getAction());

        settings.findViewById(R.id.share_apps_layout).performClick();
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing goes through a chooser wrapping the real send intent. Its text is the app name
        // plus a store address built from this package name.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("PIN Code Lock Screen \nPlay store link : https://play.google.com/store/apps/details?id="
                + app.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));

        settings.findViewById(R.id.privacy_layout).performClick();
        Intent policy = nextStartedActivity();
        // The privacy row opens its policy page through a plain view intent.
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("http://policy.example/privacypolicy", policy.getDataString());
    }

    @Test
    public void batteryPanelOpensTheSettingsAndTheIconFollowsTheWhitelist() {
        LockSettingPreference settings = open();
        View panel = settings.findViewById(R.id.battery_optimization_panel);
        // While the app is not exempt from battery optimization, the icon shows the
        // optimization-on drawable and the explaining panel starts hidden.
        assertEquals(R.drawable.battery_optimization_on, batteryIcon(settings));
        assertEquals(View.GONE, panel.getVisibility());
        settings.findViewById(R.id.optimization_btn).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The close button only hides the panel.
        settings.findViewById(R.id.close_btn).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        settings.findViewById(R.id.optimization_btn).performClick();
        settings.findViewById(R.id.battery_settings_btn).performClick();
        // The settings button hides the panel as well, then opens the system's list of battery
        // optimization exemptions.
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, nextStartedActivity().getAction());

        // whitelisted: the screen restarts itself with its own intent marked changed
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        app.sendBroadcast(new Intent("android.os.action.POWER_SAVE_WHITELIST_CHANGED"));
        // The screen's receiver for this broadcast runs only when the main looper is idled.
        idleFor(0);
        // The flag is read from the screen's own intent, which the restart reuses. A freshly
        // opened screen then shows the ignored icon.
        assertTrue(settings.getIntent().getBooleanExtra(Constant.EXTRA_PERMISSION_CHANGED, false));
        assertEquals(R.drawable.battery_optimization_ignored, batteryIcon(open()));
    }

    @Test
    public void backAsksBeforeExiting() {
        LockSettingPreference settings = open();
        // Back does not finish at once. It shows a dialog whose close button only dismisses it and
        // whose exit button finishes the screen.
        settings.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_close).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(settings.isFinishing());

        settings.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_exit).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void showsTheBannerAndRestartsAnEnabledServiceThatIsNotRunning() {
        // The service flag is on but no service has been created in this test, so opening the
        // screen starts it again.
        PreferenceUtil.setServiceEnabled(app, true);
        LockSettingPreference settings = open();
        // The banner is added as the first child of the ad container.
        assertTrue(((LinearLayout) settings.findViewById(R.id.ad)).getChildAt(0) instanceof AdView);
        // The banner measures itself to a fixed 50 dp banner height rather than filling the space
        // it is given, so the PIN row keeps some visible area.
        assertTrue("the banner leaves the rows on screen", settings.findViewById(R.id.pin_lock_layout).getGlobalVisibleRect(new Rect()));
        assertEquals(LockScreenService.class.getName(), nextStartedServiceClass());
    }
}
