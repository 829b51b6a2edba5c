/*
 * Wraps a Volley request whose body is decoded with the charset named in the response headers,
 * parsed into a JSONObject, and passed to the stored listener. A bad charset or invalid JSON
 * becomes a ParseError, which Volley routes to the error listener. The params map is what Volley
 * encodes as the body for methods that send one.
 */
package com.syrivan.skitudelibrary.Helpers;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyRequestHelper extends Request {
    private Response.Listener listener;
    private Map<String, String> params;

    public VolleyRequestHelper(String url, Map<String, String> params,
                               Response.Listener reponseListener, Response.ErrorListener errorListener) {
        // With no method argument, the request is a GET.
        super(Method.GET, url, errorListener);
        this.listener = reponseListener;
        this.params = params;
    }
    public VolleyRequestHelper(int method, String url, Map<String, String> params,
                               Response.Listener reponseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = reponseListener;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams()
            throws AuthFailureError {
        // The map is returned as given; Volley encodes it into the body for POST or PUT.
        return params;
    }

    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> parsed;
        try {
            String jsonString =
                    new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
            // Cache headers from the response decide how Volley may cache this entry.
            parsed = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            parsed = Response.error(new ParseError(e));
        } catch (JSONException je){
            parsed = Response.error(new ParseError(je));
        }
        return parsed;
    }

    @Override
    public void deliverResponse(Object response) {
        listener.onResponse(response);
    }

}
