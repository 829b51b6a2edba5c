/*
 * Wraps a Volley request that decodes the response body with the charset from the headers and
 * passes the raw string to the stored listener, with no JSON parsing. An unsupported charset
 * becomes a ParseError for the error listener. params is returned for Volley to encode as the body
 * where the method has one.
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

public class VolleyRequestStringHelper extends Request {
    private Response.Listener listener;
    private Map<String, String> params;

    public VolleyRequestStringHelper(String url, Map<String, String> params,
                               Response.Listener reponseListener, Response.ErrorListener errorListener) {
        // With no method argument, the request is a GET.
        super(Method.GET, url, errorListener);
        this.listener = reponseListener;
        this.params = params;
    }
    public VolleyRequestStringHelper(int method, String url, Map<String, String> params,
                               Response.Listener reponseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = reponseListener;
        this.params = params;
    }


    @Override
    protected Map<String, String> getParams()
            throws AuthFailureError {
        return params;
    }

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> parsed;
        try {
            String jsonString =
                    new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
            // The decoded text is delivered as is, together with cache metadata from the headers.
            parsed = Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            parsed = Response.error(new ParseError(e));
        }
        return parsed;
    }

    @Override
    public void deliverResponse(Object response) {
        // Volley passes the String built in parseNetworkResponse here.
        listener.onResponse(response);
    }

}
