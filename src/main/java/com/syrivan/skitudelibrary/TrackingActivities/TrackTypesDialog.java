/*
 * Shows a dialog that lists track types read from the track_types table through a cursor loader,
 * and passes the tapped type to a registered callback. onCreateDialog stores the fragment
 * arguments, resources and package name, then starts loader 1. onCreateLoader runs the SQL built
 * by buildQuery. onLoadFinished turns each row into an ItemTypeRoute, groups rows by their type
 * column, sorts the groups with compare and fills the sticky-header list. The season mode
 * preference decides the group order, and also the query when no arguments are given.
 */
package com.syrivan.skitudelibrary.TrackingActivities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexTrackTypes;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Routes.ItemTypeRoute;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.commonsware.cwac.loaderex.SQLiteCursorLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class TrackTypesDialog extends DialogFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, Comparator<ItemTypeRoute> {

    /**
     * Rebuilt on each load. The adapter is given this same list, so a clicked position indexes
     * straight into it.
     */
    private ArrayList<ItemTypeRoute> trackTypesOrdered = new ArrayList<>();
    /**
     * Replaced in onCreateDialog by getArguments(), which may be null. A null bundle makes
     * buildQuery use the season-mode query instead of a list of names.
     */
    Bundle bundle = new Bundle();
    private StickyListHeadersListView listTrackTypes;
    /**
     * May stay null, in which case a tap only dismisses the dialog.
     */
    TypeTrackSelectedCallback mmInterfaceListener;
    SharedPreferences sharedPref;
    String packageName;
    Resources res;


    /**
     * Compares translated names without regard to case, so "apple" sorts before "Banana". It is
     * used to sort the P, H and E groups.
     */
    @Override
    public int compare(ItemTypeRoute item1, ItemTypeRoute item2) {
        return item1.getTranslatedName().compareToIgnoreCase(item2.getTranslatedName());
    }

    public interface TypeTrackSelectedCallback {
        void onValuesSet(ItemTypeRoute item);
    }

    public void setInterface(TypeTrackSelectedCallback mInterfaceListener){
        mmInterfaceListener = mInterfaceListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_type_track, null);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Has to be read before the loader starts, because buildQuery runs from onCreateLoader and
        // reads this field.
        bundle = getArguments();

        listTrackTypes = (StickyListHeadersListView) view.findViewById(R.id.list_track_types);

        // Set before the loader starts because onLoadFinished uses res and packageName to look up
        // each row's icon and translated name.
        this.res = getResources();
        this.packageName = getActivity().getPackageName();

        //Cridem al loader
        Loader spinnerLoader = getLoaderManager().getLoader(1);
        // If a loader with id 1 is already running, restartLoader drops it and runs a fresh query
        // with this fragment as the callback. Otherwise initLoader creates one through
        // onCreateLoader, or reuses a finished one and delivers its cursor again.
        if ((spinnerLoader != null) && spinnerLoader.isStarted())
            getLoaderManager().restartLoader(1, null, this);
        else
            getLoaderManager().initLoader(1, null, this);//això farà la crida onCreateLoader


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The only button is labelled cancel and just closes the dialog. Choosing a type is done
        // by tapping a row.
        builder.setPositiveButton(getString(R.string.LAB_CANCEL),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }
        );

        builder.setView(view);
        return builder.create();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        DataBaseHelperBratadexTrackTypes bratadexTT = DataBaseHelperBratadexTrackTypes.getInstance(getActivity().getApplicationContext());
        return new SQLiteCursorLoader(getActivity(), bratadexTT, buildQuery(), null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Rebem el cursor amb els resultats de la query.

        ArrayList<ItemTypeRoute> spinnerArrayListP = new ArrayList<>();
        ArrayList<ItemTypeRoute> spinnerArrayListH = new ArrayList<>();
        ArrayList<ItemTypeRoute> spinnerArrayListE = new ArrayList<>();
        ArrayList<ItemTypeRoute> spinnerArrayListO = new ArrayList<>();
        // Cleared first so that a second delivery of a cursor does not append duplicates to the
        // earlier result.
        trackTypesOrdered.clear();

        // An empty result sets no adapter or click listener, so nothing can be chosen.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                String track_type = cursor.getString(cursor.getColumnIndex("type"));
                String layout_type = cursor.getString(cursor.getColumnIndex("layout"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String _id = cursor.getString(cursor.getColumnIndex("_id"));

                int resourceId = Utils.getTrackTypeIcon(name , res, packageName);

                String translatedName = Utils.getTrackTypeTranslated(name, res, packageName);

                ItemTypeRoute item = new ItemTypeRoute(_id, name, track_type, layout_type);
                item.setResourceId(resourceId);
                item.setTranslatedName(translatedName);

                // Rows whose type is not P, H, E or O are dropped.
                if (track_type.equals("P"))
                    spinnerArrayListP.add(item);
                else if (track_type.equals("H"))
                    spinnerArrayListH.add(item);
                else if (track_type.equals("E"))
                    spinnerArrayListE.add(item);
                else if (track_type.equals("O"))
                    spinnerArrayListO.add(item);


            } while (cursor.moveToNext());

            // The O group is not sorted and keeps the row order the query returned.
            Collections.sort(spinnerArrayListP, this);
            Collections.sort(spinnerArrayListH, this);
            Collections.sort(spinnerArrayListE, this);

            // A missing preference counts as winter. Winter order is P, H, E, O. Any other mode
            // moves E to the front, giving E, P, H, O.
            if(SharedPreferencesHelper.getInstance(getActivity().getApplicationContext()).getString("seasonMode", "winter").equals("winter")) {
                trackTypesOrdered.addAll(spinnerArrayListP);
                trackTypesOrdered.addAll(spinnerArrayListH);
                trackTypesOrdered.addAll(spinnerArrayListE);
                trackTypesOrdered.addAll(spinnerArrayListO);
            }
            else {
                trackTypesOrdered.addAll(spinnerArrayListE);
                trackTypesOrdered.addAll(spinnerArrayListP);
                trackTypesOrdered.addAll(spinnerArrayListH);
                trackTypesOrdered.addAll(spinnerArrayListO);
            }

            listTrackTypes.setAdapter(new TypeTrackSpinnerAdapter(getActivity(), R.layout.list_item_type_way_track, trackTypesOrdered, getResources()));
            listTrackTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    if(mmInterfaceListener != null) {
                        mmInterfaceListener.onValuesSet(trackTypesOrdered.get(position));
                    }
                    dismiss();
                }
            });
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * With arguments, each name in trackTypesList is wrapped in single quotes, with inner quotes
     * doubled, and the names are joined by commas. For example, ["ski", "it's"] gives
     * "'ski','it''s',", and cutting the last character yields name IN('ski','it''s'). An empty
     * list falls back to 'ski'. Without arguments, both season modes select every row whose name
     * is not 'unknown'.
     */
    public String buildQuery() {

        String query;

        if(bundle != null) {
            String trackTypesFromBundle = "";
            ArrayList<String> trackTypesFromBundleList = bundle.getStringArrayList("trackTypesList");

            for (String trackType : trackTypesFromBundleList) {
                // Escape quotes so the value stays a single SQL string literal
                String quotedTrackType = "'" + trackType.replace("'", "''") + "',";
                trackTypesFromBundle += quotedTrackType;
            }
            if(trackTypesFromBundle == null || trackTypesFromBundle.isEmpty())
                trackTypesFromBundle = "'ski'," ;

            // Removes the trailing comma left by the loop. The fallback above makes sure the
            // string holds at least "'ski',", so it is never empty here.
            trackTypesFromBundle = trackTypesFromBundle.substring(0, trackTypesFromBundle.length()-1);

            query = "SELECT * FROM track_types WHERE name IN(" + trackTypesFromBundle + ")";

        }
        else {
            if(SharedPreferencesHelper.getInstance(getActivity().getApplicationContext()).getString("seasonMode", "winter").equals("winter")) {
                // Here go winter routes
                query = "SELECT * FROM track_types WHERE name != 'unknown'";
            }
            else {
                // Here go summer routes
                query = "SELECT * FROM track_types" + " WHERE name != 'unknown'";
            }
        }

        return query;
    }
}
