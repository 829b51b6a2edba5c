/*
 * Adapter that turns an array of WebcamItem entries into list rows showing a title, an update
 * time, a thumbnail and a play or photo button. getView reuses a recycled row when the list hands
 * one in and reaches its child views through a holder kept in the row's tag, so findViewById runs
 * only when a row is first inflated. Each call then resets every visible part from the item at
 * that position, so a reused row never keeps values from its previous item.
 */
package com.syrivan.skitudelibrary.Videos;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Webcams.WebcamItem;
import com.bumptech.glide.Glide;

/**
 * Adapter per gestionar la llista de webcams i videos
 */
public class VideosAdapter extends ArrayAdapter<WebcamItem> {

    /**
     * Stored so getView can cast it to Activity for the layout inflater; passing any other Context
     * type makes that cast throw.
     */
    private Context context;
    private int layoutResourceId;
    /**
     * Same array handed to the superclass; getView indexes it directly by position, so its order
     * must match what the list shows.
     */
    private WebcamItem data[] = null;


    public VideosAdapter(Context mContext, int resource,  WebcamItem[] objects) {
        super(mContext, resource, objects);
        this.context = mContext;
        this.layoutResourceId = resource;
        this.data = objects;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ItemEstablimentHolder holder;
        // A null convertView means no recycled row is available: the row is inflated without
        // attaching it to parent, and its views are cached in a new holder.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ItemEstablimentHolder();
            holder.name = (TextView) row.findViewById(R.id.webcamTitle);
            holder.updated = (TextView) row.findViewById(R.id.webcamUpdated);
            holder.imageplay = (ImageView) row.findViewById(R.id.webcamImage);
            holder.playButton = (ImageView) row.findViewById(R.id.playButton);
            row.setTag(holder);
        } else {
            holder = (ItemEstablimentHolder) row.getTag();
        }        // Nom

        WebcamItem webcamItem = data[position];
        String nameString = webcamItem.getName();

        // getType must not be null. Only the exact value "photo" gets the photo button background.
        if (webcamItem.getType().equals("photo")){
            holder.playButton.setBackgroundResource(R.drawable.resource_viewphoto);
        } else {
            // Resource 0 removes the background, so a recycled row that showed a photo does not
            // keep the photo icon for a video.
            holder.playButton.setBackgroundResource(0);
        }

        // getName must not be null here; an empty name hides the title so the row collapses
        // instead of showing a blank line.
        if (nameString.isEmpty()){
            holder.name.setVisibility(View.GONE);
        }
        else {
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(webcamItem.getName());
        }
        // Data Actualització

        String updated = webcamItem.getUpdated();

        // Null or empty update text hides the field, the same way an empty name is hidden.
        if (updated == null || updated.isEmpty()){
            holder.updated.setVisibility(View.GONE);
        }
        else {
            holder.updated.setVisibility(View.VISIBLE);
            holder.updated.setText(updated);
        }
        String path = webcamItem.getImage_url();
        // No load is started for a null or empty URL, which shows the default webcam drawable. It
        // also shows while loading and on error.
        if(path!=null && !path.isEmpty()) {
            Glide.with(context)
                    .load(path)
                    .error(R.drawable.resource_webcamdefecte)
                    .placeholder(R.drawable.resource_webcamdefecte)
                    .into(holder.imageplay);
        } else {
            // Clearing cancels any load still pending on this recycled ImageView, so an earlier
            // item's image cannot replace the default drawable set next.
            Glide.clear(holder.imageplay);
            holder.imageplay.setImageResource(R.drawable.resource_webcamdefecte);
        }
        return row;
    }

    /**
     * Holds the four child views of one row; one instance is stored as the tag of each inflated
     * row.
     */
    static class ItemEstablimentHolder{
        private TextView name;
        private TextView updated;
        private ImageView imageplay;
        private ImageView playButton;

    }



}
