/*
 * Sets process-wide HTTPS defaults for HttpsURLConnection. install() replaces the default hostname
 * verifier with one that accepts only the API host and a fixed set of service hosts, and also
 * requires the platform's own verifier to accept the certificate for that name. It then sets a
 * default socket factory whose server checks come from this class. checkServerTrusted checks that
 * the leaf certificate is within its validity dates, then hands the whole chain to the platform's
 * default trust manager. Static fields hold the first captured platform verifier and a single
 * trust manager array, so repeated install calls reuse them.
 */
package app.api;

import android.annotation.SuppressLint;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TlsTrustManager implements X509TrustManager {

    /**
     * One shared empty array, returned as the accepted issuers.
     */
    public static final X509Certificate[] NO_CERTIFICATES = new X509Certificate[0];
    /**
     * Created on the first install and reused by every later SSL context.
     */
    public static TrustManager[] trustManagers;
    // The platform's verifier, which checks that the certificate matches the host
    private static HostnameVerifier platformVerifier;

    /**
     * Installs a hostname verifier limited to the API host and a few known services,
     * and an SSL socket factory that uses this trust manager.
     */
    public static void install() {
        // Captured only once: after the first install, the default verifier is the wrapper below,
        // so reading it again would wrap the wrapper.
        if (platformVerifier == null) {
            platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        }
        final HostnameVerifier hostMatcher = platformVerifier;
        // Only accept the API host and a few known services
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public final boolean verify(final String hostname, final SSLSession session) {
                String apiHost = "https://api.service.example/api/".split("//")[1].split("/")[0];
                // Matching uses exact names and also substrings in both directions, so a hostname
                // containing the API host, or contained in it, passes this first test.
                boolean allowed = hostname.equalsIgnoreCase(apiHost) ||
                        hostname.contains(apiHost) ||
                        apiHost.contains(hostname) ||
                        hostname.contains("googleapis") ||
                        hostname.toLowerCase().contains("okta") ||
                        hostname.equalsIgnoreCase("clients4.google.com") ||
                        hostname.equalsIgnoreCase("api.crashlytics.com") ||
                        hostname.equalsIgnoreCase("reports.crashlytics.com") ||
                        hostname.equalsIgnoreCase("settings.crashlytics.com");
                // Both conditions must hold: the name is allowed, and the platform verifier
                // accepts the session's certificate for that name.
                return allowed && hostMatcher.verify(hostname, session);
            }
        });

        // Check if the trust managers have been initialized
        if (trustManagers == null) {
            trustManagers = new TrustManager[]{new TlsTrustManager()};
        }

        SSLContext sc = null;
        try {
            // Initialize the SSL context with the trust managers
            sc = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; a new context and random
            // source are made on every install, and their socket factory replaces the previous
            // default.
            sc.init(null, trustManagers, new SecureRandom());

        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // Print the stack trace if an exception is thrown
            e.printStackTrace();
        }

        // Set the default SSL socket factory to the one created from the SSL context
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }


    /**
     * Method to verify the trust of a client certificate
     *
     * @param chain    the certificate chain to verify
     * @param authType the authentication type
     */
    @SuppressLint("TrustAllX509TrustManager")
    @Override
    public final void checkClientTrusted(final X509Certificate[] chain, String authType) {
    }

    /**
     * Method to verify the trust of a server certificate
     *
     * @param chain    the certificate chain to verify
     * @param authType the authentication type
     * @throws CertificateException if the certificate is not trusted
     */
    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // chain[0] is the server's own certificate; an expired or not-yet-valid one fails before
        // the chain is checked.
        try {
            // Check validity of the certificate
            chain[0].checkValidity();
            // Check the chain against the platform's trusted authorities
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager platformManager = null;
            // If several X509 managers are returned, the last one is used.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    platformManager = (X509TrustManager) manager;
                }
            }
            if (platformManager == null) {
                throw new CertificateException("No platform trust manager.");
            }
            // Any failure, including an empty chain that makes chain[0] throw, is rethrown as a
            // single CertificateException without the original cause.
            platformManager.checkServerTrusted(chain, authType);
        } catch (Exception e) {
            // Throw exception if the certificate is not valid or trusted
            throw new CertificateException("Certificate not valid or trusted.");
        }
    }

    /**
     * Method to get the accepted issuers for trust verification
     *
     * @return an empty X509Certificate array
     */
    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        // Returns the same empty array on every call.
        return NO_CERTIFICATES;
    }

}
