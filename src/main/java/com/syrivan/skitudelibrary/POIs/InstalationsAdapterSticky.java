/*
 * Extends the installations list adapter with sticky section headers for StickyListHeaders. Items
 * are grouped by their zone string. getHeaderId gives each zone a numeric id, and getHeaderView
 * shows the zone as the header text, reusing a HeaderViewHolder kept in the header view's tag.
 */
package com.syrivan.skitudelibrary.POIs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrivan.skitudelibrary.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class InstalationsAdapterSticky extends InstalationsAdapter implements StickyListHeadersAdapter
{
    public InstalationsAdapterSticky(Context context,int layoutResourceId, ItemPOI[] data)
    {
        // The superclass constructor already stores the same context, layout id and data.
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {
        HeaderViewHolder holder;
        if (convertView == null)
        {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // Header views are inflated from header_list only when no recycled view is given.
            convertView = inflater.inflate(R.layout.header_list, parent, false);

            holder = new HeaderViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.textHeaderList);

            convertView.setTag(holder);
        }
        else
        {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        //set header text as the item's zone
        String headerText = "" + data[position].getZone() ;
        holder.text.setText(headerText);

        return convertView;
    }

    @Override
    public long getHeaderId(int position)
    {
        //items are grouped under headers by zone
        return data[position].getZone() != null && !data[position].getZone().isEmpty() ? data[position].getZone().hashCode() : 0;
    }

    class HeaderViewHolder
    {
        TextView text;
    }
}
