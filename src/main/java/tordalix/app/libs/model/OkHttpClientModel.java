/*
 * Builds and caches two OkHttp clients in static fields: one plain, and one with an explicit TLS
 * socket factory backed by the platform's default trust manager. Both share one logging
 * interceptor, whose level each getter resets from the application's build type: full bodies when
 * it contains debug, nothing otherwise. Because the interceptor object is shared, a later call
 * changes logging for clients built earlier.
 */
package tordalix.app.libs.model;

import android.content.Context;

import tordalix.app.libs.HALApplication;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttpClientModel {
    public static OkHttpClientModel okHttpClientModel;
    public static OkHttpClient client;
    public static OkHttpClient clientSSL;
    public static HttpLoggingInterceptor interceptor;

    public static OkHttpClientModel getInstance () {
        if (okHttpClientModel == null)
            return new OkHttpClientModel();
        return okHttpClientModel;
    }

    public static OkHttpClient getOkHttpClient(Context context) {
        if (interceptor == null) {
            interceptor = new HttpLoggingInterceptor();
        }

        // The application context is assumed to be a HALApplication; the cast fails otherwise.
        if (((HALApplication)context.getApplicationContext()).getSettings().build_type().contains("debug")) {
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }

        if (client == null) {
            // Built once with a 15 second connect timeout. The interceptor is registered both as
            // an application and as a network interceptor, so in debug each exchange is logged at
            // both stages.
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .addNetworkInterceptor(interceptor)
                    .addInterceptor(interceptor)
                    .build();
        }

        return client;
    }

    public static OkHttpClient getSSLOkHttpClient(Context context) {
        try {
            final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager defaultTrustManager = null;
            for (TrustManager tm : trustManagerFactory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    defaultTrustManager = (X509TrustManager) tm;
                    break;
                }
            }
            // Without an X509 trust manager the socket factory cannot be built; this exception,
            // like any other here, leaves the method wrapped in a RuntimeException.
            if (defaultTrustManager == null) {
                throw new IllegalStateException("No X509TrustManager available");
            }
            final X509TrustManager trustManager = defaultTrustManager;

            final SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers are passed, so no client certificate is offered.
            sslContext.init(null, new TrustManager[] { trustManager }, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            if (interceptor == null) {
                interceptor = new HttpLoggingInterceptor();
            }

            if (((HALApplication)context.getApplicationContext()).getSettings().build_type().contains("debug")) {
                interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            } else {
                interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            }

            // The SSL context above is rebuilt on every call, but only the first call's factory is
            // kept in clientSSL.
            if (clientSSL == null) {
                clientSSL = new OkHttpClient();

                clientSSL = clientSSL.newBuilder()
                        .sslSocketFactory(sslSocketFactory, trustManager)
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .addInterceptor(interceptor)
                        .build();
            }

            return clientSSL;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
