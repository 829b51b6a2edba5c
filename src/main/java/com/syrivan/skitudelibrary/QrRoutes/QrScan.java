package com.syrivan.skitudelibrary.QrRoutes;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Routes.RouteMap;
import com.syrivan.skitudelibrary.Routes.RouteMapGlobalvariables;
import com.syrivan.skitudelibrary.Routes.RouteTrackingService;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.Utils;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * Scans a QR code and compares it with the start and end codes from the arguments. A match pops
 * this screen and sets a flag on the route map. Any other code shows an invalid-code alert.
 */
public class QrScan extends BratadexFragment implements ZBarScannerView.ResultHandler {
    private ZBarScannerView mScannerView;
    private String startQrCode = "";
    private String endQrCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before creation, because a null bundle throws on the next line.
        Bundle bundle = this.getArguments();
        startQrCode = bundle.getString("startQrCode", "");
        endQrCode = bundle.getString("endQrCode", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mScannerView = new ZBarScannerView(getActivity());   // Programmatically initialize the scanner view
        return mScannerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void handleResult(Result rawResult) {
        String resultScan = rawResult.getContents();

        // The start code is tested first, so if both codes are equal only the start branch ever
        // runs.
        if (resultScan.equals(startQrCode)) {
            popBackStack();

            //If the data collection service is already running, we don't do anything
            //else we start the countdown.
            if (!Utils.isMyServiceRunning(RouteTrackingService.class, activity)) {

                //Before starting the countdown, check if you are still
                //in the List Routes page
                Fragment f = mainFM.findFragmentByTag("fragmentRutes");
                // The countdown flag is set only while the route map is still registered under
                // that tag. Otherwise the scan only pops back.
                if (f != null && f instanceof RouteMap) {
                    RouteMapGlobalvariables.setCountdownEnabled(true);
                }
            }

        } else if (resultScan.equals(endQrCode)) {
            popBackStack();

            //If you are still in the List Routes page
            //we can say route is finished
            Fragment f = mainFM.findFragmentByTag("fragmentRutes");
            if (f != null && f instanceof RouteMap) {
                RouteMap routeMap = (RouteMap) f;
                RouteMapGlobalvariables.setRouteFinished(true);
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
        //postDelayed() avoids bouncing: resume the preview after 2 seconds
        Handler handler = new Handler();
        // This runs for every result, valid or not, so the same code can be handled again once
        // 2000 ms have passed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScannerView.resumeCameraPreview(QrScan.this);
            }
        }, 2000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with startCamera in onResume, so the camera is released whenever the fragment
        // leaves the foreground.
        mScannerView.stopCamera();           // Stop camera onPause
    }

}
