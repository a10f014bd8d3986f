/*
 * Types on the PIN pads of the set-PIN screen and the lock screen. A new PIN is saved only when
 * typed twice alike. The lock screen rejects a wrong PIN and ignores Back, and a static call
 * closes a showing lock screen.
 */
package com.velnelia.pin.code.lockscreen.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import preferences.PreferenceUtil;

public class PinPadTest extends AppTest {

    private static String prompt(View root) {
        return ((TextView) root.findViewById(R.id.prompt)).getText().toString();
    }

    private SetPinCodeActivity setPinScreen() {
        return Robolectric.buildActivity(SetPinCodeActivity.class).setup().get();
    }

    @Test
    public void aPinTypedAndConfirmedIsSavedWithResultOk() {
        SetPinCodeActivity screen = setPinScreen();
        View root = screen.getWindow().getDecorView();
        type(root, "12");
        ((GridLayout) root.findViewById(R.id.keys)).getChildAt(10).performClick(); // delete
        // After 1, 2, delete, 3, 4, 0 the entry is 1340. The fourth digit alone moves on to the
        // confirmation prompt, with no enter key.
        type(root, "340");
        assertEquals(app.getString(R.string.confirm_pin), prompt(root));
        type(root, "1340");
        // A matching second entry saves the PIN, sets RESULT_OK and finishes.
        assertEquals("1340", PreferenceUtil.getPin(app));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aDifferingConfirmationSavesNothingAndStartsOver() {
        SetPinCodeActivity screen = setPinScreen();
        View root = screen.getWindow().getDecorView();
        type(root, "1234");
        type(root, "4321");
        // After a mismatch nothing is written to the fresh store, so getPin still returns null.
        // The screen stays open and shows the differ prompt for a new first entry.
        assertNull(PreferenceUtil.getPin(app));
        assertFalse(screen.isFinishing());
        assertEquals(app.getString(R.string.pins_differ), prompt(root));
    }

    @Test
    public void lockScreenKeepsOutTheWrongPinAndTheBackKeyAndOpensForTheSavedPin() {
        PreferenceUtil.setPin(app, "2580");
        PinLockScreenActivity lock = Robolectric.buildActivity(PinLockScreenActivity.class).setup().get();
        // The lock screen's pad is reached through the root view of its theme image, which must be
        // attached to a window.
        View overlay = lock.themeImage.getRootView();
        assertTrue(overlay.isAttachedToWindow());

        type(overlay, "2581");
        assertEquals(app.getString(R.string.wrong_pin), prompt(overlay));
        // Both halves of a Back press are sent, and the lock still does not finish.
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(lock.isFinishing());

        // The same pad accepts a new attempt right after a wrong one, and the saved PIN finishes
        // the lock.
        type(overlay, "2580");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void closeAllFinishesTheShowingLockScreen() {
        PinLockScreenActivity lock = Robolectric.buildActivity(PinLockScreenActivity.class).setup().get();
        // closeAll is static, so it finishes the showing lock screen without a reference to it.
        PinLockScreenActivity.closeAll();
        assertTrue(lock.isFinishing());
    }
}
