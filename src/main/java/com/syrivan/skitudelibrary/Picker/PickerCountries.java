/*
 * Lets the user choose a resort in one of two ways: pick a country from a list, or type a resort
 * name into an autocomplete box. The country list comes from the data database for the saved
 * season mode. Picking a country pushes PickerEstacions with that country's id. Picking a resort
 * from the autocomplete saves it to Globalvariables and shared preferences, unzips two databases
 * off the UI thread, clears the back stack, shows MenuEstacio and notifies the host activity. The
 * host must implement OnResortSearchedListener, which onAttach checks.
 */
package com.syrivan.skitudelibrary.Picker;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexPois_Dynamic;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.LocationFragment;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.ArrayList;

public class PickerCountries extends LocationFragment
{


	AutoCompleteTextView autoCompleteSearchView;
	/**
	 * The host activity, set in onAttach and called only after a searched resort's databases have
	 * been unzipped.
	 */
	OnResortSearchedListener mCallback;

	// Lista de países
	private ArrayList<ItemPicker> pickerArrayList;

	/**
	 * The inflated view is cached, so later onCreateView calls (for example, coming back from the
	 * back stack) reuse it and do not reload the lists.
	 */
	private View view;

	// Container Activity must implement this interface
	public interface OnResortSearchedListener
	{
		public void onResortSearched();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try
		{
			// The cast fails as soon as the fragment is attached to a host that does not implement
			// the interface, instead of failing later at the callback.
			mCallback = (OnResortSearchedListener) activity;
		} catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{


		if (view == null) {
			view = inflater.inflate(R.layout.picker_countries,
					container, false);
			// A missing "seasonMode" preference counts as winter.
			pickerArrayList = DataBaseHelperBratadexData.getInstance(activity).getCountries(SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter"), activity);
			setEstacionsPaisosInterface();
			configureAutoCompleteSearch();
			sendScreenNameToAnalytics("Selector - Resort Explorer Country");
		}
		return view;

	}

	private void setEstacionsPaisosInterface()
	{
		
		ListView myListViewCountries = (ListView) view
				.findViewById(R.id.listViewCountries);
		// With no country list there is no adapter, so the list stays empty, though the click
		// listener is still set.
		if (pickerArrayList != null)
		{
			myListViewCountries
					.setAdapter(new ItemPickerAdapter(getActivity(),
							R.layout.list_item_mycountry, pickerArrayList
									.toArray(new ItemPicker[0])));
			

		}

		myListViewCountries
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id)
					{
						
						// The click position indexes pickerArrayList directly, which works because
						// the adapter's array was built from that list in the same order.
						ItemPicker pickerActual = pickerArrayList
								.get(position);
						// Obtenemos el id del pais seleccionado
						int idPais = pickerActual.getId();

						// Preparamos el paso de parametros
						Bundle bun = new Bundle();
						// PickerEstacions reads the "paisId" key back when it builds its resort
						// query.
						bun.putInt("paisId", idPais);

						// Creamos el fragment que queremos cargar
						PickerEstacions fragmentPickerEstacions = new PickerEstacions();
						fragmentPickerEstacions.setArguments(bun);
						// Removemos cualquier frag del main
						FragmentTransaction ft = mainFM.beginTransaction();

						// Agregamos el nuevo fragment
						ft.replace(R.id.main_container,
                                fragmentPickerEstacions,
                                "fragmentPickerEstacions");
						// Adding to the back stack lets Back return to this country list from the
						// resort list.
						ft.addToBackStack(null);
						ft.commit();
					}
				});

	}
	
	private void configureAutoCompleteSearch() {

		autoCompleteSearchView = (AutoCompleteTextView) view.findViewById(R.id.autoCompleteResort);
        // The autocomplete searches every resort returned by getResorts, whatever country is shown
        // in the list.
        AutoCompleteAdapter adapter= new AutoCompleteAdapter(getActivity(), R.layout.list_item_autocomplete_picker, DataBaseHelperBratadexData.getInstance(activity).getResorts());
		autoCompleteSearchView.setAdapter(adapter);

		autoCompleteSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View convertView, int pos, long id) {

				//Cancel current operation if there is no Internet
				if (!Utils.isInternetActive(getActivity())) {
					Toast.makeText(getActivity(), R.string.ERR_NO_INTERNET, Toast.LENGTH_SHORT).show();
					return;
				}
                    // getItemAtPosition goes through AutoCompleteAdapter.getItem, so pos refers to
                    // the filtered matches rather than the full resort list.
                    final ResortProper resortProper = (ResortProper) adapterView.getItemAtPosition(pos);

					// These are the same globals and preference keys that PickerEstacions writes,
					// so the screens that follow read the chosen resort the same way whichever
					// picker set it.
					Globalvariables.setidLauncher(resortProper.getId());
					Globalvariables.setAvatarResort_url(resortProper.getUrlAvatar());

					SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(context).getEditor();
					editor.putInt("idLauncher", Globalvariables.getidLauncher());
					editor.putString("resortLat", String.valueOf(resortProper.getLat()));
					editor.putString("resortLng", String.valueOf(resortProper.getLon()));
					editor.putString("nameResort", resortProper.getName());
					editor.putString("resortAvatarUrl", Globalvariables.getAvatarResort_url());
					// apply writes the preferences in the background. The in-memory values are
					// visible at once, before the unzip task starts.
					editor.apply();

				new AsyncTask<Integer, Integer, Boolean>() {
					ProgressDialog dialogCarrega;
					@Override
					protected void onPreExecute() {
						// Lanzamos el dialogProgress
						dialogCarrega = new ProgressDialog(activity);
						dialogCarrega.setIndeterminate(true);
						dialogCarrega.show();



					}

					@Override
					protected Boolean doInBackground(Integer... params) {

						// Actualizamos la base de datos de la estacion
						// seleccionada
						// Obtenemos la referencia al Helper
					    DataBaseHelperBratadexRTDATA.getInstance(activity).unzipDB(activity);
						DataBaseHelperBratadexPois_Dynamic.getInstance(activity).unzipDB(activity);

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

						// Once updated database, hide progressdialog
						if (dialogCarrega != null) {
							dialogCarrega.dismiss();
						}

						//Hide keyboard
						if (autoCompleteSearchView != null) {
							// Hides the soft keyboard that is still open from typing in the
							// autocomplete box.
							InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(autoCompleteSearchView.getWindowToken(), 0);
						}

						Toast.makeText(getActivity(), R.string.MSG_DB_UPDATED, Toast.LENGTH_LONG).show();

						// Eliminamos todo el backStack
						clearBackStack();
						// Empezamos nuevo frag's
						MenuEstacio fragmentMenuEstacio = new MenuEstacio();

						// Removemos cualquier frag del main
						FragmentTransaction ft = mainFM.beginTransaction();

						// Agregamos el nuevo fragment
						ft.replace(R.id.main_container, fragmentMenuEstacio,
								"fragmentMenuEstacio");
						ft.commit();

						// Avisamos al container Activity que ya puede continuar
						mCallback.onResortSearched();

					}

				}.execute();


                    }



        });

	}
}
