/*
 * Shows the PIN lock screen as a translucent window added straight to the WindowManager over other
 * apps, not through setContentView. onCreate builds the window flags for the running API level and
 * picks the background from the "selecttheme" preference. It then wires a LockPagerAdapter to
 * unlockListener and creates a banner that loads once after the first layout. An unlock goes
 * through unlockListener, which counts the close in closeCount and finishes. onDestroy removes the
 * window, and closeCount there decides which MyApplication flag call is made. While the lock
 * screen is up, onPause pulls the task back to the front unless
 * LockNotificationListening.skipMoveTaskToFront is set.
 */
package com.velnelia.pin.code.lockscreen.free;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.velnelia.pin.code.lockscreen.free.service.LockNotificationListening;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import adapters.LockPagerAdapter;
import helpers.DisplayCutoutCompat;
import helpers.LockDismissListener;
import preferences.PreferenceUtil;

public class PinLockScreenActivity extends AppCompatActivity {

    ImageView themeImage;
    private LockPagerAdapter pagerAdapter;
    private WindowManager windowManager;
    private RelativeLayout rootLayout;
    /**
     * Set in onCreate so that closeAll can finish the lock screen from static code.
     */
    static Activity currentActivity;
    private MediaPlayer player;
    /**
     * Reset to 0 in onCreate and raised only on the finish paths of unlockListener; onDestroy
     * checks whether it is still zero to choose between setShowingAd and clearShowingAd.
     */
    private int closeCount = 0;
    SharedPreferences preferences;
    private AdView adView;
    private FrameLayout adContainer;
    /**
     * The global layout listener fires on every layout pass, so this flag makes only the first
     * pass load an ad.
     */
    private boolean adLoadRequested = false;

    /**
     * Passed to LockPagerAdapter, which calls onDismiss when the lock is to be dismissed.
     */
    LockDismissListener unlockListener = new LockDismissListener() {
        @Override
        public void onDismiss() {
            RelativeLayout unlockLayout = rootLayout.findViewById(R.id.unlockfloatlayout);
            unlockLayout.setVisibility(View.GONE);

            // player is non-null only when sound is enabled. If it is already playing, it is
            // stopped and the activity stays open. Otherwise the sound starts and the activity
            // finishes at once.
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                } else {
                    player.start();

                    closeCount++;
                    finish();
                }
            } else {
                closeCount++;
                finish();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window parameters by API level: N and below use TYPE_TOAST with show-when-locked and
        // dismiss-keyguard; O uses the overlay type with show-when-locked; O_MR1 and above use the
        // overlay type with layout-in-screen only. The last branch is reached only at N_MR1.
        WindowManager.LayoutParams params;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_TOAST,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                    PixelFormat.TRANSLUCENT);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                    PixelFormat.TRANSLUCENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                    PixelFormat.TRANSLUCENT);
        }

        // Let the overlay extend into the display cutout area
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The current cutout mode is ORed in so that any mode bits already set are kept.
            DisplayCutoutCompat.setLayoutInDisplayCutoutMode(
                    params,
                    params.layoutInDisplayCutoutMode | WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            );
        }

        // The application-context WindowManager owns rootLayout as its own window, so onDestroy
        // must remove it explicitly.
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        rootLayout = new RelativeLayout(getBaseContext());
        getWindow().setAttributes(params);
        getWindow().setNavigationBarColor(Color.BLACK);
        View.inflate(this, R.layout.scrollview_layout, rootLayout);
        windowManager.addView(rootLayout, params);
        // SetPinCodeActivity sets this back to false.
        Constant.isLockScreen = true;

        themeImage = rootLayout.findViewById(R.id.setbackimage);
        preferences = getSharedPreferences("SettingPreference", MODE_PRIVATE);
        // Maps the stored theme number to a drawable, with 1 as the default. For example, a stored
        // 10 selects bg_1 and 25 selects bg_3. A value outside 1..25 leaves the image the layout
        // set.
        if (preferences.getInt("selecttheme",1) == 1) {
            themeImage.setImageResource(R.drawable.wallpaper_1);
        } else if(preferences.getInt("selecttheme",1) == 2){
            themeImage.setImageResource(R.drawable.wallpaper_2);
        }else if(preferences.getInt("selecttheme",1) == 3){
            themeImage.setImageResource(R.drawable.bg_17);
        }
        else if(preferences.getInt("selecttheme",1) == 4){
            themeImage.setImageResource(R.drawable.bg_18);
        }
        else if(preferences.getInt("selecttheme",1) == 5){
            themeImage.setImageResource(R.drawable.bg_19);
        }
        else if(preferences.getInt("selecttheme",1) == 6){
            themeImage.setImageResource(R.drawable.bg_20);
        }
        else if(preferences.getInt("selecttheme",1) == 7){
            themeImage.setImageResource(R.drawable.bg_21);
        }
        else if(preferences.getInt("selecttheme",1) == 8){
            themeImage.setImageResource(R.drawable.bg_22);
        }
        else if(preferences.getInt("selecttheme",1) == 9){
            themeImage.setImageResource(R.drawable.bg_23);
        }
        else if(preferences.getInt("selecttheme",1) == 10){
            themeImage.setImageResource(R.drawable.bg_1);
        }
        else if(preferences.getInt("selecttheme",1) == 11){
            themeImage.setImageResource(R.drawable.bg_2);
        }
        else if(preferences.getInt("selecttheme",1) == 12){
            themeImage.setImageResource(R.drawable.bg_4);
        }
        else if(preferences.getInt("selecttheme",1) == 13){
            themeImage.setImageResource(R.drawable.bg_5);
        }
        else if(preferences.getInt("selecttheme",1) == 14){
            themeImage.setImageResource(R.drawable.bg_6);
        }
        else if(preferences.getInt("selecttheme",1) == 15){
            themeImage.setImageResource(R.drawable.bg_7);
        }
        else if(preferences.getInt("selecttheme",1) == 16){
            themeImage.setImageResource(R.drawable.bg_8);
        }
        else if(preferences.getInt("selecttheme",1) == 17){
            themeImage.setImageResource(R.drawable.bg_9);
        }
        else if(preferences.getInt("selecttheme",1) == 18){
            themeImage.setImageResource(R.drawable.bg_10);
        }
        else if(preferences.getInt("selecttheme",1) == 19){
            themeImage.setImageResource(R.drawable.bg_11);
        }
        else if(preferences.getInt("selecttheme",1) == 20){
            themeImage.setImageResource(R.drawable.bg_12);
        }
        else if(preferences.getInt("selecttheme",1) == 21){
            themeImage.setImageResource(R.drawable.bg_13);
        }
        else if(preferences.getInt("selecttheme",1) == 22){
            themeImage.setImageResource(R.drawable.bg_14);
        }
        else if(preferences.getInt("selecttheme",1) == 23){
            themeImage.setImageResource(R.drawable.bg_15);
        }
        else if(preferences.getInt("selecttheme",1) == 24){
            themeImage.setImageResource(R.drawable.bg_16);
        }
        else if(preferences.getInt("selecttheme",1) == 25){
            themeImage.setImageResource(R.drawable.bg_3);
        }

        // closeCount is reset here, so a recreated activity starts counting from zero.
        currentActivity = PinLockScreenActivity.this;
        closeCount = 0;

        pagerAdapter = new LockPagerAdapter(this, unlockListener);
        final ViewPager viewPager = rootLayout.findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // The pager opens on its second page rather than the first.
        viewPager.setCurrentItem(1);
        if (PreferenceUtil.isSoundEnabled(this)) {
            player = MediaPlayer.create(this, R.raw.sound);
        }

        initAdView();

        // Hides the navigation bar, and with immersive sticky it hides again after the user swipes
        // it in.
        rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Finishes the tracked lock screen. If none has been created in this process, the process
     * exits with status -1.
     */
    public static void closeAll() {
        if (currentActivity != null) {
            currentActivity.finish();
        } else {
            System.exit(-1);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adView != null) adView.destroy();

        try {
            // A zero count means the activity ended without passing through the finish paths of
            // unlockListener. An exception anywhere in this block is printed, and the steps after
            // it are skipped.
            if (closeCount == 0) {
                MyApplication.setShowingAd();
            } else {
                MyApplication.clearShowingAd();
            }

            windowManager.removeView(rootLayout);
            rootLayout.removeAllViews();

            if (player != null) {
                player.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The back key is consumed so the lock screen cannot be left with it
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode != KeyEvent.KEYCODE_BACK && super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Called on both pause and resume, so the flag is set while the lock screen moves in and
        // out of the foreground.
        MyApplication.setShowingAd();

        pagerAdapter.pause();

        // Unless the notification listener has set its skip flag, each pause brings this task back
        // in front.
        if (!LockNotificationListening.skipMoveTaskToFront) {
            ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.moveTaskToFront(getTaskId(), 0);
        }

        if (adView != null) adView.pause();
    }

    @Override
    protected void onResume() {
        MyApplication.setShowingAd();

        pagerAdapter.resume();

        // The adapter and the banner are resumed before super.onResume runs.
        if (adView != null) adView.resume();
        super.onResume();
    }

    /**
     * Creates the AdView empty and defers setting its size and unit to loadAd, which runs after
     * layout when the container has a measured width.
     */
    private void initAdView() {
        adContainer = rootLayout.findViewById(R.id.adContainer);

        adView = new AdView(this);
        adContainer.addView(adView);

        adContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                () -> loadAdOnce()
        );
    }

    /**
     * Converts the width to dp for an anchored adaptive banner. For example, a 1080 px container
     * at density 2.75 gives 392 dp. If the container has not been laid out yet (width 0), it falls
     * back to the activity window bounds on R and above, or to the display width otherwise.
     */
    private AdSize buildAdSize() {
        WindowMetrics windowMetrics = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? getWindowManager().getCurrentWindowMetrics() : null;
        Rect bounds = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? windowMetrics.getBounds() : null;

        float width = adContainer.getWidth();
        if (width == 0) {
            width = bounds != null ? bounds.width() : getResources().getDisplayMetrics().widthPixels;
        }

        float density = getResources().getDisplayMetrics().density;
        int dpWidth = (int) (width / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, dpWidth);
    }

    private void loadAdOnce() {
        if (adLoadRequested) return;
        adLoadRequested = true;
        loadAd();
    }

    private void loadAd() {
        // The Mobile Ads SDK needs the unit ID and size set before loadAd, and each can be set
        // only once per AdView; loadAdOnce keeps this method from running twice.
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

        AdSize adSize = buildAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
}
