/*
 * Shows the PIN setup screen: it clears Constant.isLockScreen, which PinLockScreenActivity sets to
 * true, and opens a SetPinPagerAdapter pager on its second page.
 */
package com.velnelia.pin.code.lockscreen.free;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import adapters.SetPinPagerAdapter;

public class SetPinCodeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setpin_scrollview_layout);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimaryDark));
        Constant.isLockScreen = false;

        SetPinPagerAdapter pagerAdapter = new SetPinPagerAdapter(this);
        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(1);
    }
}
