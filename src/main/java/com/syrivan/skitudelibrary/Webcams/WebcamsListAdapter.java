/*
 * Fills each webcam list row from an array of webcam items, using a view holder stored in the
 * row's tag so recycled rows skip the findViewById lookups. Each call to getView sets the play
 * icon, name, update text and preview image, and resets any of them that are absent so a recycled
 * row shows nothing left over from its earlier item.
 */
package com.syrivan.skitudelibrary.Webcams;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.skitudelibrary.R;
import com.bumptech.glide.Glide;

public class WebcamsListAdapter extends ArrayAdapter<WebcamItem> {

    private Context context;
    private int layoutResourceId;
    private WebcamItem data[] = null;
    /**
     * context must be an Activity, because getView casts it to one to get a layout inflater.
     */
    public WebcamsListAdapter(Context context, int layoutResourceId, WebcamItem[] data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ItemEstablimentHolder holder;

        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are stored in a new holder.
        if(row == null)
        {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ItemEstablimentHolder();
            holder.name = (TextView) row.findViewById(R.id.webcamTitle);
            holder.updated = (TextView) row.findViewById(R.id.webcamUpdated);
            holder.imageplay = (ImageView) row.findViewById(R.id.webcamImage);
            holder.playButton = (ImageView) row.findViewById(R.id.playButton);

            row.setTag(holder);
        }
        else
        {
            holder = (ItemEstablimentHolder)row.getTag();
        }

        // Items are read from the array passed to the constructor, indexed by the position the
        // list asks for.
        WebcamItem webcamItem = data[position];
        String nameString = webcamItem.getName();
        // Only the type "streaming" shows the play icon; a null type or any other value hides it.
        if(webcamItem.getType() != null && webcamItem.getType().equals("streaming")){
            holder.playButton.setVisibility(View.VISIBLE);
            holder.playButton.setBackgroundResource(R.drawable.resource_play);
        } else {
            holder.playButton.setVisibility(View.GONE);
            // Clearing the background stops a recycled row from keeping the play icon of a
            // previous streaming item.
            holder.playButton.setBackgroundResource(0);
        }
        if(nameString != null && !nameString.isEmpty()){
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(nameString);
        } else {
            holder.name.setVisibility(View.GONE);
        }

        String updated = webcamItem.getUpdated();
        if(updated != null && !updated.isEmpty()){
            holder.updated.setVisibility(View.VISIBLE);
            holder.updated.setText(updated);
        } else {
            holder.updated.setVisibility(View.GONE);
        }

        String url = webcamItem.getImage_url();

        if(url != null && !url.isEmpty()){
            // Glide shows the default webcam image while loading and an error image if the load
            // fails.
            Glide.with(context).load(url).placeholder(R.drawable.resource_webcamdefecte).error(R.drawable.resource_webcamerror).into(holder.imageplay);
        } else {
            // Clearing cancels any pending Glide load on this recycled view, so an earlier request
            // cannot replace the default image set next.
            Glide.clear(holder.imageplay);
            holder.imageplay.setImageResource(R.drawable.resource_webcamdefecte);
        }

        return row;
    }

    /**
     * Holds the four child views of one row, so a row's views are looked up only once.
     */
    static class ItemEstablimentHolder
    {
        private TextView name;
        private TextView updated;
        private ImageView imageplay;
        private ImageView playButton;
    }
}
