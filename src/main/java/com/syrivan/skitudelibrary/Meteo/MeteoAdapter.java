/*
 * Adapts a list of forecast entries to a ListView and adds one extra row after the last forecast:
 * a provider button. The button's image and link are taken from the first entry. getCount reports
 * one row more than the data size, and getItemViewType marks that final position as the button.
 * getView then inflates and fills the matching layout. Forecast rows reuse a holder of cached
 * child views; the button row keeps no holder.
 */
package com.syrivan.skitudelibrary.Meteo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.skitudelibrary.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MeteoAdapter extends ArrayAdapter<MeteoItem> {

	/**
	 * View-type ids returned by getItemViewType; getView chooses the layout and the binding by
	 * them.
	 */
	private static final int METEO_TYPE = 1;
	private static final int PROVIDER_BUTTON_TYPE = 2;

	protected Context context;
	protected int layoutResourceId;
	protected ArrayList<MeteoItem> data = null;

	protected String providerImage;
	protected String providerUrl;

	/**
	 * The provider image and link are read once, from the first entry. With an empty list both
	 * stay null, so the button row shows no image and gets no click listener.
	 */
	public MeteoAdapter(Context context, int layoutResourceId, ArrayList<MeteoItem> data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.data = data;
		if(data.size()>0){
			this.providerImage = data.get(0).getProviderImage();
			this.providerUrl = data.get(0).getProviderUrl();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		MeteoItemHolder holder = null;

		int type = getItemViewType(position);

		// Only for new rows: a forecast row has its child views looked up once into a holder, and
		// the button row loads the provider image once, at inflation.
		if(row == null) {
			// Inflate proper layout if needed, and create holder with proper fields.
			if (type == METEO_TYPE) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new MeteoItemHolder();
                holder.date_entry = row.findViewById(R.id.date);
                holder.minTemp_entry = row.findViewById(R.id.min_temperature);
                holder.windChill_entry = row.findViewById(R.id.sens_termica);
                holder.windSpeed_entry = row.findViewById(R.id.wind_speed);
                holder.maxTemp_entry = row.findViewById(R.id.max_temp);
                holder.freezingLevel_entry = row.findViewById(R.id.cota_neu);
                holder.weatherSymbol_entry = row.findViewById(R.id.weather_icon);
                holder.windDirection_entry = row.findViewById(R.id.wind_icon);
			} else if (type == PROVIDER_BUTTON_TYPE) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(R.layout.meteo_provider_button, parent, false);

                //Extracting image from sponsor and opening url
                ImageView sponsorImage = row.findViewById(R.id.sponsor_button);
                if(providerImage!=null && !providerImage.isEmpty()){
                    Glide.with(context).load(providerImage).into(sponsorImage);
                }

            }

			// For the button row holder is still null, so a recycled button row returns a null
			// tag; only forecast rows ever use the holder.
			row.setTag(holder);
		}else{
			holder = (MeteoItemHolder)row.getTag();
		}

		// Setup.
		if (type == METEO_TYPE) {
            MeteoItem meteoItem = data.get(position);
            holder.date_entry.setText(meteoItem.getDate());
            holder.minTemp_entry.setText(meteoItem.getMinTemp());
            holder.windChill_entry.setText(meteoItem.getWindChill());
            holder.windSpeed_entry.setText(meteoItem.getWindSpeed());
            holder.maxTemp_entry.setText(meteoItem.getMaxTemp());
            holder.freezingLevel_entry.setText(meteoItem.getFreezingLevel());
            int weatherSymbolRes = meteoItem.getWeatherSymbolRes();
            // A resource id of 0 clears the icon, so a recycled row never keeps the symbol of the
            // entry it showed before.
            if(weatherSymbolRes!=0){
                holder.weatherSymbol_entry.setImageResource(weatherSymbolRes);
            } else {
                holder.weatherSymbol_entry.setImageResource(0);
            }
            int windDirectionRes = meteoItem.getWindDirectionRes();
            if(windDirectionRes!=0){
                holder.windDirection_entry.setImageResource(windDirectionRes);
            } else {
                holder.windDirection_entry.setImageResource(0);
            }
        }else if (providerUrl != null){
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(providerUrl));
					context.startActivity(intent);
				}
			});
		}

		return row;
	}

	@Override
	public int getCount() {
		// One extra row for the provider button, e.g. five forecasts give 6 rows: positions 0 to 4
		// are forecasts and position 5 is the button.
		return (data.size() + 1);
	}

	@Override
	public int getItemViewType(int position) {
		int type;

		// The position equal to data.size() is the extra last row, so data.get is never called for
		// it.
		if (position == data.size()) {
			type = PROVIDER_BUTTON_TYPE;
		} else {
			type = METEO_TYPE;
		}

		return type;
	}

	@Override
	public int getViewTypeCount() {
		// ListView requires every type id to lie in 0..count-1; the ids in use are 1 and 2, so the
		// count must be at least 3.
		return (3);
	}

	/**
	 * Caches the child views of one forecast row and is stored as that row's tag.
	 */
	static class MeteoItemHolder{
		ImageView weatherSymbol_entry;
		TextView windSpeed_entry;
		TextView windChill_entry;
		TextView maxTemp_entry;
		TextView minTemp_entry;
		TextView freezingLevel_entry;
		TextView date_entry;
		ImageView windDirection_entry;
	}

}
