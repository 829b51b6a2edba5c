/*
 * Binds a list of challenge items to card rows in a RecyclerView and styles each card by its
 * status (open, not started or anything else). Each card shows either a join button or a joined
 * band, and a join is sent over HTTP in a background task. The adapter renders the items in data;
 * the filter methods collect matching items into filteredList, and refreshChallengeData then
 * replaces data with that collection and empties it, so filtering is a two-step sequence. A tap on
 * the join button stores the tapped row in clickedRow and starts JoinChallengeTask, whose
 * background step posts the join and marks the item joined on success, and whose result step
 * redraws that stored row. Taps elsewhere on a card go to an optional OnItemClickListener.
 */
package com.syrivan.skitudelibrary.Challenges;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Helpers.ChallengesHelper;
import com.syrivan.skitudelibrary.Helpers.DateAndTimeHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Profile.WelcomeBratadex;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.Connections;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ChallengesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    protected static final String TAG="Challenges";
    /**
     * Status values compared with ChallengeItem.getStatus(); any status other than open or
     * notstarted is styled as finished, while only closed removes the join button.
     */
    private static final String STATE_OPEN = "open";
    private static final String STATE_NOT_STARTED = "notstarted";
    private static final String STATE_CLOSED = "closed";
    /**
     * Values for the action parameter of joinChallenge, which treats any action other than join as
     * leaving the challenge.
     */
    private static final String ACTION_JOIN = "join";
    private static final String ACTION_UNJOIN = "unjoin";

    /**
     * Staging list filled by the filter methods and moved into data by refreshChallengeData; it
     * starts empty and is cleared after each move.
     */
    ArrayList<ChallengeItem> filteredList;
    /**
     * Items currently rendered; positions stored in view tags and passed to getItemAtPosition
     * index this list, and the constructor keeps the caller's list reference rather than a copy.
     */
    protected ArrayList<ChallengeItem> data = null;

    protected Context context;
    private Challenges fragment;
    private FragmentManager fm;
    private Resources res;
    /**
     * Row view of the last tapped join button, written by the click listener and read by
     * JoinChallengeTask.onPostExecute; a later tap overwrites it before an earlier task may have
     * finished.
     */
    private View clickedRow;


    /**
     * Caches Resources for button labels; fm is used to open the login screen and to show the join
     * message.
     */
    public ChallengesAdapter(Context context,Challenges fragment,ArrayList<ChallengeItem> data,FragmentManager fm) {
        this.context = context;
        this.data=data;
        this.fm=fm;
        this.fragment=fragment;
        res = context.getResources();

        filteredList=new ArrayList<>();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent so layout params apply, but not attached, because RecyclerView
        // attaches the row itself.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.card_challenges, parent, false);
        return new ChallengeHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fields are bound in a fixed order; the state styling below runs before the join-button
        // block, which sets the button visibility again.
        ChallengeItem lastDrawnChallenge=data.get(position);
        ChallengeHolder challengesHolder=(ChallengeHolder)holder;

        Log.i("tram",""+lastDrawnChallenge.getTitle()+" "+lastDrawnChallenge.hasHeader());

        // Only the first item of a status group gets hasHeader from getChallengesByStatus;
        // getStatus must be non-null for a header item, and an unknown status leaves the separator
        // text empty.
        if (lastDrawnChallenge.hasHeader()) {
            challengesHolder.separator.setVisibility(View.VISIBLE);
            String separatorText="";
            if (lastDrawnChallenge.getStatus().equals(STATE_OPEN)) {
                separatorText=context.getString(R.string.LAB_CHALLENGE_ACTIVE_COL);
            } else if (lastDrawnChallenge.getStatus().equals(STATE_NOT_STARTED)) {
                separatorText=context.getString(R.string.LAB_CHALLENGE_NOT_STARTED_COL);
            } else if (lastDrawnChallenge.getStatus().equals(STATE_CLOSED)) {
                separatorText=context.getString(R.string.LAB_CHALLENGE_FINISHED_COL);
            }
            challengesHolder.separator.setText(separatorText);
        } else {
            challengesHolder.separator.setVisibility(View.GONE);
        }

        // Text fields follow one rule: null hides the view, empty shows "-", otherwise the value
        // is shown; a null title is the exception and leaves whatever text the view already had.
        String title = lastDrawnChallenge.getTitle();
        if (title != null) {
            if(title.isEmpty())
                challengesHolder.title_value.setText("-");
            else challengesHolder.title_value.setText(title);
        }

        String shortDescription = lastDrawnChallenge.getShortDescription();
        if (shortDescription != null){
            challengesHolder.description_value.setVisibility(View.VISIBLE);
            if(shortDescription.isEmpty())
                challengesHolder.description_value.setText("-");
            else challengesHolder.description_value.setText(shortDescription);
        }
        else challengesHolder.description_value.setVisibility(View.GONE);

        String participants = lastDrawnChallenge.getParticipants();
        if (participants != null){
            challengesHolder.participants_value.setVisibility(View.VISIBLE);
            if(participants.isEmpty())
                challengesHolder.participants_value.setText("-");
            else challengesHolder.participants_value.setText(participants);
        }
        else challengesHolder.participants_value.setVisibility(View.GONE);


        String startDate = lastDrawnChallenge.getStartDate();
        if (startDate != null){
            challengesHolder.startdate_value.setVisibility(View.VISIBLE);
            if(startDate.isEmpty())
                challengesHolder.startdate_value.setText("-");
            else {
                // The stored date string is turned into epoch milliseconds and then formatted for
                // display with DateAndTimeHelper format 1.
                long timestampStart = DateAndTimeHelper.getTimestampFromDate(startDate);
                Date dateStart = new Date(timestampStart);
                startDate = DateAndTimeHelper.getFormattedDate(dateStart, 1,context);
                challengesHolder.startdate_value.setText(startDate);
            }
        }
        else challengesHolder.startdate_value.setVisibility(View.GONE);


        String endDate = lastDrawnChallenge.getEndDate();
        if (endDate != null){
            challengesHolder.enddate_value.setVisibility(View.VISIBLE);
            if(endDate.isEmpty())
                challengesHolder.enddate_value.setText("-");
            else {
                long timestampEnd = DateAndTimeHelper.getTimestampFromDate(endDate);
                Date dateEnd = new Date(timestampEnd);
                endDate = DateAndTimeHelper.getFormattedDate(dateEnd, 1,context);
                challengesHolder.enddate_value.setText(endDate);
            }
        }
        else challengesHolder.enddate_value.setVisibility(View.GONE);


        // open styles the card as active, notstarted as pending, and every other non-empty status,
        // closed included, as finished.
        String status = lastDrawnChallenge.getStatus();
        if (status != null && !status.isEmpty()) {
            challengesHolder.state_value.setVisibility(View.VISIBLE);
            if (status.equals(STATE_OPEN)) {
                challengesHolder.state_value.setText(R.string.LAB_CHALLENGE_ACTIVE);
                setTextviewsEnabled(challengesHolder);
            } else if (status.equals(STATE_NOT_STARTED)){
                challengesHolder.state_value.setText(R.string.LAB_CHALLENGE_NOT_STARTED);
                setTextviewsNotStarted(challengesHolder);
            } else {
                setTextviewsDisabled(challengesHolder);
                challengesHolder.state_value.setText(R.string.LAB_CHALLENGE_FINISHED);
            }
        } else challengesHolder.state_value.setVisibility(View.GONE);

        String thumbnail = lastDrawnChallenge.getThumbnail();
        // Glide loads the image asynchronously into the view; a null or empty URL makes the image
        // INVISIBLE rather than GONE, so the card keeps its image space.
        if (thumbnail != null && !thumbnail.isEmpty()) {
            challengesHolder.image.setVisibility(View.VISIBLE);
            try {
                Glide.with(context)
                        .load(thumbnail)
                        .into(challengesHolder.image);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        else{
            challengesHolder.image.setVisibility(View.INVISIBLE);
        }

        String sponsor = lastDrawnChallenge.getSponsor();
        if (sponsor != null) {
            challengesHolder.sponsor_value.setVisibility(View.VISIBLE);
            if(sponsor.isEmpty())
                challengesHolder.sponsor_value.setText("-");
            else challengesHolder.sponsor_value.setText(sponsor);
        }
        else challengesHolder.sponsor_value.setVisibility(View.GONE);

        String place = lastDrawnChallenge.getPlace();
        if (place != null) {
            challengesHolder.place_value.setVisibility(View.VISIBLE);
            if(place.isEmpty())
                challengesHolder.place_value.setText("-");
            else challengesHolder.place_value.setText(place);
        }
        else challengesHolder.place_value.setVisibility(View.GONE);

        String prize = lastDrawnChallenge.getPrize();
        if (prize != null) {
            challengesHolder.prize_value.setVisibility(View.VISIBLE);
            if(prize.isEmpty())
                challengesHolder.prize_value.setText("-");
            else challengesHolder.prize_value.setText(prize);
        }
        else challengesHolder.prize_value.setVisibility(View.GONE);

        // Position tag on the card body; the join button gets its own position tag below, which
        // the click listener uses to pick the item from data.
        challengesHolder.celaChallenge.setTag(position);

        // getStatus must be non-null here; closed challenges lose the join button, and sponsored
        // ones get a different button color, card background and label.
        if (!lastDrawnChallenge.getStatus().equals(STATE_CLOSED)) {
            challengesHolder.button_join.setVisibility(View.VISIBLE);

            if (lastDrawnChallenge.isSponsored()) {
                challengesHolder.button_join.setBackgroundResource(R.color.background_button_sponsored);
                challengesHolder.celaChallenge.setBackgroundResource(R.color.background_sponsored);
                challengesHolder.button_join.setText(res.getString(R.string.LAB_CHALLENGE_SPONSORED_JOIN));
            } else {
                challengesHolder.button_join.setBackgroundResource(R.color.bratadex_blau);
                challengesHolder.celaChallenge.setBackgroundResource(R.color.background);
                challengesHolder.button_join.setText(res.getString(R.string.LAB_CHALLENGE_JOIN));
            }
            challengesHolder.button_join.setTag(position);
            // Either attaches the join listener or hides the button and draws the joined band,
            // depending on connectivity and the joined flag.
            configureActionButton(lastDrawnChallenge,challengesHolder);
        } else {
            challengesHolder.button_join.setVisibility(View.GONE);
            challengesHolder.celaChallenge.setBackgroundResource(R.color.background);
        }
        // Runs last so the band reflects isUserJoined for every item, including closed ones whose
        // button is gone.
        updateJoinedStatus(lastDrawnChallenge,challengesHolder);
    }


    /**
     * The drawable name is built from the app language, for example resource_joinedband_closed_
     * plus the language code for a closed challenge; getIdentifier returns 0 when no such drawable
     * exists, which leaves no band. Items not joined get 0 explicitly, clearing any band left on a
     * recycled holder.
     */
    private void updateJoinedStatus(ChallengeItem challenge,ChallengeHolder holder) {
        if (challenge.isUserJoined()) {
            if(challenge.getStatus().equals(STATE_CLOSED)) {

                int resid = context.getResources().getIdentifier("resource_joinedband_closed_" + Utils.getLang(context), "drawable", context.getPackageName());
                holder.joinedBand.setBackgroundResource(resid);
            } else {
                int resid = context.getResources().getIdentifier("resource_joinedband_" + Utils.getLang(context), "drawable", context.getPackageName());

                holder.joinedBand.setBackgroundResource(resid);
            }
        } else {
            holder.joinedBand.setBackgroundResource(0);
        }
    }

    /**
     * Greys out labels and values and hides the participants block; the INVISIBLE set on the join
     * button here is replaced later in onBindViewHolder.
     */
    protected void setTextviewsDisabled(ChallengeHolder holder) {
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
     * Restores black text and shows participants and the button, undoing the finished style on a
     * recycled holder; only the state bar color differs from setTextviewsNotStarted.
     */
    protected void setTextviewsEnabled(ChallengeHolder holder) {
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

    protected void setTextviewsNotStarted(ChallengeHolder holder) {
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
    public int getItemCount(){
        return data.size();
    }




    /**
     * Called from JoinChallengeTask.doInBackground, so it runs off the main thread. On a JSON
     * result of success it sets the joined flag on the matching item in data: true for join, false
     * for any other action. A null reply, a fail result or a missing result key (response stays
     * empty) changes nothing. challenge_id must parse as an int, or parseInt throws during the
     * scan.
     */
    protected void joinChallenge(String username,String challenge_id,String action,Context context) throws JSONException {

        ContentValues params=new ContentValues();
        params.put("username",username);
        params.put("challenge_id",challenge_id);
        params.put("action",action);

        JSONObject jsonJoinChallenge = HTTPFunctions.makePostUrlRequestJsonObject("https://data.challenges.example/challenges/inputChallenges.php?", params,context);

        if (jsonJoinChallenge!=null){

            String response = "";
            try {
                response =  jsonJoinChallenge.getString("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(response.equals("success")){

                // Update challengeItem list
                boolean found=false;
                // found stops the scan at the first match; for challenge_id "42" only the first
                // item whose getId() is 42 is updated.
                for(int i=0;!found && i<data.size();i++){
                    ChallengeItem c=data.get(i);
                    if (c.getId()==Integer.parseInt(challenge_id)){
                        if (action.equals(ACTION_JOIN)){
                            c.setUserJoined(true);

                        }else{
                            c.setUserJoined(false);

                        }
                        found=true;
                    }
                }


            } else if (response.equals("fail")){

                // user couldn't join it
            }

        }

    }


    private void configureActionButton(ChallengeItem lastRenderedChallenge,ChallengeHolder holder) {

        // Online and not yet joined gets a join listener; joined, or offline, goes to
        // setSpecificActionButton, which hides the button and draws the joined band.
        if (Connections.isOnline(context)) {
            if (!lastRenderedChallenge.isUserJoined()) {
                holder.button_join.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Walks three parents up from the button to reach the row view, which
                        // depends on how card_challenges nests the button; onPostExecute later
                        // finds the button and band inside this view.
                        clickedRow = (View) v.getParent().getParent().getParent();
                        // An empty stored username counts as logged out: a toast is shown and the
                        // welcome screen replaces main_container with a back-stack entry, so Back
                        // returns to the list.
                        if (!SharedPreferencesHelper.getInstance(context).getString("username", "").isEmpty()) {
                            ChallengeItem clickedChallenge = data.get((int) v.getTag());
                            // The joined flag is checked again at tap time, so a tap after the
                            // item was marked joined starts no task.
                            if (Utils.isInternetActive(context)) {
                                if (!clickedChallenge.isUserJoined()) {
                                    new JoinChallengeTask().execute(clickedChallenge);
                                }
                            }
                        } else {
                            // If user is not logged..
                            Toast.makeText(context, R.string.SN_alrt_loginReqTitle, Toast.LENGTH_LONG).show();
                            WelcomeBratadex fragmentWelcomeBratadex = new WelcomeBratadex();
                            final FragmentTransaction ft = fm.beginTransaction();
                            ft.replace(R.id.main_container, fragmentWelcomeBratadex, "fragmentWelcomeBratadex");
                            ft.addToBackStack(null);
                            ft.commit();
                        }

                    }
                });
            } else {
                setSpecificActionButton(lastRenderedChallenge, holder.button_join, holder.joinedBand);
            }
        } else {
            setSpecificActionButton(lastRenderedChallenge,holder.button_join,holder.joinedBand);
        }

    }


    /**
     * Hides the join button and sets the band drawable for the current language, always with the
     * non-closed name.
     */
    private void setSpecificActionButton(ChallengeItem challenge,Button button_join,ImageView joinedBand) {
        button_join.setVisibility(View.GONE);
        int resid = context.getResources().getIdentifier("resource_joinedband_" + Utils.getLang(context), "drawable", context.getPackageName());
        joinedBand.setBackgroundResource(resid);
    }


    /**
     * Sends the join with the stored username and returns the same item it received, taken from
     * data, so onPostExecute sees the joined flag that joinChallenge set on that item.
     */
    private class JoinChallengeTask extends AsyncTask<ChallengeItem, ChallengeItem, ChallengeItem> {
        @Override
        protected ChallengeItem doInBackground(ChallengeItem... ch) {

            // With no context nothing is sent and the item comes back unchanged.
            if (context!=null) {
                String username=SharedPreferencesHelper.getInstance(context).getString("username", "");
                try {
                    joinChallenge(username, String.valueOf(ch[0].getId()), ACTION_JOIN, context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return ch[0];
        }

        @Override
        protected void onPostExecute(ChallengeItem challenge) {

            if (context!=null){
                // Only a join that succeeded shows the joined band, on the row stored by the last
                // click.
                if(challenge.isUserJoined()) {
                    ChallengesHelper.showSimpleJoinMessage(fm, context, challenge, true);
                    setSpecificActionButton(challenge, (Button) clickedRow.findViewById(R.id.button_join), (ImageView) clickedRow.findViewById(R.id.joined_band));
                }
            }

        }
    }



    /**
     * Looks up every view of a card once so binding does not search the tree; a tap anywhere on
     * the card reports the holder's current adapter position.
     */
    public class ChallengeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView separator;
        public ImageView image;
        public TextView state_value;
        public LinearLayout state_layout;
        public LinearLayout celaChallenge;

        public TextView startdate_value;
        public TextView enddate_value;
        public TextView startdate_tag;
        public TextView enddate_tag;
        public TextView title_value;
        public LinearLayout participants;
        public TextView sponsor_tag;
        public TextView sponsor_value;
        public TextView place_value;
        public TextView place_tag;
        public TextView prize_value;
        public TextView prize_tag;
        public TextView description_value;
        public TextView participants_value;
        public TextView participants_lab;
        public Button button_join;
        public ImageView joinedBand;




        public ChallengeHolder(View itemView) {
            super(itemView);
            separator = (TextView) itemView.findViewById(R.id.challenge_status_header);
            image = (ImageView) itemView.findViewById(R.id.img_challenge);
            state_value = (TextView) itemView.findViewById(R.id.status_value);
            state_layout = (LinearLayout) itemView.findViewById(R.id.status_layout);
            celaChallenge = (LinearLayout) itemView.findViewById(R.id.cela_challenge);

            startdate_value = (TextView) itemView.findViewById(R.id.startdate_value);
            enddate_value = (TextView) itemView.findViewById(R.id.enddate_value);
            startdate_tag = (TextView) itemView.findViewById(R.id.startdate_tag);
            enddate_tag = (TextView) itemView.findViewById(R.id.enddate_tag);
            title_value = (TextView) itemView.findViewById(R.id.title_value);
            participants = (LinearLayout) itemView.findViewById(R.id.participants);
            sponsor_tag = (TextView) itemView.findViewById(R.id.sponsor_tag);
            sponsor_value = (TextView) itemView.findViewById(R.id.sponsor_value);
            place_value = (TextView) itemView.findViewById(R.id.place_value);
            place_tag = (TextView) itemView.findViewById(R.id.place_tag);
            prize_value = (TextView) itemView.findViewById(R.id.prize_value);
            prize_tag = (TextView) itemView.findViewById(R.id.prize_tag);
            description_value = (TextView) itemView.findViewById(R.id.description_value);
            participants_value = (TextView) itemView.findViewById(R.id.participants_value);
            participants_lab = (TextView) itemView.findViewById(R.id.participants_lab);
            button_join = (Button) itemView.findViewById(R.id.button_join);
            joinedBand = (ImageView) itemView.findViewById(R.id.joined_band);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION if the item left the adapter before the tap
            // was handled.
            if (mItemClickListener !=null){
                mItemClickListener.onItemClick(itemView,getAdapterPosition());
            }
        }


    }

    /**
     * Optional; while null, card taps are ignored.
     */
    private OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view,int position);
    }

    public void setOnItemClickListener (OnItemClickListener mItemClickListener){
        this.mItemClickListener=mItemClickListener;
    }


    /////////////////Methods for fragment

    public void clear() {
        // Like the other list edits below, this changes data without any notify call, so the
        // caller has to tell the RecyclerView.
        data.clear();
    }

    public void addItem(ChallengeItem item) {
        data.add(item);
    }

    public void addItemAtPosition(ChallengeItem item, int position) {
        data.add(position, item);
    }

    public void removeItem(int position) {
        data.remove(position);
    }


    public ChallengeItem getItemAtPosition(int position) {
        return data.get(position);
    }

    /**
     * Returns the live list, so changes made through it change what the adapter renders.
     */
    public ArrayList<ChallengeItem> getChallengesList() {
        return data;
    }

    /**
     * Adds each joined item of data to filteredList, skipping ones already there;
     * refreshChallengeData must follow to render the result.
     */
    void filterByMyUserJoinStatus() {
        for (ChallengeItem i : data) {
            if (i.isUserJoined() && !filteredList.contains(i)) {
                filteredList.add(i);
            }
        }
    }

    /**
     * Keeps items whose id appears in the given strings, parsing each string once per item, so a
     * non-numeric id throws NumberFormatException; ids ["3", "7"] add the items with ids 3 and 7
     * in the order of data.
     */
    void filterByUserJoinStatus(ArrayList<String> userChallengesIdsArray) {
        for (ChallengeItem i : data) {
            for (String id : userChallengesIdsArray) {
                if (i.getId() == Integer.parseInt(id) && !filteredList.contains(i)) {
                    filteredList.add(i);
                }
            }
        }
    }

    /**
     * Collects items with the given status into filteredList and marks the first match, in data
     * order, as a header so onBindViewHolder shows the group separator; header flags already set
     * on other items stay as they are. Items with a null status never match.
     */
    public void getChallengesByStatus(String status) {

        boolean headerAded=false;
        ChallengeItem item;
        Log.i("tram", "status: " + status);
        for (Iterator<ChallengeItem> iteratorData = data.iterator(); iteratorData.hasNext(); ) {
            item = iteratorData.next();
            String mStatus = item.getStatus();

            if (mStatus != null && mStatus.equals(status)) {
                // Only the first matching element gets the separator header


                if(!headerAded) {
                    item.setHeader(true);
                    headerAded=true;
                }

                if (!filteredList.contains(item)) {
                    filteredList.add(item);
                }
            }
        }
    }


    /**
     * Marks only the first item with this id as joined; an unknown id changes nothing.
     */
    public void setUserJoinedStatus(int id) {
        boolean found = false;
        for (int index = 0; !found && index < data.size(); index++) {
            ChallengeItem i = data.get(index);
            if (i.getId() == id) {
                found = true;
                i.setUserJoined(true);
            }
        }
    }

    /**
     * Second step of filtering: data takes the filtered items in the order they were added, and
     * filteredList is emptied for the next round. Several filter calls before one refresh combine
     * their results without duplicates, and a refresh with no filter call empties data.
     */
    public void refreshChallengeData() {
        data.clear();
        data.addAll(filteredList);
        filteredList.clear();
    }

}
