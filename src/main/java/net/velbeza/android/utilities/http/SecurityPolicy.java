/*
 * Holds two TLS options: whether to accept any server certificate and whether to check the host
 * name. configure installs the SSL socket factory and host name verifier built from them on each
 * HTTPS connection. configureConnection rebuilds that pair in the constructor and whenever a
 * setter changes a value, so configure only copies prebuilt objects. DEFAULT_POLICY is one mutable
 * shared instance, so changing its options affects every manager that falls back to it.
 */
package net.velbeza.android.utilities.http;

import android.util.Log;

import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.velbeza.android.utilities.Application;

import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.apache.http.conn.ssl.StrictHostnameVerifier;

@SuppressWarnings("unused")
public class SecurityPolicy {

    public static final SecurityPolicy DEFAULT_POLICY = new SecurityPolicy();

    private boolean _allowInvalidCertificates;
    /**
     * Defaults: certificate checks stay on and host names are validated.
     */
    private boolean _validatesDomainName = true;
    private SSLSocketFactory _socketFactory;
    private HostnameVerifier _hostnameVerifier;

    public SecurityPolicy() {
        configureConnection();
    }

    public boolean allowInvalidCertificates() {
        return _allowInvalidCertificates;
    }

    public void setAllowInvalidCertificates(boolean allowInvalidCerts) {
        // Rebuilds only on a real change, since each rebuild creates a new SSLContext.
        if (allowInvalidCerts != _allowInvalidCertificates) {
            _allowInvalidCertificates = allowInvalidCerts;

            configureConnection();
        }
    }

    public boolean validatesDomainName() {
        return _validatesDomainName;
    }

    public void setValidatesDomainName(boolean validatesDomainName) {
        if (validatesDomainName != _validatesDomainName) {
            _validatesDomainName = validatesDomainName;

            configureConnection();
        }
    }

    /**
     * Applies this policy to one HTTPS connection. The process-wide defaults are left as they are.
     */
    public void configure(HttpURLConnection connection) {
        // Plain HTTP connections are left alone, as is an HTTPS connection when building the
        // factory failed and left it null.
        if (connection instanceof HttpsURLConnection && _socketFactory != null) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(_socketFactory);
            ((HttpsURLConnection) connection).setHostnameVerifier(_hostnameVerifier);
        }
    }

    private void configureConnection() {
        try {
            // A new context on each rebuild; a null key manager array, and a null trust manager
            // array when invalid certificates are not allowed, let the platform defaults apply.
            SSLContext sslContext = SSLContext.getInstance("SSL");

            sslContext.init(
                    null,
                    _allowInvalidCertificates ? new TrustManager[] { new X509TrustManager() {
                        // These checks do nothing, so any server certificate chain is accepted
                        // when this manager is in use.
                        public void checkClientTrusted(X509Certificate[] chain, String authType) { }

                        public void checkServerTrusted(X509Certificate[] chain, String authType) { }

                        public X509Certificate[] getAcceptedIssuers() {
                            return null;
                        }
                    } } : null,
                    new SecureRandom()
            );

            _socketFactory = sslContext.getSocketFactory();

            // Strict verification needs both options to ask for checks; e.g. validatesDomainName
            // true with allowInvalidCertificates true still gets AllowAllHostnameVerifier.
            if (_validatesDomainName && !_allowInvalidCertificates) {
                _hostnameVerifier = new StrictHostnameVerifier();
            } else {
                _hostnameVerifier = new AllowAllHostnameVerifier();
            }
        } catch (GeneralSecurityException ex) {
            // On failure the previous factory and verifier stay in place (null after a failed
            // first build), and the error is only logged.
            Log.e(Application.getName(), ex.toString());
        }
    }

}
