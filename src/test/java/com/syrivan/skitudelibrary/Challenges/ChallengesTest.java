/*
 * Robolectric tests for the challenges tab against a running test server. They cover the list
 * order and one header per state, joining a challenge and seeing one's place in its standings, a
 * joined challenge shown as joined in both the list and the detail, and a logged-out join that
 * passes through the login and returns. Users are logged in by writing username and sessionid
 * through SharedPreferencesHelper before the tab loads. challengesTab waits until the list holds
 * three challenges, and each test opens ChallengeDetail by replacing the main container with a
 * back-stack entry.
 */
package com.syrivan.skitudelibrary.Challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.bratadex.PortePuymorens.CoorpMainActivity;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Profile.WelcomeBratadex;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Rankings.ChallengesRankings;
import com.syrivan.skitudelibrary.TestApp;
import com.syrivan.skitudelibrary.Timeline.Timeline;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ResortServer;

@RunWith(RobolectricTestRunner.class)
public class ChallengesTest {

    @ClassRule
    public static final ExternalResource SERVER = TestApp.server();

    @After
    public void reset() throws Exception {
        TestApp.reset();
    }

    /**
     * Selects tab 2 and polls until the Challenges fragment is in the container and its list holds
     * three items, because the list arrives from the server asynchronously.
     */
    private static Challenges challengesTab(CoorpMainActivity main) throws Exception {
        ((AHBottomNavigation) main.findViewById(com.bratadex.PortePuymorens.R.id.bottomBar)).setCurrentItem(2);
        TestApp.waitFor(() -> main.getFragmentManager().findFragmentById(R.id.main_container) instanceof Challenges
                && ((RecyclerView) main.getFragmentManager().findFragmentById(R.id.main_container).getView().findViewById(R.id.my_recyclerview))
                .getAdapter().getItemCount() == 3);
        return (Challenges) main.getFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Requires the fragment's view to exist, which challengesTab has already waited for.
     */
    private static ChallengesAdapter adapter(Challenges challenges) {
        return (ChallengesAdapter) ((RecyclerView) challenges.getView().findViewById(R.id.my_recyclerview)).getAdapter();
    }

    @Test
    public void theChallengesTabListsTheChallengesByState() throws Exception {
        CoorpMainActivity main = TestApp.mainScreen();
        ChallengesAdapter list = adapter(challengesTab(main));
        List<String> statuses = new ArrayList<>();
        int headers = 0;
        // Collects each row's status and counts the rows that carry a header. Three headers for
        // three rows means each challenge opens its own state section.
        for (int i = 0; i < list.getItemCount(); i++) {
            statuses.add(list.getItemAtPosition(i).getStatus());
            if (list.getItemAtPosition(i).hasHeader()) headers++;
        }
        // the timed route (a "skimo" challenge) is listed with the timed routes instead
        assertEquals(java.util.Arrays.asList("open", "notstarted", "closed"), statuses);
        assertEquals(3, headers);
    }

    @Test
    public void aLoggedInUserJoinsAndSeesTheirPlaceInTheStandings() throws Exception {
        CoorpMainActivity main = TestApp.mainScreen();
        // commit writes synchronously, so the login is in place before the tab loads its list.
        SharedPreferencesHelper.getInstance(main).getEditor().putString("username", "marta").putString("sessionid", "s1").commit();
        ChallengeItem vertical = null;
        ChallengesAdapter list = adapter(challengesTab(main));
        // Picks the challenge with id 501; vertical stays null if the list lacks it.
        for (int i = 0; i < list.getItemCount(); i++) if (list.getItemAtPosition(i).getId() == 501) vertical = list.getItemAtPosition(i);

        ChallengeDetail detail = new ChallengeDetail();
        detail.setChallenge(vertical);
        // The back-stack entry lets Back return to the tab.
        main.getFragmentManager().beginTransaction().replace(R.id.main_container, detail).addToBackStack(null).commit();
        TestApp.idle(500);
        detail.getView().findViewById(R.id.button_join).performClick();
        ResortServer server = TestApp.running();
        final ChallengeItem joined = vertical;
        // The join answer arrives asynchronously, so the test polls for the joined flag instead of
        // idling for a fixed time.
        TestApp.waitFor(joined::isUserJoined);
        assertTrue(joined.isUserJoined());
        // Checks the server's own table for exactly one participant row, so a join sent twice
        // would fail the test.
        assertEquals(1, server.query("SELECT COUNT(*) AS n FROM participants WHERE challenge_id = 501 AND username = 'marta'").get(0).get("n"));

        detail.getView().findViewById(R.id.button_rankings).performClick();
        // Waits until the rankings fragment is shown and its list has an adapter.
        TestApp.waitFor(() -> main.getFragmentManager().findFragmentById(R.id.main_container) instanceof ChallengesRankings
                && ((RecyclerView) main.getFragmentManager().findFragmentById(R.id.main_container).getView().findViewById(R.id.my_recyclerview)).getAdapter() != null);
        RecyclerView standings = main.getFragmentManager().findFragmentById(R.id.main_container).getView().findViewById(R.id.my_recyclerview);
        TestApp.idle(500);
        // the own box first, then anna, jordi and marta by metres of descent
        assertEquals(4, standings.getAdapter().getItemCount());
        TextView ownPosition = standings.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.position);
        // The user's own box at the top shows their place, which is third by metres of descent.
        assertEquals("3", ownPosition.getText().toString());
    }

    @Test
    public void aUserWhoJoinedAChallengeSeesItJoinedInTheTabAndTheDetail() throws Exception {
        CoorpMainActivity main = TestApp.mainScreen();
        // The user is logged in before the tab loads, so the list can mark their joined challenge.
        SharedPreferencesHelper.getInstance(main).getEditor().putString("username", "jordi").putString("sessionid", "s2").commit();
        ChallengesAdapter list = adapter(challengesTab(main));
        // The joined flag loads after the list, so the test polls for it on the first row.
        TestApp.waitFor(() -> list.getItemAtPosition(0).isUserJoined());
        // jordi takes part in the open vertical challenge (501) only
        assertEquals(501, list.getItemAtPosition(0).getId());
        assertTrue(list.getItemAtPosition(0).isUserJoined());
        assertFalse(list.getItemAtPosition(1).isUserJoined());

        ChallengeDetail detail = new ChallengeDetail();
        detail.setChallenge(list.getItemAtPosition(0));
        main.getFragmentManager().beginTransaction().replace(R.id.main_container, detail).addToBackStack(null).commit();
        TestApp.idle(500);
        // For a joined challenge the join button shows the leave label.
        assertEquals(main.getString(R.string.LAB_CHALLENGE_LEAVE), ((TextView) detail.getView().findViewById(R.id.button_join)).getText().toString());
    }

    @Test
    public void aLoggedOutJoinLeadsToTheLoginAndBackFromTheProfileToTheChallengeAlone() throws Exception {
        CoorpMainActivity main = TestApp.mainScreen();
        ChallengesAdapter list = adapter(challengesTab(main));
        ChallengeDetail detail = new ChallengeDetail();
        detail.setChallenge(list.getItemAtPosition(0));
        main.getFragmentManager().beginTransaction().replace(R.id.main_container, detail).addToBackStack(null).commit();
        TestApp.idle(500);
        // With no session stored, the join click leads to the login screen rather than joining.
        detail.getView().findViewById(R.id.button_join).performClick();
        TestApp.idle(500);
        WelcomeBratadex login = (WelcomeBratadex) main.getFragmentManager().findFragmentById(R.id.main_container);
        // Reaching the login screen must not mark the challenge as joined.
        assertFalse(list.getItemAtPosition(0).isUserJoined());

        ((EditText) login.getView().findViewById(R.id.edit_username)).setText("marta");
        ((EditText) login.getView().findViewById(R.id.edit_password)).setText("neu2027");
        login.getView().findViewById(R.id.button_login).performClick();
        // A successful login replaces the login screen with the Timeline.
        TestApp.waitFor(() -> main.getFragmentManager().findFragmentById(R.id.main_container) instanceof Timeline);
        main.onBackPressed();
        TestApp.idle(500);
        List<Fragment> shown = new ArrayList<>();
        // Collects the fragments placed in the main container. Exactly one, a ChallengeDetail,
        // means Back leaves neither the login nor the Timeline stacked alongside it.
        for (Fragment f : main.getFragmentManager().getFragments()) if (f.getId() == R.id.main_container) shown.add(f);
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof ChallengeDetail);
    }
}
