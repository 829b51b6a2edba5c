/*
 * Turns a scanned QR code into an open challenge detail page. handleResult looks the code up in
 * the local app database and calls qrWork. When online, qrWork fetches the user's challenge list
 * from the server to mark the item as joined before opening it; when offline it opens the item
 * directly, and unknown codes get an invalid-code dialog. The camera starts in onResume and stops
 * in onPause, and after each result the preview resumes after two seconds.
 */
package com.syrivan.skitudelibrary.QrRoutes;

import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrivan.skitudelibrary.Challenges.ChallengeDetail;
import com.syrivan.skitudelibrary.Challenges.ChallengeItem;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperAppData;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.ProgressDialog;
import com.syrivan.skitudelibrary.Utils.Utils;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QrScannerRoutes extends BratadexFragment implements ZBarScannerView.ResultHandler {
    private ZBarScannerView mScannerView;
    private String startQrCode = "";
    private String endQrCode = "";
    /**
     * Set on every scan by handleResult and read by qrWork and, later, by the network callback;
     * null means the code matched no challenge.
     */
    ChallengeItem challengeItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mScannerView = new ZBarScannerView(getActivity());   // Programmatically initialize the scanner view
        return mScannerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler must be registered before scanning starts. After a result is delivered the
        // preview stays paused until resumeCameraPreview is called.
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void handleResult(Result rawResult) {
        String code = rawResult.getContents();
        // The raw QR text is the lookup key; a null result leads to the invalid-QR alert in
        // qrWork.
        challengeItem = DataBaseHelperAppData.getInstance(context)
                .getQrChallengeItemFromDB(code, context);
        qrWork();

        //postDelayed() avoids bouncing: resume the preview after 2 seconds
        Handler handler = new Handler();
        // The preview resumes 2000 ms after every result, valid or not, so a code held in front of
        // the camera is not read again at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScannerView.resumeCameraPreview(QrScannerRoutes.this);
            }
        }, 2000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera while the fragment is not visible; onResume starts it again.
        mScannerView.stopCamera();           // Stop camera onPause
    }

    public void qrWork() {
        if (challengeItem != null) {
            // Without a connection the challenge opens with whatever joined state the local
            // database gave it.
            if (Utils.isInternetActive(activity)) {
                new AsyncTask<Integer, Integer, JSONObject>() {
                    ProgressDialog dialogCarrega;

                    @Override
                    protected void onPreExecute() {
                        dialogCarrega = new ProgressDialog();
                        // The dialog is shown through the main fragment manager and stays up until
                        // the request's result is handled.
                        dialogCarrega.show(mainFM, "fragment_edit_name");
                    }

                    @Override
                    protected JSONObject doInBackground(Integer... values) {
                        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                        ContentValues params = new ContentValues();
                        // The stored username, or an empty string if none is saved, is the only
                        // POST parameter; the server replies with that user's challenges.
                        params.put("username", SharedPreferencesHelper.getInstance(context)
                                .getString("username", ""));
                        return HTTPFunctions.makePostUrlRequestJsonObject("https://data.company.example/challenges/listChallenges.php?",
                                params, getActivity());
                    }

                    @Override
                    protected void onPostExecute(JSONObject jsonUserChallenges) {
                        // The result is used only if the fragment is still active and the dialog
                        // still attached; otherwise nothing is dismissed or opened.
                        // dismissAllowingStateLoss avoids an exception if state was already saved.
                        if (isFragmentActive && dialogCarrega != null && dialogCarrega.isAdded()) {
                            dialogCarrega.dismissAllowingStateLoss();
                            if (jsonUserChallenges != null) {
                                try {
                                    JSONArray userChallenges = jsonUserChallenges.getJSONArray("challenge");
                                    // With a null response or a JSONException only the dialog is
                                    // dismissed; an empty array opens the challenge as not joined.
                                    if (userChallenges.length() > 0) {
                                        // Marks the item joined if any returned id equals its id;
                                        // for ids [3, 7] and item id 7 the flag becomes true. A
                                        // missing id never sets it to false, so the value from the
                                        // database stays.
                                        for (int i = 0; i < userChallenges.length(); i++) {
                                            int id = userChallenges.getJSONObject(i).getInt("id");
                                            if (id == challengeItem.getId()) {
                                                challengeItem.setUserJoined(true);
                                            }
                                        }
                                    }
                                    // Runs for an empty array too; only a missing "challenge" key
                                    // or bad JSON skips opening the detail.
                                    loadQrChallenge(challengeItem);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }.execute();
            } else {
                loadQrChallenge(challengeItem);
            }

        } else {
            //Show alert QrCode is not valid
            new AlertDialog.Builder(getActivity())
                    .setMessage(getText(R.string.LAB_INVALID_QR))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
    }

    /**
     * Replaces the main container with the detail fragment (no tag) and puts the change on the
     * back stack, so back returns to the scan screen.
     */
    public void loadQrChallenge(ChallengeItem challengeItem) {
        ChallengeDetail challengeDetailFragment = new ChallengeDetail();
        challengeDetailFragment.setChallenge(challengeItem);
        FragmentTransaction ft = mainFM.beginTransaction();
        ft.replace(R.id.main_container, challengeDetailFragment);
        ft.addToBackStack(null);
        ft.commit();
    }
}
