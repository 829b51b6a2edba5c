/*
 * Shows the app's usage conditions page in a full-screen WebView and records that the user
 * accepted them. The page address is a format string read from shared preferences under
 * "usageConditionsAppURL", with the language code filled in, and it is loaded on every resume.
 * When there is no connection, a message from the resources is shown instead. Accepting stores the
 * current conditions id under "usageConditionsAppId", clears the global flag that asks for this
 * screen, and closes it. The back key is ignored, so the button is the only way out handled here.
 */
package com.syrivan.skitudelibrary.UsageConditions;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexActivity;
import com.syrivan.skitudelibrary.Utils.ProgressDialog;
import com.syrivan.skitudelibrary.Utils.Utils;

public class UsageConditionsActivity extends BratadexActivity{

    private ProgressDialog dialogCarrega;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flags are requested before super.onCreate and
        // setContentView, since window features must be requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usage_conditions);

        //Registrem l'Activity a Analytics
        sendScreenNameToAnalytics("Bratadex Profile - Register usage policy");

        View acceptButton = findViewById(R.id.accept_conditions_button);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String usageConditions = Globalvariables.getAppUsageConditionsId();

                //Es guarda la versió correcta de les condicions a les SharedPreferences. Ja no es tindran que mostrar mes.
                SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(getApplicationContext()).getEditor();
                editor.putString("usageConditionsAppId", usageConditions);
                // apply writes to disk in the background, but the in-memory preferences change at
                // once.
                editor.apply();
                Globalvariables.setMustShowAppUsageConditions(false);

                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loaded on every resume, so coming back reloads the page and shows the loading dialog.
        loadWebView();
    }

    private void loadWebView(){

        WebView webview = (WebView) findViewById(R.id.webView);

        String lang = Utils.getLang(getApplicationContext());
        // The stored value is used as a format pattern, with the language code as its only
        // argument.
        String urlAppConditions = String.format(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("usageConditionsAppURL", ""), lang);

        if (Utils.isInternetActive(getApplicationContext())) {

            webview.loadUrl(urlAppConditions);

            // A dialog still shown from before (this activity's or a recreated one's) is kept.
            dialogCarrega = (ProgressDialog) getFragmentManager().findFragmentByTag("tag");
            if (dialogCarrega == null) {
                dialogCarrega = new ProgressDialog();
                dialogCarrega.show(getFragmentManager(), "tag");
            }

            // The client is attached after loadUrl is called; when the page finishes loading it
            // hides the dialog. dismissAllowingStateLoss avoids an exception if the activity state
            // has already been saved.
            webview.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    if(dialogCarrega.isVisible()) {
                        dialogCarrega.dismissAllowingStateLoss();
                    }
                }
            });

        }
        else {
            // The string resource is loaded as inline HTML, using UTF-8.
            webview.loadData(getString(R.string.GUA_INTERNET_REQUIRED), "text/html; charset=UTF-8", null);
        }
    }

    @Override
    public void onBackPressed() {
        //Return not allowed
    }

}
