/*
 * Renders a list row for each ChallengeItem. getView inflates or reuses a row and binds its
 * ChallengeHolder of pre-looked-up views into the shared holder field; configureView then fills
 * the fields, hides null ones, shows "-" for empty ones, styles the row by status and wires the
 * detail and join buttons. Every helper reads that shared holder, so each must run only after
 * getView has pointed it at the row being bound. A join click checks for a stored username and
 * starts JoinChallengeTask, which posts to the server through joinChallenge. On "success" that
 * flips the item's joined flag inside data, and onPostExecute then shows a message and switches
 * the clicked row to its joined look.
 */
package com.syrivan.skitudelibrary.Challenges;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Helpers.ChallengesHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Profile.WelcomeBratadex;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.Connections;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeAdapter extends ArrayAdapter<ChallengeItem> {

    /**
     * Values for joinChallenge's action parameter; on success any action other than "join" marks
     * the item as not joined.
     */
    protected static final String ACTION_JOIN = "join";
    protected static final String ACTION_UNJOIN = "unjoin";


    /**
     * Compared against getStatus(); in configureView any other non-empty status is styled like
     * closed, while the join block hides the button only for exactly "closed".
     */
    protected static final String STATE_OPEN = "open";
    protected static final String STATE_NOT_STARTED = "notstarted";
    protected static final String STATE_CLOSED = "closed";

    protected static final  String TAG = "Challenges";

    /**
     * Passed to ChallengesHelper.showJoinMessage once a join succeeds.
     */
    private Challenges fragment;

    protected Context context;
    protected int layoutResourceId;
    /**
     * The same list given to ArrayAdapter; joinChallenge changes items in it in place.
     */
    protected ArrayList<ChallengeItem> data = null;

    private FragmentManager fm;
    /**
     * Points at whichever row getView bound last; getView, initializeHolder and every styling
     * helper read or reassign it.
     */
    protected ChallengeHolder holder;
    private Resources res;

    /**
     * Set when a join button is clicked and read when JoinChallengeTask finishes.
     */
    protected View clickedRow;

    protected Drawable iconprofile;

    public ChallengeAdapter(Context context, Challenges fragment, int layoutResourceId,
                            ArrayList<ChallengeItem> data, FragmentManager fm) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        this.fm = fm;

        this.fragment = fragment;
        // Used for the join button's label.
        res = context.getResources();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // The context is cast to Activity here, so the adapter must be built with an Activity
            // context.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            // initializeHolder assigns the shared holder, and the tag keeps it with the row so a
            // recycled row can restore it.
            initializeHolder(row);
            row.setTag(holder);
        } else {
            // A recycled row brings back its own holder, so the styling below hits this row's
            // views.
            holder = (ChallengeHolder) row.getTag();
        }

        configureView(position, row);
        return row;
    }

    /**
     * Format the challenge feed depending on its status
     *
     * @param position
     * @param row
     */
    protected void configureView(int position, View row) {
        // Both the header branch and the join block call equals on getStatus() without a null
        // check, so every item needs a non-null status. In the header branch, a status matching
        // none of the three values gives an empty header.
        ChallengeItem lastDrawnChallenge = data.get(position);

        /* CHALLENGE HEADER */
        if (lastDrawnChallenge.hasHeader()) {
            holder.separator.setVisibility(View.VISIBLE);
            String separatorText = "";
            if (lastDrawnChallenge.getStatus().equals(STATE_OPEN)) {
                separatorText = context.getString(R.string.LAB_CHALLENGE_ACTIVE_COL);
            }else if(lastDrawnChallenge.getStatus().equals(STATE_NOT_STARTED)){
                separatorText = context.getString(R.string.LAB_CHALLENGE_NOT_STARTED_COL);
            }else if(lastDrawnChallenge.getStatus().equals(STATE_CLOSED)){
                separatorText = context.getString(R.string.LAB_CHALLENGE_FINISHED_COL);
            }
            holder.separator.setText(separatorText);
        }else{
            holder.separator.setVisibility(View.GONE);
        }

        /* CHALLENGE TITLE */
        String title = lastDrawnChallenge.getTitle();
        // For each text field, null hides the view, empty shows "-" and anything else is shown as
        // is. Visibility is set on every bind because the row may be recycled.
        if (title != null){
            // The title toggles its own TextView, while most other fields toggle their surrounding
            // layout.
            row.findViewById(R.id.title_value).setVisibility(View.VISIBLE);
            if(title.isEmpty()){
                holder.title_value.setText("-");
            }else {
                holder.title_value.setText(title);
            }
        }else{
            row.findViewById(R.id.title_value).setVisibility(View.GONE);
        }

        /* CHALLENGE DESCRIPTION*/
        String shortDescription = lastDrawnChallenge.getShortDescription();
        if (shortDescription != null) {
            row.findViewById(R.id.description_value).setVisibility(View.VISIBLE);
            if(shortDescription.isEmpty()){
                holder.description_value.setText("-");
            }else {
                holder.description_value.setText(shortDescription);
            }
        } else {
            row.findViewById(R.id.description_value).setVisibility(View.GONE);
        }

        /* CHALLENGE NUMBER PARTICIPANTS */
        String participants = lastDrawnChallenge.getParticipants();
        // The status block below also sets the participants layout's visibility and runs later, so
        // it wins. For example, a closed item with participants "12" is shown here and then hidden
        // by setTextviewsDisabled.
        if (participants != null) {
            row.findViewById(R.id.participants).setVisibility(View.VISIBLE);
            if(participants.isEmpty()){
                holder.participants_value.setText("-");
            }else {
                holder.participants_value.setText(participants);
            }
        } else {
            row.findViewById(R.id.participants).setVisibility(View.GONE);
        }

        /* CHALLENGE START DATE */
        String startDate = lastDrawnChallenge.getStartDate();
        if (startDate != null) {
            row.findViewById(R.id.startdate_layout).setVisibility(View.VISIBLE);
            if(startDate.isEmpty()){
                holder.startdate_value.setText("-");
            }else {
                holder.startdate_value.setText(startDate);
            }
        } else {
            row.findViewById(R.id.startdate_layout).setVisibility(View.GONE);
        }

        /* CHALLENGE END DATE */
        String endDate = lastDrawnChallenge.getEndDate();
        if (endDate != null) {
            row.findViewById(R.id.enddate_layout).setVisibility(View.VISIBLE);
            if(endDate.isEmpty()){
                holder.enddate_value.setText("-");
            }else {
                holder.enddate_value.setText(endDate);
            }
        } else {
            row.findViewById(R.id.enddate_layout).setVisibility(View.GONE);
        }

        /* CHALLENGE STATE */
        String status = lastDrawnChallenge.getStatus();
        // Colors and the participants and join-button visibility are changed only inside this
        // branch.
        if (status != null && !status.isEmpty()) {
            holder.state_value.setVisibility(View.VISIBLE);
            if (status.equals(STATE_OPEN)) {
                holder.state_value.setText(R.string.LAB_CHALLENGE_ACTIVE);
                setTextviewsEnabled();
            }else if(status.equals(STATE_NOT_STARTED)){
                holder.state_value.setText(R.string.LAB_CHALLENGE_NOT_STARTED);
                setTextviewsNotStarted();
            } else {
                // Closed and any unrecognized status both get the finished label and the disabled
                // style.
                setTextviewsDisabled();
                holder.state_value.setText(R.string.LAB_CHALLENGE_FINISHED);
            }
        } else {
            holder.state_value.setVisibility(View.GONE);
        }

        /* CHALLENGE PICTURE */
        String thumbnail = lastDrawnChallenge.getThumbnail();
        // A missing thumbnail makes the image INVISIBLE rather than GONE, so it keeps its space in
        // the layout.
        if (thumbnail != null && !thumbnail.isEmpty()) {
            row.findViewById(R.id.img_challenge).setVisibility(View.VISIBLE);
            // Any exception while starting the image load is printed and the row still renders.
            try {
                Glide.with(context).load(thumbnail).into(holder.image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            row.findViewById(R.id.img_challenge).setVisibility(View.INVISIBLE);
        }

        /* CHALLENGE SPONSOR */
        String sponsor = lastDrawnChallenge.getSponsor();
        if (sponsor != null) {
            row.findViewById(R.id.sponsor_layout).setVisibility(View.VISIBLE);
            if(sponsor.isEmpty()){
                holder.sponsor_value.setText("-");
            }else {
                holder.sponsor_value.setText(sponsor);
            }
        } else {
            row.findViewById(R.id.sponsor_layout).setVisibility(View.GONE);
        }

        /* CHALLENGE PLACE */
        String place = lastDrawnChallenge.getPlace();
        if (place != null) {
            row.findViewById(R.id.place_layout).setVisibility(View.VISIBLE);
            if(place.isEmpty()){
                holder.place_value.setText("-");
            }else {
                holder.place_value.setText(place);
            }
        } else {
            row.findViewById(R.id.place_layout).setVisibility(View.GONE);
        }

        /* CHALLENGE PRIZE */
        String prize = lastDrawnChallenge.getPrize();
        if (prize != null){
            row.findViewById(R.id.prize_layout).setVisibility(View.VISIBLE);
            if(prize.isEmpty()){
                holder.prize_value.setText("-");
            }else {
                holder.prize_value.setText(prize);
            }
        } else {
            row.findViewById(R.id.prize_layout).setVisibility(View.GONE);
        }

        /* CELA CHALLENGE MORE INFO */
        View.OnClickListener moreInfoListener = setDetailView(lastDrawnChallenge);
        holder.celaChallenges.setTag(position);
        holder.celaChallenges.setOnClickListener(moreInfoListener);

        /* %JOINED, JOIN BUTTON AND JOINED BAND */
        if(!lastDrawnChallenge.getStatus().equals(STATE_CLOSED)) {
            // Display button join and set its action
            holder.button_join.setVisibility(View.VISIBLE);
            // For non-closed items this runs after the status styling and makes the button visible
            // again; configureActionButton may hide it once more.
            holder.button_join.setBackgroundResource(R.color.bratadex_blau);
            holder.button_join.setTag(position);
            // Reads the shared holder, so it must follow getView's holder assignment for this row.
            configureActionButton(lastDrawnChallenge);
        }else {
            // hide button join
            holder.button_join.setVisibility(View.GONE);
        }

        // joined band
        updateJoinedStatus(lastDrawnChallenge, row);

    }

    /**
     * The band drawable name is built from the language code, so "en" looks up
     * resource_joinedband_en or resource_joinedband_closed_en. getIdentifier returns 0 when no
     * such drawable exists, which clears the background.
     */
    private void updateJoinedStatus(ChallengeItem challenge, View view){
        if(challenge.isUserJoined()) {
            if (challenge.getStatus().equals(STATE_CLOSED)){
                int resid = this.context.getResources().getIdentifier("resource_joinedband_closed_" + Utils.getLang(this.context), "drawable", this.context.getPackageName());
                holder.joinedBand.setBackgroundResource(resid);
            }else {
                int resid = this.context.getResources().getIdentifier("resource_joinedband_" + Utils.getLang(this.context), "drawable", this.context.getPackageName());
                holder.joinedBand.setBackgroundResource(resid);
            }
        }else{
            // Clearing with 0 removes a band left on a recycled row.
            holder.joinedBand.setBackgroundResource(0);
        }
    }

    /**
     * Listener for "i" of "More info"
     * @param ch
     * @return the listener
     */
    protected View.OnClickListener setDetailView(final ChallengeItem ch) {
        // The listener captures the item, not the position, so it opens the item that was bound
        // when the listener was created.
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("Hash", "id on click: " + ch.getId());
                ChallengeDetail challengeDetailFragment = new ChallengeDetail();
                challengeDetailFragment.setChallenge(ch);

                FragmentTransaction ft = fm.beginTransaction();
                // Replaces the content of main_container and adds the step to the back stack, so
                // Back returns to the list.
                ft.replace(R.id.main_container, challengeDetailFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        };
    }

    /**
     * Looks up each child view once per inflated row; it must run before configureView on a new
     * row because it replaces the shared holder.
     */
    protected void initializeHolder(View row) {
        holder = new ChallengeHolder();
        holder.separator = (TextView) row.findViewById(R.id.challenge_status_header);
        holder.image = (ImageView) row.findViewById(R.id.img_challenge);
        holder.state_value = (TextView) row.findViewById(R.id.status_value);
        holder.state_layout = (LinearLayout) row.findViewById(R.id.status_layout);
        holder.startdate_value = (TextView) row.findViewById(R.id.startdate_value);
        holder.enddate_value = (TextView) row.findViewById(R.id.enddate_value);
        holder.startdate_tag = (TextView) row.findViewById(R.id.startdate_tag);
        holder.enddate_tag = (TextView) row.findViewById(R.id.enddate_tag);
        holder.title_value = (TextView) row.findViewById(R.id.title_value);
        holder.participants = (LinearLayout) row.findViewById(R.id.participants);
        holder.sponsor_tag = (TextView) row.findViewById(R.id.sponsor_tag);
        holder.sponsor_value = (TextView) row.findViewById(R.id.sponsor_value);
        holder.place_value = (TextView) row.findViewById(R.id.place_value);
        holder.place_tag = (TextView) row.findViewById(R.id.place_tag);
        holder.prize_value = (TextView) row.findViewById(R.id.prize_value);
        holder.prize_tag = (TextView) row.findViewById(R.id.prize_tag);
        holder.description_value = (TextView) row.findViewById(R.id.description_value);
        holder.participants_value = (TextView) row.findViewById(R.id.participants_value);
        holder.participants_lab = (TextView) row.findViewById(R.id.participants_lab);
        holder.button_join = (Button) row.findViewById(R.id.button_join);
        holder.joinedBand = (ImageView) row.findViewById(R.id.joined_band);
        holder.celaChallenges = (LinearLayout) row.findViewById(R.id.cela_challenge);
    }

    /**
     * Set text colors to grey, participants is gone and join button is invisible
     */
    protected void setTextviewsDisabled() {
        // Besides greying the text, this hides the participants layout and makes the join button
        // INVISIBLE; for non-closed statuses configureView makes the button visible again
        // afterwards.
        int greyColor = Color.parseColor("#808080");
        holder.state_layout.setBackgroundColor(Color.parseColor("#b3b3b3"));
        holder.startdate_value.setTextColor(greyColor);
        holder.enddate_value.setTextColor(greyColor);
        holder.startdate_tag.setTextColor(greyColor);
        holder.enddate_tag.setTextColor(greyColor);
        holder.title_value.setTextColor(greyColor);
        holder.place_value.setTextColor(greyColor);
        holder.sponsor_tag.setTextColor(greyColor);
        holder.sponsor_value.setTextColor(greyColor);
        holder.place_tag.setTextColor(greyColor);
        holder.prize_value.setTextColor(greyColor);
        holder.prize_tag.setTextColor(greyColor);
        holder.description_value.setTextColor(greyColor);
        holder.participants.setVisibility(View.GONE);
        holder.button_join.setVisibility(View.INVISIBLE);
    }

    /**
     * Set text colors to black, participants is visible and join button is visible
     */
    protected void setTextviewsEnabled() {
        // The three styling methods set the same views and differ in the state background color,
        // the text color and the participants and join-button visibility. None of them changes the
        // color of participants_value or participants_lab.
        int blackColor = Color.parseColor("#000000");
        holder.state_layout.setBackgroundColor(Color.parseColor("#39b54a"));
        holder.startdate_value.setTextColor(blackColor);
        holder.enddate_value.setTextColor(blackColor);
        holder.startdate_tag.setTextColor(blackColor);
        holder.enddate_tag.setTextColor(blackColor);
        holder.title_value.setTextColor(blackColor);
        holder.place_value.setTextColor(blackColor);
        holder.sponsor_tag.setTextColor(blackColor);
        holder.sponsor_value.setTextColor(blackColor);
        holder.place_tag.setTextColor(blackColor);
        holder.prize_value.setTextColor(blackColor);
        holder.prize_tag.setTextColor(blackColor);
        holder.description_value.setTextColor(blackColor);
        holder.participants.setVisibility(View.VISIBLE);
        holder.button_join.setVisibility(View.VISIBLE);
    }
    /**
     * Set text colors to black and the state layout background to yellow
     **/
    protected void setTextviewsNotStarted() {
        // Same as setTextviewsEnabled apart from the state layout background color.
        int blackColor = Color.parseColor("#000000");
        holder.state_layout.setBackgroundColor(Color.parseColor("#FCC321"));
        holder.startdate_value.setTextColor(blackColor);
        holder.enddate_value.setTextColor(blackColor);
        holder.startdate_tag.setTextColor(blackColor);
        holder.enddate_tag.setTextColor(blackColor);
        holder.title_value.setTextColor(blackColor);
        holder.place_value.setTextColor(blackColor);
        holder.sponsor_tag.setTextColor(blackColor);
        holder.sponsor_value.setTextColor(blackColor);
        holder.place_tag.setTextColor(blackColor);
        holder.prize_value.setTextColor(blackColor);
        holder.prize_tag.setTextColor(blackColor);
        holder.description_value.setTextColor(blackColor);
        holder.participants.setVisibility(View.VISIBLE);
        holder.button_join.setVisibility(View.VISIBLE);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * When user button JOIN button is clicked this method is called
     *
     * @param username
     * @param challenge_id
     * @param action
     * @param context
     * @throws JSONException
     */
    protected void joinChallenge(String username, String challenge_id, String action, Context context) throws JSONException {
        // The request runs on the calling thread, so this is called from doInBackground rather
        // than from the UI thread.
        ContentValues params = new ContentValues();
        params.put("username", username);
        params.put("challenge_id", challenge_id);
        params.put("action", action);
        // A null response leaves every item unchanged.
        JSONObject jsonJoinChallenge = HTTPFunctions.makePostUrlRequestJsonObject("http://data.challenges-api.example/challenges/inputChallenges.php?", params, context);

        if (jsonJoinChallenge != null) {
            // Starts empty so a missing "result" key matches neither branch below.
            String response = "";
            try {
                response = jsonJoinChallenge.getString("result");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            if (response.equals("success")) {
                Log.i(TAG, "JSON response is SUCCESS");
                boolean found = false;
                // Recorrer toda la lista de challenges hasta encontrar el challeng clicked
                for (int i = 0; !found && i < data.size(); i++) {
                    ChallengeItem c = data.get(i);
                    // challenge_id comes from String.valueOf(getId()) in JoinChallengeTask, so
                    // parseInt gets a numeric string back.
                    if (c.getId() == Integer.parseInt(challenge_id)) {
                        if (action.equals("join")) {
                            c.setUserJoined(true);
                        } else {
                            c.setUserJoined(false);
                        }
                        found = true; // Just break the loop
                    }
                }
            } else if (response.equals("fail")) {
                Log.i(TAG, "JSON response is FAIL");
            }
        }
    }

    /**
     * Configure user action
     * @param lastRenderedChallenge
     */
    private void configureActionButton(ChallengeItem lastRenderedChallenge) {
        // When offline or already joined, the button is hidden and the joined band is shown. The
        // click listener is left as it was, but the hidden button cannot be tapped.
        if (!Connections.isOnline(getContext()) || lastRenderedChallenge.isUserJoined()) {
            // User offline or already joined --> it's only a banner
            setSpecificActionButton(lastRenderedChallenge, holder.button_join, holder.joinedBand);
        } else {
            holder.button_join.setText(res.getString(R.string.LAB_CHALLENGE_JOIN));
            holder.button_join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Climbs three parents from the button to reach the row, so this depends on
                    // the button sitting exactly three levels below the row view in the layout.
                    clickedRow = (View) v.getParent().getParent().getParent();
                    // An empty stored username is treated as not logged in, which shows a toast
                    // and pushes the welcome fragment instead of joining.
                    if (!SharedPreferencesHelper.getInstance(context).getString("username", "").isEmpty()) {
                        // The tag holds the position set in configureView, so the item is read
                        // from data at click time.
                        ChallengeItem clickedChallenge = data.get((Integer) v.getTag());

                        // Connectivity and the joined flag are checked again at click time, since
                        // they may have changed since the row was bound.
                        if (Utils.isInternetActive(context) && !clickedChallenge.isUserJoined()){
                            new JoinChallengeTask().execute(clickedChallenge);
                        }
                    } else {
                        Toast.makeText(context, R.string.SN_alrt_loginReqTitle, Toast.LENGTH_LONG).show();
                        WelcomeBratadex fragmentWelcomeBratadex = new WelcomeBratadex();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.main_container, fragmentWelcomeBratadex, "fragmentWelcomeBratadex");
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                }
            });
        }
    }

    /**
     * Configurates join button when clicked and banner in background
     *
     * @param challenge
     * @param button_join
     * @param joinedBand
     */
    private void setSpecificActionButton(ChallengeItem challenge, Button button_join, ImageView joinedBand){
        // Always uses the non-closed band, since it is called only for items whose status is not
        // "closed".
        button_join.setText(res.getString(R.string.LAB_CHALLENGE_JOIN));
        button_join.setVisibility(View.GONE);
        int resid = context.getResources().getIdentifier("resource_joinedband_" + Utils.getLang(context), "drawable", context.getPackageName());
        joinedBand.setBackgroundResource(resid);
    }

    /**
     * To avoid checking the findViewById method for each scrolling item,
     * the findViewById method is called once for each child of the layout and then is stored
     * into a holder to reuse the reference
     */
    public static class ChallengeHolder {
        /**
         * Filled only for items with a header, with text chosen by status.
         */
        public TextView separator;

        /* CHALLENGES FEATURES*/
        public TextView startdate_value;
        public TextView enddate_value;
        public TextView startdate_tag;
        public TextView enddate_tag;
        public TextView description_value;
        public TextView title_value;
        public TextView participants_value;
        public TextView participants_lab;
        public TextView sponsor_tag;
        public TextView sponsor_value;
        public TextView place_tag;
        public TextView place_value;
        public TextView prize_tag;
        public TextView prize_value;
        public TextView state_value;
        /**
         * Its background color is what the three styling methods set.
         */
        public LinearLayout state_layout;
        public Button button_join;
        /**
         * Visibility is set both by the participants field check and by the status styling.
         */
        public LinearLayout participants;
        public ImageView image;
        public ImageView joinedBand;
        /**
         * Receives the listener that opens ChallengeDetail.
         */
        public LinearLayout celaChallenges;

    }

    /**
     * AsyncTask for challengeBratadex
     */
    private class JoinChallengeTask extends AsyncTask<ChallengeItem, ChallengeItem, ChallengeItem> {

        /**
         * Returns the same item it was given. Because the click handler took it from data,
         * joinChallenge's change to its joined flag is visible in onPostExecute.
         */
        @Override
        protected ChallengeItem doInBackground(ChallengeItem... ch) {
            if(context != null) {
                String username = SharedPreferencesHelper.getInstance(context).getString("username", "");
                try {

                    // A JSONException is printed and the item keeps its previous joined state.
                    joinChallenge(username, String.valueOf(ch[0].getId()), "join", context);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return ch[0];
        }

        @Override
        protected void onPostExecute(ChallengeItem challenge) {
            if(context != null) {
                // Only a successful join changes the UI; a failure or a null response leaves the
                // row as it was.
                if (challenge.isUserJoined()) {
                    ChallengesHelper.showJoinMessage(fragment, fm, context, challenge, true);
                    // The views are looked up from clickedRow rather than the shared holder, which
                    // may point to a different row by the time the task finishes.
                    setSpecificActionButton(challenge, (Button) clickedRow.findViewById(R.id.button_join), (ImageView) clickedRow.findViewById(R.id.joined_band));
                }
            }
        }
    }

}
