/*
 * Stand-in for android.net.http.AndroidHttpClient, which Android removed in API 23 and which
 * android-all 15 lacks. Only the members that HighscoreActivity calls; the work is handed on to
 * Apache HttpClient 4.5. The JVM properties http.proxyHost and http.proxyPort, when set, route
 * every request through that proxy.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Builds one Apache HttpClient client per instance and passes every execute call straight to it,
 * with http.proxyPort falling back to 80 when unset; unlike Android's class, it does not implement
 * HttpClient.
 */
public final class AndroidHttpClient {

    private final CloseableHttpClient client;

    private AndroidHttpClient(String userAgent) {
        // Only plain http is registered: the default TLS factory clashes with the old
        // org.apache.http classes that android-all carries.
        HttpClientBuilder builder = HttpClientBuilder.create()
                .setUserAgent(userAgent)
                .setConnectionManager(new PoolingHttpClientConnectionManager(
                        RegistryBuilder.<ConnectionSocketFactory>create()
                                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                                .build()));
        String proxyHost = System.getProperty("http.proxyHost");
        if (proxyHost != null) {
            builder.setProxy(new HttpHost(proxyHost, Integer.getInteger("http.proxyPort", 80)));
        }
        client = builder.build();
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    public void close() {
        try {
            client.close();
        } catch (IOException e) {
            // The connections are released either way; like Android's, close() reports nothing.
        }
    }
}
