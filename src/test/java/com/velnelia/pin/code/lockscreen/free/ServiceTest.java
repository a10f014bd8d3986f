/*
 * Checks the lock service and the system events around it. The service runs in the foreground and
 * starts the lock screen on screen-off only while the PIN lock is on. An update of this package
 * restarts an enabled service, and a call notification sets the listener's skip flag until it is
 * removed.
 */
package com.velnelia.pin.code.lockscreen.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.velnelia.pin.code.lockscreen.free.service.LockNotificationListening;
import com.velnelia.pin.code.lockscreen.free.service.LockScreenService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import preferences.PreferenceUtil;

public class ServiceTest extends AppTest {

    @Test
    public void serviceRunsInTheForegroundAndLocksWhenTheScreenTurnsOff() {
        ServiceController<LockScreenService> controller = Robolectric.buildService(LockScreenService.class).create();
        // create() alone runs onCreate, which sets the static running flag and posts a foreground
        // notification.
        assertTrue(LockScreenService.isRunning);
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(0);
        // With the PIN lock off, screen-off starts nothing.
        assertNull(nextStartedActivity());

        PreferenceUtil.setPinLockEnabled(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(0);
        Intent lock = nextStartedActivity();
        assertEquals(PinLockScreenActivity.class.getName(), lock.getComponent().getClassName());
        // The lock screen is started from a service rather than an activity, which Android allows
        // only with FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        controller.destroy();
        // destroy() clears the static running flag again.
        assertFalse(LockScreenService.isRunning);
    }

    // Robolectric's own broadcasts drop the data scheme of a manifest filter, so the package-replaced
    // broadcast goes, as the system sends it, to each receiver the package manager resolves for it
    private void packageReplaced(String packageName) throws Exception {
        Intent intent = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + packageName));
        // Resolves the manifest receivers for the intent. The first must be the update receiver,
        // and each resolved one is created by class name and called directly.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(AppUpdateReceiver.class.getName(), receivers.get(0).activityInfo.name);
        for (ResolveInfo receiver : receivers) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
        }
    }

    @Test
    public void updateOfThisPackageRestartsTheEnabledService() throws Exception {
        PreferenceUtil.setServiceEnabled(app, true);
        // The receiver resolves for another package too, so it must check the package name itself.
        // Here nothing is started.
        packageReplaced("other.app");
        assertNull(shadowOf(app).getNextStartedService());

        packageReplaced(app.getPackageName());
        // The package's own update with the service flag on starts the lock service again.
        assertEquals(LockScreenService.class.getName(), nextStartedServiceClass());
    }

    @Test
    public void aCallNotificationKeepsTheLockFromPullingItselfOverTheCall() {
        LockNotificationListening listener = Robolectric.buildService(LockNotificationListening.class).create().get();
        // Only the call category matters to the listener. The channel, package name and ids are
        // arbitrary.
        Notification call = new Notification.Builder(app, "calls").setCategory(Notification.CATEGORY_CALL).build();
        StatusBarNotification posted = new StatusBarNotification("dialer", "dialer", 1, null, 0, 0, call,
                Process.myUserHandle(), null, 0);
        listener.onNotificationPosted(posted);
        assertTrue(LockNotificationListening.skipMoveTaskToFront);
        listener.onNotificationRemoved(posted);
        // Removing the same call notification clears the flag, so the lock may pull itself to the
        // front again.
        assertFalse(LockNotificationListening.skipMoveTaskToFront);
    }
}
