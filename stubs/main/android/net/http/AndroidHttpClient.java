/*
 * Stand-in for Android's android.net.http.AndroidHttpClient, gone from the platform and served by
 * no registry here: an httpclient DefaultHttpClient with the given user agent. Its https goes
 * through Android's own SSLSocketFactory, as on a device (android-all's copy of that class stands
 * before httpclient's, and takes the older socket factory form).
 */
package android.net.http;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {

  @SuppressWarnings("deprecation")
  public static AndroidHttpClient newInstance(String userAgent) {
    // Unlike Android's client, no timeouts are set and redirects stay on.
    AndroidHttpClient client = new AndroidHttpClient();
    HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
    client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
    return client;
  }
}
