/*
 * Feeds a RecyclerView ranking list in which adapter position 0 is a personal box built from the
 * me object, and each later position shows one entry of rankingsList, so list index is adapter
 * position minus one. Both bind paths read string fields such as value, value2, username, position
 * and avatar from JSONObjects. They format numbers through getValuetype according to valueType1
 * and valueType2, and load avatars with Glide into circular drawables. The field progressBarMax is
 * shared across binds: the position-1 row and the personal box set it, and every other ranking row
 * reuses whatever it holds at bind time.
 */
package com.syrivan.skitudelibrary.Rankings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Helpers.DateAndTimeHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.UnitConverter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class NewRankingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Values returned by getItemViewType and switched on in onCreateViewHolder; VIEW_ME is used
     * only for position 0.
     */
    private final int VIEW_RANKINGS_ITEM=1;
    private final int VIEW_ME=0;

    ArrayList<JSONObject> rankingsList;
    /**
     * valueType1 and valueType2 select the getValuetype case for the value and value2 fields; an
     * empty valueType2 keeps the second value out of ranking rows.
     */
    String valueType1="", valueType2="", username;
    /**
     * When showOrder is 1 the personal box shows the user's position; any other value leaves that
     * text blank.
     */
    int showOrder=1;
    /**
     * Data for the personal box at position 0; when it is null that row is created but nothing is
     * bound into it.
     */
    JSONObject me=null;

    Context context;
    /**
     * Shared bar maximum, starting at 0 and rewritten when position 1 or the personal box binds,
     * so a ranking row uses whichever value was written last before it is bound.
     */
    int progressBarMax = 0;

    //For translations
    Resources res;

    /**
     * Set through setOnItemClickListener and may stay null, which RankingsViewHolder.onClick
     * checks before calling it.
     */
    OnItemClickListener mItemClickListener; //listener


    /**
     * Keeps the caller's list object itself, so clear and addItem change that list; neither of
     * them calls a notify method.
     */
    public NewRankingsAdapter(Context context, ArrayList<JSONObject> rankingsList, String username, String valueType1, String valueType2, int showOrder, JSONObject me) {
        this.context=context;
        this.res = context.getResources();
        this.rankingsList=rankingsList;
        this.valueType1=valueType1;
        this.valueType2=valueType2;
        this.showOrder=showOrder;
        this.username=username;
        this.me=me;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Position 0 yields VIEW_ME and inflates the own-box layout; every other position gets the
        // plain ranking row layout.
        switch (viewType) {
            case VIEW_ME:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_rankings_own, parent, false);
                return new OwnRankingsViewHolder(view);
            case VIEW_RANKINGS_ITEM:
                View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_rankings, parent, false);
                return new RankingsViewHolder(view2);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RankingsViewHolder)
        {
            // Adapter position p maps to list index p-1 because row 0 is taken by the personal
            // box.
            JSONObject currentItem= getRankingsObject(position);
            Double currentProgress=0.0;
            // Missing, empty or literal "null" values count as 0.0; any other non-numeric string
            // makes Double.valueOf throw NumberFormatException.
            if (currentItem.optString("value")!=null && !currentItem.optString("value").isEmpty() && !currentItem.optString("value").equals("null")){
                currentProgress=Double.valueOf(currentItem.optString("value"));
            }
            // Truncates toward zero, e.g. 1234.9 becomes 1234; this integer feeds the value text
            // and, at position 1, the shared bar maximum.
            int transformatedProgress=currentProgress.intValue();
            ((RankingsViewHolder) holder).userName.setText(currentItem.optString("username"));
            ((RankingsViewHolder) holder).position.setText(currentItem.optString("position"));
            ((RankingsViewHolder) holder).data.setText(getValuetype(String.valueOf(transformatedProgress), valueType1));

            // Hiding data2 in the else branch keeps a recycled row from showing a second value
            // left over from an earlier entry.
            if (!valueType2.isEmpty() && !currentItem.optString("value2").isEmpty()){
                ((RankingsViewHolder) holder).data2.setVisibility(View.VISIBLE);
                ((RankingsViewHolder) holder).data2.setText(getValuetype(currentItem.optString("value2"),valueType2));
            } else {
                ((RankingsViewHolder) holder).data2.setVisibility(View.GONE);
            }

            //To 'Reset' the background colors
            ((RankingsViewHolder) holder).background.setBackgroundColor(Color.WHITE);
            // Adapter position 1 is the leader (list index 0), so it gets gold and sets the shared
            // bar maximum from its own value; positions 2 and 3 get silver and bronze.
            if (position==1){
                ((RankingsViewHolder) holder).background.setBackgroundColor(context.getResources().getColor(R.color.gold));
                progressBarMax=transformatedProgress;
            }

            if (position==2)
                ((RankingsViewHolder) holder).background.setBackgroundColor(context.getResources().getColor(R.color.silver));
            if (position==3)
                ((RankingsViewHolder) holder).background.setBackgroundColor(context.getResources().getColor(R.color.bronze));

            // Entries with no position string fall back to white even when they sit in the top
            // three rows.
            if(currentItem.optString("position").isEmpty()) {
                ((RankingsViewHolder) holder).background.setBackgroundColor(Color.WHITE);
            }

            ((RankingsViewHolder) holder).percentprogressBar.setMax(progressBarMax);
            ((RankingsViewHolder) holder).percentprogressBar.setProgress(currentProgress.intValue());

            // optString gives an empty string for a missing avatar key, so the emptiness test
            // decides which branch runs.
            final String avatarPath =currentItem.optString("avatar");
            if (avatarPath!=null && !avatarPath.isEmpty()){
                // Loads the avatar as a centre-cropped bitmap; the overridden setResource wraps it
                // in a circular RoundedBitmapDrawable before showing it.
                Glide.with(context).load(avatarPath).asBitmap().centerCrop().into(new BitmapImageViewTarget(((RankingsViewHolder) holder).userImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        ((RankingsViewHolder) holder).userImage.setImageDrawable(circularBitmapDrawable);
                    }
                });
            } else {
                // Cancels any pending load on this recycled view so an earlier entry's avatar
                // cannot arrive late, then blanks the image.
                Glide.clear(((RankingsViewHolder) holder).userImage);
                ((RankingsViewHolder) holder).userImage.setImageDrawable(null);
            }

        } else if (holder instanceof OwnRankingsViewHolder && me!=null) {
            //User's Personal Box
            Log.i("Rankings", "me: "+me);
            // The label gains the best- or last-effort suffix only for attempt_info "best" or
            // "last"; any other or missing value shows the plain label.
            String attemptInfo = me.optString("attempt_info", "");
            if (attemptInfo.equals("best")) {
                ((OwnRankingsViewHolder) holder).tu.setText(context.getString(R.string.LAB_YOU) + " (" + context.getString(R.string.LAB_BEST_EFFORT) + ")");
            } else if (attemptInfo.equals("last")) {
                ((OwnRankingsViewHolder) holder).tu.setText(context.getString(R.string.LAB_YOU) + " (" + context.getString(R.string.LAB_LAST_EFFORT) + ")");
            } else {
                ((OwnRankingsViewHolder) holder).tu.setText(context.getString(R.string.LAB_YOU));
            }

            Double currentProgress=0.0;

            // Same parsing rule as ranking rows: missing, empty or "null" gives 0.0.
            if (me.optString("value")!=null && !me.optString("value").isEmpty() && !me.optString("value").equals("null")){
                currentProgress=Double.valueOf(me.optString("value"));
            }
            int transformatedProgress=currentProgress.intValue();

            ((OwnRankingsViewHolder) holder).userName.setText(me.optString("username"));

            // optInt returns 0 for a missing or non-numeric position, which the check below shows
            // as out of ranking.
            int userPosition = me.optInt(("position"));

            if (showOrder==1){
                if (userPosition == 0) {  // no position: the user is out of the ranking
                ((OwnRankingsViewHolder) holder).position.setText(context.getString(R.string.LAB_OUT_RANKING));
                } else {
                    ((OwnRankingsViewHolder) holder).position.setText(me.optString("position"));
                }
            }
            else{
                ((OwnRankingsViewHolder) holder).position.setText("");

            }
            ((OwnRankingsViewHolder) holder).data.setText(getValuetype(String.valueOf(transformatedProgress), valueType1));

            // data2 is only ever made visible here; when the test fails it keeps whatever
            // visibility the layout or an earlier bind gave it.
            if (!valueType2.isEmpty() && !me.optString("value2").isEmpty()){
                ((OwnRankingsViewHolder) holder).data2.setVisibility(View.VISIBLE);
                ((OwnRankingsViewHolder) holder).data2.setText(getValuetype(me.optString("value2"),valueType2));
            }

            ((OwnRankingsViewHolder) holder).background.setBackgroundColor(Color.WHITE);

            // The leader's value scales the bar, also when the own box is bound before the leader.
            if (!rankingsList.isEmpty()) progressBarMax = (int) rankingsList.get(0).optDouble("value", 0);
            ((OwnRankingsViewHolder) holder).percentprogressBar.setMax(progressBarMax);
            ((OwnRankingsViewHolder) holder).percentprogressBar.setProgress(transformatedProgress);

            // With an empty avatar path this row leaves the image view as it is, with no clear
            // step.
            final String avatarPath =me.optString("avatar");
            if (avatarPath!=null && !avatarPath.isEmpty()){
                Glide.with(context).load(avatarPath).asBitmap().centerCrop().into(new BitmapImageViewTarget(((OwnRankingsViewHolder) holder).userImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        ((OwnRankingsViewHolder) holder).userImage.setImageDrawable(circularBitmapDrawable);
                    }
                });
            }
            ((OwnRankingsViewHolder) holder).info.setText("");
            ((OwnRankingsViewHolder) holder).rankings.setText("Rankings");
        }
    }


    /**
     * Converts an adapter position to a list index; position 0 would give index -1, so only
     * ranking rows call it.
     */
    public JSONObject getRankingsObject(int position) {
        return rankingsList.get(position-1);
    }

    @Override
    public int getItemCount() {
        // Adds one row for the personal box, so an empty list still yields one item.
        return rankingsList.size() + 1;
    }

    /**
     * Receives the clicked row view and its adapter position, which includes the offset of the
     * personal box.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int pos);
    }

    public void setOnItemClickListener(OnItemClickListener tmpListener) {
        mItemClickListener = tmpListener;
    }

    /**
     * Caches one ranking row's views and listens for taps on the whole row.
     */
    public class RankingsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView userImage;
        TextView userName, position, data, data2;
        ProgressBar percentprogressBar;
        RelativeLayout background;


        public RankingsViewHolder(View holder) {
            super(holder);
            background = (RelativeLayout) holder.findViewById(R.id.background_ranking);
            userImage = (ImageView) holder.findViewById(R.id.profile_image);
            userName= (TextView) holder.findViewById(R.id.name);
            position=(TextView) holder.findViewById(R.id.position);
            data=(TextView) holder.findViewById(R.id.data);
            data2=(TextView) holder.findViewById(R.id.data2);
            percentprogressBar=(ProgressBar) holder.findViewById(R.id.progressBar);

            holder.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) when the item is no
                // longer in the adapter.
                mItemClickListener.onItemClick(itemView, getAdapterPosition());
            }
        }
    }

    /**
     * Caches the personal box views; no click listener is attached, so taps on it reach no
     * OnItemClickListener.
     */
    public class OwnRankingsViewHolder extends RecyclerView.ViewHolder {

        ImageView userImage;
        TextView userName, position, tu, info, rankings, data, data2;
        ProgressBar percentprogressBar;
        RelativeLayout background;

        public OwnRankingsViewHolder(View holder) {
            super(holder);
            background = (RelativeLayout) holder.findViewById(R.id.background_ranking);
            userImage = (ImageView) holder.findViewById(R.id.profile_image);
            userName= (TextView) holder.findViewById(R.id.name);
            position=(TextView) holder.findViewById(R.id.position);
            data=(TextView) holder.findViewById(R.id.data);
            data2=(TextView) holder.findViewById(R.id.data2);
            percentprogressBar=(ProgressBar) holder.findViewById(R.id.progressBar);
            tu=(TextView) holder.findViewById(R.id.textViewTu);
            info=(TextView) holder.findViewById(R.id.textView_info);
            rankings=(TextView) holder.findViewById(R.id.textViewRanking);
        }


    }

    public void clear() {
        rankingsList.clear();
    }

    public void addItem(JSONObject item) {
        rankingsList.add(item);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the personal box; this drives the switch in onCreateViewHolder.
        return position == 0 ? VIEW_ME : VIEW_RANKINGS_ITEM;
    }

    /**
     * Parses value as a double first, so every type, even one outside the switch, needs a numeric
     * string; an unknown type returns the string unchanged. For "days", "5" becomes "5" plus a
     * space and the localized label. For "timestamp" the number is seconds and is multiplied by
     * 1000 for Date, e.g. 90 becomes 90000 ms. "time" parses the string as a long.
     */
    public String getValuetype(String value, String valueType) {
        Double currentProgress=Double.valueOf(value);
        switch (valueType) {
            case "distance":
                value = UnitConverter.getMetersAndKilometersFromDistance(currentProgress);
                break;
            case "drop":
                value = UnitConverter.getDistanceInMetres(currentProgress);
                break;
            case "time":
                value = DateAndTimeHelper.getMediumTime(Long.valueOf(value));
                break;
            case "days":
                value = value + " " + res.getString(R.string.LAB_DIES);
                break;
            case "timestamp":
                Date date = new Date(Long.parseLong(value)*1000L);
                value = DateAndTimeHelper.getFormattedDate(date, 1, context);
                break;
        }
        return value;

    }
}
