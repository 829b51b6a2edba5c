/*
 * Builds a resort snow report as a vertical list of rows from a database query. onCreate loads the
 * translated strings map and starts loader 1, but only when the SnowReportDyn table exists.
 * onCreateLoader runs the query from QueryHelper in the background, and onLoadFinished hands the
 * cursor to setConditionsData. setConditionsData inflates one view per row, or joins two
 * consecutive "single" rows into one view, and appends each view to the container. It looks the
 * container up through the view field, so onCreateView must already have run.
 */
package com.syrivan.skitudelibrary.ResortsConditions;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperStrings;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.DateAndTimeHelper;
import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.bumptech.glide.Glide;
import com.commonsware.cwac.loaderex.SQLiteCursorLoader;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResortConditions extends BratadexFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Pairing state for "single" rows: 1 means the next single row opens a new two-slot view, 2
     * means it fills the second slot of the pending view.
     */
    public int currentPosition = 1;
    public DataBaseHelperBratadexRTDATA bratadexRTDATA;
    /**
     * Maps string keys to display text. It is filled in onCreate, read while rows are built and
     * cleared in onDestroy.
     */
    public HashMap<String, String> stringsGdata = new HashMap<>();
    public LinearLayout contenidor;
    public View view;
    /**
     * Read by the provider icon's click listener at tap time, not when the listener is created, so
     * a tap opens whatever url the last parsed doubleOnlyImage row stored here.
     */
    public String urlproviderclic = "";

    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so the value is already in place while the base fragment's
        // onCreate runs.
        checkOutdatedData = true;

        super.onCreate(savedInstanceState);
        sendScreenNameToAnalytics("Real Time - Snow Report");

        getActivity().setTitle(R.string.SN_labStationState);

        Bundle bundle = getArguments();
        // A "title" argument replaces the default title only when it is present and non-empty; an
        // empty string keeps the default.
        if (bundle != null) {
            if (bundle.getString("title") != null) {
                if (!bundle.getString("title").equals("")) {
                    getActivity().setTitle(bundle.getString("title"));
                }
            }
        }

        // Loaded before the loader starts so that setConditionsData can resolve row keys and
        // values into text.
        stringsGdata = DataBaseHelperStrings.getInstance(context).getBratadexStrings(getActivity(),stringsGdata);

        bratadexRTDATA = DataBaseHelperBratadexRTDATA.getInstance(getActivity().getApplicationContext());

        //check if the table exists
        if(bratadexRTDATA.existTableInRTDATA("SnowReportDyn")) {
            // Without the table no loader is started, so the conditions container stays empty.
            getLoaderManager().initLoader(1, null, this);
        }

    }

    /**
     * Inflates the main view of the fragment
     *
     * @param inflater           the LayoutInflater
     * @param container          the ViewContainer
     * @param savedInstanceState the Bundle that contains the saved instance (null usually)
     * @return the view inflated
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fill main view
        view = inflater.inflate(R.layout.resort_conditions,container,false);

        final TextView updated_data = (TextView) view.findViewById(R.id.updated_data);
        final LinearLayout updated_data_layout = (LinearLayout) view.findViewById(R.id.updated_data_layout);
        // The "updated" line is shown only when the global timestamp string is non-empty;
        // otherwise its layout is removed with GONE.
        if (!Globalvariables.getSnowConditionsUpdated().isEmpty()) {
            updated_data_layout.setVisibility(View.VISIBLE);
            updated_data.setText(getText(R.string.LAB_UPDATED) + " " + Globalvariables.getSnowConditionsUpdated());
        } else {
            updated_data_layout.setVisibility(View.GONE);
        }
        return view;
    }

    public void onDestroy() {
        super.onDestroy();
        // Clears the shared strings map and drops the root view reference that setConditionsData
        // depends on.
        stringsGdata.clear();
        view = null;
    }

    /**
     * The loader that will perform the database query in a background thread
     *
     * @param id   the loader ID. There's only one loader in this class
     * @param args Arguments to identify the loader. Null at the moment
     * @return the SQLiteCursorLoader to query the SQLite database
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The query must return the columns icon_url_base, icon_url_file, key, value and layout,
        // because setConditionsData reads them by name.
        String sqlStatement = QueryHelper.getResortConditionsDynamicQuery();

        return new SQLiteCursorLoader(getActivity(), bratadexRTDATA, sqlStatement, null);
    }

    /**
     * Method called when the data has been loaded from database
     *
     * @param loader the used loader (could be interesting if multiple loaders are used in the class)
     * @param data   the returned cursor with the loaded data
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        setConditionsData(data);

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        //data not used
    }


    /**
     * String.matches needs the whole string to fit the pattern, not just a part of it, and a null
     * data value throws a NullPointerException.
     */
    public boolean validate(final String data, final String regularExpression) {

        return data.matches(regularExpression);

    }
    /**
     * Walks the cursor row by row and turns each row into views according to its layout column,
     * keeping a pending two-slot view in finallayout between iterations.
     */
    public void setConditionsData(Cursor cursor){

        contenidor = (LinearLayout) view.findViewById(R.id.conditions_container);
        View finallayout = null;
        String density = Globalvariables.getDeviceDensity();
        // date format option passed to DateAndTimeHelper.getFormattedDate
        int option = 4;
        Date fechahora;

        // An empty cursor adds no views.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {

                String icon_url_base = cursor.getString(cursor.getColumnIndex("icon_url_base"));
                String icon_url_file = cursor.getString(cursor.getColumnIndex("icon_url_file"));
                String key = cursor.getString(cursor.getColumnIndex("key"));
                String value = cursor.getString(cursor.getColumnIndex("value"));
                String layout = cursor.getString(cursor.getColumnIndex("layout"));
                // The icon path is the base, then the device density, then a slash and the file.
                // With base "b/", density "d" and file "f.png" the path is "b/d/f.png".
                String icono = icon_url_base+density+"/"+icon_url_file;
                // This is null when the key has no entry in the strings map.
                String titulo = stringsGdata.get(key);
                String texto="";


                Log.i("tram","Key: " + key);
                Log.i("tram","layout: " + layout);
                boolean isLastSnowFall = false;
                boolean isCurrentSession = false;
                if(key.equals("last_snowfall")){
                    isLastSnowFall = true;
                }

                if(key.equals("season_closing_date") || key.equals("season_opening_date")){
                    isCurrentSession = true;
                }


                // Date rows are formatted with option 1 for last_snowfall and option 4 for the
                // season dates. A value that fits neither pattern leaves the timestamp at 0, which
                // formats the epoch.
                if(isLastSnowFall || isCurrentSession){
                    if(isLastSnowFall){
                        option = 1;
                    }else{
                        option = 4;
                    }
                    long timestamp = 0;
                    // Tried first because it is the longer form: two digits, a slash, two digits,
                    // a slash, four digits, then a space, a one- or two-digit hour, a colon and
                    // two-digit minutes.
                    if(this.validate(value,"\\d\\d\\/\\d\\d\\/\\d\\d\\d\\d \\d?\\d:\\d\\d")){
                        timestamp = DateAndTimeHelper.getTimestampFromDateWithTime(value);
                    }else if(this.validate(value,"\\d\\d\\/\\d\\d\\/\\d\\d\\d\\d")){
                        timestamp = DateAndTimeHelper.getTimestampFromDate(value);
                    }
                    fechahora = new Date(timestamp);
                    texto = DateAndTimeHelper.getFormattedDate(fechahora,option,activity);
                }else{
                    try {
                        // Non-date values go through the strings map. If an exception is thrown,
                        // texto stays empty.
                        texto = this.getString(value, stringsGdata);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Consecutive single rows A and B share one double_line_layout view: A fills slot
                // one and B fills slot two, and then the view is added. If a row with another
                // layout follows A, A's view is flushed first with slot two left unfilled.
                if (layout.equals("single")) {

                    if (currentPosition==1) {
                        currentPosition = 2;
                        LayoutInflater lf = getActivity().getLayoutInflater();
                        View v = lf.inflate(R.layout.double_line_layout, null);
                        ImageView icono1 = (ImageView) v.findViewById(R.id.icon1);
                        TextView titol1 = (TextView) v.findViewById(R.id.text1_1);
                        TextView contingut1 = (TextView) v.findViewById(R.id.text1_2);
                        Glide.with(this).load(icono).into(icono1);
                        titol1.setText(titulo);
                        contingut1.setText(texto);
                        finallayout = v;
                    } else if (finallayout != null) {
                        ImageView icono2 = (ImageView) finallayout.findViewById(R.id.icon2);
                        TextView titol2 = (TextView) finallayout.findViewById(R.id.text2_1);
                        TextView contingut2 = (TextView) finallayout.findViewById(R.id.text2_2);
                        Glide.with(this).load(icono).into(icono2);
                        titol2.setText(titulo);
                        contingut2.setText(texto);
                        contenidor.addView(finallayout);
                        finallayout = null;
                        currentPosition = 1;
                    }
                } else {
                    // Any other layout first flushes a half-filled single pair so that the order
                    // of rows is kept.
                    if (finallayout != null) {
                        contenidor.addView(finallayout);
                        finallayout = null;
                        currentPosition=1;
                    }
                    // Rows keyed "updated" add nothing here, apart from flushing a pending pair.
                    if(!key.equals("updated")){
                        if (layout.equals("doubleOnlyImage")) {

                            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                            View view = layoutInflater.inflate(R.layout.double_image_layout, null);
                            ImageView icon_prov = (ImageView) view.findViewById(R.id.icon_provider);
                            String urlprov = "";


                            try {
                                // The value is a JSON object with url, image_url_base and
                                // image_url_file. On a JSONException urlprov stays empty, and any
                                // url already parsed stays in the field.
                                JSONObject objectvalue = new JSONObject(value);
                                urlproviderclic = objectvalue.getString("url");
                                String image_url_base = objectvalue.getString("image_url_base");
                                String image_url_file = objectvalue.getString("image_url_file");
                                urlprov = image_url_base + density + "/" + image_url_file;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Glide.with(this).load(urlprov).into(icon_prov);

                            // A tap opens the stored url with ACTION_VIEW, which lets the system
                            // pick an app for it.
                            icon_prov.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(urlproviderclic));
                                    startActivity(i);

                                }
                            });

                            try {
                                contenidor.addView(view);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // The finally block resets pairing even if adding the view throws.
                                currentPosition = 1;
                            }

                        } else if (layout.equals("double")) {
                            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                            // A "double" row inflates single_line_layout with one icon, its title
                            // and its text.
                            View view = layoutInflater.inflate(R.layout.single_line_layout, null);
                            ImageView icono1 = (ImageView) view.findViewById(R.id.icon1);
                            TextView titol1 = (TextView) view.findViewById(R.id.text1_1);
                            TextView contingut1 = (TextView) view.findViewById(R.id.text1_2);
                            String path = icon_url_base+density+"/"+icon_url_file;
                            if (!path.isEmpty()){
                                Glide.with(this).load(path).into(icono1);
                            }
                            titol1.setText(titulo);
                            contingut1.setText(texto);
                            try {
                                contenidor.addView(view);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                currentPosition=1;
                            }
                        } else if (layout.equals("separator")) {
                            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                            View view = layoutInflater.inflate(R.layout.title_section, null);
                            TextView titol = (TextView) view.findViewById(R.id.title);
                            // Separator rows show the resolved value text as the section heading
                            // and have no icon.
                            titol.setText(texto);
                            try {
                                contenidor.addView(view);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                currentPosition=1;
                            }
                        } else {
                            // Any unrecognised layout inflates multiple_line_layout.
                            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                            View singleLayout2 = layoutInflater.inflate(R.layout.multiple_line_layout, null);
                            ImageView icono1 = (ImageView) singleLayout2.findViewById(R.id.icon1);
                            TextView titol1 = (TextView) singleLayout2.findViewById(R.id.text1_1);
                            TextView contingut1 = (TextView) singleLayout2.findViewById(R.id.text1_2);
                            Glide.with(this).load(icono).into(icono1);
                            // In this layout the value text goes into the first text view and the
                            // title into the second, the reverse of the other layouts.
                            titol1.setText(texto);
                            contingut1.setText(titulo);
                            try {
                                contenidor.addView(singleLayout2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                currentPosition=1;
                            }
                        }
                    }
                }
            } while (cursor.moveToNext());

            // A last "single" row without a partner is shown on its own half of the pair.
            if (finallayout != null) {
                contenidor.addView(finallayout);
                currentPosition = 1;
            }
        }
    }

    /**
     * Returns the map entry for the key when it is non-null and non-empty, and otherwise the key
     * itself. With {"open":"Open"}, "open" gives "Open" and "42" gives "42".
     */
    public String getString(String bestStringsPosible, HashMap<String,String> stringsGdata) {

        String string = "";

        if(stringsGdata.get(bestStringsPosible) != null && !stringsGdata.get(bestStringsPosible).equals(""))
            string = stringsGdata.get(bestStringsPosible);
        else{
            string= bestStringsPosible;
        }

        return string;

    }
}
