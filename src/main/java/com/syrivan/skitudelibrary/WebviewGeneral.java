/*
 * A fragment that shows a WebView. Its URL comes from the arguments bundle or, when none is given,
 * from a database lookup keyed by a reference. onCreateView builds and caches the view once, sets
 * up the WebView, reads the arguments, and then either loads the URL or starts loader URL_ID.
 * onCreateLoader builds a language-aware query against the RTDATA or app-data database, and
 * onLoadFinished loads the first row's URL. Taps on links are routed by query markers to a new
 * stacked instance of this fragment, to the external browser, or to the same view.
 */
package com.syrivan.skitudelibrary;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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
import com.syrivan.skitudelibrary.Utils.Utils;
import com.commonsware.cwac.loaderex.SQLiteCursorLoader;

public class WebviewGeneral extends BratadexFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Loader id passed to initLoader and matched in onCreateLoader and onLoadFinished.
     */
    private static final int URL_ID = 1;

    ProgressBar progressBar;
    WebView webview;

    protected String url;

    /**
     * Sent to analytics on every link navigation the WebView intercepts, when not empty.
     */
    private String screenNameDetail;
    private View view;

    /**
     * These defaults apply only when there are no arguments. With a bundle, each one is replaced
     * by the bundle value or the default given in that call; for languageKey that default is
     * "language", not "languageKey".
     */
    private String database = "";
    private String table = "urls";
    private String column = "value";
    private String key = "key";
    private String languageKey = "languageKey";
    protected String reference = "";
    protected boolean openInApp = false;
    private String thirdDimension = "";




    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place for the base class's onCreate.
        checkConnectionQuality = true;
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("null")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is cached, so returning from the back stack reuses it without reloading the
        // page or rereading the arguments.
        if (view == null) {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.webview_activity, container, false);

            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            webview = (WebView) view.findViewById(R.id.webView);
            WebSettings webSettings = webview.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // Wide viewport together with overview mode fits the page to the screen width. Zoom is
            // pinch-only, because the on-screen controls are hidden.
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From Lollipop on, mixed content is blocked by default. Compatibility mode lets
                // some HTTP content load inside HTTPS pages.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // The bar is shown on every page start and hidden when that page finishes.
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView load the URL itself; returning true means
                    // this method has handled it.
                    boolean result = false;

                    if (!screenNameDetail.isEmpty()) {
                        sendScreenNameToAnalytics(screenNameDetail);
                    }
                    // Markers are checked in order. A URL with "x_bratadex_push_page=false" loads
                    // in place whatever openInApp is, and one with "x_bratadex_push_page=true" is
                    // pushed as a new fragment even when openInApp is true.
                    if (url.contains("x_bratadex_push_page=false")){
                        Log.i("tram","x_bratadex_push_page=false");
                    } else if (url.contains("x_bratadex_push_page=true")){
                        Log.i("tram","x_bratadex_push_page=true");

                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        WebviewGeneral fragmentWebviewDetail;
                        // The new instance receives only "url". Its other arguments fall back to
                        // their defaults, so openInApp is false and unmarked links in it open in
                        // the browser.
                        fragmentWebviewDetail = new WebviewGeneral();
                        fragmentWebviewDetail.setArguments(bundle);
                        FragmentTransaction ft = mainFM.beginTransaction();
                        ft.replace(R.id.main_container,
                                fragmentWebviewDetail, "fragmentWebviewDetail");
                        // Back returns to this fragment, whose cached view is reused.
                        ft.addToBackStack(null);
                        ft.commit();
                        result = true;

                    } else if (url.contains("x_bratadex_external_page=true")){
                        Utils.startChromeActivity(url,activity);
                        result = true;
                    } else if (openInApp) {
                        Log.i("tram","openInApp");
                        view.loadUrl(url);
                    } else {
                        Utils.startChromeActivity(url,activity);
                        result = true;
                    }
                    return result;
                }

            });

            // These stay empty when there are no arguments, so no title is set and nothing is sent
            // to analytics.
            String title = "";
            String screenName = "";
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                url = bundle.getString("url");
                title = bundle.getString("title");
                screenName = bundle.getString("screenName");
                reference = bundle.getString("reference");
                database = bundle.getString("database", "");
                table = bundle.getString("table", "urls");
                openInApp = bundle.getBoolean("openInApp",false);
                screenNameDetail = bundle.getString("screenNameDetail","");
                thirdDimension = bundle.getString("thirdDimension","");
                column = bundle.getString("column","value");
                key = bundle.getString("key","key");
                languageKey = bundle.getString("languageKey","language");

            }
            if ((title != null) && !title.isEmpty()) {
                getActivity().setTitle(title);
            }
            // A direct URL takes precedence. The reference lookup runs only when url is null or
            // empty.
            if ((url != null) && !url.isEmpty()) {
                webview.loadUrl(url);
            } else {
                if ((reference != null) && !reference.isEmpty()) {
                    // "RTDATA" selects the real-time database. Any other value, including the
                    // default "", uses app data. If the table is missing, no loader starts and no
                    // page is loaded.
                    if (database.equals("RTDATA")) {
                        DataBaseHelperBratadexRTDATA bratadexRTDATA = DataBaseHelperBratadexRTDATA
                                .getInstance(getActivity().getApplicationContext());
                        boolean exist_table_rtdata = bratadexRTDATA.existTableInRTDATA(table);
                        if (exist_table_rtdata) {
                            getLoaderManager().initLoader(URL_ID, null,
                                    this);
                        }
                    } else {
                        DataBaseHelperAppData bratadexAppData = DataBaseHelperAppData
                                .getInstance(getActivity().getApplicationContext());
                        boolean exist_table_app_data = bratadexAppData.existTableInAppData(table);
                        if (exist_table_app_data) {
                            getLoaderManager().initLoader(URL_ID, null,
                                    this);
                        }                    }

                }
            }


            if ((screenName != null) && !screenName.isEmpty()) {
                // When thirdDimension is given, it is sent as an extra analytics dimension.
                if (thirdDimension.isEmpty()) {
                    sendScreenNameToAnalytics(screenName);
                }else{
                    sendScreenNameToAnalytics(screenName,thirdDimension);
                }

            }
        }
        return view;

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        SQLiteCursorLoader loader = null;
        switch (id) {
            case URL_ID:
                // The query is built from the reference, table, column and key names, with the
                // current language from Utils.getLang. Any id other than URL_ID gets a null
                // loader.
                String query = QueryHelper.getUrlsDataWithLangQuery(reference, table, column, key, languageKey, Utils.getLang(activity));
                if (database.equals("RTDATA")) {
                    DataBaseHelperBratadexRTDATA bratadexRTDATA = DataBaseHelperBratadexRTDATA
                            .getInstance(getActivity().getApplicationContext());
                    loader = new SQLiteCursorLoader(getActivity(), bratadexRTDATA,
                            query, null);

                } else {
                    DataBaseHelperAppData bratadexAppData = DataBaseHelperAppData
                            .getInstance(getActivity().getApplicationContext());
                    loader = new SQLiteCursorLoader(getActivity(), bratadexAppData,
                                query, null);

                }

                break;
            default:
                break;
        }
        return loader;

    }

    @SuppressWarnings("null")
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case URL_ID:
                // Only the first row is used. If there are no rows, url keeps the value it had
                // from the arguments, possibly null.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // The URL is read from the column named "value".
                    url = cursor.getString(cursor.getColumnIndex("value"));
                }
                if ((url != null) && !url.isEmpty()) {
                    webview.loadUrl(url);
                } else{
                    // Nothing will load, so the bar is hidden here because onPageFinished will
                    // never run.
                    progressBar.setVisibility(View.GONE);
                }


                break;

            default:
                break;
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }



}
