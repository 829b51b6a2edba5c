/*
 * Builds the challenge screen from the ChallengeItem passed to setChallenge, which must be called
 * before onCreateView reads it. Each text field hides its whole row when empty. The join button
 * posts a join or unjoin request off the main thread and changes the item and the screen only when
 * the answer is "success". The route and rankings buttons replace the main container with a new
 * fragment that is added to the back stack.
 */
package com.syrivan.skitudelibrary.Challenges;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Helpers.ChallengesHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Profile.WelcomeBratadex;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Rankings.ChallengesRankings;
import com.syrivan.skitudelibrary.Routes.RouteMap;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;

import org.json.JSONObject;

/**
 * A whole challenge: its picture, texts, dates, prize and participants, joining or leaving it
 * (logged-out users are sent to log in), and its rankings. A change of the user's joining is
 * returned to the target fragment as RESULT_OK with "Result" = "OK". A timed route opens its route
 * screen, where it is started.
 */
public class ChallengeDetail extends BratadexFragment {

    /**
     * Changed in place when a join request succeeds, so any caller holding the same item sees the
     * new userJoined value.
     */
    private ChallengeItem challenge;
    /**
     * The root view, kept so showJoined and text can find their children after onCreateView
     * returns.
     */
    private View view;

    public void setChallenge(ChallengeItem challenge) {
        this.challenge = challenge;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.challenge_detail, container, false);
        activity.setTitle(challenge.getTitle());
        Glide.with(this).load(challenge.getPhoto()).placeholder(R.drawable.resource_eventerror).into((ImageView) view.findViewById(R.id.img_challenge));
        text(R.id.title_value, challenge.getTitle());
        text(R.id.description_value, challenge.getDescription());
        text(R.id.startdate_value, challenge.getStartDate());
        text(R.id.enddate_value, challenge.getEndDate());
        text(R.id.place_value, challenge.getPlace());
        text(R.id.prize_value, challenge.getPrize());
        text(R.id.sponsor_value, challenge.getSponsor());
        text(R.id.participants_value, challenge.getParticipants());

        view.findViewById(R.id.button_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String username = SharedPreferencesHelper.getInstance(activity).getString("username", "");
                // An empty username means no one is logged in: the welcome screen replaces this
                // one, with Back returning here, and no request is sent.
                if (username.isEmpty()) {
                    mainFM.beginTransaction().replace(R.id.main_container, new WelcomeBratadex(), "fragmentWelcomeBratadex")
                            .addToBackStack(null).commit();
                    return;
                }
                // Captured before the request starts, so the result applies the action that was
                // sent: a joined user sends "unjoin" and a non-joined user sends "join".
                final boolean join = !challenge.isUserJoined();
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        ContentValues values = new ContentValues();
                        values.put("username", username);
                        values.put("challenge_id", String.valueOf(challenge.getId()));
                        values.put("action", join ? "join" : "unjoin");
                        JSONObject answer = HTTPFunctions.makePostUrlRequestJsonObject("https://data.challenges.example/challenges/inputChallenges.php?", values, activity);
                        // Success needs a JSON answer whose "result" is exactly "success". A null
                        // answer counts as failure.
                        return answer != null && "success".equals(answer.optString("result"));
                    }

                    @Override
                    protected void onPostExecute(Boolean done) {
                        // On failure neither the item nor the screen changes, so the button keeps
                        // its old label.
                        if (!done || view == null) return;
                        challenge.setUserJoined(join);
                        showJoined();
                        ChallengesHelper.showSimpleJoinMessage(null, activity, challenge, join);
                        // The target fragment's onActivityResult is called directly with RESULT_OK
                        // and "Result" = "OK". Nothing is sent when no target was set.
                        if (getTargetFragment() != null)
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent().putExtra("Result", "OK"));
                    }
                }.execute();
            }
        });

        // a timed route ("skimo") is started on its route screen, as the main activity's "skimoRoute" opens it
        view.findViewById(R.id.button_start_route).setVisibility("skimo".equals(challenge.getType()) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.button_start_route).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens RouteMap with "mustCenterMap" false and "layout_type" "B", replacing this
                // screen on the back stack.
                Bundle bundle = new Bundle();
                bundle.putBoolean("mustCenterMap", false);
                bundle.putString("layout_type", "B");
                RouteMap route = new RouteMap();
                route.setArguments(bundle);
                mainFM.beginTransaction().replace(R.id.main_container, route, "fragmentRutes").addToBackStack(null).commit();
            }
        });

        Button rankings = (Button) view.findViewById(R.id.button_rankings);
        rankings.setVisibility(challenge.isHaveRankings() ? View.VISIBLE : View.GONE);
        rankings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rankings screen gets the username (empty when logged out), the challenge id
                // as text and a fixed screen name.
                Bundle bundle = new Bundle();
                bundle.putString("username", SharedPreferencesHelper.getInstance(activity).getString("username", ""));
                bundle.putString("challengeId", String.valueOf(challenge.getId()));
                bundle.putString("screenName", "Gamification - Challenge Standings");
                ChallengesRankings standings = new ChallengesRankings();
                standings.setArguments(bundle);
                mainFM.beginTransaction().replace(R.id.main_container, standings, "fragmentChallengesRankings").addToBackStack(null).commit();
            }
        });
        // Sets the join button and the joined band from the current flag. It runs again after each
        // successful join change.
        showJoined();
        return view;
    }

    private void showJoined() {
        ((Button) view.findViewById(R.id.button_join)).setText(challenge.isUserJoined() ? R.string.LAB_CHALLENGE_LEAVE : R.string.LAB_CHALLENGE_JOIN);
        // A "closed" challenge hides the join button whatever the user's state.
        view.findViewById(R.id.button_join).setVisibility("closed".equals(challenge.getStatus()) ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.joined_band).setVisibility(challenge.isUserJoined() ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the TextView's parent rather than the TextView, so the whole row containing the value
     * disappears. Null and empty text both hide it.
     */
    private void text(int id, String text) {
        TextView textView = (TextView) view.findViewById(id);
        textView.setText(text);
        ((View) textView.getParent()).setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
