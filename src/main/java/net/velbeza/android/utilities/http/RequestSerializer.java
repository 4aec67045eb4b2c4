/*
 * Default request serializer. It keeps extra headers for every request, form-encodes Map
 * parameters for bodies and query strings, and reports the form content type. OperationManager
 * asks it for each request's body, query string, content type and headers. JsonRequestSerializer
 * replaces getBody and getContentType to send JSON instead.
 */
package net.velbeza.android.utilities.http;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class RequestSerializer {

    /**
     * getHeaders returns a read-only view of this map, so later setHeader calls show through views
     * handed out earlier.
     */
    private final HashMap<String, String> _headers = new HashMap<String, String>();

    public RequestSerializer() {
        super();
    }

    public Map<String, String> getHeaders() {
        return Collections.unmodifiableMap(_headers);
    }

    public void setHeader(String field, String value) {
        // A null value removes the header instead of storing null.
        if (value != null) {
            _headers.put(field, value);
        } else {
            _headers.remove(field);
        }
    }

    public void setBasicAuthorizationHeader(String username, String password) {
        // Both null clears the header; a single null counts as empty, e.g. ("user", null) encodes
        // "user:".
        if (username == null && password == null) {
            clearAuthorizationHeader();
        } else {
            String credentials = String.format("%s:%s",
                    username != null ? username : "",
                            password != null ? password : "");
            // getBytes uses the platform default charset, and NO_WRAP keeps the Base64 text on one
            // line as a header value needs.
            _headers.put("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
        }
    }

    public void clearAuthorizationHeader() {
        _headers.remove("Authorization");
    }

    public byte[] getBody(Object parameters) {
        // Only a Map is encoded; any other object, including null, gives an empty body.
        return parameters instanceof Map ?
                encodeParameters((Map) parameters, "utf-8") : new byte[0];
    }

    public String getQueryString(Map<String, String> parameters) {
        String queryString = null;

        if (parameters != null) {
            byte[] encodedString = encodeParameters(parameters, "utf-8");

            // An empty map yields null rather than a lone "?", and OperationManager then leaves
            // the path unchanged.
            if (encodedString.length > 0) {
                try {
                    queryString = "?" + new String(encodedString, "ascii");
                } catch (UnsupportedEncodingException e) {
                    // NOTE: We ignore this, since it should never get thrown
                }
            }
        }

        return queryString;
    }

    private byte[] encodeParameters(Map parameters, String encoding) {
        StringBuilder encodedParams = new StringBuilder();

        try {
            // Pairs follow the map's iteration order, and null values become empty strings: a map
            // iterating a then b as {a: null, b: "x y"} encodes as a=&b=x+y.
            for (Object obj: parameters.keySet()) {
                if (encodedParams.length() > 0) {
                    encodedParams.append('&');
                }

                String value = parameters.get(obj) != null ?
                        parameters.get(obj).toString() : "";

                encodedParams.append(URLEncoder.encode(obj.toString(), encoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(value, encoding));
            }

            // URLEncoder output is pure ASCII, which is why getQueryString can read these bytes
            // back as ascii.
            return encodedParams.toString().getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + encoding, e);
        }
    }

    public String getContentType() {
        return "application/x-www-form-urlencoded";
    }

}
