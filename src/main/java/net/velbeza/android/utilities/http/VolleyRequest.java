/*
 * Volley request that keeps the raw body bytes and records the NetworkResponse on its listener, so
 * the listener can wrap both for the result handler.
 */
package net.velbeza.android.utilities.http;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

class VolleyRequest extends com.android.volley.Request<byte[]> {

    private Map<String, String> _parameters;
    private VolleyResponseListener _responseListener;

    public VolleyRequest(int method, String url, VolleyResponseListener responseListener) {
        super(method, url, responseListener);

        _responseListener = responseListener;
        // Links the listener back to this request so its callbacks can wrap it in a Request.
        _responseListener.request = this;
    }

    @Override
    protected com.android.volley.Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // Stored here because Volley delivers only the parsed bytes; the listener reads this field
        // when deliverResponse calls it.
        _responseListener.response = response;

        // parseCacheHeaders derives Volley's cache entry from the response's caching headers.
        return com.android.volley.Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] result) {
        _responseListener.onResponse(result);
    }

}
