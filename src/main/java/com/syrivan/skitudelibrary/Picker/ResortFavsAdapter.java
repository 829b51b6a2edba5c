/*
 * Binds ResortProper items to list_item_resort rows, showing each resort's name, avatar and
 * country. It uses the same layout and view holder approach as ResortAdapter, but it writes the
 * country into the distanceResort text view instead of a distance.
 */
package com.syrivan.skitudelibrary.Picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.skitudelibrary.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class ResortFavsAdapter extends ArrayAdapter<ResortProper> {
	private Context context;
	public ResortFavsAdapter(Context context, List<ResortProper> objects) {
		super(context, R.layout.list_item_resort, objects);
		this.context = context;		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResortProper resort = getItem(position);		
		View rowView = convertView;
		if (rowView == null) {
			// The inflater comes from the system service, so any Context works here; the row is
			// inflated with no parent.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.list_item_resort, null);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView) rowView.findViewById(R.id.nameResort);
			viewHolder.avatarView = (ImageView) rowView.findViewById(R.id.avatarResort);
			// descriptionView points at the distanceResort view, which this adapter fills with the
			// country.
			viewHolder.descriptionView = (TextView) rowView.findViewById(R.id.distanceResort);
			rowView.setTag(viewHolder);
		}

		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();						
		holder.nameView.setText(resort.getName());		
		// A null or empty URL sets the default image, replacing whatever a recycled row still
		// shows; a URL is loaded by Glide with no placeholder.
		if(resort.getUrlAvatar() != null && !resort.getUrlAvatar().isEmpty()) {
			Glide.with(context)
					.load(resort.getUrlAvatar())
					.into(holder.avatarView);
		}
		else
			holder.avatarView.setImageResource(R.drawable.image_resort);

		holder.descriptionView.setText(resort.getCountry());
		return rowView;
	}

	private class ViewHolder {
		ImageView avatarView;
		TextView nameView;		
		TextView descriptionView;
	}

}
