/*
 * Provides a two-page ViewPager adapter whose second page is an inflated PIN pad with its buttons
 * built in code. Each key press appends to a shared StringBuilder and redraws one dot per digit.
 * At four digits the buffer is cleared and onPinEntered receives the PIN, which subclasses may
 * override. The base version keeps the first entry in firstPin between calls and writes a
 * confirmed PIN through PreferenceUtil.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.velnelia.pin.code.lockscreen.free.R;

import preferences.PreferenceUtil;

// Page 0 is blank so the background shows through, page 1 is the PIN pad
public class SetPinPagerAdapter extends PagerAdapter {
    private static final int PIN_LENGTH = 4;

    protected final Context context;
    protected TextView prompt;
    private TextView dots;
    /**
     * Digits typed so far; it never holds more than PIN_LENGTH digits because type() empties it on
     * reaching that length.
     */
    private final StringBuilder typed = new StringBuilder();
    private String firstPin;

    public SetPinPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Pages are plain Views, so the page itself is returned as the key that isViewFromObject
        // compares.
        View page = position == 1 ? createPinPad(container) : new View(context);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    protected View createPinPad(ViewGroup container) {
        View pad = LayoutInflater.from(context).inflate(R.layout.pin_pad, container, false);
        prompt = pad.findViewById(R.id.prompt);
        prompt.setText(R.string.enter_new_pin);
        dots = pad.findViewById(R.id.dots);
        GridLayout keys = pad.findViewById(R.id.keys);
        // i runs from 1 to 10 and i % 10 turns 10 into 0, giving keys 1 to 9 then 0, followed by
        // the delete key.
        for (int i = 1; i <= 10; i++) {
            String digit = String.valueOf(i % 10);
            addKey(keys, digit, v -> type(digit));
        }
        addKey(keys, context.getString(R.string.delete), v -> deleteLast());
        return pad;
    }

    private void addKey(GridLayout keys, String label, View.OnClickListener listener) {
        Button key = new Button(context);
        key.setText(label);
        key.setOnClickListener(listener);
        keys.addView(key);
    }

    private void type(String digit) {
        typed.append(digit);
        showDots();
        if (typed.length() == PIN_LENGTH) {
            String pin = typed.toString();
            // Clearing before the callback means onPinEntered starts with an empty buffer and an
            // empty dot row.
            clear();
            onPinEntered(pin);
        }
    }

    private void deleteLast() {
        if (typed.length() > 0) {
            typed.setLength(typed.length() - 1);
            showDots();
        }
    }

    protected void clear() {
        typed.setLength(0);
        showDots();
    }

    private void showDots() {
        if (dots != null) {
            // Takes one dot per typed digit from the four-character string, e.g. two digits show
            // two dots; the length never exceeds 4, so substring stays in range.
            dots.setText("\u25CF\u25CF\u25CF\u25CF".substring(0, typed.length()));
        }
    }

    // A new PIN is typed twice; the same PIN both times is saved and ends the activity with RESULT_OK
    protected void onPinEntered(String pin) {
        if (firstPin == null) {
            firstPin = pin;
            prompt.setText(R.string.confirm_pin);
        } else if (firstPin.equals(pin)) {
            PreferenceUtil.setPin(context, pin);
            // The cast requires this adapter to be built with an Activity as its context.
            Activity activity = (Activity) context;
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            firstPin = null;
            prompt.setText(R.string.pins_differ);
        }
    }
}
