/*
 * Shows the routes of the current resort in a RecyclerView, loaded asynchronously from the Route
 * table through a SQLiteCursorLoader. onCreate resets every filter key in the default
 * SharedPreferences to true and can then narrow the activity type from an argument. onLoadFinished
 * turns each row into an ItemRoute and records which types and difficulties appeared. It keeps
 * only the rows whose type, difficulty and duration keys are all true. The options menu passes
 * those recorded flags to RoutesFilter, whose checkboxes edit the same keys, so the flags are only
 * filled after at least one load has finished.
 */
package com.syrivan.skitudelibrary.Routes;

import android.app.LoaderManager;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexPois_Dynamic;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.DateAndTimeHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.UnitConverter;
import com.commonsware.cwac.loaderex.SQLiteCursorLoader;

import java.util.ArrayList;
import java.util.List;

public class RoutesList extends BratadexFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Set as the tag of the inflated root view.
	 */
	private static final String TAG = "RecyclerViewFragment";

	/**
	 * Bundle key under which the current layout manager type survives recreation.
	 */
	private static final String KEY_LAYOUT_MANAGER = "layoutManager";
	/**
	 * Number of columns used when the grid layout is selected.
	 */
	private static final int SPAN_COUNT = 2;

	private enum LayoutManagerType {
		GRID_LAYOUT_MANAGER,
		LINEAR_LAYOUT_MANAGER
	}

	protected LayoutManagerType mCurrentLayoutManagerType;

	protected RecyclerView mRecyclerView;
	protected RoutessAdapter mAdapter;
	protected RecyclerView.LayoutManager mLayoutManager;

	private View v;

	/**
	 * These flags record which types and difficulties occurred in loaded rows. setTypeFilters and
	 * setDifficultyFilters only ever set them to true, and they are forwarded to RoutesFilter.
	 */
	boolean walkingEnabled;
	boolean cyclingEnabled;
	boolean MtbEnabled;
	boolean runningEnabled;
	boolean lowEnabled;
	boolean MediumEnabled;
	boolean HardEnabled;
	boolean VeryHardEnabled;
	boolean undefinedDifficultyEnabled;
	SharedPreferences sharedPref;

	/**
	 * Loader id shared by the initLoader and restartLoader calls in onCreateView.
	 */
	private final static int ROUTE_ID = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default preferences are the same store that RoutesFilter's checkboxes write to.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor preferencesEditor = sharedPref.edit();

		// Each new instance starts with every filter key true, so nothing is hidden until the user
		// or the "type" argument narrows it.
		preferencesEditor.putBoolean("walking", true);
		preferencesEditor.putBoolean("cycling", true);
		preferencesEditor.putBoolean("btt", true);
		preferencesEditor.putBoolean("running", true);

		// Duration keys are the bucket names returned by getTimeInterval.
		preferencesEditor.putBoolean("lessThan2", true);
		preferencesEditor.putBoolean("between2And4", true);
		preferencesEditor.putBoolean("between4And8", true);
		preferencesEditor.putBoolean("moreThan8", true);
		preferencesEditor.putBoolean("undefinedDuration", true);

		preferencesEditor.putBoolean("low", true);
		preferencesEditor.putBoolean("medium", true);
		preferencesEditor.putBoolean("hard", true);
		preferencesEditor.putBoolean("very hard", true);
		preferencesEditor.putBoolean("undefinedDifficulty", true);

		// commit writes synchronously, so the defaults are in place before the loader results are
		// filtered.
		preferencesEditor.commit();

		Bundle bundle = this.getArguments();
		// A non-empty "type" argument overrides the reset above and leaves only that activity type
		// visible.
		if (bundle != null && bundle.getString("type") != null && !bundle.getString("type").isEmpty()){
			setListFilterWithType(bundle.getString("type"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.routes_list, container, false);
		v.setTag(TAG);

		mRecyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);

		// LinearLayoutManager is used here, this will layout the elements in a similar fashion
		// to the way ListView would layout elements. The RecyclerView.LayoutManager defines how
		// elements are laid out.
		mLayoutManager = new LinearLayoutManager(getActivity());

		// Linear is the default and is replaced only when a saved state holds another type.
		mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

		if (savedInstanceState != null) {
			// Restore saved layout manager type.
			mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
					.getSerializable(KEY_LAYOUT_MANAGER);
		}
		setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
		getActivity().setTitle(R.string.LAB_RUTES);

		// The loader starts only when the Route table exists; otherwise no adapter is set and the
		// placeholder is left as inflated.
		if (DataBaseHelperBratadexPois_Dynamic.getInstance(getActivity()).existTableInBratadexPoisDynamic("Route")) {
			Loader<Object> loader = getLoaderManager().getLoader(ROUTE_ID);
			// A started loader is restarted so that a recreated view queries again and applies any
			// filter changes made in RoutesFilter.
			if (loader != null && loader.isStarted()) {
				getLoaderManager().restartLoader(ROUTE_ID, null, this);
			} else {
				getLoaderManager().initLoader(ROUTE_ID, null, this);
			}
		}

		return v;
	}

	/**
	 * Set RecyclerView's LayoutManager to the one given.
	 *
	 * @param layoutManagerType   Type of layout manager to switch to.
	 */
	public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
		// The scroll position starts at 0 and is carried over only when a layout manager is
		// already attached.
		int scrollPosition = 0;

		// If a layout manager has already been set, get current scroll position.
		if (mRecyclerView.getLayoutManager() != null) {
			// The cast works for both choices because GridLayoutManager extends
			// LinearLayoutManager.
			scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
					.findFirstCompletelyVisibleItemPosition();
		}

		switch (layoutManagerType) {
		case GRID_LAYOUT_MANAGER:
			mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
			mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
			break;
		case LINEAR_LAYOUT_MANAGER:
			mLayoutManager = new LinearLayoutManager(getActivity());
			mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
			break;
		default:
			mLayoutManager = new LinearLayoutManager(getActivity());
			mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
			break;
		}

		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.scrollToPosition(scrollPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Saves the layout type so onCreateView can restore it.
		savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
		super.onSaveInstanceState(savedInstanceState);
	}

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        DataBaseHelperBratadexPois_Dynamic dbpois = DataBaseHelperBratadexPois_Dynamic.getInstance(getActivity());

        // Selects routes that have a page_id and belong to the launcher's resort, whose timeofyear
        // is 'always', null or the current season mode ("summer" when unset), ordered by type. The
        // season is a bound parameter, while the resort id is concatenated into the SQL.
        return new SQLiteCursorLoader(getActivity(), dbpois,
		"SELECT * FROM Route WHERE page_id NOT NULL " +
		"AND resort_id = "+Globalvariables.getidLauncher() +
		" AND (timeofyear = 'always' OR timeofyear = ? OR timeofyear IS NULL) " +
		"ORDER BY type",
		new String[]{SharedPreferencesHelper.getInstance(context).getString("seasonMode","summer")});
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

		// The list is rebuilt from scratch on every load, and an empty cursor leaves it empty.
		List<ItemRoute> data = new ArrayList<ItemRoute>();

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

            ItemRoute item;

			do {

				String id = cursor.getString(cursor.getColumnIndex("_id"));

				String name = cursor.getString(cursor.getColumnIndex("name"));
				String ref_2 = cursor.getString(cursor.getColumnIndex("page_id"));

				String type = cursor.getString(cursor.getColumnIndex("type"));

				String difficulty = cursor.getString(cursor.getColumnIndex("difficulty"));

				String length = cursor.getString(cursor.getColumnIndex("length"));

				String time = cursor.getString(cursor.getColumnIndex("time"));
				String timeString;
				String tempsEnHores = "-";
				// A null, empty or "0" time falls into "undefinedDuration" and is shown as "-".
				// Otherwise the column is read as minutes; for example, 150 gives "between2And4"
				// plus an hours string from DateAndTimeHelper.
				if (time == null || time.equals("0") || time.isEmpty()) {
					timeString = getTimeInterval(-1);
					time = "-";
				} else {
					int temps = cursor.getInt(cursor.getColumnIndex("time"));
					timeString = getTimeInterval(temps);
					tempsEnHores = DateAndTimeHelper.getTimeInHoursFromMinutes(temps);
				}


				// Length is parsed as a whole number and formatted by UnitConverter; a null length
				// shows the undefined label.
				if (length != null) {
					int distancia = Integer.parseInt(length);
					length = UnitConverter.getMetersAndKilometersFromDistance(Double.valueOf(distancia));
				} else {
					length = getString(R.string.LAB_UNDEFINED);
				}


				// Records the type so that RoutesFilter offers a checkbox for it.
				setTypeFilters(type);

				// Intermediate grades are folded into the lower one (for example "low-medium"
				// becomes "low") so they share its checkbox key; a missing or unknown one is
				// "undefinedDifficulty".
				difficulty = setDifficultyFilters(difficulty == null ? "" : difficulty);

				// A row is kept only when its type, difficulty and duration keys are all true, and
				// an absent key counts as true. For example, a walking "low-medium" route of 90
				// minutes checks "walking", "low" and "lessThan2".
				if(sharedPref.getBoolean(type,true) && sharedPref.getBoolean(difficulty,true) && sharedPref.getBoolean(timeString,true)) {
					item = new ItemRoute(id, ref_2, name, difficulty, time, type, tempsEnHores, length);
					data.add(item);
				}
			} while (cursor.moveToNext());
		}

			// A new adapter replaces the old one on every load.
			mAdapter = new RoutessAdapter(getActivity(), data);
			mRecyclerView.setAdapter(mAdapter);

			TextView placeholder = (TextView) v.findViewById(R.id.placeholder_text);
			// When no row survives the query and filters, the no-routes message is shown;
			// otherwise it is hidden and cleared.
			if (data.size() == 0) {
				placeholder.setText(getString(R.string.LAB_PLACEHOLDER_NO_ROUTES));
				placeholder.setVisibility(View.VISIBLE);
			} else {
				placeholder.setText("");
				placeholder.setVisibility(View.GONE);
			}
	}

	/**
	 * Nothing is released here, because the adapter holds ItemRoute copies rather than the cursor.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.routes_filter, menu);
    }

    @Override
       public boolean onOptionsItemSelected(MenuItem item) {
            boolean output = false;
            if (item.getItemId() == R.id.routes_filter) {
                // Passes the flags gathered during loading, so RoutesFilter offers only values
                // that occur.
                Bundle bundle = new Bundle();
                bundle.putBoolean("walkingEnabled", walkingEnabled);
                bundle.putBoolean("cyclingEnabled", cyclingEnabled);
                bundle.putBoolean("MtbEnabled", MtbEnabled);
                bundle.putBoolean("runningEnabled", runningEnabled);

                bundle.putBoolean("lowEnabled", lowEnabled);
                bundle.putBoolean("MediumEnabled", MediumEnabled);
                bundle.putBoolean("HardEnabled", HardEnabled);
                bundle.putBoolean("VeryHardEnabled", VeryHardEnabled);
                bundle.putBoolean("undefinedDifficultyEnabled", undefinedDifficultyEnabled);

                RoutesFilter newFragment = new RoutesFilter();
                newFragment.setArguments(bundle);
                // Adding to the back stack makes Back return to this list, whose recreated view
                // restarts the loader with the updated filters.
                mainFM.beginTransaction().replace(R.id.main_container, newFragment).addToBackStack(null).commit();
                output = true;
            } else {
                output = super.onOptionsItemSelected(item);
            }
        return output;
    }


    /**
     * An unrecognised type sets no flag and so gets no checkbox, but its preference reads as the
     * default true, so its routes always stay visible.
     */
    public void setTypeFilters(String type) {
        if (type.equals("walking")) {
            walkingEnabled = true;
        } else if (type.equals("cycling")) {
            cyclingEnabled = true;
        } else if (type.equals("btt")) {
            MtbEnabled = true;
        } else if (type.equals("running")) {
            runningEnabled = true;
        }
    }

    /**
     * Returns the preference key for a difficulty. Unrecognised values set
     * undefinedDifficultyEnabled and give "undefinedDifficulty".
     */
    public String setDifficultyFilters(String difficulty) {
        // Exact matches only: for example, "low-medium" returns "low" and sets lowEnabled, while
        // "Low" or "" returns "undefinedDifficulty".
        String output = difficulty;
        if (difficulty.equals("low")) {
            lowEnabled = true;
        } else if (difficulty.equals("low-medium")) {
            lowEnabled = true;
            output = "low";
        } else if (difficulty.equals("medium")) {
            MediumEnabled = true;
        } else if (difficulty.equals("medium-hard")) {
            MediumEnabled = true;
            output = "medium";
        } else if (difficulty.equals("hard")) {
            HardEnabled = true;
        } else if (difficulty.equals("very hard")) {
            VeryHardEnabled = true;
        } else {
            undefinedDifficultyEnabled = true;
            output = "undefinedDifficulty";
        }
        return output;
    }
    /**
     * Maps minutes to a duration key, with -1 meaning no time. Lower bounds are inclusive, so 119
     * gives "lessThan2", 120 gives "between2And4" and 480 gives "moreThan8".
     */
    String getTimeInterval(int time) {
        String interval = "";
        if (time == -1) {
            interval = "undefinedDuration"; //Undefined
        } else if (time < 120) {
            interval = "lessThan2";  //Less than 2 hours
        } else if (time >= 120 && time < 240) {
            interval = "between2And4"; //Between 2 and 4 hours
        } else if (time >= 240 && time < 480) {
            interval = "between4And8"; //Between 4 and 8 hours
        } else {
            interval = "moreThan8"; //More than 8 hours
        }
        return interval;
    }

    /**
     * Makes the given activity type the only visible one. Any other value changes nothing, so all
     * types stay visible.
     */
    public void setListFilterWithType(String type) {
        if (type.equals("btt")) {
            SharedPreferences.Editor preferencesEditor = sharedPref.edit();
            preferencesEditor.putBoolean("walking", false);
            preferencesEditor.putBoolean("cycling", false);
            preferencesEditor.putBoolean("btt", true);
            preferencesEditor.putBoolean("running", false);
            preferencesEditor.commit();
        } else if (type.equals("cycling")) {
            SharedPreferences.Editor preferencesEditor = sharedPref.edit();
            preferencesEditor.putBoolean("walking", false);
            preferencesEditor.putBoolean("cycling", true);
            preferencesEditor.putBoolean("btt", false);
            preferencesEditor.putBoolean("running", false);
            preferencesEditor.commit();
        } else if (type.equals("walking")) {
            SharedPreferences.Editor preferencesEditor = sharedPref.edit();
            preferencesEditor.putBoolean("walking", true);
            preferencesEditor.putBoolean("cycling", false);
            preferencesEditor.putBoolean("btt", false);
            preferencesEditor.putBoolean("running", false);
            preferencesEditor.commit();
        } else if (type.equals("running")) {
            SharedPreferences.Editor preferencesEditor = sharedPref.edit();
            preferencesEditor.putBoolean("walking", false);
            preferencesEditor.putBoolean("cycling", false);
            preferencesEditor.putBoolean("btt", false);
            preferencesEditor.putBoolean("running", true);
            preferencesEditor.commit();
        }
    }
}
