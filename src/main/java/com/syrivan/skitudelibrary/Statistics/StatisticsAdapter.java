/*
 * Fills ListView rows with a name, a value and an icon from a list of StatisticsViewItem objects.
 * getView reuses recycled rows through a holder stored as the row's tag. It then reads the item at
 * that position, and the context must be an Activity to supply the inflater.
 */
package com.syrivan.skitudelibrary.Statistics;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.skitudelibrary.R;

import java.util.ArrayList;

public class StatisticsAdapter extends ArrayAdapter<StatisticsViewItem> {
	private Context context;
	private int layoutResourceId;
	/**
	 * Kept as a field but reassigned on every getView call, so it refers to the holder of the row
	 * currently being bound.
	 */
	private StatisticsItemHolder holder = null;
	private ArrayList<StatisticsViewItem> data = null;
	
	public StatisticsAdapter(Context context, int layoutResourceId, ArrayList<StatisticsViewItem> data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A new row is inflated and its views are looked up once; a recycled row brings its holder
        // back through getTag.
        if(row == null) {
        	LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new StatisticsItemHolder();
            holder.name_entry = (TextView)row.findViewById(R.id.stat_name);
            holder.value_entry = (TextView)row.findViewById(R.id.stat_value);
            holder.icon_entry = (ImageView)row.findViewById(R.id.stat_icon);
            
            row.setTag(holder);
        } else {
            holder = (StatisticsItemHolder)row.getTag();
        }
        
        StatisticsViewItem statisticsItem = data.get(position);
        // The name is a string resource id, so setText(int) resolves it against the app's
        // resources.
        holder.name_entry.setText(statisticsItem.getNameResId());
        holder.value_entry.setText(statisticsItem.getValue());
        // The icon is a drawable resource id taken from the item.
        holder.icon_entry.setImageResource(statisticsItem.getIconResId());

        return row;
    }
    
    static class StatisticsItemHolder {
        private ImageView icon_entry;
        private TextView name_entry;
        private TextView value_entry;
    }
}
