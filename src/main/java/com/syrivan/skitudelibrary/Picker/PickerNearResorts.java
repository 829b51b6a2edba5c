/*
 * Lists the first ten resorts, in ResortProperComparator order, from the full resort list held by
 * the resort data database helper, and handles a tap the same way as the favourites picker. The
 * tap stores the resort's id, coordinates, name and avatar in Globalvariables and shared
 * preferences. It then runs unzipDB on two database helpers in the background, clears the back
 * stack, opens MenuEstacio and notifies the host through OnNearResortSelectedListener. The list is
 * built in onCreate, so the view created later only wires it to an adapter.
 */
package com.syrivan.skitudelibrary.Picker;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.ProgressDialog;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PickerNearResorts extends BratadexFragment {
    /**
     * Upper bound on how many resorts are shown after sorting.
     */
    private static final int NUM_ESTACIONS_PROPERES=10;

    private View view;

    /**
     * After onCreate this may be a subList view over the sorted clone; the click listener reads it
     * by list position.
     */
    private List<ResortProper> resortsMesPropers;
    Resources res;

    OnNearResortSelectedListener mCallback;

    public interface OnNearResortSelectedListener {
        void onNearResortSelected();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host activity that does not implement the listener fails here at attach time.
            mCallback = (OnNearResortSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        res  = getResources();

        resortsMesPropers = new ArrayList<>();

        // Sorting works on the clone, not on the list that getResorts returns.
        resortsMesPropers = (List<ResortProper>) DataBaseHelperBratadexData.getInstance(activity).getResorts().clone();
        Collections.sort(resortsMesPropers,new ResortProperComparator());

        // Keep only the nearest resorts
        if(resortsMesPropers !=null  &&  resortsMesPropers.size() > NUM_ESTACIONS_PROPERES){
            // With 25 resorts this keeps positions 0 to 9; ten or fewer are kept as they are.
            resortsMesPropers=resortsMesPropers.subList(0, NUM_ESTACIONS_PROPERES);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is cached, so the analytics call and the list setup happen once per
        // inflation, not on every return from the back stack.
        if(view == null) {
            view = inflater.inflate(R.layout.picker_near_resorts, container, false);

            sendScreenNameToAnalytics("Selector - Resort Explorer Nearest");

            setEstacionsProperesInterface();
        }

        return view;
    }

    private void setEstacionsProperesInterface(){
        ListView myListViewEstacions = (ListView) view.findViewById(R.id.listViewNearestResorts);

        // The adapter and the click listener share this same list, so a tapped position maps
        // straight to its resort.
        ResortAdapter myAdapterEstacions = new ResortAdapter(getActivity(), resortsMesPropers);
        myListViewEstacions.setAdapter(myAdapterEstacions);
        myListViewEstacions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                // Without a connection, only an error toast is shown and nothing is stored.
                if(Utils.isInternetActive(getActivity())) {
                    int idresort = resortsMesPropers.get(position).getId();
                    String nameResort = resortsMesPropers.get(position).getName();
                    String avatarPhoto = resortsMesPropers.get(position).getUrlAvatar();

                    Globalvariables.setidLauncher(idresort);
                    Globalvariables.setAvatarResort_url(avatarPhoto);

                    SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(context).getEditor();
                    editor.putInt("idLauncher", Globalvariables.getidLauncher());
                    editor.putString("resortLat", String.valueOf(resortsMesPropers.get(position).getLat()));
                    editor.putString("resortLng", String.valueOf(resortsMesPropers.get(position).getLon()));
                    editor.putString("nameResort",nameResort);
                    editor.putString("resortAvatarUrl",Globalvariables.getAvatarResort_url());
                    // commit writes the preferences synchronously before the background task
                    // starts.
                    editor.commit();

                    // The dialog is shown before the worker runs, the two unzipDB calls run off
                    // the UI thread, and the screen switch happens back on the UI thread.
                    new AsyncTask<Integer, Integer, Boolean>() {
                        ProgressDialog dialogCarrega;

                        @Override
                        protected void onPreExecute() {
                            dialogCarrega = new ProgressDialog();

                            dialogCarrega.show(mainFM, "fragment_edit_name");
                        }

                        @Override
                        protected Boolean doInBackground(Integer... params) {
                            Context context = activity.getApplicationContext();

                            DataBaseHelperBratadexPois_Dynamic.getInstance(context).unzipDB(context);

                            DataBaseHelperBratadexRTDATA.getInstance(context).unzipDB(context);

                            return true;
                        }

                        protected void onPostExecute(Boolean result) {
                            // If the fragment is no longer active, the toast, screen change and
                            // callback are skipped.
                            if (isFragmentActive) {
                                if(dialogCarrega !=null){
                                    dialogCarrega.dismissAllowingStateLoss();
                                }

                                Toast.makeText(getActivity(), R.string.MSG_DB_UPDATED, Toast.LENGTH_LONG).show();

                                // The back stack is cleared and this replace is not added to it,
                                // so back does not return to the picker.
                                clearBackStack();

                                MenuEstacio fragmentMenuEstacio = new MenuEstacio();
                                FragmentTransaction ft = mainFM.beginTransaction();
                                ft.replace(R.id.main_container, fragmentMenuEstacio,"fragmentMenuEstacio");
                                ft.commit();

                                mCallback.onNearResortSelected();
                            }
                        }
                    }.execute();
                }
                else{
                    Toast.makeText(getActivity(), R.string.ERR_NO_INTERNET, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
