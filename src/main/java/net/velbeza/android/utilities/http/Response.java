/*
 * Read-only view of a Volley NetworkResponse for result handlers. It adds a lazily computed digest
 * that identifies the body: the ETag header when present and not blank, otherwise an MD5 hex of
 * the data.
 */
package net.velbeza.android.utilities.http;

import com.android.volley.NetworkResponse;

import java.util.Map;

import net.velbeza.android.utilities.Utils;

@SuppressWarnings("unused")
public class Response {

    private NetworkResponse _response;
    private String _digest;
    private boolean _digestParsed;

    Response(NetworkResponse response) {
        _response = response;
    }

    public int getStatusCode() {
        return _response.statusCode;
    }

    /**
     * Synchronized and guarded by _digestParsed, so the header lookup and hashing run at most once
     * and later calls return the cached value.
     */
    public synchronized String getDigest() {
        if (!_digestParsed && _response != null) {
            // NOTE: The ETag header name may arrive as either "Etag" or "ETag"
            if (_response.headers != null) {
                if (_response.headers.containsKey("Etag")) {
                    _digest = _response.headers.get("Etag");
                } else if (_response.headers.containsKey("ETag")) {
                    _digest = _response.headers.get("ETag");
                }
            }

            if ((_digest == null || _digest.trim().equals("")) && _response.data != null) {
                _digest = Utils.md5Digest(_response.data);
            }
        }

        _digestParsed = true;

        return _digest;
    }

    public Map<String, String> getHeaders() {
        return _response.headers;
    }

    public byte[] getData() {
        // Missing data is reported as an empty array rather than null.
        return _response.data != null ? _response.data : new byte[0];
    }

}
