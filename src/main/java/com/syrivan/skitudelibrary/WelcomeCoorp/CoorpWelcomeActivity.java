/*
 * Shows the welcome slides from CoorpPagerAdapter in a ViewPager that a single Next button
 * advances. Pressing Next on the last slide stores the first-run flag as false, starts the
 * activity whose class name Globalvariables supplies and closes the welcome.
 */
package com.syrivan.skitudelibrary.WelcomeCoorp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.syrivan.skitudelibrary.BratadexActivity;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;

/**
 * The welcome slides shown on the first run. After the last one the app remembers that the
 * welcome was seen and opens its main activity.
 */
public class CoorpWelcomeActivity extends BratadexActivity {

    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_activity);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new CoorpPagerAdapter(this));
        Button next = (Button) findViewById(R.id.button_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With four slides, presses on positions 0 to 2 scroll forward with animation, and
                // the press on position 3 finishes.
                if (pager.getCurrentItem() < pager.getAdapter().getCount() - 1)
                    pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                else
                    finishWelcome();
            }
        });
    }

    private void finishWelcome() {
        // apply writes the flag asynchronously. The value false is what the start-up test checks
        // after the last slide.
        SharedPreferencesHelper.getInstance(getApplicationContext()).getEditor().putBoolean("first_time_run", false).apply();
        Intent main = new Intent();
        // The target is set by class name, so this activity needs no compile-time reference to the
        // app's main activity.
        main.setClassName(this, Globalvariables.getMainActivityName());
        startActivity(main);
        // finish removes the welcome from the back stack, so Back from the main activity does not
        // return to it.
        finish();
    }
}
