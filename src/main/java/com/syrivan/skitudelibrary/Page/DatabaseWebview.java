/*
 * Shows a web address stored in SQLite inside a WebView. onCreateView reads the fragment arguments
 * and inflates the layout, then setData checks that a "urls" table exists in the chosen database
 * and starts the single loader. onCreateLoader builds a query from reference, and onLoadFinished
 * takes the "value" column of the first row as the address. A non-empty address is loaded by
 * setWebview; otherwise the progress bar is hidden and nothing is loaded. The database argument
 * picks the helper in both setData and onCreateLoader, so the two branches must stay in step.
 */
package com.syrivan.skitudelibrary.Page;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperAppData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.commonsware.cwac.loaderex.SQLiteCursorLoader;

/**
 * Page with a Webiew, the data must be stored in SQLite
 */
public class DatabaseWebview extends BratadexFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * Loader id shared by setData, onCreateLoader and onLoadFinished.
     */
    private static final int PAGES_ID = 1;
    protected String url;
    protected View view;
    protected String reference;
    protected String title;
    private ProgressBar progressBar;
    protected SQLiteCursorLoader loader = null;
    /**
     * Only the exact value "RTDATA" selects the RTDATA helper; anything else selects the app data
     * helper, including this empty default kept when there are no arguments.
     */
    private String database = ""; //RTDATA or APPDATA
    private String screenName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle b = getArguments();
        if (b != null)
        {
            reference = b.getString("reference");
            title = b.getString("title");
            // The default applies when the key is missing or null, so a missing database argument
            // means RTDATA.
            database = b.getString("database", "RTDATA");
            screenName = b.getString("screenName");
        }

        view = inflater.inflate(R.layout.page, container, false);

        getActivity().setTitle(title);

        // The analytics call happens only when a non-empty screen name was passed.
        if (screenName != null && !screenName.isEmpty())
        {
            sendScreenNameToAnalytics(screenName);
        }


        // setData must run after inflation, because onLoadFinished and setWebview look up views
        // inside view.
        setData();
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setWebview()
    {
        // progressBar is fetched before the client is set, so the client callbacks below can show
        // and hide it.
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        WebView webview = (WebView) view.findViewById(R.id.webView);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays available through the built-in controls while the on-screen zoom
        // buttons are hidden.
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        webview.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            // Links are opened outside the app
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // Returning true stops the WebView from following the link itself. When no app can
                // handle the intent, the exception is only printed and the click does nothing.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                progressBar.setVisibility(View.GONE);
            }
        });

        webview.loadUrl(url);
    }

    protected void setData()
    {
        if (database.equals("RTDATA"))
        {
            DataBaseHelperBratadexRTDATA bratadexRTDATA = DataBaseHelperBratadexRTDATA.getInstance(getActivity().getApplicationContext());

            // When the table is missing, no loader starts and onLoadFinished never runs, so no
            // page is shown.
            if (bratadexRTDATA.existTableInRTDATA("urls"))
            {
                // initLoader reuses an existing loader with this id, so after the view is
                // recreated the cached cursor is delivered again instead of a new query running.
                getLoaderManager().initLoader(PAGES_ID, null, this);
            }
        }
        else
        {
            DataBaseHelperAppData bratadexAppData = DataBaseHelperAppData.getInstance(getActivity().getApplicationContext());

            if (bratadexAppData.existTableInAppData("urls"))
            {
                getLoaderManager().initLoader(PAGES_ID, null, this);
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Drops the reference to the destroyed view hierarchy; view is read again by
        // onLoadFinished and setWebview when a new view is created.
        view = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        DataBaseHelperBratadexRTDATA bratadexRTDATA;
        DataBaseHelperAppData bratadexAppData;

        switch (id)
        {
            case PAGES_ID:


                String query = QueryHelper.getUrlwithKey(reference, activity);

                if (database.equals("RTDATA"))
                {
                    bratadexRTDATA = DataBaseHelperBratadexRTDATA.getInstance(getActivity().getApplicationContext());

                    loader = new SQLiteCursorLoader(getActivity(), bratadexRTDATA, query, null);
                }
                else
                {
                    bratadexAppData = DataBaseHelperAppData.getInstance(getActivity().getApplicationContext());

                    loader = new SQLiteCursorLoader(getActivity(), bratadexAppData, query, null);
                }

                break;
            default:
                break;

        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        this.loader = (SQLiteCursorLoader) loader;

        switch (loader.getId())
        {

            case PAGES_ID:

                // Only the first row is used. With no rows, url keeps its previous value, which is
                // null on the first load.
                if (cursor.getCount() > 0)
                {
                    cursor.moveToFirst();

                    url = cursor.getString(cursor.getColumnIndex("value"));
                }

                // A null or empty address only hides the spinner, and no page is loaded.
                if (url == null || url.isEmpty())
                {
                    progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
                    progressBar.setVisibility(View.GONE);
                }
                else
                {
                    setWebview();
                }

                break;
            default:
                break;
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {

    }
}
