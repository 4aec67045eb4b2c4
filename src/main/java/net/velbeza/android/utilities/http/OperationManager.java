/*
 * Sends HTTP requests through one Volley request queue, joining each path onto a base URL and
 * passing the outcome to a ResultHandler. A HurlStack hook opens every connection: it picks the
 * current proxy, applies the current security policy and sets Host and User-Agent. Because the
 * hook reads those fields only when connecting, later setProxy or setSecurityPolicy calls also
 * affect requests still queued. The get, put, post and delete helpers all funnel into execute. It
 * builds a VolleyRequest whose body, content type and headers come from the serializer captured at
 * call time.
 */
package net.velbeza.android.utilities.http;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import net.velbeza.android.utilities.Application;

@SuppressWarnings("unused")
public class OperationManager {

    /**
     * May be null, in which case each request URL is the given path alone.
     */
    private Uri _baseUrl;
    private Proxy _proxy;
    private SecurityPolicy _securityPolicy;
    private RequestSerializer _requestSerializer;
    /**
     * Created once per manager; every request from this instance shares it.
     */
    private final RequestQueue _operationQueue;

    public OperationManager(Uri baseUrl) {
        _baseUrl = baseUrl;

        // NOTE: HurlStack is subclassed to amend its default "Host" header, to set the "User-Agent" header and to apply the security policy
        _operationQueue = Volley.newRequestQueue(Application.CONTEXT, new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpURLConnection conn;
                String host;
                int port;

                // With no proxy the URL opens its connection the standard Java way.
                if (_proxy != null) {
                    conn = (HttpURLConnection) url.openConnection(_proxy);
                } else {
                    conn = (HttpURLConnection) url.openConnection();
                }

                host = url.getHost();
                port = url.getPort();

                if (port != -1) {
                    if (url.getProtocol().equalsIgnoreCase("http") && port != 80) {
                        host += ":" + port;
                    } else if (url.getProtocol().equalsIgnoreCase("https") && port != 443) {
                        host += ":" + port;
                    } else if (!url.getProtocol().equalsIgnoreCase("http") && !url.getProtocol().equalsIgnoreCase("https")) {
                        host += ":" + port;
                    }
                }

                // Never null here, because setSecurityPolicy, which the constructor also calls,
                // substitutes DEFAULT_POLICY for null.
                _securityPolicy.configure(conn);
                conn.setRequestProperty("Host", host);
                conn.setRequestProperty("User-Agent", Application.getUserAgent());

                return conn;
            }
        });
        _requestSerializer = new RequestSerializer();
        setSecurityPolicy(SecurityPolicy.DEFAULT_POLICY);
    }

    public Uri getBaseUrl() {
        return _baseUrl;
    }

    public Proxy getProxy() {
        return _proxy;
    }

    public void setProxy(Proxy proxy) {
        _proxy = proxy;
    }

    public void setProxy(String hostname, int port) {
        // Always builds an HTTP-type proxy; InetSocketAddress throws IllegalArgumentException for
        // a port outside 0 to 65535.
        _proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(hostname, port));
    }

    public SecurityPolicy getSecurityPolicy() {
        return _securityPolicy;
    }

    public void setSecurityPolicy(SecurityPolicy policy) {
        // Null falls back to the shared DEFAULT_POLICY so createConnection can call configure
        // without a null check.
        _securityPolicy = (policy != null ? policy : SecurityPolicy.DEFAULT_POLICY);
    }

    public RequestSerializer getRequestSerializer() {
        return _requestSerializer;
    }

    public void setRequestSerializer(RequestSerializer serializer) {
        // Null resets to a fresh form-encoding serializer, which carries none of the previous
        // serializer's headers.
        _requestSerializer = (serializer != null ? serializer : new RequestSerializer());
    }

    public void get(String url, ResultHandler resultHandler) {
        get(url, null, resultHandler);
    }

    public void get(String url, Map<String, String> parameters, ResultHandler resultHandler) {
        get(url, parameters, null, resultHandler);
    }

    public void get(String url, Map<String, String> parameters,
            Map<String, String> headers, ResultHandler resultHandler) {
        // GET parameters end up in the query string built by execute, never in the body.
        execute(url, VolleyRequest.Method.GET, parameters, headers, resultHandler);
    }

    public void put(String url, Object parameters, ResultHandler resultHandler) {
        // Parameters here go to the serializer's getBody, so their accepted type depends on the
        // serializer.
        execute(url, VolleyRequest.Method.PUT, parameters, null, resultHandler);
    }

    public void post(String url, Object parameters, ResultHandler resultHandler) {
        execute(url, VolleyRequest.Method.POST, parameters, null, resultHandler);
    }

    public void delete(String url, ResultHandler resultHandler) {
        // DELETE passes no parameters, so it sends neither a query string nor a body.
        execute(url, VolleyRequest.Method.DELETE, null, null, resultHandler);
    }

    private void execute(final String url, final int method, final Object parameters,
            final Map<String, String> headers, ResultHandler resultHandler) {
        // Read once so a later setRequestSerializer does not change this request's content type,
        // body or headers.
        final RequestSerializer requestSerializer = _requestSerializer;
        String path = url;

        // NOTE: Convert GET/HEAD and DELETE parameters into a URL query string
        if (parameters instanceof Map &&
                (method == VolleyRequest.Method.GET ||
                method == VolleyRequest.Method.HEAD ||
                method == VolleyRequest.Method.DELETE)) {
            // Only Map parameters qualify, e.g. {q: "a b"} gives "?q=a+b", appended to the path as
            // it stands.
            String queryString = requestSerializer.getQueryString((Map) parameters);

            if (queryString != null) {
                path += queryString;
            }
        }

        VolleyRequest r = new VolleyRequest(method, (_baseUrl != null ? _baseUrl : "") + path, new VolleyResponseListener(resultHandler)) {

            @Override
            public String getBodyContentType() {
                return requestSerializer.getContentType();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Query-string methods send an empty body; others ask the serializer, whose base
                // form encodes a Map and gives an empty array for anything else.
                return method != VolleyRequest.Method.GET
                        && method != VolleyRequest.Method.HEAD
                        && method != VolleyRequest.Method.DELETE ?
                                requestSerializer.getBody(parameters) : new byte[0];
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Serializer headers go in first and caller headers over them, so a caller entry
                // of the same name wins, e.g. a caller Authorization replaces one from
                // setBasicAuthorizationHeader.
                Map<String, String> mergedHeaders = new HashMap<String, String>(requestSerializer.getHeaders());

                if (headers != null) {
                    mergedHeaders.putAll(headers);
                }

                return mergedHeaders;
            }

        };

        // NOTE: 30 second timeout, no retries
        r.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // From here the outcome reaches resultHandler through the VolleyResponseListener built
        // above.
        _operationQueue.add(r);
    }

}
