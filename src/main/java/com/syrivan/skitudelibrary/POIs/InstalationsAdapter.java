/*
 * Renders ItemPOI rows for a list, each with a name, a type icon and a state icon. The type icon
 * depends on the item's type: difficulty is used for slopes and lift type for lifts. Icons are
 * found at runtime by drawable name through getIdentifier. Recycled rows keep their child views in
 * an ItemPOIHolder stored as the row tag.
 */
package com.syrivan.skitudelibrary.POIs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.skitudelibrary.R;

public class InstalationsAdapter  extends ArrayAdapter<ItemPOI>
{
    /**
     * Kept protected so InstalationsAdapterSticky can read the context and data when building
     * headers.
     */
    protected Context context;
    protected int layoutResourceId;
    protected ItemPOI data[] = null;

    public InstalationsAdapter(Context context,int layoutResourceId, ItemPOI[] data)
    {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        ItemPOIHolder holder;

        // A new row is inflated and its views looked up only when no recycled row is passed in.
        // Otherwise the holder saved in the tag is reused.
        if(row == null)
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ItemPOIHolder();
            holder.icon_entry   = (ImageView)row.findViewById(R.id.icon_entry);
            holder.name_entry   = (TextView)row.findViewById(R.id.name_entry);
            holder.icon_state   = (ImageView)row.findViewById(R.id.icon_state);

            row.setTag(holder);
        }
        else
        {
            holder = (ItemPOIHolder)row.getTag();
        }

        ItemPOI itempoi = data[position];

        holder.name_entry.setText( itempoi.getName() );

        //Set icons
        int icon_id;
        String icon_name = "";

        // Accepts both the singular and plural spelling of the type.
        if (itempoi.getType().equals("slope") || itempoi.getType().equals("slopes"))
        {
            String difficulty = itempoi.getDifficulty();
            // Difficulty can be a word or a digit code from "0" to "3"; "freeride" has only the
            // word form. An unmatched value leaves icon_name empty.
            if (difficulty.equals("novice") || difficulty.equals("0"))
                icon_name = "icon_pistav";
            else if (difficulty.equals("easy") || difficulty.equals("1"))
                icon_name = "icon_pistaa";
            else if (difficulty.equals("intermediate") || difficulty.equals("2"))
                icon_name = "icon_pistar";
            else if (difficulty.equals("freeride"))
                icon_name = "icon_pistaf";
            else if (difficulty.equals("advanced") || difficulty.equals("expert") || difficulty.equals("3"))
                icon_name = "icon_pistan";

            // getIdentifier looks up a drawable by name in the app package and returns 0 when none
            // matches, for example for an empty name.
            icon_id = context.getResources().getIdentifier(icon_name, "drawable", context.getPackageName());
            holder.icon_state.setImageResource(icon_id);
        }
        else if (itempoi.getType().equals("lift") || itempoi.getType().equals("lifts"))
        {
            // With no lift type the icon view is not set here, so a recycled row keeps its earlier
            // image.
            if (itempoi.getLift_type() != null && !itempoi.getLift_type().isEmpty())
            {
                // Several lift types share a drawable: "lift" uses the chairlift icon and
                // "cable_car" the gondola icon. Unknown types leave the name empty, which resolves
                // to 0.
                switch (itempoi.getLift_type())
                {
                    case "gondola":
                        icon_name = "icon_gondola";
                        break;
                    case "chair_lift":
                        icon_name = "icon_chairlift";
                        break;
                    case "t-bar":
                        icon_name = "icon_tbar";
                        break;
                    case "rope_tow":
                        icon_name = "icon_rope_tow";
                        break;
                    case "magic_carpet":
                        icon_name = "icon_magiccarpet";
                        break;
                    case "lift":
                        icon_name = "icon_chairlift";
                        break;
                    case "cable_car":
                        icon_name = "icon_gondola";
                        break;
                    default:
                        break;
                }

                icon_id = context.getResources().getIdentifier(icon_name, "drawable", context.getPackageName());
                holder.icon_state.setImageResource(icon_id);
            }
        }

        //Set states
        String icon_state = "";

        // Any state outside 0 to 3 leaves the name empty, so the lookup below gives 0.
        if(itempoi.getState() == 0)//closed
            icon_state = "icon_close";
        else if(itempoi.getState() == 1)//open
            icon_state = "icon_open";
        else if(itempoi.getState() == 2)//parcial
            icon_state = "icon_parcial";
        else if(itempoi.getState() == 3)//expected/forecast
            icon_state = "icon_expected";

        int icon_draw = context.getResources().getIdentifier(icon_state, "drawable", context.getPackageName());

        // The state drawable goes into icon_entry, while the type drawable above goes into
        // icon_state.
        holder.icon_entry.setImageResource(icon_draw);

        return row;
    }

    static class ItemPOIHolder
    {
        ImageView icon_entry;
        TextView name_entry;
        ImageView icon_state;
    }
}
