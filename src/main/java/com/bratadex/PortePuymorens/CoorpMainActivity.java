/*
 * Hosts the main screen: a toolbar, a four-tab bottom bar and a single container whose content is
 * swapped by fragment transactions. On a fresh start, the launch intent's action picks the first
 * fragments. From then on, the back-stack listener keeps the up arrow, bottom bar and resort logo
 * in step with how deep the back stack is. Between onStart and onStop the activity is registered
 * on EventBus, so upload events can show or hide an upload sub-bar. lastDataUpdate is carried
 * across recreation through the instance-state bundle.
 */
package com.bratadex.PortePuymorens;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.syrivan.skitudelibrary.Challenges.Challenges;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.MainActivity;
import com.syrivan.skitudelibrary.Menu.ActionMenu;
import com.syrivan.skitudelibrary.Profile.WelcomeBratadex;
import com.syrivan.skitudelibrary.Routes.RouteMap;
import com.syrivan.skitudelibrary.Timeline.Timeline;
import com.syrivan.skitudelibrary.TrackingActivities.Tracker;
import com.syrivan.skitudelibrary.Utils.UploadEvents;
import com.syrivan.skitudelibrary.Utils.UploadQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Main view
 */
public class CoorpMainActivity extends MainActivity {

    /**
     * Views
     */
    ActionBar actionBar;
    /**
     * Bottom navigation whose tab positions, set in configureBottomBar, drive which fragment is
     * shown.
     */
    AHBottomNavigation bottomBar;
    /**
     * Logo that is visible only on tab 0 while the back stack is empty.
     */
    ImageView resortLogo;
    Toolbar mToolbar;
    /**
     * Back-stack depth cached by setActionBarArrowDependingOnFragmentsBackStack each time it runs.
     */
    int backStackEntryCount;
    /**
     * Only read from and written to the instance-state bundle in this class.
     */
    private String lastDataUpdate;
    private static final String STATE_DBUPDATE_TEXT = "last_update";

    /**
     * Listeners
     */
    private FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener =
            new FragmentManager.OnBackStackChangedListener() {
                // Runs whenever an entry is pushed onto or popped off the back stack, so the
                // chrome always matches the current depth.
                public void onBackStackChanged() {
                    setActionBarArrowDependingOnFragmentsBackStack();
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.WinterTheme);
        setContentView(R.layout.main_activity);
        //
        // **************   ActionBar     ***************** //
        //
        mToolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        //
        // ****************************************** //
        //
        resortLogo = (ImageView) findViewById(R.id.imageViewLogo);

        // bottomBar and resortLogo must be assigned before configureBottomBar, because its tab
        // listener uses both of them.
        bottomBar = (AHBottomNavigation) findViewById(R.id.bottomBar);
        configureBottomBar();

        // A null bundle means a fresh start. On recreation the fragment manager restores the
        // existing fragments, so no new ones are added here.
        if (savedInstanceState == null) {
            if (getIntent().getAction() != null) {
                // The resort menu is committed without a back-stack entry. The tracker or route
                // map is then pushed on top of it, so pressing back returns to the menu.
                ResortMenu fragmentResortMenu = new ResortMenu();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.main_container, fragmentResortMenu, "fragmentResortMenu");
                ft.commit();

                FragmentTransaction ft2 = getFragmentManager().beginTransaction();
                Bundle bundle;
                // Example: action "tracker" leaves a back stack of depth 1, so the up arrow
                // appears and the bottom bar hides. Any action other than "tracker" or
                // "skimoRoute" leaves only the resort menu.
                if (getIntent().getAction().equals("tracker")) {
                    bundle = new Bundle();
                    bundle.putBoolean("mustCenterMap", true);
                    bundle.putString("layout_type", "A");
                    Tracker fragmentTracker = new Tracker();
                    fragmentTracker.setArguments(bundle);
                    ft2.replace(R.id.main_container, fragmentTracker, "fragmentTracker");
                    ft2.addToBackStack(null);
                    ft2.commit();
                } else if (getIntent().getAction().equals("skimoRoute")) {
                    bundle = new Bundle();
                    bundle.putBoolean("mustCenterMap", false);
                    bundle.putString("layout_type", "B");
                    RouteMap fragmentRutes = new RouteMap();
                    fragmentRutes.setArguments(bundle);
                    ft2.replace(R.id.main_container, fragmentRutes, "fragmentRutes");
                    ft2.addToBackStack(null);
                    ft2.commit();
                }
            } else {
                ResortMenu fragmentResortMenu = new ResortMenu();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.main_container, fragmentResortMenu, "fragmentResortMenu");
                ft.commit();
            }
        }else{
            // The text is restored only on recreation; on a fresh start it stays null.
            lastDataUpdate = savedInstanceState.getString(STATE_DBUPDATE_TEXT);
        }
        // commit() only schedules the transactions. The listener therefore corrects the chrome
        // once they actually change the back stack, and the call below sets the initial state.
        getFragmentManager().addOnBackStackChangedListener(mOnBackStackChangedListener);
        setActionBarArrowDependingOnFragmentsBackStack();
    }

    /**
     * Shows or hides the upload bar depending on the upload queue.
     */
    @Subscribe
    public void UploadBarController(UploadEvents.SendThreadPoolSize event) {
        // The pool size comes from the event, while the choice of message below reads the queue's
        // task count.
        if (event.getThreadPoolSize() == 0) {
            findViewById(R.id.subBar).setVisibility(View.GONE);
            // setElevation is only available from Lollipop on. While the sub-bar is visible,
            // elevation is 0; once it hides, it goes back to 4.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && getSupportActionBar() != null)
                getSupportActionBar().setElevation(4);
        } else {
            findViewById(R.id.subBar).setVisibility(View.VISIBLE);
            // With more than 10 queued tasks the long-wait note is appended. For example, 11 tasks
            // shows both strings joined by ". ", and 10 tasks shows only the first.
            if (UploadQueue.getInstance().getTasks() > 10)
                ((TextView) findViewById(R.id.upload_text)).setText(getString(R.string.LAB_UPLOADING_USER_CONTENT) + ". " + getString(R.string.LAB_UPLOADING_USER_CONTENT_LONG_WAIT));
            else
                ((TextView) findViewById(R.id.upload_text)).setText(getString(R.string.LAB_UPLOADING_USER_CONTENT));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && getSupportActionBar() != null)
                getSupportActionBar().setElevation(0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events posted while the activity is unregistered never reach it, so the block below
        // rebuilds the sub-bar state from the queue directly, using the same rules as
        // UploadBarController.
        EventBus.getDefault().register(this);
        if (UploadQueue.getInstance().getTasks() == 0) {
            findViewById(R.id.subBar).setVisibility(View.GONE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && getSupportActionBar() != null)
                getSupportActionBar().setElevation(4);
        } else {
            findViewById(R.id.subBar).setVisibility(View.VISIBLE);
            if (UploadQueue.getInstance().getTasks() > 10)
                ((TextView) findViewById(R.id.upload_text)).setText(getString(R.string.LAB_UPLOADING_USER_CONTENT) + ". " + getString(R.string.LAB_UPLOADING_USER_CONTENT_LONG_WAIT));
            else
                ((TextView) findViewById(R.id.upload_text)).setText(getString(R.string.LAB_UPLOADING_USER_CONTENT));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && getSupportActionBar() != null)
                getSupportActionBar().setElevation(0);
        }
    }

    @Override
    public void onStop() {
        // Unregistering here pairs with the register in onStart, so each start registers again
        // without a duplicate registration.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void configureBottomBar(){
        // Labels, icons and colours of the four tabs. All of them share the same colour resource.
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.LAB_TITLE_RESORT, R.drawable.icon_tab_home, R.color.primary_color);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.LAB_TITLE_ACTIONS, R.drawable.icon_tab_action, R.color.primary_color);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(R.string.LAB_CHALLENGES, R.drawable.icon_tab_challenges, R.color.primary_color);
        AHBottomNavigationItem item5 = new AHBottomNavigationItem(R.string.LAB_MYSKITUDE, R.drawable.icon_tab_my_bratadex, R.color.primary_color);

        // Tab positions follow add order: 0 resort, 1 actions, 2 challenges, 3 my bratadex. The
        // switch in the listener depends on this order.
        bottomBar.addItem(item1);
        bottomBar.addItem(item3);
        bottomBar.addItem(item4);
        bottomBar.addItem(item5);

        bottomBar.setColored(true);
        // Tab 0 is selected to match the resort menu that onCreate shows first.
        bottomBar.setCurrentItem(0);
        bottomBar.setAccentColor(ContextCompat.getColor(getApplicationContext(),R.color.secondary_accent_color));
        bottomBar.setInactiveColor(Color.parseColor("#A0A0A0"));
        Typeface face = Typeface.createFromAsset(getResources().getAssets(), "fonts/Dosis-Regular.otf");
        bottomBar.setTitleTypeface(face);
        bottomBar.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        // The same size, 28, is used for both the active and the inactive titles.
        bottomBar.setTitleTextSize(28,28);

        bottomBar.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {

                // The return value tells the bar whether to mark the tab as selected.
                boolean toReturn;
                //Indicate if the tab has been selected or not.
                if (!wasSelected) {
                    //clear all fragments when using top-level navigation
                    clearBackStack();

                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // The case order differs from the tab order. Each case replaces the
                    // container's content, except case 1, which shows a sheet instead.
                    switch (position) {
                        case 0:
                            ResortMenu fragmentResortMenu = new ResortMenu();
                            ft.replace(R.id.main_container, fragmentResortMenu, "fragmentResortMenu");
                            ft.commit();
                            break;
                        case 2:
                            Challenges fragmentChallenges;
                            Bundle challengeBundle = new Bundle();
                            // The title is the challenges label followed by the stored resort
                            // name. The name part is empty if "nameResort" has not been saved.
                            challengeBundle.putString("title", getString(R.string.LAB_CHALLENGES_TITLE)+" "+ SharedPreferencesHelper.getInstance(getApplicationContext()).getString("nameResort", ""));
                            challengeBundle.putString("userName", "");
                            challengeBundle.putString("idResort", String.valueOf(Globalvariables.getidLauncher()));
                            challengeBundle.putString("screenName","Gamification - Challenge List");

                            fragmentChallenges = new Challenges();
                            fragmentChallenges.setArguments(challengeBundle);
                            ft.replace(R.id.main_container, fragmentChallenges, "fragmentChallenges");
                            ft.commit();
                            break;

                        case 1:
                            // the action menu opens as a sheet, the tab itself is not selected
                            ActionMenu actionMenuAction;
                            actionMenuAction = new ActionMenu();
                            actionMenuAction.show(getSupportFragmentManager(), actionMenuAction.getTag());
                            // Returning here skips the logo update below, so the logo keeps its
                            // previous visibility. By this point the back stack has already been
                            // cleared.
                            return false;
                        case 3:
                            //my bratadex
                            if (SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username", "").isEmpty()) {
                                WelcomeBratadex fragmentWelcome;
                                fragmentWelcome = new WelcomeBratadex();
                                ft.replace(R.id.main_container, fragmentWelcome, "fragmentWelcome");
                                ft.commit();
                            } else {
                                Bundle bundleTimeLineLocalProfile;
                                bundleTimeLineLocalProfile = new Bundle();
                                bundleTimeLineLocalProfile.putBoolean("isProfileView", true);
                                Timeline fragmentTimelineProfile = new Timeline();
                                fragmentTimelineProfile.setArguments(bundleTimeLineLocalProfile);
                                ft.replace(R.id.main_container, fragmentTimelineProfile, "fragmentTimelineProfile");
                                ft.commit();
                            }
                            break;
                    }

                    // The logo shows only for tab 0 and hides for tabs 2 and 3.
                    if (resortLogo!=null) {
                        if (position == 0)
                            resortLogo.setVisibility(View.VISIBLE);
                        else
                            resortLogo.setVisibility(View.GONE);
                    }


                    toReturn =true;
                } else {
                    // Tapping tab 1 again reopens the action sheet. Re-tapping any other tab does
                    // nothing.
                    if (position == 1) {
                        BottomSheetDialogFragment bottomSheetDialogFragment = new ActionMenu();
                        bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                    }
                    toReturn =false;
                }

                return toReturn;
            }
        });
    }

    /**
     * At depth 0, meaning top-level navigation, the up arrow is hidden, the bottom bar is shown
     * and the logo follows the current tab. At any greater depth, the arrow shows and both the bar
     * and the logo are hidden.
     */
    public void setActionBarArrowDependingOnFragmentsBackStack() {
        backStackEntryCount = getFragmentManager().getBackStackEntryCount();
        if (backStackEntryCount == 0) {
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setHomeButtonEnabled(false);
            }
            if (bottomBar !=null) {
                bottomBar.setVisibility(View.VISIBLE);
                // Shows the bar again without animation.
                bottomBar.restoreBottomNavigation(false);
                if (bottomBar.getCurrentItem()==0)
                    resortLogo.setVisibility(View.VISIBLE);
                else
                    resortLogo.setVisibility(View.GONE);

            }

        } else {
            //show back arrow
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
            if (bottomBar !=null)
                bottomBar.setVisibility(View.GONE);
            if (resortLogo!=null)
                resortLogo.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow pops one back-stack entry. If there is nothing to pop,
        // popBackStackImmediate returns false and the base class handles the item.
        if (item.getItemId() == android.R.id.home) {
            boolean success = getFragmentManager().popBackStackImmediate();
            if (success)
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is displayed.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener registered in onCreate, so it does not outlive the activity.
        getFragmentManager().removeOnBackStackChangedListener(mOnBackStackChangedListener);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored after the base call and read back in onCreate under the same key.
        savedInstanceState.putString(STATE_DBUPDATE_TEXT, lastDataUpdate);
    }

    @Override
    public void changeProfilePicture(){
        super.changeProfilePicture();
    }

}
