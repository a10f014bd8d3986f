/*
 * Initializes the Mobile Ads SDK when the process starts and keeps two process-wide static flags,
 * ad ready and ad showing, that other classes set, clear and read. The initialization callback is
 * empty, so nothing here waits for the SDK. setAdReady and markAdReady have the same effect.
 */
package com.velnelia.pin.code.lockscreen.free;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

public class MyApplication extends Application {
    /**
     * Both flags live only in memory and are false again in every new process.
     */
    private static boolean isAdReady = false;
    private static boolean isShowingAd = false;

    private static void onAdsInitialized(InitializationStatus initializationStatus) {
    }

    public static void clearAdReady() {
        isAdReady = false;
    }

    public static void setAdReady() {
        isAdReady = true;
    }

    public static void clearShowingAd() {
        isShowingAd = false;
    }

    public static void setShowingAd() {
        isShowingAd = true;
    }

    public static void markAdReady() {
        isAdReady = true;
    }

    public static boolean isAdReady() {
        return isAdReady;
    }

    public static boolean isShowingAd() {
        return isShowingAd;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this, status -> onAdsInitialized(status));
    }
}
