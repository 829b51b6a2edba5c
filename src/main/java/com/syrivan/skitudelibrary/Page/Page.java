/*
 * Shows an HTML description stored in SQLite inside a WebView, and picks one language when a page
 * has several. Loading takes two steps in a fixed order. First, setData starts the LANG_ID loader
 * when a "pages" table exists, and onLoadFinished turns its rows into lang through getLang. Only
 * then does it start PAGES_ID, whose query in onCreateLoader depends on lang. The PAGES_ID result
 * puts the "descripcio" column of the first row into description, which setWebview renders as
 * HTML; an empty result only hides the progress bar. The database argument selects the helper in
 * every branch.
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
import com.syrivan.skitudelibrary.Utils.Utils;
import com.commonsware.cwac.loaderex.SQLiteCursorLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Page with a Webiew, the data must be stored in SQLite
 */
public class Page extends BratadexFragment implements
        LoaderManager.LoaderCallbacks<Cursor>
{
    private static final int PAGES_ID = 1;
    /**
     * Loader id for the list of available languages. It must finish before PAGES_ID starts,
     * because the page query reads lang.
     */
    private static final int LANG_ID = 2;
    protected String description;
    protected View view;
    protected String reference;
    protected String title;
    private ProgressBar progressBar;
    protected SQLiteCursorLoader loader = null;
    private String database = ""; //RTDATA or APPDATA
    /**
     * Stays null until the LANG_ID result arrives; an empty string means no language rows were
     * found.
     */
    private String lang; //The language to show if has multiples
    private String screenName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle b = getArguments();
        if (b != null)
        {
            reference = b.getString("reference");
            title = b.getString("title");
            // Here a missing or null database argument means APPDATA. Any value other than exactly
            // "RTDATA" also selects app data.
            database = b.getString("database", "APPDATA");
            screenName = b.getString("screenName");
        }

        view = inflater.inflate(R.layout.page, container, false);

        activity.setTitle(title);

        if (screenName != null && !screenName.isEmpty())
        {
            sendScreenNameToAnalytics(screenName);
        }

        // setData runs after inflation, because both loader results later look up views inside
        // view.
        setData();
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setWebview()
    {
        // Assigned before the client is set, so the client callbacks can toggle it.
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        WebView webview = (WebView) view.findViewById(R.id.webView);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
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
                // Returning true keeps the WebView from navigating itself. If no app handles the
                // link, the exception is printed and nothing happens.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                progressBar.setVisibility(View.GONE);
            }
        });

        // The description string is loaded directly as UTF-8 HTML with no base URL, rather than
        // fetched from an address.
        webview.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
    }

    protected void setData()
    {
        if (database.equals("RTDATA"))
        {
            DataBaseHelperBratadexRTDATA bratadexRTDATA = DataBaseHelperBratadexRTDATA.getInstance(getActivity().getApplicationContext());

            // Only LANG_ID is started here; PAGES_ID is started from onLoadFinished once lang is
            // known.
            if (bratadexRTDATA.existTableInRTDATA("pages"))
            {
                getLoaderManager().initLoader(LANG_ID, null, this);
            }
        }
        else
        {
            DataBaseHelperAppData bratadexAppData = DataBaseHelperAppData.getInstance(getActivity().getApplicationContext());

            if (bratadexAppData.existTableInAppData("pages"))
            {
                getLoaderManager().initLoader(LANG_ID, null, this);
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Drops the destroyed hierarchy; onLoadFinished and setWebview use view again after the
        // next onCreateView.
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
                String query;

                // A non-empty lang selects the language-filtered query. A null lang (languages not
                // yet loaded) or an empty one (no language rows) falls back to the query without a
                // language.
                if (lang != null && !lang.isEmpty())
                {
                    query = QueryHelper.getPagesDataWithLangQuery(reference, lang);
                }
                else
                {
                    query = QueryHelper.getPagesDataQuery(reference);
                }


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
            // getPagesLangQuery takes no arguments, so this branch does not pass reference to the
            // language query.
            case LANG_ID:
                if (database.equals("RTDATA"))
                {
                    bratadexRTDATA = DataBaseHelperBratadexRTDATA.getInstance(getActivity().getApplicationContext());

                    loader = new SQLiteCursorLoader(getActivity(), bratadexRTDATA, QueryHelper.getPagesLangQuery(), null);
                }
                else
                {
                    bratadexAppData = DataBaseHelperAppData.getInstance(getActivity().getApplicationContext());

                    loader = new SQLiteCursorLoader(getActivity(), bratadexAppData, QueryHelper.getPagesLangQuery(), null);
                }

                break;
            default:
                break;

        }

        return loader;
    }

    /**
     * Collects the idioma column of every row. It then prefers the language Utils.getLang reports
     * for the activity if that language is among the rows, otherwise the first row's value,
     * otherwise an empty string. Example: rows ca and es with device language es give es; with
     * device language en they give ca; no rows give an empty string.
     */
    private String getLang(Cursor cursor)
    {
        //Each title can have rows with differents languages. We have to get just one from all the available language
        List<String> langArray = new ArrayList<>();

        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();

            // The do-while loop after moveToFirst reads every row exactly once, including the
            // first.
            do
            {
                String idioma = cursor.getString(cursor.getColumnIndex("idioma"));
                langArray.add(idioma);  //Add to array all the possible languages
            } while (cursor.moveToNext());
        }


        String language;
        if (langArray.contains(Utils.getLang(getActivity())))
        {
            language = Utils.getLang(getActivity());
        }
        else
        {
            if (langArray.size() > 0)
            {
                language = langArray.get(0); //Get the first one; just get one language
            }
            else
            {
                language = "";
            }
        }

        return language;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        this.loader = (SQLiteCursorLoader) loader;

        switch (loader.getId())
        {

            case PAGES_ID:

                // Only the first row is used. With no rows, description keeps its previous value,
                // which is null on the first load.
                if (cursor.getCount() > 0)
                {
                    cursor.moveToFirst();

                    description = cursor.getString(cursor.getColumnIndex("descripcio"));
                }

                // A null or empty description only hides the spinner, and the WebView is left
                // unloaded.
                if (description == null || description.isEmpty())
                {
                    progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
                    progressBar.setVisibility(View.GONE);
                }
                else
                {
                    setWebview();
                }

                break;
            case LANG_ID:
                // lang must be set before the initLoader call below, because onCreateLoader reads
                // it when building the PAGES_ID query.
                lang = getLang(cursor);

                if (database.equals("RTDATA"))
                {
                    DataBaseHelperBratadexRTDATA bratadexRTDATA = DataBaseHelperBratadexRTDATA.getInstance(getActivity());

                    // The table is checked again; if it is absent, PAGES_ID never starts and
                    // nothing is shown.
                    if (bratadexRTDATA.existTableInRTDATA("pages"))
                    {
                        // If a PAGES_ID loader already exists, initLoader returns it and its
                        // earlier query stands, whatever lang is now.
                        getLoaderManager().initLoader(PAGES_ID, null, this);
                    }
                }
                else
                {
                    DataBaseHelperAppData bratadexAppData = DataBaseHelperAppData.getInstance(getActivity().getApplicationContext());

                    if (bratadexAppData.existTableInAppData("pages"))
                    {
                        getLoaderManager().initLoader(PAGES_ID, null, this);
                    }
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
