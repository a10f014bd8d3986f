/*
 * Main settings screen for the PIN lock. It stores the lock and overlay switches through
 * PreferenceUtil, starts or stops LockScreenService to match, shows the battery optimization state
 * and links to wallpaper, device password, sharing and the privacy policy beside a banner ad. PIN
 * setup goes through pinResultLauncher, and only its result turns the lock and service on. For
 * battery settings, the settings button clears batteryRequested and opens the system page. The
 * whitelist receiver then either relaunches this activity once the app is whitelisted or sets the
 * flag, and handleBatteryResult refreshes the icon only when the flag is set. Back press shows an
 * exit dialog instead of leaving.
 */
package com.velnelia.pin.code.lockscreen.free;

import android.app.Dialog;
import android.app.TaskStackBuilder;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.velnelia.pin.code.lockscreen.free.service.LockScreenService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Objects;

import preferences.PreferenceUtil;

public class LockSettingPreference extends AppCompatActivity {

    /**
     * Set to this activity in onCreate; shareApp reads the package name from it.
     */
    private Context appContext;
    /**
     * Set by the whitelist receiver when a whitelist change left the app still optimized, and
     * cleared just before the battery settings page opens. While false, a return from that page
     * leaves the icon as it is.
     */
    private boolean batteryRequested;
    private AdView adView;
    private ImageView pinIcon;
    private ImageView overlayIcon;
    private LinearLayout optionsPanel;
    private ImageView batteryIcon;
    // Reacts to changes of the battery optimization whitelist: restarts the
    // activity once the app is whitelisted, otherwise remembers the request.
    BroadcastReceiver batteryWhitelistReceiver;

    /**
     * Both launchers are registered in the instance initializer, so registration happens before
     * the activity is started, which the Activity Result API requires. Registering them after that
     * point throws.
     */
    ActivityResultLauncher<Intent> pinResultLauncher;
    ActivityResultLauncher<Intent> batterySettingsLauncher;

    {
        batteryWhitelistReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // A broadcast without an action throws NullPointerException here rather than being
                // ignored.
                Objects.requireNonNull(action);
                if (action.equalsIgnoreCase("android.os.action.POWER_SAVE_WHITELIST_CHANGED")) {
                    PowerManager pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
                    if (pm.isIgnoringBatteryOptimizations(getPackageName())) {
                        // The activity's own intent is reused with the extra added.
                        // TaskStackBuilder then starts a fresh copy of this screen on top of its
                        // parent stack, so onCreate runs again and reads the new battery state.
                        Intent activityIntent = getIntent();
                        activityIntent.putExtra(Constant.EXTRA_PERMISSION_CHANGED, true);
                        TaskStackBuilder.create(LockSettingPreference.this)
                                .addNextIntentWithParentStack(activityIntent).startActivities();
                    } else {
                        // Remembered so that handleBatteryResult refreshes the icon when the
                        // settings page returns.
                        batteryRequested = true;
                    }
                }
            }
        };


        pinResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> handlePinResult(result));

        batterySettingsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> handleBatteryResult(result)
        );
    }

    /**
     * Builds a modal exit prompt that back press and outside touches cannot close. Only its two
     * buttons close it: bt_exit finishes the activity, bt_close just dismisses the dialog.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_dialog_exit);
        // The transparent window background lets the dialog layout's own shape show, and the width
        // is then stretched to the full screen.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.findViewById(R.id.bt_exit).setOnClickListener(view -> exitActivity(dialog, view));
        dialog.findViewById(R.id.bt_close).setOnClickListener(view -> dismissDialog(dialog, view));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Opens the system battery optimization page through batterySettingsLauncher, so
     * handleBatteryResult runs when the user comes back.
     */
    private void openBatterySettings() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            batterySettingsLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            // If no activity accepts the intent that carries the package URI, the same action is
            // retried without data.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            batterySettingsLauncher.launch(intent);
        }
    }

    /**
     * Reads the live PowerManager state on every call instead of trusting the stored flag. It
     * writes that state back through PreferenceUtil and picks the matching icon. It runs from
     * onCreate and from handleBatteryResult.
     */
    private void updateBatteryIcon() {
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
        if (!pm.isIgnoringBatteryOptimizations(getPackageName())) {
            PreferenceUtil.setBatteryOptimizationIgnored(this, false);
            batteryIcon.setBackgroundResource(R.drawable.battery_optimization_on);
        } else {
            PreferenceUtil.setBatteryOptimizationIgnored(this, true);
            batteryIcon.setBackgroundResource(R.drawable.battery_optimization_ignored);
        }
    }

    /**
     * Dismissing the dialog too keeps its window from staying attached to the finishing activity.
     */
    private void exitActivity(Dialog dialog, View view) {
        finish();
        dialog.dismiss();
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * RESULT_OK means SetPinCodeActivity saved a PIN. If the lock was off, the lock and service
     * flags are both set, the switch turns on and the service starts. If the lock was already on,
     * the new PIN only replaced the old one, so just a toast is shown. Any other result code shows
     * the "No Pin Selected" toast.
     */
    private void handlePinResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            if (!PreferenceUtil.isPinLockEnabled(this)) {
                PreferenceUtil.setPinLockEnabled(this, true);
                pinIcon.setImageResource(R.drawable.switch_on);
                PreferenceUtil.setServiceEnabled(this, true);
                Intent intent = new Intent(this, LockScreenService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(this, intent);
                } else {
                    startService(intent);
                }
            } else {
                Toast.makeText(getApplicationContext(), "You Pin Code Changed Now..", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "No Pin Selected.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Ignores the result code. The icon is refreshed only when the receiver marked the request,
     * because otherwise the whitelist did not change while the page was open.
     */
    private void handleBatteryResult(ActivityResult result) {
        if (batteryRequested) {
            updateBatteryIcon();
        }
    }

    private void onPinClicked(View view) {
        togglePinLock();
    }

    /**
     * Flips only the stored overlay flag and its switch icon; the system overlay permission is not
     * read or changed here.
     */
    private void toggleOverlayPermission(View view) {
        if (!PreferenceUtil.isOverlayEnabled(this)) {
            PreferenceUtil.setOverlayEnabled(this, true);
            overlayIcon.setImageResource(R.drawable.switch_on);
        } else {
            PreferenceUtil.setOverlayEnabled(this, false);
            overlayIcon.setImageResource(R.drawable.switch_off);
        }
    }

    /**
     * Shares pinResultLauncher with togglePinLock, so a PIN set while the lock is already on ends
     * in the "changed" toast.
     */
    private void openSetPinCode(View view) {
        Intent intent = new Intent(LockSettingPreference.this, SetPinCodeActivity.class);
        pinResultLauncher.launch(intent);
    }

    private void openWallpaper(View view) {
        Intent intent = new Intent(LockSettingPreference.this, WallpaperActivity.class);
        startActivity(intent);
    }

    /**
     * Hands off to the system screen that sets the device's own lock password; no result comes
     * back.
     */
    private void openSetNewPassword(View view) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
        startActivity(intent);
    }

    /**
     * The shared text is the app name followed by a store listing URL built from the package name.
     * If no app can receive a plain-text share, a toast replaces the chooser.
     */
    private void shareApp(View view) {
        String applicationId = appContext.getPackageName();
        String message = getResources().getString(R.string.app_name) + " \nPlay store link : " +
                Uri.parse("https://play.google.com/store/apps/details?id=" + applicationId);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        try {
            startActivity(Intent.createChooser(sendIntent, "Share via"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " Sorry, Not able to open!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A device without a browser just logs the ActivityNotFoundException.
     */
    private void openPrivacyPolicy(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://policy.example/privacypolicy"));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void hideOptions(View view) {
        if (optionsPanel.getVisibility() == View.VISIBLE) {
            optionsPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing batteryRequested before launching makes the icon refresh depend only on a whitelist
     * broadcast that arrives while the page is open.
     */
    private void hideOptionsAndOpenBatterySettings(View view) {
        if (optionsPanel.getVisibility() == View.VISIBLE) {
            optionsPanel.setVisibility(View.GONE);
        }
        batteryRequested = false;
        openBatterySettings();
    }

    private void showOptions(View view) {
        if (optionsPanel.getVisibility() == View.GONE) {
            optionsPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The banner is built in code and added to the R.id.ad container, so this must run after
     * setContentView. It is kept in adView so the lifecycle methods can pause, resume and destroy
     * it.
     */
    public void loadAd() {
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getResources().getString(R.string.banner_ads_id));
        ((LinearLayout) findViewById(R.id.ad)).addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Turning the lock on never happens directly: it launches PIN setup, and handlePinResult
     * enables the lock only on RESULT_OK. Turning it off clears both flags at once and stops the
     * service.
     */
    public void togglePinLock() {
        if (!PreferenceUtil.isPinLockEnabled(this)) {
            final Intent pass = new Intent(LockSettingPreference.this, SetPinCodeActivity.class);
            pinResultLauncher.launch(pass);
        } else {
            PreferenceUtil.setPinLockEnabled(this, false);
            pinIcon.setImageResource(R.drawable.switch_off);
            PreferenceUtil.setServiceEnabled(this, false);
            stopService(new Intent(this, LockScreenService.class));
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * setContentView must come before every findViewById and loadAd call. Icons are set from
     * stored state at the end, after the listeners are wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;
        setContentView(R.layout.activity_lock_setting);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimaryDark));
        loadAd();
        RelativeLayout pinLayout = findViewById(R.id.pin_lock_layout);
        pinIcon = findViewById(R.id.pin_lock_set_pin);
        pinLayout.setOnClickListener(v -> onPinClicked(v));

        RelativeLayout overlayLayout = findViewById(R.id.overlay_layout);
        overlayIcon = findViewById(R.id.overlay_lock_toggle);
        overlayLayout.setOnClickListener(v -> toggleOverlayPermission(v));

        LinearLayoutCompat setPinLayout = findViewById(R.id.setPinLayout);
        setPinLayout.setOnClickListener(v -> openSetPinCode(v));

        LinearLayoutCompat wallpaperLayout = findViewById(R.id.wallpaperLayout);
        wallpaperLayout.setOnClickListener(v -> openWallpaper(v));

        LinearLayoutCompat newPasswordLayout = findViewById(R.id.new_password_layout);
        newPasswordLayout.setOnClickListener(v -> openSetNewPassword(v));

        LinearLayoutCompat shareAppsLayout = findViewById(R.id.share_apps_layout);
        shareAppsLayout.setOnClickListener(v -> shareApp(v));

        LinearLayoutCompat privacyLayout = findViewById(R.id.privacy_layout);
        privacyLayout.setOnClickListener(v -> openPrivacyPolicy(v));

        optionsPanel = findViewById(R.id.battery_optimization_panel);
        batteryIcon = findViewById(R.id.battery_optimization_icon);
        Button close = findViewById(R.id.close_btn);
        Button settings = findViewById(R.id.battery_settings_btn);
        close.setOnClickListener(v -> hideOptions(v));
        settings.setOnClickListener(v -> hideOptionsAndOpenBatterySettings(v));
        RelativeLayout optimizationLayout = findViewById(R.id.optimization_btn);
        optimizationLayout.setOnClickListener(v -> showOptions(v));
        IntentFilter whitelistFilter = new IntentFilter("android.os.action.POWER_SAVE_WHITELIST_CHANGED");
        // The receiver is registered here for the activity's whole life, so whitelist changes are
        // seen even while the settings page covers this screen.
        registerReceiver(batteryWhitelistReceiver, whitelistFilter);

        updateBatteryIcon();

        // Restarts the service when the preference says it should run but the static isRunning
        // flag is false. A service that is already running is left alone.
        if (PreferenceUtil.isServiceEnabled(this)) {
            if (!LockScreenService.isRunning) {
                Intent intent = new Intent(this, LockScreenService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(this, intent);
                } else {
                    startService(intent);
                }
            }
        }

        pinIcon.setImageResource(R.drawable.switch_on);
        // The stored flags decide the final switch images. The switch_on set just above is always
        // replaced here.
        if (PreferenceUtil.isPinLockEnabled(this)) {
            pinIcon.setImageResource(R.drawable.switch_on);
        } else {
            pinIcon.setImageResource(R.drawable.switch_off);
        }
        if (PreferenceUtil.isOverlayEnabled(this)) {
            overlayIcon.setImageResource(R.drawable.switch_on);
        } else {
            overlayIcon.setImageResource(R.drawable.switch_off);
        }
    }

    @Override
    public void onDestroy() {
        // The banner is released before super.onDestroy, and only if loadAd created it.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            // The ad is paused while the screen is not in the foreground and resumed in onResume.
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
