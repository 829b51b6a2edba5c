/*
 * Refreshes the app's local databases in the background, choosing the job from the intent's
 * "orderId" extra. Order 0, when the internet is active, unzips four databases, then downloads and
 * unzips the resort data for the stored "resorts_db_version", broadcasting a state name after each
 * step. Order 1 refreshes only the real-time, app-data and POI databases, skipping any helper
 * already downloading. IntentService handles queued intents one at a time on a worker thread.
 */
package com.syrivan.skitudelibrary.Databases;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syrivan.skitudelibrary.BackgroundTasks.BroadcastNotifier;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Utils.Utils;

public class DataBaseDownloaderService extends IntentService
{
    /**
     * Sends each finished step's name ("RTData", "AppData", etc.) as a broadcast, right after the
     * matching database call returns.
     */
    private BroadcastNotifier mBroadcaster = new BroadcastNotifier(this);

    public DataBaseDownloaderService()
    {
        super("DataBaseDownloaderService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // An intent without this extra defaults to 0 and so runs the full refresh.
        int orderId = intent.getIntExtra("orderId", 0);

        Context context = getApplicationContext();
        switch(orderId)
        {

            case 0:
                // With no connection nothing is refreshed and no broadcast is sent.
                if(Utils.isInternetActive(context))
                {
                    //RealTimeData DB:
                    DataBaseHelperBratadexRTDATA.getInstance(context).unzipDB(context);
                    mBroadcaster.broadcastIntentWithState("RTData");

                    //AppData DB:
                    DataBaseHelperAppData.getInstance(context).unzipDB(context);
                    mBroadcaster.broadcastIntentWithState("AppData");

                    //strings DB:
                    DataBaseHelperStrings.getInstance(context).unzipDB();
                    mBroadcaster.broadcastIntentWithState("StringsData");

                    //POIs DB
                    DataBaseHelperBratadexPois_Dynamic.getInstance(context).unzipDB(context);
                    mBroadcaster.broadcastIntentWithState("PoisData");

                    //BRATADEX DATA DB
                    DataBaseHelperBratadexData.getInstance(context).downloadAndUnzipDataBase(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("resorts_db_version", "0.0"));
                    mBroadcaster.broadcastIntentWithState("BratadexData");
                }
            break;

            //Only refresh the databases that are not already downloading
            case 1:
                // Unlike order 0, the strings and resort-data databases are left untouched here.
                if(Utils.isInternetActive(context))
                {
                    //RealTimeData:
                    if(!DataBaseHelperBratadexRTDATA.getInstance(context).isDownloading())
                    {
                        Log.i("tram", "DownloadedRtada");
                        DataBaseHelperBratadexRTDATA.getInstance(context).unzipDB(context);
                        mBroadcaster.broadcastIntentWithState("RTData");
                    }

                    //AppData DB:
                    if(!DataBaseHelperAppData.getInstance(context).isDownloading())
                    {
                        Log.i("tram", "DownloadedAppData");
                        DataBaseHelperAppData.getInstance(context).unzipDB(context);
                        mBroadcaster.broadcastIntentWithState("AppData");
                    }



                    //POIs:
                    if(!DataBaseHelperBratadexPois_Dynamic.getInstance(context).isDownloading())
                    {
                        DataBaseHelperBratadexPois_Dynamic.getInstance(context).unzipDB(context);
                        mBroadcaster.broadcastIntentWithState("PoisData");
                    }
                }
            break;

            // Any other order id is ignored.
            default:
            break;
        }
    }



}
