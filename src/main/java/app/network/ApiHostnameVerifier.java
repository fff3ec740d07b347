/*
 * Hostname verifier that passes every check to the platform's default HTTPS verifier; the factory
 * given to the constructor is not stored.
 */
package app.network;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class ApiHostnameVerifier implements HostnameVerifier {

    public ApiHostnameVerifier(ApiClientFactory apiClientFactory) {

    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
