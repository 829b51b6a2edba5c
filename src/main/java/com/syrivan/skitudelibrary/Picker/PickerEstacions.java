/*
 * Lists the resorts of the country whose id arrives in the "paisId" argument, reading Resorts_data
 * through an SQLiteCursorLoader filtered by season mode and sorted by name. Each row becomes a
 * ResortProper with a distance from the last known location, and the list is shown through
 * ResortAdapter. Tapping a resort saves it to Globalvariables and shared preferences, unzips two
 * databases in the background, clears the back stack, shows MenuEstacio and calls the host's
 * onResortSelected. The host must implement OnResortSelectedListener, which onAttach checks.
 */
package com.syrivan.skitudelibrary.Picker;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexPois_Dynamic;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexApplication;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.ProgressDialog;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.commonsware.cwac.loaderex.SQLiteCursorLoader;

import java.util.ArrayList;

public class PickerEstacions extends BratadexFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Loader id, used both in onCreateLoader and in onLoadFinished to pick the query and its
	 * handling.
	 */
	private static final int ESTACIO_PROPERA_ID = 1;
	/**
	 * Last known location, read in onLoadFinished to compute distances. It is null when no
	 * location is available.
	 */
	Location loc;
	ListView myListViewestacions;

	private View view;

	/**
	 * Replaced with a new list on each load. The click listener reads it by position, so it must
	 * match the adapter's order.
	 */
	private ArrayList<ResortProper> resorts = new ArrayList<ResortProper>();

	// Container Activity must implement this interface
	public interface OnResortSelectedListener {
		public void onResortSelected();
	}

	OnResortSelectedListener mCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mCallback = (OnResortSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.listview_estacions, container, false);
		// Obtenemos la referencia al ListView
		myListViewestacions = (ListView) view
				.findViewById(R.id.myListViewEstacions);


		// Llamamos a la carga asincrona de los datos
		if (DataBaseHelperBratadexData.getInstance(getActivity().getApplicationContext()).existTableInBratadexData("Resorts_data")) {
			getLoaderManager().initLoader(ESTACIO_PROPERA_ID, null, this);
		}


		// Obtenemos la ubicación del GPS si es que hay
		loc = BratadexApplication.getInstance()
				.getMyLastLocation();

		// The title follows the season mode: winter shows the resorts label, and any other value
		// shows the destinations label.
		if (SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter").equals("winter")) {
				activity.setTitle(R.string.LAB_RESORTS);
            }else{
				activity.setTitle(R.string.LAB_DESTINATIONS);
			}

		return view;
	}

	/******************************************************************
	 * LOADER METHODS
	 ******************************************************************/

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		String sqlStatement = "";
		String[] sqlArgs = null;
		DataBaseHelperBratadexData myDbHelper = DataBaseHelperBratadexData.getInstance(getActivity()
				.getApplicationContext());

		switch (id) {
		case ESTACIO_PROPERA_ID:
			// Resorts of the selected country for the current season, season bound as a query argument
			sqlStatement = "SELECT * FROM Resorts_data WHERE country_id="+ getArguments().getInt("paisId")
					+" AND (timeofyear = 'always' OR timeofyear = ?"
					+ " OR timeofyear IS NULL)"
					+" ORDER BY name ASC";
			// An unset season counts as winter, as everywhere else.
			sqlArgs = new String[] { String.valueOf(SharedPreferencesHelper.getInstance(context).getString("seasonMode","winter")) };

			break;
		}

		return new SQLiteCursorLoader(getActivity(),myDbHelper,
				sqlStatement, sqlArgs);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {

		switch (loader.getId()) {
		case ESTACIO_PROPERA_ID:


			resorts = new ArrayList<ResortProper>();
			String open = "";
			// An empty cursor yields an empty list, but the adapter and click listener are still
			// installed.
			if (data.getCount() > 0) {
				data.moveToFirst();
				int id;
				String nom_estacio;
				double lat_estacio;
				double lon_estacio;
				String avatarUrl;
				do {
					id = data.getInt(data
							.getColumnIndex("_id")); 
					nom_estacio = data.getString(data
							.getColumnIndex("name"));
					lat_estacio = data.getDouble(data
							.getColumnIndex("lat"));
					lon_estacio = data.getDouble(data
							.getColumnIndex("lng"));
					avatarUrl = null;
					// The avatar column is optional. getColumnIndex returns -1 when it is absent,
					// and the URL then stays null.
					int avatarColumnIndex = data.getColumnIndex("avatar");
					if (avatarColumnIndex != -1) {
						avatarUrl = data.getString(avatarColumnIndex);
					}
					if (loc != null) {
						
						// The distance is truncated to an int in the units Utils.distanceBetween
						// returns.
						int distancia = (int) Utils.distanceBetween(
								lat_estacio, lon_estacio, loc.getLatitude(),
								loc.getLongitude());
						

						ResortProper r = new ResortProper(getActivity(), id,
								nom_estacio, distancia, open, lat_estacio,
								lon_estacio);
						r.setUrlAvatar(avatarUrl);
						resorts.add(r);

					} else {
						
						// Without a location, Integer.MAX_VALUE stands in for the distance.
						ResortProper r = new ResortProper(getActivity(), id,
								nom_estacio, Integer.MAX_VALUE, open,
								lat_estacio, lon_estacio);
						r.setUrlAvatar(avatarUrl);
						resorts.add(r);

					}

				} while (data.moveToNext());
			}
			myListViewestacions.setAdapter(new ResortAdapter(getActivity(),
					resorts));

			myListViewestacions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View v,
								int position, long id) {

							//Cancel current operation if there is no Internet
							if (!Utils.isInternetActive(getActivity())) {
								Toast.makeText(getActivity(), R.string.ERR_NO_INTERNET, Toast.LENGTH_SHORT).show();
								return;
							}


							// This indexes the same list that was handed to ResortAdapter, so the
							// position maps straight to the tapped resort.
							ResortProper resortActual = resorts.get(position);
							// Obtenemos el id de la estacion seleccionada
							final int idResort = resortActual.getId();
							//Set the id of the launcher
							Globalvariables.setidLauncher(idResort);
							final String nameResort = resortActual.getName();
							final String avatarPhoto = resortActual.getUrlAvatar();
							Globalvariables.setAvatarResort_url(avatarPhoto);

							SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(context).getEditor();
							editor.putInt("idLauncher", Globalvariables.getidLauncher());
							editor.putString("resortLat", String.valueOf(resortActual.getLat()));
							editor.putString("resortLng",String.valueOf(resortActual.getLon()));
							editor.putString("nameResort",nameResort);
							editor.putString("resortAvatarUrl", Globalvariables.getAvatarResort_url() );
							// commit writes the preferences to storage synchronously, so they are
							// saved before the unzip task begins.
							editor.commit();

							new AsyncTask<Integer, Integer, Boolean>() {
								ProgressDialog dialogCarrega;
								@Override
								protected void onPreExecute() {
									// Lanzamos el dialogProgress
									dialogCarrega = new ProgressDialog();
									dialogCarrega.show(mainFM, "fragment_edit_name");

								}

								@Override
								protected Boolean doInBackground(Integer... params) {

									Activity currentActivity = getActivity();
									// If the fragment has been detached, the unzip is skipped and
									// the task still returns true.
									if (currentActivity == null) { //Check if fragment is still attached
										return true;
									}
									// The application context is used so the database helpers do
									// not keep a reference to the activity.
									Context context = currentActivity.getApplicationContext();
									DataBaseHelperBratadexRTDATA.getInstance(context).unzipDB(context);
									DataBaseHelperBratadexPois_Dynamic.getInstance(context).unzipDB(context);

									return true;
								}

								@Override
								protected void onPostExecute(Boolean result) {

									/*
									 * If the fragment is not active, cancel all the calls
									 */
									if (!isFragmentActive) {
										return;
									}

									if (dialogCarrega != null) {
										// Dismissing while allowing state loss keeps this from
										// throwing if the activity has already saved its state.
										dialogCarrega.dismissAllowingStateLoss();
									}

									Toast.makeText(activity,
											R.string.MSG_DB_UPDATED,
											Toast.LENGTH_LONG).show();

									// Eliminamos todo el backStack
									clearBackStack();
									// Empezamos nuevo frag's
									MenuEstacio fragmentMenuEstacio = new MenuEstacio();

									// Removemos cualquier frag del main
									FragmentTransaction ft = mainFM
											.beginTransaction();

									// Agregamos el nuevo fragment
									ft.replace(R.id.main_container,
											fragmentMenuEstacio,
											"fragmentMenuEstacio");
									// Committing while allowing state loss lets the navigation go
									// through even after the activity's state has been saved.
									ft.commitAllowingStateLoss();

									// Avisamos al container Activity que ya puede continuar
									mCallback.onResortSelected();

								}

							}.execute();

						}
					});

			break;

		}

	}

}
