/*
 * Stand-in for Android's android.net.http.AndroidHttpClient, gone from the platform and served by
 * no registry here: an httpclient DefaultHttpClient with the given user agent.
 */
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {

  public static AndroidHttpClient newInstance(String userAgent) {
    AndroidHttpClient client = new AndroidHttpClient();
    HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
    return client;
  }
}
