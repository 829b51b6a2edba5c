/*
 * Shows a station's paper map in a zoomable image view, or a placeholder text when there is none.
 * When the view is first created, and only if the RTDATA database has a "slope_plans" table,
 * loader 1 runs the slope-plans query. onLoadFinished takes url and nom_fitxer from the first row
 * and starts DownloadMap. That task reuses a file of that name if one exists, or empties the
 * folder and downloads the file. On success it loads the file into the image view; no row, an
 * empty field or a failed download shows the placeholder.
 */
package com.syrivan.skitudelibrary.Images;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.commonsware.cwac.loaderex.SQLiteCursorLoader;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;

/**
 * Shows the paper map of the station if available. If not shows a placeholder.
 *
 * See parent class for full description
 *
 * @see BratadexFragment
 */
public class StaticMapOnline extends BratadexFragment
        implements LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * Asynctask to download the map if is not downloaded
     */
    private class DownloadMap extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * url and filename must be set before execute(); onLoadFinished fills them from the first
         * cursor row.
         */
        public String url;
        public String filename;
        /**
         * Set in doInBackground and read in onPostExecute to build the file URI, so the two steps
         * share this path.
         */
        private String mapPath;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }


        @Override
        protected Boolean doInBackground(Void... params)
        {
            // Maps are kept per launcher id, e.g. files dir + "/" + id + "/" + filename, so each
            // id has its own folder.
            String directory = ""+activity.getFilesDir();
            directory += "/" + Globalvariables.getidLauncher();
            File dirRoot = new File(directory);
            if(!dirRoot.exists())
            {
                dirRoot.mkdir();
            }
            directory += "/";

            mapPath = directory + filename;
            File file = new File(mapPath);
            boolean downloaded;
            // A file with the same name counts as already downloaded; a different filename from
            // the database forces a new download.
            if(file.exists())
            {
                downloaded = true;
            }
            else
            {
                // Remove any previously downloaded map before fetching the new one
                if(dirRoot.isDirectory())
                {
                    String[] children = dirRoot.list();
                    for (int i = 0; i < children.length; i++)
                    {
                        new File(dirRoot, children[i]).delete();
                    }
                }
                // The helper's boolean becomes the task result, and false makes onPostExecute show
                // the placeholder.
                downloaded = HTTPFunctions.makeGetUrlRequestWriteFile(url, filename, directory);
            }

            return downloaded;
        }


        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            progressBar.setVisibility(View.INVISIBLE);
            if(result)
            {
                mapImageview.setImage(ImageSource.uri("file:///" + mapPath));
                mapImageview.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
            }
            else
            {
                showPlaceholder();
            }
        }
    }


    /**
     * Kept across onCreateView calls, so inflation, view lookups and the loader start run once per
     * fragment instance; later calls only set the title.
     */
    View view;
    private SubsamplingScaleImageView mapImageview;
    private ProgressBar progressBar;
    private TextView placeholder;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (view == null)
        {
            view = inflater.inflate(R.layout.staticmaponline, container, false);

            sendScreenNameToAnalytics("Content - Resort Plan");

            mapImageview = (SubsamplingScaleImageView) view.findViewById(R.id.paper_map_image);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            placeholder = (TextView) view.findViewById(R.id.placeholder_no_papermap);

            if(DataBaseHelperBratadexRTDATA.getInstance(this.activity).existTableInRTDATA("slope_plans"))
            {
                // A loader already started for id 1 is restarted to rerun the query; otherwise
                // initLoader creates it.
                final Loader<Object> res = getLoaderManager().getLoader(1);
                if(res != null && res.isStarted())
                {
                    getLoaderManager().restartLoader(1, null, this);
                }
                else
                {
                    getLoaderManager().initLoader(1, null, this);
                }

            }
        }
        // Set on every call, outside the one-time setup above.
        activity.setTitle(R.string.SN_labPaperMap);

        return view;
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        String SQL_STATEMENT = QueryHelper.getAllFromSlopePlansQuery();

        // The singleton helper is fetched with the application context, so the loader does not
        // hold the activity through it.
        final DataBaseHelperBratadexRTDATA bratadexRTDATA = DataBaseHelperBratadexRTDATA.getInstance(
                getActivity().getApplicationContext());

        return new SQLiteCursorLoader(getActivity(),
                bratadexRTDATA, SQL_STATEMENT, null);
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        // Only the first row is read; further rows are ignored.
        if(cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String filename = cursor.getString(cursor.getColumnIndex("nom_fitxer"));
            if(url != null && !url.isEmpty() && filename != null && !filename.isEmpty())
            {
                DownloadMap dm = new DownloadMap();
                dm.url = url;
                dm.filename = filename;
                dm.execute();
            }
            else
            {
                showPlaceholder();
            }
        }
        else
        {
            showPlaceholder();
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
    }


    /**
     * Nothing in this class hides the placeholder again once shown.
     */
    private void showPlaceholder()
    {
        placeholder.setVisibility(View.VISIBLE);
    }

}
