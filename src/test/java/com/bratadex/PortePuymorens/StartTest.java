/*
 * Robolectric tests that drive the resort app from its splash screen. A first run goes through the
 * four welcome slides to the main activity and clears the first-run flag. A later run opens the
 * resort menu, the weather section, the actions tab and settings. One test server runs for the
 * whole class and TestApp.reset runs after each test. The main looper is advanced by hand through
 * idle, so delayed posts and fragment transactions run only when a test calls it.
 */
package com.bratadex.PortePuymorens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Menu.ActionMenu;
import com.syrivan.skitudelibrary.Meteo.Meteo;
import com.syrivan.skitudelibrary.Settings;
import com.syrivan.skitudelibrary.TestApp;
import com.syrivan.skitudelibrary.WelcomeCoorp.CoorpWelcomeActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * As a ClassRule the server starts once before the first test and stops after the last one.
     */
    @ClassRule
    public static final ExternalResource SERVER = TestApp.server();

    @After
    public void reset() throws Exception {
        TestApp.reset();
    }

    /**
     * Runs the main-looper tasks that fall due within the given time on the paused looper.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Intent splashThen() {
        CoorpSplashActivity splash = Robolectric.buildActivity(CoorpSplashActivity.class).setup().get();
        // 2100 ms is enough for the splash to finish, which the next line asserts.
        idle(2100);
        assertTrue(splash.isFinishing());
        // Returns the intent the splash started without launching it, so the caller builds the
        // next activity from that intent.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void theFirstRunShowsTheWelcomeSlidesAndThenTheMainScreen() {
        Intent next = splashThen();
        assertEquals(CoorpWelcomeActivity.class.getName(), next.getComponent().getClassName());

        CoorpWelcomeActivity welcome = Robolectric.buildActivity(CoorpWelcomeActivity.class, next).setup().get();
        ViewPager pager = welcome.findViewById(com.syrivan.skitudelibrary.R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Four clicks: the first three move to slides 1 to 3 and the fourth finishes the welcome.
        for (int i = 0; i < 4; i++) welcome.findViewById(com.syrivan.skitudelibrary.R.id.button_next).performClick();
        assertEquals(CoorpMainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // The default here is true, so the assertion passes only if false was actually stored.
        assertFalse(SharedPreferencesHelper.getInstance(welcome).getBoolean("first_time_run", true));
    }

    @Test
    public void aLaterRunOpensTheResortMenuAndItsSections() {
        CoorpMainActivity main = TestApp.mainScreen();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_container) instanceof ResortMenu);
        RecyclerView grid = main.findViewById(R.id.my_recycler_view);
        // the banner row and the sample resort's sections
        assertEquals(19, grid.getAdapter().getItemCount());
        // each cell shows its title under the icon, and the last one is the resort's own page
        assertTrue(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.title).getHeight() > 0);
        // Position 18 is the last item, after the banner row at 0 and the sections at 1 to 17.
        assertEquals("Porté-Puymorens", ((ResortMenuAdapter) grid.getAdapter()).getItemAtPosition(18).getTitle());

        // the weather section (the fourth item after the banner row: forfaits, snow report, slopes, weather)
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        // Lets the click's fragment transaction run before the container is checked.
        idle(500);
        assertEquals(getString(main, com.syrivan.skitudelibrary.R.string.LAB_WEATHER),
                ((TextView) grid.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.title)).getText().toString());
        Fragment section = main.getFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(section instanceof Meteo);
    }

    @Test
    public void theActionsTabOpensTheActionSheet() {
        CoorpMainActivity main = TestApp.mainScreen();
        AHBottomNavigation tabs = main.findViewById(R.id.bottomBar);
        tabs.setCurrentItem(1);
        idle(500);
        assertNotNull(main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ActionMenu).findFirst().orElse(null));
        // Selecting the actions tab opens the sheet but leaves tab 0 selected.
        assertEquals(0, tabs.getCurrentItem());
    }

    @Test
    public void settingsOpenFromTheMenuAndStoreTheUnits() {
        CoorpMainActivity main = TestApp.mainScreen();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_app_settings));
        idle(500);
        Settings settings = (Settings) main.getFragmentManager().findFragmentById(R.id.main_container);
        ListPreference units = (ListPreference) settings.findPreference("UnitatsMesura");
        // setValue persists the choice, which the next line reads back from the default shared
        // preferences.
        units.setValue("imperial");
        assertEquals("imperial", PreferenceManager.getDefaultSharedPreferences(main).getString("UnitatsMesura", ""));
        // Back pops settings off the stack and shows the resort menu again.
        main.onBackPressed();
        idle(500);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_container) instanceof ResortMenu);
    }

    private static String getString(Context context, int id) {
        return context.getString(id);
    }
}
