/*
 * Drives the contacts flow end to end: searching, sending a request, accepting or rejecting it,
 * the contact list, the map of contacts' positions and the profile's add button. A user is
 * simulated by writing a username and session id into shared preferences. Screens are driven by
 * swapping fragments into the main container and clicking views and dialog buttons, then idling or
 * polling through TestApp until the asynchronous work lands. Dialogs are located by their exact
 * text anywhere in the view tree, and each outcome is checked both in the UI and with SQL against
 * the server's contacts table.
 */
package com.syrivan.skitudelibrary.FamilyAndFriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.bratadex.PortePuymorens.CoorpMainActivity;
import com.google.android.gms.maps.GoogleMap;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexFF;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Maps.MapDetail;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.TestApp;
import com.syrivan.skitudelibrary.Timeline.Timeline;
import com.syrivan.skitudelibrary.TrackingActivities.TracksListAdapter;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ResortServer;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @ClassRule
    public static final ExternalResource SERVER = TestApp.server();

    @After
    public void reset() throws Exception {
        TestApp.reset();
    }

    private static void logIn(String username) {
        Context app = RuntimeEnvironment.getApplication();
        // The session id is built from the name, so marta gets s-marta, the value later passed to
        // updateLocation. commit writes synchronously, so the next screen reads the new user.
        SharedPreferencesHelper.getInstance(app).getEditor().putString("username", username).putString("sessionid", "s-" + username).commit();
    }

    /**
     * Returns the first dialog from Robolectric's shown list that is still showing, is an
     * AlertDialog and contains the exact text. It returns null when none matches, which is the
     * condition the waitFor lambdas poll on.
     */
    private static AlertDialog dialogShowing(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog instanceof AlertDialog && shows(dialog.getWindow().getDecorView(), text)) return (AlertDialog) dialog;
        return null;
    }

    /**
     * Searches the view tree depth first for a TextView whose full text equals the given text. A
     * partial match does not count, so callers must pass the whole message.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The 100 ms idle lets the click handler and any work it starts progress before the caller
        // checks the result.
        TestApp.idle(100);
    }

    @Test
    public void aRequestIsSentConfirmedAndBothSeeEachOtherAndTheirPositions() throws Exception {
        ResortServer server = TestApp.running();
        logIn("marta");
        CoorpMainActivity main = TestApp.mainScreen();
        FamilyAndFriends_Search search = new FamilyAndFriends_Search();
        main.getFragmentManager().beginTransaction().replace(R.id.main_container, search).commit();
        // The idle lets the fragment create its view before getView is used.
        TestApp.idle(500);
        ((SearchView) search.getView().findViewById(R.id.ff_search_view)).setQuery("jor", true);
        ListView found = search.getView().findViewById(R.id.searchListView);
        // Exactly one hit is awaited for "jor", so the row clicked next is that single user.
        TestApp.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        TestApp.idle(200);
        // The confirmation text is the string resource followed by a space, the name and a
        // question mark, because shows needs an exact match.
        press(dialogShowing(main.getString(R.string.FFSU_ADDCONTACTMESSAGE) + " jordi?"), DialogInterface.BUTTON_POSITIVE);
        TestApp.waitFor(() -> dialogShowing(main.getString(R.string.FFSU_RESPONSEADDCONTACTMESSAGE_OK)) != null);
        // A sent request is stored with status waiting on the sender's row.
        assertEquals("waiting", server.query("SELECT status FROM contacts WHERE username = 'marta' AND contact = 'jordi'").get(0).get("status"));

        // marta is somewhere on the slopes
        UtilsFandF.updateLocation("marta", "s-marta", 42.5545, 1.8290, main);

        // After the reset, logging in as jordi simulates the second user on the same device. The
        // test opens no screen and only waits for a dialog showing marta to appear.
        TestApp.reset();
        logIn("jordi");
        CoorpMainActivity jordis = TestApp.mainScreen();
        TestApp.waitFor(() -> dialogShowing("marta") != null);
        press(dialogShowing("marta"), DialogInterface.BUTTON_POSITIVE);
        TestApp.waitFor(() -> {
            try {
                // Query exceptions are swallowed and reported as false, so waitFor keeps polling
                // instead of failing.
                return server.query("SELECT 1 FROM contacts WHERE username = 'jordi' AND contact = 'marta' AND status = 'confirmed'").size() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        // Accepting on jordi's side must also turn marta's original row to confirmed.
        assertEquals("confirmed", server.query("SELECT status FROM contacts WHERE username = 'marta' AND contact = 'jordi'").get(0).get("status"));

        FFTabs contacts = new FFTabs();
        jordis.getFragmentManager().beginTransaction().replace(R.id.main_container, contacts).commit();
        ListView list = null;
        TestApp.idle(300);
        list = contacts.getView().findViewById(R.id.ff_list);
        // The lambda needs an effectively final variable, and list is assigned twice, so it gets a
        // final copy.
        final ListView contactList = list;
        TestApp.waitFor(() -> contactList.getAdapter().getCount() == 1);
        assertEquals("marta", list.getAdapter().getItem(0));

        ((TabLayout) contacts.getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        TestApp.idle(300);
        MapDetail map = (MapDetail) contacts.getChildFragmentManager().findFragmentById(R.id.ff_map);
        // MapDetail keeps its GoogleMap in a private field named map, so reflection is used to
        // read it.
        Field mapField = MapDetail.class.getDeclaredField("map");
        mapField.setAccessible(true);
        // Polling on markers rather than on the map alone waits both for the map to exist and for
        // the contact positions to arrive.
        TestApp.waitFor(() -> {
            try {
                GoogleMap m = (GoogleMap) mapField.get(map);
                return m != null && !m.getMarkers().isEmpty();
            } catch (IllegalAccessException e) {
                return false;
            }
        });
        GoogleMap shown = (GoogleMap) mapField.get(map);
        assertEquals(1, shown.getMarkers().size());
        // The single marker must sit at the latitude marta sent earlier, to within 1e-9.
        assertEquals(42.5545, shown.getMarkers().get(0).getPosition().latitude, 1e-9);
    }

    /** Opens the user's profile from the picture on their first row of the others' timeline. */
    private static Timeline profileFromTheTimeline(CoorpMainActivity main, String username) throws Exception {
        Bundle others = new Bundle();
        others.putString("type", "others");
        Timeline timeline = new Timeline();
        timeline.setArguments(others);
        main.getFragmentManager().beginTransaction().replace(R.id.main_container, timeline).commit();
        TestApp.idle(100);
        RecyclerView rows = timeline.getView().findViewById(R.id.timeline_list);
        // More than two rows are awaited first. The loop below then walks the rows, skipping
        // positions whose item is null, until it finds one belonging to username.
        TestApp.waitFor(() -> rows.getAdapter().getItemCount() > 2);
        TracksListAdapter items = (TracksListAdapter) rows.getAdapter();
        int row = 0;
        while (items.getItemAtPosition(row) == null || !username.equals(items.getItemAtPosition(row).getUserName())) row++;
        // Scrolling first makes RecyclerView bind a view holder for the row, so
        // findViewHolderForAdapterPosition returns one.
        rows.scrollToPosition(row);
        TestApp.idle(100);
        rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.user_photo).performClick();
        TestApp.idle(500);
        // Returns the fragment now in the container, which is cast to Timeline; callers look up
        // the add-contact button in its view.
        return (Timeline) main.getFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void anotherUsersProfileSendsAContactRequestAndAContactsHasNoButton() throws Exception {
        ResortServer server = TestApp.running();
        logIn("anna");
        CoorpMainActivity main = TestApp.mainScreen();
        View add = profileFromTheTimeline(main, "jordi").getView().findViewById(R.id.button_add_contact);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        TestApp.waitFor(() -> dialogShowing(main.getString(R.string.FFSU_RESPONSEADDCONTACTMESSAGE_OK)) != null);
        assertEquals("waiting", server.query("SELECT status FROM contacts WHERE username = 'anna' AND contact = 'jordi'").get(0).get("status"));

        // A local contacts row pairing jordi with anna is inserted, so the second visit to his
        // profile must hide the button.
        DataBaseHelperBratadexFF.getInstance(main).insertContactToDB("", "jordi", "anna", "", "", 0, 0.0, 0.0, 0.0);
        assertEquals(View.GONE, profileFromTheTimeline(main, "jordi").getView().findViewById(R.id.button_add_contact).getVisibility());
    }

    @Test
    public void aSearchThatFindsNobodyLeavesNoNameToTap() throws Exception {
        logIn("marta");
        CoorpMainActivity main = TestApp.mainScreen();
        FamilyAndFriends_Search search = new FamilyAndFriends_Search();
        main.getFragmentManager().beginTransaction().replace(R.id.main_container, search).commit();
        TestApp.idle(500);
        SearchView query = search.getView().findViewById(R.id.ff_search_view);
        ListView found = search.getView().findViewById(R.id.searchListView);
        query.setQuery("an", true);
        // The first query must show rows, so the later empty state is a change away from a filled
        // list rather than the initial blank one.
        TestApp.waitFor(() -> found.getChildCount() > 0);
        query.setQuery("nobody", true);
        // A null adapter and an empty adapter both count as no results. The extra idle lets any
        // late result land before the child count is checked.
        TestApp.waitFor(() -> found.getAdapter() == null || found.getAdapter().getCount() == 0);
        TestApp.idle(500);
        assertEquals(0, found.getChildCount());
    }

    @Test
    public void rejectingARequestRemovesIt() throws Exception {
        ResortServer server = TestApp.running();
        // The pending request from anna to marta is written straight into the server table, so
        // marta's main screen has it to show.
        server.update("INSERT INTO contacts VALUES ('anna', 'marta', 'waiting')");
        logIn("marta");
        CoorpMainActivity main = TestApp.mainScreen();
        TestApp.waitFor(() -> dialogShowing("anna") != null);
        // BUTTON_NEGATIVE rejects the request. This must delete the server row and show the
        // rejection message.
        press(dialogShowing("anna"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(server.query("SELECT 1 FROM contacts WHERE username = 'anna' AND contact = 'marta'").isEmpty());
        assertTrue(dialogShowing(main.getString(R.string.FFMW_MSGREJECTOK)) != null);
    }
}
