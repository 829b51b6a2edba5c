/*
 * Renders ItemPOI rows with a name, a description line, a thumbnail or type icon, and a background
 * that marks promoted items. The description joins the type or a difficulty label with a distance,
 * then recases it. Closed items get an overlay and a hidden arrow, but only in one navigator mode.
 * Rows are recycled through an ItemPOIHolder stored in the row tag.
 */
package com.syrivan.skitudelibrary.POIs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.R;
import com.bumptech.glide.Glide;

public class ItemPOIAdapter extends ArrayAdapter<ItemPOI>
{
    protected Context context;
    protected int layoutResourceId;
    protected ItemPOI data[] = null;
    /**
     * Built once in the constructor as the AT_DISTANCE string padded with spaces, so getView can
     * join it in front of each distance.
     */
    protected String atString = "";

    public ItemPOIAdapter(Context context,int layoutResourceId, ItemPOI[] data)
    {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        atString = " " + context.getString(R.string.AT_DISTANCE) + " ";
    }

    @Override
    public View getView(int position, View row, ViewGroup parent)
    {
        ItemPOIHolder holder;

        // Inflation and view lookups happen only for a new row; a recycled row reuses the holder
        // in its tag.
        if(row == null)
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ItemPOIHolder();
            holder.icon_entry   = (ImageView)row.findViewById(R.id.icon_entry);
            holder.state_closed_overlap   = (ImageView)row.findViewById(R.id.state_closed_overlap);
            holder.name_entry   = (TextView)row.findViewById(R.id.name_entry);
            holder.desc_entry = (TextView) row.findViewById(R.id.desc_entry);
            holder.fons = (RelativeLayout)row.findViewById(R.id.fons_poi);
            holder.arrow = (ImageView)row.findViewById(R.id.fletxa);

            row.setTag(holder);
        }
        else
        {
            holder = (ItemPOIHolder)row.getTag();
        }

        ItemPOI itempoi = data[position];
        String name = itempoi.getName();

        // An item with an empty name shows its type instead.
        if ( name.isEmpty() )
        {
            name = itempoi.getType();
        }

        holder.name_entry.setText( name );

        // Both branches set a background, so a recycled row never keeps the promo color from an
        // earlier item.
        if (itempoi.getDestacado() == 1)
        {
            holder.fons.setBackgroundResource(R.color.background_promo);
        }
        else
        {
            holder.fons.setBackgroundResource(R.color.bratadex_background);
        }

        // Outside this mode the arrow and overlay visibility are not set here, so they keep
        // whatever the inflated or recycled row already had.
        if(Globalvariables.getNavigator() == 1 && Globalvariables.isConsiderOpeningState())
        {
            //Adjust item view state: closed items show the overlap and hide the arrow
            int itemState = itempoi.getState();
            if ( itemState == 0) {
                holder.arrow.setVisibility(View.INVISIBLE);
                holder.state_closed_overlap.setVisibility(View.VISIBLE);
            } else {
                holder.arrow.setVisibility(View.VISIBLE);
                holder.state_closed_overlap.setVisibility(View.GONE);
            }
        }

        String desc = "";

        //DESC TYPE
        String typeDesc = itempoi.getType();
        if ( typeDesc != null )
        {
            desc += typeDesc;
        }

        //DESC DIFFICULTY
        String difficulty = itempoi.getDifficulty();
        String difficultyDesc = "";

        // Each difficulty word maps to a label string. "novice" gives SN_L_easy, "easy" gives
        // SN_L_intermediate, "intermediate" gives SN_L_hard, "freeride" gives freeride, and
        // "advanced" or "expert" gives SN_L_very_hard.
        if ( difficulty != null )
        {
            if (difficulty.equals("novice"))
                difficultyDesc = context.getResources().getString(R.string.SN_L_easy);
            else if (difficulty.equals("easy"))
                difficultyDesc = context.getResources().getString(R.string.SN_L_intermediate);
            else if (difficulty.equals("intermediate"))
                difficultyDesc = context.getResources().getString(R.string.SN_L_hard);
            else if (difficulty.equals("freeride"))
                difficultyDesc = context.getResources().getString(R.string.freeride);
            else if (difficulty.equals("advanced") || difficulty.equals("expert"))
                difficultyDesc = context.getResources().getString(R.string.SN_L_very_hard);

            if (!difficultyDesc.isEmpty())
            {
                // A recognised difficulty replaces the type text rather than adding to it, so the
                // description shows either the difficulty label or the type.
                desc = String.format(context.getString(R.string.LAB_SLOPE_DIFFICULTY_ANDROID), difficultyDesc);
            }
        }

        //DESC DISTANCE
        String distanceDesc = itempoi.getDistanceText();

        if ( distanceDesc != null )
        {
            // For example, type "RESTAURANT" and distance " 300 M " give "RESTAURANT" + atString +
            // "300 M". The distance is trimmed first.
            desc += atString + itempoi.getDistanceText().trim();
        }

        //Capital Letter
        if ( !desc.isEmpty() && desc.length() >= 2)
        {
            desc = desc.toLowerCase();
            desc = Character.toUpperCase(desc.charAt(0)) + desc.substring(1);
        }

        // Row layouts without a desc_entry view are allowed; the description is then just not
        // shown.
        if ( holder.desc_entry != null )
        {
            holder.desc_entry.setText(desc);
        }

        //Set image
        String thumbPath = itempoi.getThumb();

        if ( thumbPath != null && !thumbPath.isEmpty() )
        {
            // Glide loads the thumbnail asynchronously, showing resource_eventerror while it loads
            // and if it fails.
            Glide.with(context).load(thumbPath).placeholder(R.drawable.resource_eventerror).error(R.drawable.resource_eventerror).into(holder.icon_entry);
        }
        else
        {
            // Without a thumbnail, the item's own type drawable is used.
            holder.icon_entry.setImageResource(itempoi.getTypeResource());
        }

        return row;
    }

    static class ItemPOIHolder
    {
        ImageView icon_entry;
        ImageView state_closed_overlap;
        TextView name_entry;
        TextView desc_entry;
        RelativeLayout fons;
        ImageView arrow;
    }
}
