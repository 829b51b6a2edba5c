/*
 * Turns an array of ItemPicker into list rows showing a title, a subtitle and an avatar image, and
 * reuses recycled rows through a holder kept in the view tag.
 */
package com.syrivan.skitudelibrary.Picker;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.skitudelibrary.R;

public class ItemPickerAdapter extends ArrayAdapter<ItemPicker> {
	protected Context context;
	protected int layoutResourceId;
	protected ItemPicker data[] = null;

	public ItemPickerAdapter(Context context, int layoutResourceId,
                             ItemPicker[] data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ItemPOIHolder holder = null;

		if (row == null) {
			// The context must be an Activity, because the inflater is taken from it by cast.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ItemPOIHolder();
			holder.name_entry = (TextView) row.findViewById(R.id.nameCountry);
			holder.desc_entry = (TextView) row
					.findViewById(R.id.distanceCountry);
			holder.avatar_entry = (ImageView) row
					.findViewById(R.id.flagCountry);
			// The holder is stored on the row so a recycled row skips the findViewById lookups.
			row.setTag(holder);
		} else {
			holder = (ItemPOIHolder) row.getTag();
		}
		ItemPicker itempicker = data[position];
		// A null title blanks both texts, so a recycled row shows no text left over from its
		// previous item.
		if (itempicker.title == null) {
			holder.name_entry.setText("");
			holder.desc_entry.setText("");
		} else {
			holder.name_entry.setText(itempicker.title);
			holder.desc_entry.setText(itempicker.subtitle);
		}

		int res = itempicker.getResAvatar();
		// A resource id of 0 means no avatar, and in that case the image view is left unchanged.
		if (!(res == 0))

			holder.avatar_entry.setImageResource(res);

		return row;
	}

	static class ItemPOIHolder {
		TextView name_entry;
		TextView desc_entry;
		ImageView avatar_entry;
	}
}
