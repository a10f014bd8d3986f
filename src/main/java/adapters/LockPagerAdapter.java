/*
 * Builds on SetPinPagerAdapter by overriding the pad builder and the entered-PIN callback, so one
 * comparison replaces the set-and-confirm flow. Clock updates run as a self-reposting tick on a
 * main-looper Handler; the owner must call resume to start them and pause to stop them, since
 * nothing else removes the posted tick.
 */
package adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnelia.pin.code.lockscreen.free.R;

import java.util.Date;

import helpers.LockDismissListener;
import preferences.PreferenceUtil;

// The PIN pad of the lock screen: the saved PIN dismisses it; it also shows the time and date
public class LockPagerAdapter extends SetPinPagerAdapter {
    private final LockDismissListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView clock;
    private TextView date;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            showTime();
            // Reposting itself makes the tick repeat about once a second until resume or pause
            // removes it.
            handler.postDelayed(this, 1000);
        }
    };

    public LockPagerAdapter(Context context, LockDismissListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected View createPinPad(ViewGroup container) {
        View pad = super.createPinPad(container);
        prompt.setText(R.string.enter_pin);
        clock = pad.findViewById(R.id.clock);
        date = pad.findViewById(R.id.date);
        showTime();
        return pad;
    }

    private void showTime() {
        // clock stays null until page 1 is built, so ticks before then do nothing.
        if (clock != null) {
            Date now = new Date();
            clock.setText(DateFormat.getTimeFormat(context).format(now));
            date.setText(DateFormat.format("EEEE, d MMMM", now));
        }
    }

    @Override
    protected void onPinEntered(String pin) {
        // With no PIN saved, getPin gives null, which never equals the typed string, so the pad
        // cannot dismiss.
        if (pin.equals(PreferenceUtil.getPin(context))) {
            listener.onDismiss();
        } else {
            prompt.setText(R.string.wrong_pin);
        }
    }

    public void resume() {
        // Removing the tick first keeps a second resume from starting a second chain of ticks.
        handler.removeCallbacks(tick);
        tick.run();
    }

    public void pause() {
        handler.removeCallbacks(tick);
        clear();
    }
}
