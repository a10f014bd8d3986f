/*
 * First onboarding step: asks the user to grant the draw-over-other-apps permission, then moves on
 * to PermissionScreen2. On a normal launch it watches the SYSTEM_ALERT_WINDOW app op, and the
 * button opens the overlay settings page. Once the op becomes allowed, the listener stops
 * watching, stores the grant in the "PermissionPreference" preferences and relaunches this
 * activity with EXTRA_PERMISSION_CHANGED. That relaunched copy skips the watch and opens the
 * second screen after a 450 ms delay.
 */
package com.velnelia.pin.code.lockscreen.free;

import android.app.AppOpsManager;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class PermissionScreen1 extends AppCompatActivity {

    private SharedPreferences prefs;
    /**
     * The listener is created before appOps has a value but only reads it when called back, which
     * happens after onCreate has set it. It checks the current mode instead of trusting the
     * callback arguments. A RuntimeException from the check, such as a SecurityException, is only
     * logged.
     */
    private AppOpsManager.OnOpChangedListener opChangedListener =  new AppOpsManager.OnOpChangedListener() {
            @Override
            public void onOpChanged(String op, String packageName) {
                try {
                    if (appOps.checkOp(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                            Process.myUid(), getApplicationContext().getPackageName())
                            == AppOpsManager.MODE_ALLOWED) {
                        // Watching stops first, so later changes to the op cannot trigger a second
                        // relaunch.
                        appOps.stopWatchingMode(this);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean(Constant.OVERLAY_PERMISSION_GRANTED, true);
                        editor.apply();
                        // Reusing this activity's intent means the relaunched copy carries the
                        // extra and takes the delayed branch in onCreate.
                        Intent intent = getIntent();
                        intent.putExtra(Constant.EXTRA_PERMISSION_CHANGED, true);
                        TaskStackBuilder.create(PermissionScreen1.this)
                                .addNextIntentWithParentStack(intent).startActivities();
                    }
                } catch (RuntimeException e) {
                    Log.d("FirstPermissionScreen", e.toString());
                }
            }
        };
    private AppOpsManager appOps;
    private Handler delayHandler;
    /**
     * Kept in a field so onDestroy can remove this same Runnable from the handler.
     */
    Runnable finishRunnable = () -> openSecondScreen();

    private void openSecondScreen() {
        final Intent intent = new Intent(PermissionScreen1.this,
                PermissionScreen2.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * Opens the system overlay permission page for this package. The app op listener, not a result
     * from that page, detects the grant.
     */
    private void openOverlaySettings(View v) {
        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                Uri.parse("package:" + getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission1);
        final Bundle extras = getIntent().getExtras();
        // Only a copy relaunched by the listener carries the extra; the first launch falls through
        // to set up the watch.
        if (extras != null && extras.getBoolean(Constant.EXTRA_PERMISSION_CHANGED, false)) {
            delayHandler = new Handler();
            // After 450 ms the runnable starts PermissionScreen2 with a fade and finishes this
            // screen.
            delayHandler.postDelayed(finishRunnable, 450);
        } else {
            prefs = getSharedPreferences("PermissionPreference",
                    Context.MODE_PRIVATE);
            final Button button = findViewById(R.id.intro_perm_button);
            appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            appOps.startWatchingMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                    getPackageName(), opChangedListener);
            button.setOnClickListener(v -> openOverlaySettings(v));
        }
    }

    @Override
    public void onDestroy() {
        // In a relaunched copy appOps was never set, so there is nothing to stop. Both references
        // are cleared after stopping.
        if (opChangedListener != null && appOps != null) {
            appOps.stopWatchingMode(opChangedListener);
            opChangedListener = null;
            appOps = null;
        }
        // Removes a pending move to the next screen if this copy is destroyed within the 450 ms.
        if (delayHandler != null) {
            delayHandler.removeCallbacks(finishRunnable);
        }
        super.onDestroy();
    }
}
