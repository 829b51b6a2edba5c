/*
 * Sends local files (avatar, photo, track) to the server on a single daemon worker thread, so
 * uploads run one after another in the order they were queued. addOperation records a kind:path
 * key in the shared pending set, posts the new count and queues a task. That task builds the form
 * from the caller's data, the saved username and session id, the timestamp and the file as Base64,
 * then posts it through HTTPFunctions. On a "success" result it stores the returned url in the
 * photo or track database. Whatever the outcome, the key is then dropped and the count is posted
 * again.
 */
package com.syrivan.skitudelibrary.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexGeophotos;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexTracking;
import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Uploads the user's content (avatar, photos, tracks) to the server one at a time, in the background.
 * Each change of the number of pending uploads is posted on EventBus, on the main thread, as
 * UploadEvents.SendThreadPoolSize.
 */
public class UploadQueue {

    private static final String TAG = "UploadQueue";
    /**
     * A kind with no entry gives a null url, so the request fails inside HTTPFunctions and is
     * logged as not uploaded.
     */
    private static final Map<String, String> URLS = new HashMap<>();

    static {
        URLS.put("avatar", "https://data.resortapp.example/users/uploadAvatar.php");
        URLS.put("photo", "https://data.resortapp.example/geophotos/uploadGeophoto.php");
        URLS.put("track", "https://data.resortapp.example/tracks/uploadTrack.php");
    }

    /**
     * Created lazily by the synchronized getInstance.
     */
    private static UploadQueue instance;
    /**
     * A single thread means that uploads never overlap. Being a daemon, it does not keep the
     * process alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "UploadQueue");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Events are posted through this handler so that EventBus subscribers receive them on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds kind:path keys and is read and written only while holding this object's lock.
     */
    private final Set<String> pending = new HashSet<>();

    public static synchronized UploadQueue getInstance() {
        if (instance == null)
            instance = new UploadQueue();
        return instance;
    }

    /**
     * @return the number of uploads waiting or running
     */
    public synchronized int getTasks() {
        return pending.size();
    }

    /**
     * Queues an upload of the given kind ("avatar", "photo", "track"). The file at data's "path" is sent
     * with the other data; an upload already queued for the same kind and path is not queued again.
     */
    public void addOperation(final Context context, final String type, final HashMap<String, String> data, final String timestamp) {
        // A null path gives a key such as "photo:null", so only one path-less upload of each kind
        // can be pending at a time.
        final String key = type + ":" + data.get("path");
        synchronized (this) {
            // A key that is already present stops the call here, with no task queued and no count
            // posted.
            if (!pending.add(key)) return;
        }
        // The count is posted after the add, for example going from 0 to 1.
        postCount();
        // The task keeps the application context rather than the caller's context.
        final Context appContext = context.getApplicationContext();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    upload(appContext, type, data, timestamp);
                } finally {
                    synchronized (UploadQueue.this) {
                        pending.remove(key);
                    }
                    postCount();
                }
            }
        });
    }

    private void upload(Context context, String type, HashMap<String, String> data, String timestamp) {
        ContentValues params = new ContentValues();
        // The caller's entries go in first, so username, sessionid and timestamp overwrite any
        // entries with the same names; missing saved values become "".
        for (Map.Entry<String, String> entry : data.entrySet()) params.put(entry.getKey(), entry.getValue());
        params.put("username", SharedPreferencesHelper.getInstance(context).getString("username", ""));
        params.put("sessionid", SharedPreferencesHelper.getInstance(context).getString("sessionid", ""));
        params.put("timestamp", timestamp);
        try {
            // The whole file is read into memory and encoded with no line breaks.
            params.put("file", Base64.encodeToString(readFile(data.get("path")), Base64.NO_WRAP));
        } catch (IOException e) {
            Log.i(TAG, "Nothing to upload at " + data.get("path") + ": " + e);
            // A missing or unreadable file ends the upload before any request is made.
            return;
        }
        JSONObject answer = HTTPFunctions.makePostUrlRequestJsonObject(URLS.get(type), params, context);
        // Any answer other than result "success" is logged and dropped. There is no retry.
        if (answer == null || !"success".equals(answer.optString("result"))) {
            Log.i(TAG, type + " not uploaded: " + answer);
            return;
        }
        // Photos are matched by timestamp and tracks by data's "id_track"; an avatar updates
        // nothing locally.
        if (type.equals("photo"))
            DataBaseHelperBratadexGeophotos.getInstance(context).updateGeophotoUrl(answer.optString("url"), timestamp);
        else if (type.equals("track"))
            DataBaseHelperBratadexTracking.getInstance(context).getMyDataBase()
                    .execSQL(QueryHelper.UpdateUrlTrackWithId(answer.optString("url"), data.get("id_track")));
    }

    private void postCount() {
        // The size is read on the calling thread, so each event carries the count at the moment of
        // the change, even if the count moves again before the handler runs.
        final int tasks = getTasks();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new UploadEvents.SendThreadPoolSize(tasks));
            }
        });
    }

    private static byte[] readFile(String path) throws IOException {
        // A null path becomes an IOException, so upload's catch handles it in the same way as a
        // missing file.
        if (path == null) throw new IOException("no path");
        return HTTPFunctions.readAll(new FileInputStream(new File(path)));
    }
}
