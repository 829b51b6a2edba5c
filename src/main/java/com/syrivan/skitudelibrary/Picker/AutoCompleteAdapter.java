/*
 * Shows, in an AutoCompleteTextView dropdown, only the resorts whose accent-free name contains the
 * typed text, ignoring accents and case. The Filter from getFilter builds a match list in
 * performFiltering, and publishResults swaps that list into filteredResorts on the UI thread.
 * getCount and getItem read only that filtered list, never the full list passed to the
 * constructor.
 */
package com.syrivan.skitudelibrary.Picker;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.ArrayList;

/*
 * Class used for manage the Filtering in AutotextComplete.
 * Modify: getCount, getItem and getFilter method
 */
public class AutoCompleteAdapter extends ArrayAdapter<ResortProper> implements Filterable {

    private int viewResourceId;		//custom layout
    /**
     * The full list to search, kept as the same reference that is passed to the base adapter.
     */
    protected ArrayList<ResortProper> resorts;
    /**
     * The rows the dropdown shows. It starts empty, so nothing is listed until the first filter
     * pass publishes a result.
     */
    protected ArrayList<ResortProper> filteredResorts;

    public AutoCompleteAdapter(Context context, int textViewResourceId, ArrayList<ResortProper> objects) {
        super(context, textViewResourceId, objects);
        viewResourceId = textViewResourceId;
        this.resorts = objects;
        this.filteredResorts = new ArrayList<ResortProper>();
        Log.i("Temp", "resorts: "+ objects.size());
    }

    /**
     * Counts the filtered matches rather than the base adapter's full list, so the dropdown only
     * shows matches.
     */
    @Override
    public int getCount()
    {
        Log.i("Temp", "getCount(): "+ filteredResorts.size());
        return filteredResorts.size();
    }

    /**
     * An index past the end of the filtered list returns null instead of throwing.
     */
    @Override
    public ResortProper getItem(int index)
    {
        Log.i("Temp", "getCount(): "+ filteredResorts.size());
        return index < filteredResorts.size() ? filteredResorts.get(index) : null;
    }

    @Override
    public Filter getFilter() {
        return new Filter()
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults fr = new FilterResults();
                // A null constraint leaves values null and count 0, so publishResults keeps the
                // previous list and invalidates the view.
                if (constraint != null)
                {
                    // The matches go into a new list, which publishResults puts in place on the UI
                    // thread.
                    ArrayList<ResortProper> matches = new ArrayList<ResortProper>();
                    String formattedConstraint = Utils.removeDiacriticalMarks(constraint.toString()).toLowerCase();
                    Log.i("Temp", "formattedConstraint: " + formattedConstraint);
                    for (ResortProper resort : resorts)
                    {
                        // Case is ignored on both sides: typing "VAL" matches a stored accent-free
                        // name containing "Val", because both compare as "val".
                        if (resort.getNoAccentName().toLowerCase().contains(formattedConstraint))
                        {

                            matches.add(resort);
                            Log.i("Temp", "formattedConstraint: " + formattedConstraint);

                        }

                    }
                    fr.values = matches;
                    fr.count = matches.size();
                }

                Log.i("Temp", "fr: "+ fr.count );
                return fr;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // An empty but non-null match list still replaces the old one, so a search with no
                // hits clears the dropdown.
                if (results != null && results.values != null)
                    filteredResorts = (ArrayList<ResortProper>) results.values;

                // A count of 0 invalidates the data set instead of reporting a change, which hides
                // the dropdown.
                if (results != null && results.count > 0) {
                    Log.i("Temp", "notifyDataSetChanged");
                    notifyDataSetChanged();
                }
                else
                {
                    notifyDataSetInvalidated();
                    Log.i("Temp", "notifyDataSetInvalidated()");
                }
            }};
    }
}
