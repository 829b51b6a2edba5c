package com.syrivan.skitudelibrary.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Blocking HTTP calls to the app's servers: form POSTs that answer text or JSON, and GETs to a
 * file. Failures answer null (false for the file), so callers off the main thread can go on.
 */
public class HTTPFunctions {

    private static final String TAG = "HTTPFunctions";
    private static final int TIMEOUT_MS = 15000;

    /**
     * POSTs the values as form fields.
     *
     * @return the answer's body, or null on failure
     */
    public static String makePostUrlRequest(String url, ContentValues params, Context context) {
        HttpURLConnection connection = null;
        try {
            byte[] body = formEncode(params).getBytes("UTF-8");
            connection = open(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            if (connection.getResponseCode() / 100 != 2) {
                Log.i(TAG, url + " answered " + connection.getResponseCode());
                return null;
            }
            return new String(readAll(connection.getInputStream()), "UTF-8");
        } catch (IOException e) {
            Log.i(TAG, url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * @return the answer as a JSON object, or null on failure or when it is not one
     */
    public static JSONObject makePostUrlRequestJsonObject(String url, ContentValues params, Context context) {
        String answer = makePostUrlRequest(url, params, context);
        if (answer == null) return null;
        try {
            return new JSONObject(answer);
        } catch (JSONException e) {
            Log.i(TAG, url + " gave no JSON object: " + e);
            return null;
        }
    }

    /**
     * @return the answer as a JSON array, or null on failure or when it is not one
     */
    public static JSONArray makePostUrlRequestJsonArray(String url, ContentValues params, Context context) {
        String answer = makePostUrlRequest(url, params, context);
        if (answer == null) return null;
        try {
            return new JSONArray(answer);
        } catch (JSONException e) {
            Log.i(TAG, url + " gave no JSON array: " + e);
            return null;
        }
    }

    /**
     * GETs the url into the file folder + fileName.
     *
     * @return true when the whole file was written
     */
    public static boolean makeGetUrlRequestWriteFile(String url, String fileName, String folder) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            if (connection.getResponseCode() / 100 != 2) return false;
            File file = new File(folder + fileName);
            File parent = file.getParentFile();
            if (parent != null) parent.mkdirs();
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            copy(in, out);
            out.close();
            in.close();
            return true;
        } catch (IOException e) {
            Log.i(TAG, url + " failed: " + e);
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * GETs a zip file and writes its first file entry to the given file.
     *
     * @return true when the whole entry was written; a partial file is deleted
     */
    public static boolean makeGetUrlRequestUnzipFile(String url, File download) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            if (connection.getResponseCode() / 100 != 2) return false;
            ZipInputStream zip = new ZipInputStream(connection.getInputStream());
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null && entry.isDirectory()) zip.closeEntry();
            if (entry == null) return false;
            FileOutputStream out = new FileOutputStream(download);
            copy(zip, out);
            out.close();
            zip.close();
            return true;
        } catch (IOException e) {
            Log.i(TAG, url + " failed: " + e);
            download.delete();
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    private static String formEncode(ContentValues params) throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        if (params == null) return "";
        for (Map.Entry<String, Object> entry : params.valueSet()) {
            if (entry.getKey() == null) continue;
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
            if (entry.getValue() != null) form.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return form.toString();
    }

    /** Reads the stream to its end and closes it. */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        in.close();
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
    }
}
