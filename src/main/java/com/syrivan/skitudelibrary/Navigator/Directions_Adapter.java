/*
 * Renders route steps in a ListView, one row per Direction in the given array. Each row shows the
 * step name, its time and a distance formatted by UnitConverter, plus two point icons and a type
 * icon. Text is styled by the step's state: grey and normal for passed steps, black and bold for
 * the current one, black and normal otherwise. Child views are looked up once per inflated row and
 * cached in a holder kept as the row's tag.
 */
package com.syrivan.skitudelibrary.Navigator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.UnitConverter;

public class Directions_Adapter extends ArrayAdapter<Direction> {

	protected Context context;
	protected int layoutResourceId;
	protected Direction[] data = null;
	
	protected Drawable iconPointA;
	protected Drawable iconPointB;
	protected Drawable iconType;
	
	/**
	 * The superclass gets the same array, so the row count and the rows getView reads by position
	 * come from one source.
	 */
	public Directions_Adapter(Context context, int layoutResourceId, Direction[] data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.data = data;
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		DirectionHolder holder = null;
		// Read before the recycling check because every row, new or reused, is rebound from it.
		Direction direction = data[position];
		
		if(row == null) {
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			
			holder = new DirectionHolder();
			holder.name_entry = (TextView)row.findViewById(R.id.name_entry);
            holder.time_entry = (TextView)row.findViewById(R.id.time_entry);
            holder.distance_entry = (TextView)row.findViewById(R.id.dist_entry);
            holder.iconPointA_entry = (ImageView)row.findViewById(R.id.point_a);
            holder.iconPointB_entry = (ImageView)row.findViewById(R.id.point_b);
            holder.iconType_entry = (ImageView)row.findViewById(R.id.icontype);
						
			row.setTag(holder);
			
		} else {
			// A recycled row already carries its holder, so no findViewById lookups are repeated.
			holder = (DirectionHolder)row.getTag();			
		}
		
		// assign values
        holder.name_entry.setText(direction.name);
        // distance below must be a numeric string: Double.parseDouble throws NumberFormatException
        // for other text and NullPointerException for null.
        holder.time_entry.setText(direction.time);
        
        //convert distance to a meters/kilometers text and assign to the text view
        double distance_d = Double.parseDouble(direction.distance);
        String distance_s = UnitConverter.getMetersAndKilometersFromDistance(distance_d);
        holder.distance_entry.setText(distance_s);
        
        // set icons in ListView
        holder.iconPointA_entry.setBackgroundResource(direction.resPointA);
        // The two point icons are set as backgrounds, while the type icon is set as image content.
        holder.iconPointB_entry.setBackgroundResource(direction.resPointB);
        holder.iconType_entry.setImageResource(direction.typeIcon);

        //style each step by its state
        if(direction.state==0) {
        	//STEPS ALREADY PASSED
        	holder.name_entry.setTypeface(null, Typeface.NORMAL);
            // Each branch sets typeface and colour on all three texts, so a recycled row never
            // keeps the style of the step it showed before.
            holder.time_entry.setTypeface(null, Typeface.NORMAL);
            holder.distance_entry.setTypeface(null, Typeface.NORMAL);
            // An equal-channel RGB of 204 is a light grey that dims steps already passed.
            holder.name_entry.setTextColor(Color.rgb(204,204,204));
            holder.time_entry.setTextColor(Color.rgb(204,204,204));
            holder.distance_entry.setTextColor(Color.rgb(204,204,204));
        } else if(direction.state==2) {
        	//CURRENT STEP
        	holder.name_entry.setTypeface(null, Typeface.BOLD);
            holder.time_entry.setTypeface(null, Typeface.BOLD);
            holder.distance_entry.setTypeface(null, Typeface.BOLD);
            holder.name_entry.setTextColor(Color.BLACK);
            holder.time_entry.setTextColor(Color.BLACK);
            holder.distance_entry.setTextColor(Color.BLACK);
        } else {
        	//NEXT STEPS
        	holder.name_entry.setTypeface(null, Typeface.NORMAL);
            // Reached by any state other than 0 and 2, whatever its value.
            holder.time_entry.setTypeface(null, Typeface.NORMAL);
            holder.distance_entry.setTypeface(null, Typeface.NORMAL);
            holder.name_entry.setTextColor(Color.BLACK);
            holder.time_entry.setTextColor(Color.BLACK);
            holder.distance_entry.setTextColor(Color.BLACK);
        } 
        
		return row;
	}

	
	/**
	 * Holds the six child views of one step row; it is stored as that row's tag.
	 */
	static class DirectionHolder{
		TextView name_entry;
        TextView time_entry;
        TextView distance_entry;
        ImageView iconPointA_entry;
        ImageView iconPointB_entry;
        ImageView iconType_entry;
	}
	
}
