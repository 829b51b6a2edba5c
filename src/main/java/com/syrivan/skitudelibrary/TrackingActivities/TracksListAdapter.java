/*
 * Binds a list of TimelineItem entries into a RecyclerView, showing a timeline card for each
 * non-null entry and a load-more progress row for each null entry. getItemViewType picks the row
 * kind, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills a card with
 * date, user, place, stats, track type, a circular avatar and a thumbnail loaded through Glide.
 * The list is shared with the caller by reference, and the add, remove and clear helpers change it
 * without notifying the RecyclerView. Taps on a card go to the listener set with
 * setOnItemClickListener. Taps on another user's avatar open that user's Timeline fragment, and
 * taps on some resort names open that resort's menu in MainActivity.
 */
package com.syrivan.skitudelibrary.TrackingActivities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexFF;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.DateAndTimeHelper;
import com.syrivan.skitudelibrary.MainActivity;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Routes.ItemTypeRoute;
import com.syrivan.skitudelibrary.Timeline.Timeline;
import com.syrivan.skitudelibrary.Timeline.TimelineItem;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;
import java.util.ArrayList;

public class TracksListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements TrackTypesDialog.TypeTrackSelectedCallback  {

    /**
     * Returned by getItemViewType and switched on in onCreateViewHolder to choose the layout.
     */
    private final int VIEW_TIMELINE = 0;
    private final int VIEW_PROGRESS = 1;
    private Context context;
    private Resources res;
    private SharedPreferences prefs;
    /**
     * Held by reference and not copied, so changes made by the caller or by the helper methods
     * below show up on the next bind. A null entry stands for the progress row.
     */
    private ArrayList<TimelineItem> timelineList;
    private OnItemClickListener mItemClickListener;
    private FragmentManager fragmentManager;

    /**
     * Used as the card width, and the card height is derived from it in onBindViewHolder.
     */
    private int screenWidth;

    private String username;


    public TracksListAdapter(Context context, FragmentManager fragmentManager, ArrayList<TimelineItem> timelineList, int screenWidth, String username,SharedPreferences prefs) {
        super();

        this.context = context;
        this.res = this.context.getResources();
        this.timelineList = timelineList;
        this.username = username;
        this.screenWidth = screenWidth;
        this.fragmentManager = fragmentManager;
        this.prefs = prefs;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null only for a view type other than the two constants, and getItemViewType never
        // returns one.
        RecyclerView.ViewHolder vh= null;

        switch(viewType){
            case VIEW_TIMELINE:
                // create a new view
                View timelineView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_timeline_track, parent, false);

                vh = new TimelineViewHolder(timelineView);
                break;

            case VIEW_PROGRESS:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_loadmore, parent, false);
                vh = new ProgressViewHolder(view);
                break;
        }


        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // For a progress row this is null, and nothing below is bound because the holder is not a
        // TimelineViewHolder.
        final TimelineItem currentItem = timelineList.get(position);

        if(holder instanceof TimelineViewHolder) {

            final String urlThumbnail = currentItem.getActivityThumbnail();

            final String rowUsername = currentItem.getUserName();

            // Set the date
            String lastDataUpdate = DateAndTimeHelper.getDateTimeline(currentItem.getTimestamp(), context);
            ((TimelineViewHolder) holder).date.setText(lastDataUpdate);

            ((TimelineViewHolder) holder).userName.setText(currentItem.getUserName());

            // The place line uses a non-empty resort name first, then a city with an optional
            // country, and otherwise stays blank. A null or empty value, or the literal string
            // "null", counts as missing. Every branch sets the text, colour and click listener,
            // because a recycled holder would otherwise keep the values of a row bound earlier.
            String resortName = currentItem.getResortName();
            String city = currentItem.getCity();

            // If no resort nor city, the resortName will be empty
            if(resortName != null && !resortName.equals("null") && !resortName.isEmpty()) {
                ((TimelineViewHolder) holder).resortName.setText(resortName);
                // SHould open resort if it's part of Bratadex or one of the resorts its downloaded
                if (shouldOpenResort(currentItem.getResort_id())) {
                    ((TimelineViewHolder) holder).resortName.setTextColor(ContextCompat.getColor(context, R.color.bratadex_blau));
                    ((TimelineViewHolder) holder).resortName.setText(currentItem.getResortName());
                    ((TimelineViewHolder) holder).resortName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The adapter's context must be a MainActivity, or this cast throws
                            // ClassCastException when the name is tapped.
                            MainActivity mainActivity = (MainActivity) context;
                            mainActivity.loadResortAndOpenMenuResort(currentItem.getResort_id());
                        }
                    });
                } else {
                    // When its a resort what doesnt belong to Bratadex we dont have a resort menu so we put non clickable
                    ((TimelineViewHolder) holder).resortName.setTextColor(ContextCompat.getColor(context, R.color.text_gris));
                    ((TimelineViewHolder) holder).resortName.setOnClickListener(null);
                }
            }
            else if (city != null && !city.equals("null") && !city.isEmpty()) {
                // For example, city "Soldeu" with country "Andorra" shows as "Soldeu (Andorra)".
                // Without a usable country, only the city is shown.
                String country = currentItem.getCountry();
                if(country != null && !country.equals("null") && !country.isEmpty()) {
                    city += " (" + country + ")";
                }
                ((TimelineViewHolder) holder).resortName.setText(city);
                ((TimelineViewHolder) holder).resortName.setTextColor(ContextCompat.getColor(context, R.color.text_gris));
                ((TimelineViewHolder) holder).resortName.setOnClickListener(null);
            }else {
                ((TimelineViewHolder) holder).resortName.setText("");
                ((TimelineViewHolder) holder).resortName.setTextColor(ContextCompat.getColor(context, R.color.text_gris));
                ((TimelineViewHolder) holder).resortName.setOnClickListener(null);
            }


            if(currentItem.getLayoutVisivility() == View.GONE) {
                ((TimelineViewHolder) holder).activityInfoLayout.setVisibility(View.GONE);
            } else {
                ((TimelineViewHolder) holder).activityInfoLayout.setVisibility(View.VISIBLE);
            }

            // Keeps a fixed 21:34 height-to-width ratio using integer division. For example, a
            // screenWidth of 1080 gives 22680 / 34 = 667.
            int cellHeight = (screenWidth * 21) / 34;
            TableRow.LayoutParams params = new TableRow.LayoutParams(
                    screenWidth,
                    cellHeight);

            ((TimelineViewHolder) holder).cardView.setLayoutParams(params);

            // Each row shows its own user's avatar file.
            File myIcon = new File(Utils.getUbicacio(context) + "/avatar_" + rowUsername + ".jpg");
            // The avatar comes from a local file named after this row's user, not from a URL. So
            // each card shows its own user even when several users appear in the list.
            Uri uri = Uri.fromFile(myIcon);


            // Loaded as a bitmap and center-cropped. setResource then wraps it in a
            // RoundedBitmapDrawable set to circular, so the photo shows as a circle.
            Glide.with(context).load(uri).asBitmap().centerCrop().into(new BitmapImageViewTarget(((TimelineViewHolder) holder).userImage) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    ((TimelineViewHolder) holder).userImage.setImageDrawable(circularBitmapDrawable);
                }
            });

            ((TimelineViewHolder) holder).userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping your own avatar does nothing. The logged-in name is read from the
                    // "username" preference, with "" when it is unset.
                    if (!rowUsername.equals(prefs.getString("username", ""))) {
                        //We check if this user is a contact, remove the add contact button and set the remoteuser and isProfileView flag
                        Bundle bundleTimeLineRemoteProfile = new Bundle();
                        // Tells the profile timeline whether to hide the add-contact button, which
                        // is true when the tapped user is already a contact.
                        bundleTimeLineRemoteProfile.putBoolean("shouldRemoveAddContactButton", DataBaseHelperBratadexFF.getInstance(context).isUserMyContact(rowUsername));
                        bundleTimeLineRemoteProfile.putBoolean("isProfileView", true);
                        bundleTimeLineRemoteProfile.putString("username", rowUsername);
                        Timeline fragmentTimeline = new Timeline();
                        fragmentTimeline.setArguments(bundleTimeLineRemoteProfile);
                        // Replaces whatever fills main_container and adds the change to the back
                        // stack, so Back returns to this list.
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.replace(R.id.main_container, fragmentTimeline, "fragmentTimeline");
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                }
            });

            ((TimelineViewHolder) holder).activityInfoLayout.setVisibility(View.VISIBLE);

            // A null or empty value clears both the icon (resource 0 means no image) and the text,
            // so a recycled card does not keep the previous row's figures. Time and track type
            // follow the same rule below.
            if(currentItem.getDistance() != null && !currentItem.getDistance().isEmpty()) {
                ((TimelineViewHolder) holder).iconDistance.setImageResource(R.drawable.icon_distance);
                ((TimelineViewHolder) holder).distance.setText(currentItem.getDistance());
            } else {
                ((TimelineViewHolder) holder).iconDistance.setImageResource(0);
                ((TimelineViewHolder) holder).distance.setText("");
            }

            Log.i("Tram", "timestamp: " + currentItem.getTime());

            if(currentItem.getTime() != null && !currentItem.getTime().isEmpty()) {
                ((TimelineViewHolder) holder).iconTime.setImageResource(R.drawable.icon_time);
                ((TimelineViewHolder) holder).time.setText(currentItem.getTime());
            } else {
                ((TimelineViewHolder) holder).iconTime.setImageResource(0);
                ((TimelineViewHolder) holder).time.setText("");
            }

            // The stored track type name is turned into an icon and a translated label by the same
            // Utils helpers that TrackTypesDialog uses for its rows.
            if(currentItem.getTrackType() != null && !currentItem.getTrackType().isEmpty()) {
                ((TimelineViewHolder) holder).activityImage.setImageResource(Utils.getTrackTypeIcon(currentItem.getTrackType(), res, context.getPackageName()));
                ((TimelineViewHolder) holder).trackType.setText(Utils.getTrackTypeTranslated(currentItem.getTrackType(), res, context.getPackageName()));
            } else {
                ((TimelineViewHolder) holder).activityImage.setImageResource(0);
                ((TimelineViewHolder) holder).trackType.setText("");
            }

            // Without a URL the placeholder is set directly. With a URL, Glide shows the
            // placeholder while loading and again if loading fails.
            if(urlThumbnail == null || urlThumbnail.isEmpty()) {
                ((TimelineViewHolder) holder).thumbnail.setImageResource(R.drawable.placeholder_track);
            } else {
                Glide.with(context)
                        .load(urlThumbnail)
                        .fitCenter()
                        .crossFade()
                        .placeholder(R.drawable.placeholder_track)
                        .error(R.drawable.placeholder_track)
                        .into(((TimelineViewHolder) holder).thumbnail);

            }
        }
    }

    /**
     * Holds only the spinner of the load-more row. onBindViewHolder leaves it untouched.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    @Override
    public int getItemCount() {
        return timelineList.size();
    }

    /**
     * The chosen item is ignored, and only row 0 is redrawn.
     */
    @Override
    public void onValuesSet(ItemTypeRoute item) {
        notifyItemChanged(0);
    }

    /**
     * Non-static so its click handler can read the adapter's listener field. The field is read at
     * click time, so a listener set after binding still receives taps.
     */
    private class TimelineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView userName;
        TextView resortName;
        TextView trackType;
        TextView distance;
        TextView drop;
        TextView time;
        TextView date;

        ImageView userImage;
        ImageView activityImage;
        ImageView thumbnail;

        ImageView iconDistance;
        ImageView iconDrop;
        ImageView iconTime;

        LinearLayout activityInfoLayout;

        RelativeLayout cardView;

        public TimelineViewHolder(View itemView) {

            super(itemView);

            userName = (TextView) itemView.findViewById(R.id.username);
            resortName = (TextView) itemView.findViewById(R.id.resort_name);
            trackType = (TextView) itemView.findViewById(R.id.track_type);
            distance = (TextView) itemView.findViewById(R.id.track_distance);
            drop = (TextView) itemView.findViewById(R.id.track_drop);
            time = (TextView) itemView.findViewById(R.id.track_time);

            userImage = (ImageView) itemView.findViewById(R.id.user_photo);
            activityImage = (ImageView) itemView.findViewById(R.id.activity_image);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);

            iconDistance = (ImageView) itemView.findViewById(R.id.imageView_distance);
            iconDrop = (ImageView) itemView.findViewById(R.id.imageView_drop);
            iconTime = (ImageView) itemView.findViewById(R.id.imageView_time);

            activityInfoLayout = (LinearLayout) itemView.findViewById(R.id.activity_info);

            date = (TextView) itemView.findViewById(R.id.date_text);

            cardView = (RelativeLayout) itemView.findViewById(R.id.card_view);

            // The whole card is clickable. The avatar and resort name get their own listeners in
            // onBindViewHolder.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // getAdapterPosition gives the row's current position even if the list shifted
                // after binding. It returns RecyclerView.NO_POSITION (-1) while the item is being
                // removed.
                mItemClickListener.onItemClick(itemView, getAdapterPosition());
            }
        }

    }

    @Override
    public int getItemViewType(int position) {

        // A null entry gets the progress layout, so appending null with addItem shows a load-more
        // spinner at that position.
        return (timelineList.get(position) != null ? VIEW_TIMELINE : VIEW_PROGRESS);

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * None of these helpers calls a notify method, so the caller must notify the adapter after
     * each change or the RecyclerView shows stale rows. removeItem also moves every later index
     * down by one.
     */
    public void clear() {
        timelineList.clear();
    }


    public void addItem(TimelineItem timelineItem) {
        timelineList.add(timelineItem);
    }

    public void addItemAtPosition(TimelineItem timelineItem, int index) {
        timelineList.add(index, timelineItem);
    }

    public void removeItem(int index) {
        timelineList.remove(index);
    }

    /**
     * Returns null for a progress row.
     */
    public TimelineItem getItemAtPosition(int index) {
        return timelineList.get(index);
    }

    /**
     * Returns true only when app_type is "Bratadex" and either the legal name is "Bratadex" or the
     * id is in getIdsArray(). Every other app type returns false.
     */
    public boolean shouldOpenResort(int id) {

        // The app type comes from a string resource, and any value other than "Bratadex" gives no
        // resort link.
        if(context.getString(R.string.app_type).equals("Bratadex")) {
            //All this activities as inside bratadex so we need to check if we should open the resort menu from activity
            if(!Globalvariables.getLegalName().equals("Bratadex")) {
                //Means is inside a different set of resorts so we need to check if this activities resort are part of this group
                for(int i = 0 ; i < DataBaseHelperBratadexData.getInstance(context).getIdsArray().size() ; i++) {
                    // The Integer unboxes, so ids are compared by value. getIdsArray() is called
                    // again for the size check on every pass.
                    if(id == DataBaseHelperBratadexData.getInstance(context).getIdsArray().get(i))
                        return true;
                }
                // Reached when no id matched, which includes the case where the id list is empty.
                return false;
            } else {
                //Means that this Bratadex has all the resorts and llegal legal name is Bratadex so we should open resort cause it belongs tu us
                return true;
            }
        } else {
            return false;
        }
    }

}
