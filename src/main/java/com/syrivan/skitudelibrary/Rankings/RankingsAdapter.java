/*
 * Backs an adapter-view ranking list from a JSONArray given to setData, where each row shows one
 * entry's username, position, formatted value, a progress bar and a circular avatar. getView
 * inflates layoutResourceId only when no recycled row is offered and caches its views in a
 * RankingHolder tag. lastParam picks how value is formatted, and positions 0 to 2 get gold, silver
 * and bronze backgrounds. Each bar is scaled by the value of the entry at index 0, so bars show
 * each row's value relative to that first entry.
 */
package com.syrivan.skitudelibrary.Rankings;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingsAdapter extends BaseAdapter{

	/**
	 * Null until setData is called; getCount treats null as an empty list.
	 */
	JSONArray data;
    /**
     * Chooses the value formatting in getView, which calls equals on it, so it must be non-null
     * whenever rows are drawn.
     */
    String lastParam;
    Context context;
    int layoutResourceId;
    Resources res;
    
    /**
     * Taken from the row at position 0 on every bind; every bar's max is that value truncated to an
     * int.
     */
    Double progressBarMax = (double) 0;
    
    /**
     * context must be an Activity because getView casts it to obtain the layout inflater.
     */
    public RankingsAdapter(Context context, int layoutResourceId){
        super();
        this.context=context;
        this.layoutResourceId=layoutResourceId;
        this.res = context.getResources();
    }

    public int getCount() {
        return data == null ? 0 : data.length();
    }

    public Object getItem(int position) {
        Object result;
        // A position equal to the length passes this test, but data.get then throws JSONException,
        // which is caught below and also yields null.
        if (data == null || data.length() < position) {
            result = null;
        } else {
            try {
                result = data.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
                result = null;
            }
        }
        return result;
    }


    public long getItemId(int position) {
        return position;
    }

    /**
     * Casts without a check, so a non-object element in the array would throw ClassCastException.
     */
    public JSONObject getObject(int i) {
        return (JSONObject) getItem(i);
    }

    /**
     * Replaces the whole array and redraws; the single lastParam applies to every row.
     */
    public void setData(JSONArray data, String lastParam) {
        this.data = data;
        this.lastParam=lastParam;
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        RankingHolder holder;
        View row = convertView;
        // Inflates and looks up views only for a fresh row; recycled rows reuse the holder stored
        // in their tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            //Get the layout for the rankings
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new RankingHolder();
            holder.name = (TextView) row.findViewById(R.id.name);
            holder.profileImage = (ImageView) row.findViewById(R.id.profile_image);
            holder.position=(TextView) row.findViewById(R.id.position);
            holder.dada=(TextView) row.findViewById(R.id.data);
            holder.bar=(ProgressBar) row.findViewById(R.id.progressBar);
            holder.fons = (RelativeLayout) row.findViewById(R.id.background_ranking);
            row.setTag(holder);
        } else {
            holder = (RankingHolder) row.getTag();
        }

        JSONObject jsonObj = getObject(position);

        //Set data and check if it is distance to change results to KM
        Double currentProgress=Double.valueOf(jsonObj.optString("value"));

        // An empty lastParam is formatted as distance; "time" goes through the long time format
        // and any other type shows the raw value string.
        if (lastParam.equals("distance") || lastParam.isEmpty())
            holder.dada.setText(UnitConverter.getMetersAndKilometersFromDistance(currentProgress));
        else {
            if (lastParam.equals("drop")) {
                holder.dada.setText(UnitConverter.getDistanceInMetres(currentProgress));
            } else {
                if (lastParam.equals("time")) {
                    Long currentTime= Long.valueOf(jsonObj.optString("value"));
                    holder.dada.setText(DateAndTimeHelper.getLongTime(currentTime));
                } else {
                    holder.dada.setText(jsonObj.optString("value"));
                }
            }
        }
        
        holder.fons.setBackgroundColor(Color.WHITE);
        // Positions are 0-based here, so index 0 is gold; the white reset just above keeps
        // recycled rows from keeping a medal colour.
        if(position==0){
        	holder.fons.setBackgroundColor(context.getResources().getColor(R.color.gold));
        }
        if(position==1){
        	holder.fons.setBackgroundColor(context.getResources().getColor(R.color.silver));
        }
        if(position==2){
        	holder.fons.setBackgroundColor(context.getResources().getColor(R.color.bronze));
        }

        holder.name.setText(jsonObj.optString("username"));
        holder.position.setText(jsonObj.optString("position"));
        
        // Re-read on each getView call, so after setData rows drawn next use the new first entry's
        // value.
        progressBarMax = Double.valueOf(getObject(0).optString("value"));
        holder.bar.setMax(progressBarMax.intValue());
        holder.bar.setProgress(currentProgress.intValue());

        final String avatarPath =jsonObj.optString("avatar");
        final RankingHolder viewHolder=holder;
        // optString gives an empty string for a missing avatar key, so this test picks between
        // loading and clearing.
        if (avatarPath!=null && !avatarPath.isEmpty()){
            // Loads the avatar as a centre-cropped bitmap and shows it as a circular
            // RoundedBitmapDrawable through the final holder copy.
            Glide.with(context).load(avatarPath).asBitmap().centerCrop().into(new BitmapImageViewTarget(holder.profileImage) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    viewHolder.profileImage.setImageDrawable(circularBitmapDrawable);
                }
            });
        } else {
            // Cancels any pending load on this recycled row so a previous entry's avatar cannot
            // appear late, then blanks the image.
            Glide.clear(holder.profileImage);
            holder.profileImage.setImageDrawable(null);
        }

        return row;
    }
    
    /**
     * Stored in each row's tag so findViewById runs only when a row is first inflated.
     */
    public static class RankingHolder {
        public ImageView profileImage;
        public TextView name, position, dada;
        ProgressBar bar;
        RelativeLayout fons;

        }


    public void clear() {
        // Replaces the array instead of emptying it, so getCount returns 0, and tells the list.
        data = new JSONArray(new ArrayList<JSONObject>());
        notifyDataSetChanged();
    }
}
