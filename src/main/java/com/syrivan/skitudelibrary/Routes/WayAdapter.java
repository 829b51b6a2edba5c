/*
 * Shows an array of ItemRoute entries in a ListView, one row per route or track, and opens
 * RouteDetail when a row is tapped. getView reuses rows through an ItemWayHolder, sets a type icon
 * and the name, then sets a fresh click listener bound to that row's item. When the adapter's
 * typeway is "track", a long press asks the user to confirm and then deletes the track from the
 * tracking database. After deleting, the code restarts the hosting Activity. The context must be
 * an Activity, because getView and both listeners cast it to one.
 */
package com.syrivan.skitudelibrary.Routes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexTracking;
import com.syrivan.skitudelibrary.R;

/**
 * The mode is fixed per adapter instance by typeway, so every row of one list behaves the same
 * way.
 */
public class WayAdapter  extends ArrayAdapter<ItemRoute>
{
    protected Context context;
    protected int layoutResourceId;
    /**
     * This is the same array handed to the ArrayAdapter superclass; getView indexes it directly by
     * position.
     */
    protected ItemRoute data[] = null;
    /**
     * Forwarded as TYPEWAY to the detail fragment. The value "track" turns on long-press deletion,
     * and the value must be non-null because getView calls equals on it.
     */
    protected String typeway;


    public WayAdapter (Context context, int layoutResourceId, ItemRoute[] data, String typeway)
    {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        this.typeway = typeway;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent)
    {
        // The holder pattern lets a recycled row skip the findViewById lookups; the tag set on a
        // new row is read back when the row comes back.
        ItemWayHolder holder = null;
        if(row == null)
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ItemWayHolder();

            holder.icon_type= (ImageView)row.findViewById(R.id.icon_type_way);
            holder.name_entry = (TextView)row.findViewById(R.id.name_track);

            row.setTag(holder);
        }
        else
        {
            holder = (ItemWayHolder)row.getTag();
        }
        // Declared final so the listeners created below can capture the item that belongs to this
        // position.
        final ItemRoute itemRoute = data[position];

        // Uses the icon_list_ prefix, so type T looks up drawable icon_list_T; getIdentifier
        // returns 0 when that drawable does not exist.
        int icon_id=context.getResources().getIdentifier("icon_list_"+itemRoute.type, "drawable", context.getPackageName());
        holder.icon_type.setImageResource(icon_id);
        holder.name_entry.setText(itemRoute.name);

        // The listener is replaced on every call, so a recycled row always opens the item it
        // currently shows, not the item it showed earlier.
        row.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                // Long.parseLong throws NumberFormatException if the id is not a plain decimal
                // number.
                bundle.putLong("IDROUTE", Long.parseLong(itemRoute.id));
                bundle.putString("TYPEWAY", typeway);
                bundle.putString("NAMEWAY", itemRoute.name);
                bundle.putString("ref", itemRoute.getRef());
                bundle.putString("name", itemRoute.name);
                bundle.putString("difficulty", itemRoute.getDifficulty());
                bundle.putString("type", itemRoute.type);
                bundle.putString("time", itemRoute.getTempsEnHores());
                bundle.putString("length", itemRoute.getLength());

                bundle.putBoolean("vistaWays",true);
                bundle.putBoolean("vistaTrack",false);
                bundle.putInt("position",2);
                RouteDetail fragmentRouteDetail = new RouteDetail();
                FragmentManager fm = ((Activity)context).getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                fragmentRouteDetail.setArguments(bundle);
                ft.replace(R.id.main_container, fragmentRouteDetail,"fragmentRouteDetail");
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        // The long-click listener is likewise reset on each call in track mode, so a recycled row
        // always deletes its current item.
        if (typeway.equals("track"))
        {
            row.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(context);
                    adb.setTitle(R.string.removeTrackTitle);
                    adb.setMessage(R.string.removeTrackQuestion);
                    // A null listener on the cancel button just dismisses the dialog and leaves
                    // the track in place.
                    adb.setNegativeButton(R.string.FFSU_ALERTBUTCANCEL, null);
                    adb.setPositiveButton(R.string.LAB_YES, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Long.valueOf parses the same string id as the click handler, so a
                            // non-numeric id also fails here.
                            DataBaseHelperBratadexTracking.getInstance(context).deleteCurrentTrack(Long.valueOf(itemRoute.id));
                            // Restart the activity so the list reflects the deleted track
                            context.startActivity(((Activity) context).getIntent());
                            ((Activity) context).finish();
                        }
                    });
                    adb.show();
                    // Returning true consumes the long press, so the row's click handler does not
                    // also open the detail view.
                    return true;
                }
            });
        }

        return row;
    }

    /**
     * Only icon_type and name_entry are filled by getView.
     */
    static class ItemWayHolder
    {
        ImageView icon_type;
        ImageView sync_entry;
        TextView name_entry;
        TextView sub_entry;

    }
}
