package com.syrivan.skitudelibrary.Helpers;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexGeophotos;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Pictures of the user: the avatar (from the camera, the gallery or the server) and the geophotos
 * and videos taken with the app. A geophoto's row id is its timestamp in seconds, which the upload
 * queue uses to store the photo's url once uploaded.
 */
public class PhotoHelper {

    private static final String TAG = "PhotoHelper";
    private static final int AVATAR_SIZE = 512;

    /**
     * @return the file the camera writes a new photo into
     */
    public static File getTempFile(Context context) {
        return new File(Utils.makeAppFolder(context), "temp_photo.jpg");
    }

    /**
     * @return a new empty file in the app's cache, or null when it can't be made
     */
    public static File createTemporaryFile(String prefix, String suffix, Context context) {
        try {
            return File.createTempFile(prefix, suffix, context.getCacheDir());
        } catch (IOException e) {
            Log.i(TAG, "No temporary file: " + e);
            return null;
        }
    }

    /**
     * Stores the picture picked in the gallery as the avatar folder + fileName.
     */
    public static void guardarImatgePerfilGallery(Intent data, Context context, String folder, String fileName) throws IOException {
        guardarImatgePerfil(context, folder, fileName, data.getData());
    }

    /**
     * Stores the picture at uri, scaled down, as the avatar folder + fileName.
     */
    public static void guardarImatgePerfil(Context context, String folder, String fileName, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        if (bitmap == null) throw new IOException("Not a picture: " + uri);
        float scale = Math.min(1f, (float) AVATAR_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap avatar = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        OutputStream out = new FileOutputStream(folder + fileName);
        avatar.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /**
     * Downloads the user's avatar from the server into folder/avatar_username.jpg.
     */
    public static void downloadAvatarFromServer(Context context, String folder, String username) {
        if (username.isEmpty()) return;
        ContentValues params = new ContentValues();
        params.put("username", username);
        String avatarUrl = HTTPFunctions.makePostUrlRequest("http://data.resortapp.example/users/getUserAvatar.php", params, context);
        if (avatarUrl != null && !avatarUrl.trim().isEmpty())
            HTTPFunctions.makeGetUrlRequestWriteFile(avatarUrl.trim(), "/avatar_" + username + ".jpg", folder);
    }

    /**
     * Moves the camera's new photo into folder as a geophoto at the location, stores it in the
     * geophotos database and queues it for upload when the user is logged in.
     */
    public static void guardarFoto(Location location, Context context, String folder) {
        File taken = getTempFile(context);
        if (!taken.exists()) return;
        long timestamp = System.currentTimeMillis() / 1000;
        String name = "IMG_" + timestamp + ".jpg";
        File photo = new File(folder, name);
        if (!taken.renameTo(photo)) {
            try {
                copy(taken, photo);
                taken.delete();
            } catch (IOException e) {
                Log.i(TAG, "Photo not saved: " + e);
                return;
            }
        }
        Date date = new Date(timestamp * 1000L);
        DataBaseHelperBratadexGeophotos geophotos = DataBaseHelperBratadexGeophotos.getInstance(context);
        geophotos.executeInsertQuery(timestamp, name, day(date), time(date), timestamp,
                (int) SharedPreferencesHelper.getInstance(context).getLong("currentTrackId", 0L),
                location != null ? location.getLatitude() : 0, location != null ? location.getLongitude() : 0,
                photo.getAbsolutePath(), photo.getAbsolutePath(), context);
        if (!SharedPreferencesHelper.getInstance(context).getString("username", "").isEmpty())
            geophotos.uploadGeophotosInCue(context);
    }

    /**
     * Stores the recorded video path/fileName in the geophotos database at the location.
     */
    public static void guardarVideo(Location location, Context context, String path, String fileName) {
        long timestamp = System.currentTimeMillis() / 1000;
        Date date = new Date(timestamp * 1000L);
        DataBaseHelperBratadexGeophotos.getInstance(context).executeInsertVideoQuery(timestamp, fileName, day(date), time(date),
                timestamp, location != null ? location.getLatitude() : 0, location != null ? location.getLongitude() : 0,
                path, context);
    }

    private static String day(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date);
    }

    private static String time(Date date) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(date);
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        out.close();
        in.close();
    }
}
