/*
 * Turns a list of ItemTypeRoute entries into rows with a label and an icon, for both the closed
 * spinner and its drop-down, and groups them under sticky section headers. getView and
 * getDropDownView both hand off to getCustomView, which either inflates the row layout given to
 * the constructor or reuses a recycled row through the holder kept in its tag. getHeaderView turns
 * each entry's type letter into a localized section title, and getHeaderId hashes that same
 * letter, so entries with equal letters get equal header ids. The context must be an Activity,
 * because both inflation paths cast it to one.
 */
package com.syrivan.skitudelibrary.TrackingActivities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Routes.ItemTypeRoute;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class TypeTrackSpinnerAdapter extends ArrayAdapter<ItemTypeRoute> implements StickyListHeadersAdapter {

	protected int layoutResourceId;
	Context context;
	/**
	 * Shared by every call and overwritten on each one, so it only refers to the row that was
	 * bound most recently.
	 */
	ItemSpinnerHolder holder = null;
	List<ItemTypeRoute> spinnerArrayList = null;

	Resources res;

	public TypeTrackSpinnerAdapter(Context context,
			int layoutResourceId, List<ItemTypeRoute> spinnerArrayList, Resources res) {
		super(context, layoutResourceId, spinnerArrayList);

		this.layoutResourceId = layoutResourceId;
		this.spinnerArrayList = spinnerArrayList;
		this.context = context;

		this.res = res;


	}

	@Override
	public View getDropDownView(int position, View row, ViewGroup parent) {

		return getCustomView(position, row, parent);
	}

	// This funtion called for each row ( Called data.size() times )
	public View getView(int position, View row, ViewGroup parent) {
		return getCustomView(position, row, parent);
	}

	// This funtion called for each row ( Called data.size() times )
	public View getCustomView(int position, View row, ViewGroup parent) {


		// A new row is inflated without attaching it to the parent, and its views are looked up
		// once and kept in the tag, so recycled rows skip findViewById.
		if (row == null) {

			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ItemSpinnerHolder();
			holder.label = (TextView) row.findViewById(R.id.type_label);
			holder.icon = (ImageView)row.findViewById(R.id.icon_type_way);

			row.setTag(holder);



		} else {

			holder = (ItemSpinnerHolder) row.getTag();


		}

		ItemTypeRoute spinnerItem = spinnerArrayList.get(position);

		spinnerItem.getType();

		// An entry with an empty layout string is drawn as a bold title with 20 px top and 10 px
		// bottom padding; any other entry gets normal weight.
		if (spinnerItem.getLayout().equals("")){
			holder.label.setTypeface(null, Typeface.BOLD);

			holder.label.setPadding(0,20,0,10);
		} else {
			holder.label.setTypeface(null, Typeface.NORMAL);
		}

		holder.label.setText(spinnerItem.getTranslatedName());
		holder.icon.setImageResource(spinnerItem.getResourceId());


		return row;

	}

//Accions da Grup
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;

		// SPECIFIC HEADER LAYOUT
		if (convertView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(R.layout.list_header, parent, false);

			holder = new HeaderViewHolder();

			holder.text = (TextView) convertView.findViewById(R.id.list_header_title);


			convertView.setTag(holder);

		} else {
			holder = (HeaderViewHolder) convertView.getTag();

		}


		// P, H, E and O each map to a section title string; any other letter gives an empty
		// header.
		final String typeOfTrackType = spinnerArrayList.get(position).getType_letter();

		if (typeOfTrackType.equals("P")){
			holder.text.setText(context.getString(R.string.LAB_ACTIVITY_WINTER));
		}else if (typeOfTrackType.equals("H")){
			holder.text.setText(context.getString(R.string.LAB_ACTIVITY_OTHERS_WINTER));
		}else if (typeOfTrackType.equals("E")){
			holder.text.setText(context.getString(R.string.LAB_ACTIVITY_SUMMER));
		}else if (typeOfTrackType.equals("O")){
			holder.text.setText(context.getString(R.string.LAB_OTHERS));
		}else{
			holder.text.setText("");

		}



		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The id is the letter's String hash, so every entry with type letter "P" gets id 80 and
		// they fall under one header.
		return spinnerArrayList.get(position).getType_letter().hashCode();
	}

	static class ItemSpinnerHolder {
		TextView label;
		ImageView icon;
	}

	class HeaderViewHolder {

		TextView text;
	}

}
