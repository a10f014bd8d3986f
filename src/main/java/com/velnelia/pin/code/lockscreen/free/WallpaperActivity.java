/*
 * Shows each wallpaper drawable as a tappable tile in a grid. On a tap it saves that tile's theme
 * number to the settings preferences and closes. The theme number is the array position plus one,
 * so the array order is what ties a tile to the theme the lock screen later reads.
 */
package com.velnelia.pin.code.lockscreen.free;

import android.os.Bundle;
import android.widget.GridLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class WallpaperActivity extends AppCompatActivity {

    // In the order of PinLockScreenActivity's theme numbers, from 1
    private static final int[] WALLPAPERS = {
            R.drawable.wallpaper_1, R.drawable.wallpaper_2, R.drawable.bg_17, R.drawable.bg_18,
            R.drawable.bg_19, R.drawable.bg_20, R.drawable.bg_21, R.drawable.bg_22, R.drawable.bg_23,
            R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_4, R.drawable.bg_5, R.drawable.bg_6,
            R.drawable.bg_7, R.drawable.bg_8, R.drawable.bg_9, R.drawable.bg_10, R.drawable.bg_11,
            R.drawable.bg_12, R.drawable.bg_13, R.drawable.bg_14, R.drawable.bg_15, R.drawable.bg_16,
            R.drawable.bg_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        GridLayout grid = findViewById(R.id.wallpapers);
        // Each tile is a third of the screen width wide and twice that tall. On a 1080-pixel-wide
        // screen that is 360 by 720.
        int width = getResources().getDisplayMetrics().widthPixels / 3;
        for (int i = 0; i < WALLPAPERS.length; i++) {
            // Copied to a final local so each click listener captures its own number. Index 2
            // gives theme 3, which is bg_17.
            final int theme = i + 1;
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageResource(WALLPAPERS[i]);
            image.setOnClickListener(v -> selectTheme(theme));
            grid.addView(image, width, width * 2);
        }
    }

    private void selectTheme(int theme) {
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // finishing right afterwards does not wait on storage.
        getSharedPreferences("SettingPreference", MODE_PRIVATE).edit()
                .putInt("selecttheme", theme).apply();
        finish();
    }
}
