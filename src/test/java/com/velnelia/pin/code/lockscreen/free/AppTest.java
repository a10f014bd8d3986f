/*
 * A common base for the Robolectric tests. It holds the running application and helpers that pop
 * the next activity or service the app started, run the main looper forward, report the resource a
 * drawable was made from, and type digits on a PIN pad.
 */
package com.velnelia.pin.code.lockscreen.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridLayout;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

// What the tests share: the app, the activities it started, its looper, the PIN pad's keys
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();

    protected Intent nextStartedActivity() {
        // Each call removes and returns the oldest recorded start, so consecutive calls walk
        // through the starts in order.
        return shadowOf(app).getNextStartedActivity();
    }

    protected String nextStartedClass() {
        return nextStartedActivity().getComponent().getClassName();
    }

    protected String nextStartedServiceClass() {
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    protected static void idleFor(long millis) {
        // Runs the tasks posted to the main looper that fall due within this much fake time.
        // idleFor(0) runs only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static int createdFrom(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    protected static void type(View root, String digits) {
        GridLayout keys = root.findViewById(R.id.keys);
        for (char digit : digits.toCharArray()) {
            // Keys 1 to 9 are the pad's first nine children and 0 is the tenth. So '1' clicks
            // child 0, '9' clicks child 8 and '0' clicks child 9.
            keys.getChildAt(digit == '0' ? 9 : digit - '1').performClick();
        }
    }
}
