/*
 * Gives result handlers read access to the headers of the request that was sent.
 */
package net.velbeza.android.utilities.http;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class Request {

    private VolleyRequest _request;

    Request(VolleyRequest request) {
        _request = request;
    }

    public Map<String, String> getHeaders() {
        try {
            // Any exception, including one from a null wrapped request, gives an empty map
            // instead.
            return _request.getHeaders();
        } catch (Exception e) {
            return new HashMap<String, String>();
        }
    }

}
