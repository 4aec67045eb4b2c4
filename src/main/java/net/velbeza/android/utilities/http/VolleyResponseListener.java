/*
 * Bridges Volley's success and error callbacks to a ResultHandler. It wraps the request and
 * response that VolleyRequest recorded here in this package's Request and Response types.
 */
package net.velbeza.android.utilities.http;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

class VolleyResponseListener implements com.android.volley.Response.Listener<byte[]>,
        com.android.volley.Response.ErrorListener {

    private final ResultHandler _resultHandler;

    /**
     * Both are set by VolleyRequest: request in its constructor, response in parseNetworkResponse
     * before delivery.
     */
    VolleyRequest request;
    NetworkResponse response;

    public VolleyResponseListener(ResultHandler callback) {
        _resultHandler = callback;
    }

    @Override
    public void onResponse(byte[] result) {
        // With a null handler, results and errors are dropped.
        if (_resultHandler != null) {
            _resultHandler.onResult(new Request(request), new Response(response), result, null);
        }
    }

    @Override
    public void onErrorResponse(VolleyError err) {
        if (_resultHandler != null) {
            NetworkResponse response = err.networkResponse;
            // The code is the HTTP status when the server answered, e.g. 404, or -1 when there was
            // no response such as on a timeout, in which case the handler also gets a null
            // Response.
            Error httpErr = new Error(err, response != null ? response.statusCode : -1);

            _resultHandler.onResult(
                new Request(request),
                response != null ? new Response(response) : null,
                null, httpErr
            );
        }
    }

}
