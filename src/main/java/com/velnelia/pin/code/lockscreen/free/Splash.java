/*
 * Shows the splash screen, collects ad consent through the User Messaging Platform, and routes to
 * the first permission screen still needed or to the settings screen. onCreate calls
 * requestConsentInfo, which starts ads through startAdsOnce once consent allows it. Starting ads
 * initializes the SDK and loads one interstitial. A tap on the splash image shows the loaded
 * interstitial and routes when it is dismissed; with no interstitial loaded, the tap routes at
 * once. A SplashTimeoutTask posted for SPLASH_TIME swaps the GIF for the static image if no ad has
 * arrived, and onDestroy cancels it.
 */
package com.velnelia.pin.code.lockscreen.free;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import helpers.DisplayCutoutCompat;

import logging.LogTags;

import pl.droidsonroids.gif.GifImageView;

public class Splash extends AppCompatActivity {

    ImageView splashImage;
    private Handler handler;
    private SplashTimeoutTask hideTask;
    private SharedPreferences preferences;

    private InterstitialAd interstitialAd;

    GifImageView gifView;
    private ConsentInformation consentInformation;
    /**
     * Consent can allow ads from two paths, the immediate check in requestConsentInfo and the form
     * callback. getAndSet lets only the first path initialize and load.
     */
    private final AtomicBoolean adsStarted = new AtomicBoolean(false);

    /**
     * Delay in milliseconds before SplashTimeoutTask runs.
     */
    private static final int SPLASH_TIME = 5000;
    private static final String SPLASH_AD_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private static final String TAG = "TAG";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        requestConsentInfo();

        getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimaryDark));

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // On P and above the window draws without layout limits and into short-edge cutouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            DisplayCutoutCompat.setLayoutInDisplayCutoutMode(
                    getWindow().getAttributes(),
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            );
        }

        // Holds the GRANTED flags checked, together with the live system checks, before each
        // route.
        preferences = getSharedPreferences("PermissionPreference", MODE_PRIVATE);

        // The no-argument Handler binds to the looper of the calling thread, here the main thread,
        // so the timeout task runs on the UI thread.
        handler = new Handler();
        hideTask = new SplashTimeoutTask(this);
        handler.postDelayed(hideTask, SPLASH_TIME);

        splashImage = findViewById(R.id.splashImage);
        gifView = findViewById(R.id.gif_view);

        splashImage.setOnClickListener(this::onSplashClicked);
    }

    // Shows the plain splash image if no interstitial has loaded in time
    static class SplashTimeoutTask implements Runnable {
        /**
         * A weak reference, so the pending delayed post does not hold a destroyed splash; run
         * returns quietly if the activity is gone or finishing.
         */
        private final WeakReference<Splash> activityRef;

        SplashTimeoutTask(Splash activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            Splash activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (activity.isFinishing()) {
                return;
            }
            // It only swaps the image when no ad is loaded; if one loaded, onAdLoaded has already
            // set the on_splash_touch background.
            if (activity.interstitialAd == null) {
                activity.splashImage.setBackgroundResource(R.drawable.splash_screen);
                activity.gifView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private boolean needsOverlayPermission() {
        return !Settings.canDrawOverlays(this);
    }

    private boolean needsNotificationPermission() {
        return !isNotificationListenerEnabled();
    }

    /**
     * The secure setting is a colon-separated list of listener components, and the check is a
     * substring match. For example, "com.a/com.a.L:com.b/com.b.M" contains "com.a", so the result
     * is true for package com.a. A null setting gives false.
     */
    private boolean isNotificationListenerEnabled() {
        String flat = Settings.Secure.getString(
                getContentResolver(),
                "enabled_notification_listeners"
        );
        String packageName = getPackageName();
        return flat != null && flat.contains(packageName);
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(
                this,
                SPLASH_AD_ID,
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(TAG, loadAdError.getMessage());
                        interstitialAd = null;
                        splashImage.setBackgroundResource(R.drawable.splash_screen);
                        gifView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        // Keeping the ad in the field is what makes onSplashClicked show it
                        // instead of routing.
                        interstitialAd = ad;
                        Log.i(TAG, "onAdLoaded");
                        splashImage.setBackgroundResource(R.drawable.on_splash_touch);
                        gifView.setVisibility(View.INVISIBLE);

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(TAG, "The ad was dismissed.");
                                interstitialAd = null;

                                // The overlay screen comes first, then the notification screen,
                                // then LockSettingPreference. Each permission screen is skipped
                                // when its saved flag is true or the live check shows the
                                // permission is already present.
                                if (!preferences.getBoolean(Constant.OVERLAY_PERMISSION_GRANTED, false)
                                        && needsOverlayPermission()) {
                                    startActivity(new Intent(
                                            getApplicationContext(),
                                            PermissionScreen1.class));
                                    overridePendingTransition(R.anim.enter, R.anim.exit);
                                    finish();
                                } else if (!preferences.getBoolean(Constant.NOTIFICATION_PERMISSION_GRANTED, false)
                                        && needsNotificationPermission()) {
                                    startActivity(new Intent(
                                            getApplicationContext(),
                                            PermissionScreen2.class));
                                    overridePendingTransition(R.anim.enter, R.anim.exit);
                                    finish();
                                } else {
                                    startActivity(new Intent(
                                            getApplicationContext(),
                                            LockSettingPreference.class));
                                    overridePendingTransition(R.anim.enter, R.anim.exit);
                                    finish();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // It clears the ad without routing, so the user must tap again,
                                // and that tap routes directly.
                                interstitialAd = null;
                                Log.d(TAG, "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // It clears the reference once shown, so the same ad is never
                                // shown twice; routing waits for the dismissal callback.
                                interstitialAd = null;
                                Log.d(TAG, "The ad was shown.");
                            }
                        });
                    }
                }
        );
    }

    /**
     * It either shows the loaded interstitial, with routing deferred to its dismissal callback, or
     * routes immediately in overlay, notification, settings order.
     */
    private void onSplashClicked(View v) {
        if (interstitialAd != null) {
            interstitialAd.show(Splash.this);
        } else {
            if (!preferences.getBoolean(Constant.OVERLAY_PERMISSION_GRANTED, false)
                    && needsOverlayPermission()) {
                startActivity(new Intent(
                        getApplicationContext(),
                        PermissionScreen1.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);
                finish();
            } else if (!preferences.getBoolean(Constant.NOTIFICATION_PERMISSION_GRANTED, false)
                    && needsNotificationPermission()) {
                startActivity(new Intent(
                        getApplicationContext(),
                        PermissionScreen2.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);
                finish();
            } else {
                startActivity(new Intent(
                        getApplicationContext(),
                        LockSettingPreference.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the pending timeout so it does not run after the activity is destroyed.
        handler.removeCallbacks(hideTask);
        super.onDestroy();
    }

    private static void logConsentError(FormError consentError) {
        // The warning is logged as "code: message".
        String message = String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage());
        Log.w(LogTags.TAG, message);
    }

    private void startAdsOnce() {
        if (adsStarted.getAndSet(true)) {
            return;
        }

        MobileAds.initialize(this);
        loadInterstitialAd();
    }

    /**
     * It runs after the consent form closes or is not required. An error is logged but does not
     * block the check, so ads still start if consent already allows them.
     */
    private void onConsentInfoUpdated(FormError consentError) {
        if (consentError != null) {
            logConsentError(consentError);
        }

        if (consentInformation.canRequestAds()) {
            startAdsOnce();
        }
    }

    private void requestConsentInfo() {
        ConsentRequestParameters params =
                new ConsentRequestParameters.Builder()
                        .setTagForUnderAgeOfConsent(false)
                        .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // The update is asynchronous: on success the consent form is loaded and shown if required,
        // and on failure the error is only logged.
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> requestConsentForm(),
                consentError -> logConsentError(consentError)
        );

        // This checks consent stored from an earlier session, so ads can start without waiting for
        // the update; startAdsOnce stops a second start when the form callback also allows ads.
        if (consentInformation.canRequestAds()) {
            startAdsOnce();
        }
    }

    private void requestConsentForm() {
        // The form is shown only when consent is required, and the callback runs after it is
        // dismissed or immediately when no form is needed.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                this,
                consentError -> onConsentInfoUpdated(consentError)
        );
    }
}
