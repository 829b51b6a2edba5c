/*
 * Serves as the home menu of a resort app: an abstract fragment that turns a tapped ResortMenuItem
 * into the screen for that feature. openSection maps the item's integer id to one of the
 * open...Section methods. Each of these either swaps a new fragment into R.id.main_container,
 * passing arguments in a Bundle and pushing the transaction onto the back stack, or starts an
 * outside activity through an Intent or Utils.startChromeActivity. The options menu adds a
 * settings entry that is handled the same way. Shared state is read rather than held here: resort
 * id and URLs come from Globalvariables, and resort name, coordinates, user name and season come
 * from SharedPreferencesHelper. onCreate asks the database helper for resort metadata and URLs
 * before any section opens, and several sections check connectivity first and show a toast instead
 * when offline.
 */
package com.syrivan.skitudelibrary.Menu;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Challenges.Challenges;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Images.StaticMapOnline;
import com.syrivan.skitudelibrary.Meteo.Meteo;
import com.syrivan.skitudelibrary.POIs.Instalations;
import com.syrivan.skitudelibrary.POIs.PoisFragment;
import com.syrivan.skitudelibrary.Page.Page;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Rankings.Rankings;
import com.syrivan.skitudelibrary.ResortsConditions.ResortConditions;
import com.syrivan.skitudelibrary.Routes.RoutesList;
import com.syrivan.skitudelibrary.Settings;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Timeline.Timeline;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.syrivan.skitudelibrary.Videos.VideosGallery_launcher;
import com.syrivan.skitudelibrary.Webcams.WebcamsList;
import com.syrivan.skitudelibrary.WebviewGeneral;

/**
 * Description:This fragment will manage all the different activities availables on the app.
 */
public abstract class MainResortMenu extends BratadexFragment{

    /**
     * Menu entry ids that openSection compares against ResortMenuItem.getId(). Each value must
     * stay distinct, because Java rejects duplicate case labels in the switch. BANNER_ID has no
     * case there, so a banner item does nothing when passed to openSection.
     */
    public static final int BANNER_ID = 0;
    public static final int FORFAITS_ID = 1;
    public static final int RESORT_CONDITIONS_ID = 2;
    public static final int INSTALATIONS_ID = 3;
    public static final int METEO_ID = 4;
    public static final int WEBCAMS_ID = 5;
    public static final int SOCIAL_NETWORKS_ID = 6;
    public static final int EVENTS_ID = 7;
    public static final int PAPER_MAP_ID = 8;
    public static final int POIS_ID = 9;
    public static final int PROMOS_ID = 10;
    public static final int SHOP_ID = 11;
    public static final int SERVICES_ID = 12;
    public static final int ROUTES_ID = 13;
    public static final int VIRTUAL_RACES_ID = 14;
    public static final int TIMELINE_ID = 15;
    public static final int LEADERBOARDS_ID = 16;
    public static final int MAP_3D_ID = 17;
    public static final int HOW_TO_GET_ID = 18;
    public static final int VIDEOS_ID = 19;
    public static final int ACTIVITIES_ID = 20;
    public static final int MAPRESORT_ID = 21;
    public static final int BOOKING_ID = 22;
    public static final int SPOTIFY_ID = 23;
    public static final int NAVIGATOR_ID = 24;
    public static final int ALPIFY_ID = 25;
    public static final int RESERVES_ID = 26;
    public static final int TICKETS_ID = 27;
    public static final int SNOW_PARK_ID = 28;
    public static final int BIKE_PARK_ID = 29;
    public static final int INTERACTUA_ID = 30;
    public static final int SLALOM_ID = 31;
    public static final int CREMALLERA_ID = 32;
    public static final int EXTERNAL_EVENTS_ID = 33;
    public static final int WEB_ID = 34;
    public static final int DESCRIPTION_ID = 35;
    public static final int CARRETERAS_ID = 36;
    public static final int CANTUR_ID = 37;





    /**
     * Runs once when the fragment is created, so the database lookups below happen before the user
     * can pick any section.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fixed screen name for the menu itself; each external section sends its own name
        // before it leaves the app.
        sendScreenNameToAnalytics("Menu - Home");

        //Pre load metadata
        DataBaseHelperBratadexRTDATA.getInstance(activity.getApplicationContext()).getResortMetadata();
        // Neither return value is used here; both calls are made only for their effect on the
        // database helper, which is obtained from the application context rather than the
        // activity.
        DataBaseHelperBratadexRTDATA.getInstance(activity.getApplicationContext()).getResortUrls(activity);

    }

    /**
     * Handles only the settings action itself and returns true for it; every other item goes to
     * the superclass, whose result is returned unchanged.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean out;

        if(item.getItemId()==R.id.action_app_settings){
            Fragment fragmentSettings= new Settings();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Replacing the main container and adding the transaction to the back stack means Back
            // pops Settings and shows this menu again.
            ft.replace(R.id.main_container, fragmentSettings, "fragmentSettings");
            ft.addToBackStack(null);

            // Commit the transaction
            ft.commit();
            out=true;
        }else{
            out=super.onOptionsItemSelected(item);
        }

        return out;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the entries from coorp_app_menu, including the settings action that
        // onOptionsItemSelected handles.
        inflater.inflate(R.menu.coorp_app_menu, menu);

    }

    /**
     * Dispatches on the item's id to the matching open method. Ids with no case, such as BANNER_ID
     * or any value outside 1 to 37, fall through the switch and nothing happens. A new menu entry
     * needs a constant, a case here and an open method.
     */
    public void openSection(ResortMenuItem item){

        switch(item.getId()){
            case FORFAITS_ID:
                openForfaitsSection();
                break;
            case RESORT_CONDITIONS_ID:
                openResortConditionsSection();
                break;
            case INSTALATIONS_ID:
                openInstalationsSection();
                break;
            case METEO_ID:
                openMeteoSection();
                break;
            case WEBCAMS_ID:
                openWebcamsSection();
                break;
            case SOCIAL_NETWORKS_ID:
                openSocialNetworksSection();
                break;
            case EVENTS_ID:
               openEventsSection();
                break;
            case PAPER_MAP_ID:
                openPaperMapSection();
                break;
            case POIS_ID:
                openPoisSection();
                break;
            case PROMOS_ID:
                openPromosSection();
                break;
            case SHOP_ID:
                openShopSection();
                break;
            case SERVICES_ID:
                openServicesSection();
                break;
            case ROUTES_ID:
                openRoutesSection();
                break;
            case VIRTUAL_RACES_ID:
                openVirtualRacesSection();
                break;
            case TIMELINE_ID:
                openTimelineSection();
                break;
            case LEADERBOARDS_ID:
                openLeaderBoardsSection();
                break;
            case MAP_3D_ID:
                open3DMapSection();
                break;
            case HOW_TO_GET_ID:
                openHowToGetSection();
                break;
            case VIDEOS_ID:
               openVideosSection();
                break;
            case ACTIVITIES_ID:
                openActivitiesSection();
                break;
            case MAPRESORT_ID:
                openMapResortSection();
                break;
            case BOOKING_ID:
                openBookingSection();
                break;
            case SPOTIFY_ID:
                openSpotifySection();
                break;
            case NAVIGATOR_ID:
                openNavigatorSection();
                break;
            case ALPIFY_ID:
                openAlpifySection();
                break;
            case RESERVES_ID:
                openReservesSection();
                break;
            case TICKETS_ID:
                openTicketsSection();
                break;
            case SNOW_PARK_ID:
                openSnowParkSection();
                break;
            case BIKE_PARK_ID:
                openBikeParkSection();
                break;
            case INTERACTUA_ID:
                openInteractuaSection();
                break;
            case SLALOM_ID:
                openSlalomForMotionSection();
                break;
            case CREMALLERA_ID:
                openCremalleraSection();
                break;
            case EXTERNAL_EVENTS_ID:
                openExternalEventsSection();
                break;
            case WEB_ID:
                openWebSection();
                break;
            case DESCRIPTION_ID:
                openDescriptionSection();
                break;
            case CARRETERAS_ID:
                openCarreterasSection();
                break;
            case CANTUR_ID:
                openCanturSection();
                break;

        }
    }

    //---------Menu options Implementations-----------
    public void openForfaitsSection(){
        // The analytics call comes before the external page opens, so it is sent even if the page
        // never loads.
        sendScreenNameToAnalytics("External - Forfets");
        // Opens the lift-pass URL outside this fragment's back stack through the Chrome helper, so
        // no fragment transaction is involved.
        Utils.startChromeActivity(Globalvariables.getForfaitsUrl(), activity);
    }

    public void openResortConditionsSection(){

            // Pattern shared by most sections: build the arguments, replace whatever occupies
            // main_container, and add the transaction to the back stack with a null name so Back
            // returns to the previous screen. The tag passed to replace lets the fragment be found
            // later with findFragmentByTag.
            FragmentTransaction ft = mainFM.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.LAB_SNOW_NEWSLETTER));
            Fragment fragmentResortConditions = new ResortConditions();
            fragmentResortConditions.setArguments(bundle);
            ft.replace(R.id.main_container, fragmentResortConditions, "fragmentResortConditions");
            ft.addToBackStack(null);
            ft.commit();
    }

    public void openInstalationsSection(){

        FragmentTransaction ft = mainFM.beginTransaction();
        Bundle bundle = new Bundle();
        // The title is resolved here from a string resource, so it follows the device language at
        // the moment the section opens.
        bundle.putString("title",getString(R.string.LAB_SLOPES));
        // Both queries depend on the stored season mode (winter when unset, as everywhere else) and
        // are built each time the section opens, so a season change takes effect on the next open.
        bundle.putString("slopes", QueryHelper.getSlopesQuery(SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter")));
        bundle.putString("lifts",QueryHelper.getLiftsQuery(SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter")));
        // Instalations receives both queries as plain strings in its arguments and has no other
        // input from this menu.
        Fragment fragmentResortInstalations= new Instalations();
        fragmentResortInstalations.setArguments(bundle);
        ft.replace(R.id.main_container, fragmentResortInstalations,"fragmentResortInstalations");
        ft.addToBackStack(null);
        ft.commit();

    }

    public void openMeteoSection(){

        // Unlike the other sections, the weather fragment gets its title through its own
        // newInstance factory and is added without a tag, so it cannot be looked up by tag.
        FragmentTransaction ft = mainFM.beginTransaction();
        //This is the Weather fragment
        Fragment fragmentMeteo = Meteo.newInstance(getString(R.string.LB_TICKER_WEATHER));
        ft.replace(R.id.main_container, fragmentMeteo);
        ft.addToBackStack(null);
        ft.commit();
    }

    public void openWebcamsSection(){

        // Checked before any transaction is begun: offline, only a short toast appears and the
        // current screen stays as it is.
        if(Utils.isInternetActive(getActivity())){
            FragmentTransaction ft = mainFM.beginTransaction();
            // The webcam list also takes its title through a newInstance factory instead of a
            // Bundle built here.
            Fragment fragmentWebcamsList = WebcamsList.newInstance(getString(R.string.SN_labWebcams));
            ft.replace(R.id.main_container, fragmentWebcamsList, "fragmentWebcams");
            ft.addToBackStack(null);
            // Commit the transaction
            ft.commit();
        }else{
            Toast.makeText(getActivity(), R.string.ERR_NO_INTERNET, Toast.LENGTH_SHORT).show();
        }
        }

    public void openSocialNetworksSection(){

        final FragmentTransaction ft = mainFM.beginTransaction();
        final Bundle bundle = new Bundle();
        // Builds the page address from the app language and the launcher resort id. With language
        // "es" and resort id 42, the path ends in es/default/webview/social/id_resort/42. The URL
        // is rebuilt on every open, so a language change is picked up.
        String url ="https://www.resortapp.example/" +Utils.getLang(activity)+"/default/webview/social/id_resort/" + Globalvariables.getidLauncher() ;

        bundle.putString("title",getString(R.string.SN_labSocialNetworksTitle));
        // WebviewGeneral receives title, screenName and url as its arguments; screenName is the
        // name that screen reports, not the one sent by this menu.
        bundle.putString("screenName","Real Time - Social Media List");
        bundle.putString("url",url);
        Fragment fragmentSocialNetworks = new WebviewGeneral();
        fragmentSocialNetworks.setArguments(bundle);
        ft.replace(R.id.main_container,fragmentSocialNetworks,"fragmentSocialNetworks");
        ft.addToBackStack(null);
        // Commit the transaction
        ft.commit();
    }

    public void openEventsSection(){

            final FragmentTransaction ft = mainFM.beginTransaction();
            Bundle bundle = new Bundle();
            // Same URL scheme as the social page but with the events segment. This bundle also
            // carries screenNameDetail, a second name for the detail view that the social page
            // does not get.
            String urlagenda="https://www.resortapp.example/" +Utils.getLang(activity)+"/default/webview/events/id_resort/" + Globalvariables.getidLauncher() ;
            bundle.putString("title",getString(R.string.LAB_AGENDA));
            bundle.putString("screenName","Real Time - Event List");
            bundle.putString("url",urlagenda);
            bundle.putString("screenNameDetail", "Real Time - Event Detail");
            Fragment fragmentAgenda = new WebviewGeneral();
            fragmentAgenda.setArguments(bundle);
            ft.replace(R.id.main_container, fragmentAgenda,"fragmentAgenda");
            ft.addToBackStack(null);
            // Commit the transaction
            ft.commit();

    }

    /**
     * Builds the same URL, title, screen names and tag as openEventsSection, so both menu entries
     * show the same events webview under the tag fragmentAgenda.
     */
    public void openExternalEventsSection(){

        final FragmentTransaction ft = mainFM.beginTransaction();
        Bundle bundle = new Bundle();
        String urlagenda="https://www.resortapp.example/" +Utils.getLang(activity)+"/default/webview/events/id_resort/" + Globalvariables.getidLauncher() ;
        bundle.putString("title",getString(R.string.LAB_AGENDA));
        bundle.putString("screenName","Real Time - Event List");
        bundle.putString("url",urlagenda);
        bundle.putString("screenNameDetail", "Real Time - Event Detail");
        Fragment fragmentAgenda = new WebviewGeneral();
        fragmentAgenda.setArguments(bundle);
        ft.replace(R.id.main_container, fragmentAgenda,"fragmentAgenda");
        ft.addToBackStack(null);
        // Commit the transaction
        ft.commit();

    }

    public void openPaperMapSection(){

        FragmentTransaction ft = mainFM.beginTransaction();
        // The static map fragment needs no arguments and is created directly.
        StaticMapOnline fragmentStaticMapOnline = new StaticMapOnline();
        ft.replace(R.id.main_container, fragmentStaticMapOnline,"fragmentStaticMapOnline");
        ft.addToBackStack(null);
        // Commit the transaction
        ft.commit();
    }

    public void openPoisSection(){

        FragmentTransaction ft = mainFM.beginTransaction();
        Bundle bundle = new Bundle();
        // PoisFragment is opened with POI filtering on and with fixed zoom and position values.
        // Its title is read through getActivity(), so this method relies on the fragment being
        // attached.
        bundle.putBoolean("filterPois",true);
        bundle.putInt("zoom",14);
        bundle.putInt("position", 1);
        bundle.putString("title", getActivity().getString(R.string.SN_labMapView));
        Fragment fragmentPois = new PoisFragment();
        fragmentPois.setArguments(bundle);
        ft.replace(R.id.main_container, fragmentPois,"fragmentPois");
        ft.addToBackStack(null);
        ft.commit();
        }

    /**
     * Selecting this id in openSection produces no action here; as a public method of an abstract
     * class, a subclass can override it to give the entry behaviour. The same holds for every
     * other empty open method below.
     */
    public void openPromosSection(){

    }

    public void openShopSection(){
    }

    public void openServicesSection(){

    }

    public void openRoutesSection(){

        FragmentTransaction ft = mainFM.beginTransaction();
        // The routes list needs no arguments, so no Bundle is built.
        Fragment fragmentRoutesList = new RoutesList();
        ft.replace(R.id.main_container,fragmentRoutesList,"fragmentRoutesList");
        ft.addToBackStack(null);
        // Commit the transaction
        ft.commit();
    }

    public void openVirtualRacesSection(){

        FragmentTransaction ft = mainFM.beginTransaction();
        Bundle challengeBundle = new Bundle();
        // The title joins the short timed-routes label, a space and the stored resort name. With
        // no name stored, the title ends in a trailing space.
        challengeBundle.putString("title", getString(R.string.LAB_RUTES_CRONOMETRADES_SHORT_TITLE)+" "+SharedPreferencesHelper.getInstance(context).getString("nameResort",""));
        // The user name is passed empty, and the types value keeps its single quotes, exactly as
        // written.
        challengeBundle.putString("userName", "");
        challengeBundle.putString("types","'skimo'");
        // The resort id is converted to a String because Challenges reads idResort as a string
        // argument.
        challengeBundle.putString("idResort", String.valueOf(Globalvariables.getidLauncher()));
        challengeBundle.putString("screenName","Gamification - Timed routes List");
        // add the bundle to parameters
        Fragment fragmentChallenges = new Challenges();
        fragmentChallenges.setArguments(challengeBundle);
        ft.replace(R.id.main_container,fragmentChallenges,"fragmentChallenges");
        ft.addToBackStack(null);
        // Commit the transaction
        ft.commit();
    }

    public void openTimelineSection(){

          // Without a connection, a long toast with the no-internet message replaces the
          // navigation. The webcams section uses a short one.
          if (Utils.isInternetActive(getActivity()))
                {
                      FragmentTransaction ft = mainFM.beginTransaction();
                      Bundle bundleTimeLineLocalProfile = new Bundle();
                      // Arguments select the non-profile view of other users' posts, limited to
                      // this resort through specificResort.
                      bundleTimeLineLocalProfile.putBoolean("isProfileView", false);
                      bundleTimeLineLocalProfile.putString("type", "others");
                      bundleTimeLineLocalProfile.putString("title", getString(R.string.LAB_TITLE_TIMELINE));
                      bundleTimeLineLocalProfile.putBoolean("specificResort", true);
                      Fragment fragmentTimelineProfile = new Timeline();
                      fragmentTimelineProfile.setArguments(bundleTimeLineLocalProfile);
                      ft.replace(R.id.main_container, fragmentTimelineProfile,"fragmentTimelineProfile");
                      ft.addToBackStack(null);
                      // Commit the transaction
                      ft.commit();
                }else{
                     Toast.makeText(getActivity(),getString(R.string.ERR_NO_INTERNET),Toast.LENGTH_LONG).show();
                }
        }

    public void openLeaderBoardsSection(){

        // Uses the same connectivity guard as the timeline.
        if (Utils.isInternetActive(getActivity()))
        {
            FragmentTransaction ft = mainFM.beginTransaction();
            Bundle bundleRankings = new Bundle();
            // The rankings are filtered to the launcher resort id. The stored username is passed
            // along, or an empty string when none is saved.
            bundleRankings.putBoolean("filterWithResortId",true);
            bundleRankings.putString("idResort",String.valueOf(Globalvariables.getidLauncher()));
            bundleRankings.putString("username",SharedPreferencesHelper.getInstance(context).getString("username",""));
            Fragment fragmentRankings = new Rankings();
            fragmentRankings.setArguments(bundleRankings);
            ft.replace(R.id.main_container, fragmentRankings,"fragmentRankings");
            ft.addToBackStack(null);
            // Commit the transaction
            ft.commit();
        }else{
            Toast.makeText(getActivity(),getString(R.string.ERR_NO_INTERNET),Toast.LENGTH_LONG).show();
        }
    }

    public void open3DMapSection(){

        // Like the roads section, this sends its screen name and then hands the URL to whatever
        // app handles ACTION_VIEW, leaving this fragment in place underneath.
        sendScreenNameToAnalytics("Content - Mapa 3D");
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Globalvariables.getMapa3DUrl()));
        startActivity(browserIntent);
    }

    public void openHowToGetSection(){

        //Open google maps using the resort coordinates
        double lat= Double.valueOf(SharedPreferencesHelper.getInstance(context).getString("resortLat", "0.0"));
        double lon= Double.valueOf(SharedPreferencesHelper.getInstance(context).getString("resortLng", "0.0"));

        // A zero in either coordinate counts as no location, not only the case where both are
        // zero.
        if(lat!=0 && lon !=0){
            // For lat 43.0 and lon -4.3 this gives "43.0,-4.3", and the navigation URI becomes
            // google.navigation:q=43.0,-4.3.
            String location=lat+","+lon;

            if (Utils.isGoogleMapsInstalled(getActivity())) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + location));
                // Starts navigation as a new task in the maps app rather than on top of this app's
                // activity stack.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(i);
            } else {
                // if GMaps is not installed, open the google Play Store
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id="
                                + "com.google.android.apps.maps"));
                // NO_HISTORY keeps the store page out of the activity stack once the user leaves
                // it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        }else{
            // Shown whenever the stored coordinates are missing or zero; nothing is launched in
            // that case.
            Toast.makeText(getActivity(),R.string.SN_UNVAILABLE,Toast.LENGTH_LONG).show();
        }

    }

    public void openVideosSection(){

        FragmentTransaction ft = mainFM.beginTransaction();
        Fragment fragmentVideos = new VideosGallery_launcher();
        ft.replace(R.id.main_container, fragmentVideos,"fragmentVideos");
        ft.addToBackStack(null);
        // Commit the transaction
        ft.commit();
    }

    public void openActivitiesSection(){

    }

    public void openMapResortSection(){

    }

    public void openBookingSection(){

    }

    public void openSpotifySection(){

    }

    public void openNavigatorSection(){

    }

    public void openAlpifySection(){

    }

    public void openReservesSection(){

    }

    public void openTicketsSection(){

    }

    public void openSnowParkSection(){

    }

    public void openBikeParkSection(){

    }

    public void openCremalleraSection(){

    }

    public void openInteractuaSection(){

        // The order of these three labels defines the indexes the click listener tests: 0 is
        // timeline, 1 is leaderboards, 2 is timed routes. Reordering the array requires changing
        // the branches to match.
        final CharSequence[] sections = {getString(R.string.LAB_TITLE_TIMELINE),
                getString(R.string.LAB_PROFILE_ICON_LEADERBOARDS),
                getString(R.string.LAB_RUTES_CRONOMETRADES_SHORT)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog shows a plain item list with no buttons; tapping an item dismisses it and
        // calls onClick with that item's index.
        builder.setItems(sections,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int itemClicked) {

                // The transaction is begun before the branch is chosen. In the offline branches it
                // is never committed, so the screen does not change.
                final FragmentTransaction ft = mainFM.beginTransaction();

                if (itemClicked == 0) {

                    if (Utils.isInternetActive(getActivity()))
                    {
                        // Builds the same arguments and tag as openTimelineSection, so a change to
                        // one should be made in both.
                        Bundle bundleTimeLineLocalProfile = new Bundle();
                        bundleTimeLineLocalProfile.putBoolean("isProfileView", false);
                        bundleTimeLineLocalProfile.putString("type", "others");
                        bundleTimeLineLocalProfile.putString("title", getString(R.string.LAB_TITLE_TIMELINE));
                        bundleTimeLineLocalProfile.putBoolean("specificResort", true);
                        Fragment fragmentTimelineProfile = new Timeline();
                        fragmentTimelineProfile.setArguments(bundleTimeLineLocalProfile);
                        ft.replace(R.id.main_container, fragmentTimelineProfile, "fragmentTimelineProfile");
                        ft.addToBackStack(null);
                        // Commit the transaction
                        ft.commit();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.ERR_NO_INTERNET), Toast.LENGTH_LONG).show();
                    }

                } else if (itemClicked == 1) {

                    if (Utils.isInternetActive(getActivity()))
                    {
                        // Mirrors openLeaderBoardsSection, including the resort filter and the
                        // stored username.
                        Bundle bundleRankings = new Bundle();
                        bundleRankings.putBoolean("filterWithResortId",true);
                        bundleRankings.putString("idResort",String.valueOf(Globalvariables.getidLauncher()));
                        bundleRankings.putString("username",SharedPreferencesHelper.getInstance(context).getString("username",""));

                        Fragment fragmentRankings = new Rankings();
                        fragmentRankings.setArguments(bundleRankings);
                        ft.replace(R.id.main_container, fragmentRankings,"fragmentRankings");
                        ft.addToBackStack(null);
                        // Commit the transaction
                        ft.commit();
                    }else{
                        Toast.makeText(getActivity(),getString(R.string.ERR_NO_INTERNET),Toast.LENGTH_LONG).show();
                    }

                } else if (itemClicked == 2) {

                    // Mirrors openVirtualRacesSection. Like that method, this branch has no
                    // connectivity check.
                    Bundle challengeBundle = new Bundle();
                    challengeBundle.putString("title", getString(R.string.LAB_RUTES_CRONOMETRADES_SHORT_TITLE) + " " + SharedPreferencesHelper.getInstance(context).getString("nameResort", ""));
                    challengeBundle.putString("userName", "");
                    challengeBundle.putString("types", "'skimo'");
                    challengeBundle.putString("idResort", String.valueOf(Globalvariables.getidLauncher()));
                    challengeBundle.putString("screenName", "Gamification - Timed routes List");

                    // add the bundle to parameters
                    Fragment fragmentChallenges = new Challenges();
                    fragmentChallenges.setArguments(challengeBundle);
                    ft.replace(R.id.main_container, fragmentChallenges, "fragmentChallenges");
                    ft.addToBackStack(null);

                    // Commit the transaction
                    ft.commit();

                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void openSlalomForMotionSection(){

    }

    public void openWebSection(){
        // The resort web page opens inside the app's own webview, not an external browser, so Back
        // returns to the menu.
        final FragmentTransaction ft = mainFM.beginTransaction();
        final Bundle bundle = new Bundle();
        bundle.putString("title",getString(R.string.LAB_RESORT_WEB));
        bundle.putString("screenName","Content - Resort Web");
        // The address comes from Globalvariables; this method adds no language or resort id to it.
        bundle.putString("url",Globalvariables.getWebUrl());
        Fragment fragmentResortWeb = new WebviewGeneral();
        fragmentResortWeb.setArguments(bundle);
        ft.replace(R.id.main_container, fragmentResortWeb,"fragmentResortWeb");
        ft.addToBackStack(null);
        ft.commit();
    }

    public void openDescriptionSection(){
        final FragmentTransaction ft = mainFM.beginTransaction();
        final Bundle bundle = new Bundle();
        // Uses the stored resort name as the title, so the title is empty if no name has been
        // saved.
        bundle.putString("title",SharedPreferencesHelper.getInstance(context).getString("nameResort",""));
        bundle.putString("screenName","Content - Resort Description");
        // The description page is another WebviewGeneral instance, differing from the web section
        // only in title, screen name, URL and tag.
        bundle.putString("url",Globalvariables.getDescriptionUrl());
        Fragment fragmentResortDescription = new WebviewGeneral();
        fragmentResortDescription.setArguments(bundle);
        ft.replace(R.id.main_container, fragmentResortDescription,"fragmentResortDescription");
        ft.addToBackStack(null);
        ft.commit();
    }

    public void openCarreterasSection(){
        sendScreenNameToAnalytics("Content - Estado de las carreteras");
        // Opens the roads-state URL in an external app, the same way open3DMapSection opens the 3D
        // map.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Globalvariables.getRoadsStateUrl()));
        startActivity(browserIntent);
    }

    public void openCanturSection(){
        // The Bundle is filled before the transaction begins; the order does not matter because
        // the arguments are attached to the fragment, not to the transaction.
        final Bundle bundle = new Bundle();
        bundle.putString("title",getString(R.string.ALTO_CAMPOO_LAB_CANTUR));
        // Page receives a fixed reference key and the database name appData, and looks up its
        // content from these.
        bundle.putString("reference","altocampoo-cantur");
        bundle.putString("database","appData");
        Fragment fragmentMoreInfo = new Page();
        fragmentMoreInfo.setArguments(bundle);

        final FragmentTransaction ft = mainFM.beginTransaction();

        // The tag fragmentMoreInfo is used only by this section.
        ft.replace(R.id.main_container, fragmentMoreInfo,"fragmentMoreInfo");
        ft.addToBackStack(null);
        ft.commit();
    }

}
