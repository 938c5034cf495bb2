/*
 * Sends an HTTP GET or POST, usually on an AsyncTask, and hands the body as an InputStream to
 * hooks that subclasses override: onPreHttpExecute before, onPostHttpExecute after (null on any
 * failure), onCancelledHttp when a pending request is dropped. Each instance keeps at most one
 * task, and a new asynchronous send cancels the previous one. Query attributes are appended to the
 * URL first. A failure raises a network-error toast, throttled across all instances by a shared
 * timestamp.
 */
package com.lorriro.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpRequest {

	public HttpRequest(Context context) {
		mContext = context;
	}

	protected String mRequestURI;
	private AsyncTask<String, Void, InputStream> asyncTask;
	private boolean mEnableToast = true;
	protected boolean mHttpRequestSuccessful = false;
	/**
	 * Shared by every instance, so several failing requests within the sleep time produce one
	 * toast; zero means none has been shown yet.
	 */
	static long lastErrorToastTimestamp = 0;

	// its possible to enable/disable the showing of the httpError toast for the current request
	public void enableHttpErrorToast() {
		this.mEnableToast = true;
	}

	public void disableHttpErrorToast() {
		this.mEnableToast = false;
	}

	public void sendRequest(String urlString, ArrayList<URLAttribute> queryStrings) {
		this.sendRequest(urlString, queryStrings, null);
	}

	public void sendRequest(String urlString, ArrayList<URLAttribute> queryStrings, String postBody) {
		// Cancelling the earlier task makes AsyncTask call onCancelled instead of onPostExecute
		// for it, so only the newest request reaches onPostHttpExecute.
		if (asyncTask != null) {
			asyncTask.cancel(true);
		}
		urlString = appendQueryStrings(urlString, queryStrings);
		asyncTask = new HttpAsyncTask();
		mRequestURI = urlString;
		// A body makes the request a POST, since performRequest treats a second argument as the
		// POST body.
		if (postBody != null) {
			asyncTask.execute(urlString, postBody);
		} else {
			asyncTask.execute(urlString);
		}
	}

	public void sendRequest(String urlString, ArrayList<URLAttribute> queryStrings, boolean async) {
		urlString = appendQueryStrings(urlString, queryStrings);
		if (async) {
			if (asyncTask != null) {
				asyncTask.cancel(true);
			}
			asyncTask = new HttpAsyncTask();
			mRequestURI = urlString;
			asyncTask.execute(urlString);
		} else {
			onPreHttpExecute();
			InputStream result = performRequest(new String[] { urlString });
			if(result == null){
				showErrorToast();
			}
			onPostHttpExecute(result);
		}
	}

	private String appendQueryStrings(String urlString, ArrayList<URLAttribute> queryStrings) {
		if (queryStrings != null) {
			if (urlString.indexOf("?") == -1) {
				urlString = urlString + "?";
			} else {
				urlString = urlString + "&";
			}
			Iterator<URLAttribute> it_queryStrings = queryStrings.iterator();
			while (it_queryStrings.hasNext()) {
				urlString += it_queryStrings.next().getQueryString() + "&";
			}
		}
		return urlString;
	}

	protected final Context mContext;

	// one element: GET request to query[0]; two elements: POST of query[1] to query[0]
	@TargetApi(Build.VERSION_CODES.FROYO)
	protected InputStream performRequest(String[] query) {
		InputStream is = null;
		int currentApiVersion = Build.VERSION.SDK_INT;

		HttpClient httpclient = null;
		try {
			HttpUriRequest httpGetOrPost;
			if(query.length == 1)
			{
				httpGetOrPost = new HttpGet(query[0]);
			}else
			{
				httpGetOrPost = new HttpPost(query[0]);
				((HttpPost)httpGetOrPost).setEntity(new StringEntity(query[1], "UTF8"));
			}
	
			httpGetOrPost.addHeader("Cache-Control", "no-cache");

			// These parameters and the connection manager are used only by the pre-FROYO client;
			// the newer branch sets its own 30-second timeouts on the AndroidHttpClient.
			HttpParams httpParameters = new BasicHttpParams();

			HttpConnectionParams.setSoTimeout(httpParameters, 30000);
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParameters, schemeRegistry);

			
			if (currentApiVersion >= Build.VERSION_CODES.FROYO) 
			{
				httpclient = AndroidHttpClient.newInstance("Android");
				HttpConnectionParams.setSoTimeout(httpclient.getParams(), 30000);
				HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 30000);
				HttpClientParams.setRedirecting(httpclient.getParams(), true);
				// BasicResponseHandler throws for a status of 300 or more, which lands in the
				// catch and gives a null result; a success is read fully into memory.
				BasicResponseHandler responseHandler = new BasicResponseHandler();
				String responseString = httpclient.execute(httpGetOrPost, responseHandler);
				// When HttpClient instance is no longer needed, shut down the connection manager to ensure
				// immediate deallocation of all system resources
				((AndroidHttpClient) httpclient).close();
				// A success without a body (e.g. 204) gives an empty stream.
				is = new ByteArrayInputStream(responseString == null ? new byte[0] : responseString.getBytes("UTF-8"));

			} else 
			{
				httpclient = new DefaultHttpClient(cm, httpParameters);
				// This branch checks no status code, so any response with an entity comes back as
				// a stream.
				HttpResponse response = httpclient.execute(httpGetOrPost);
				is = response.getEntity().getContent();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (currentApiVersion < Build.VERSION_CODES.FROYO) {	
			} else if (httpclient != null) {
				((AndroidHttpClient) httpclient).close();
			}
		} 
		// Null when an exception occurs before a stream is made.
		return is;
	}

	private void showErrorToast() {
		// Example with a sleep time of 5000: failures at 0 s and 3 s show one toast, and one at 6
		// s shows another. A disabled toast leaves the timestamp untouched.
		if (mEnableToast && (lastErrorToastTimestamp == 0 || (System.currentTimeMillis() - lastErrorToastTimestamp) > Utils.getIntFromResource(
				R.integer.INTERNETERRORTOAST_SLEEP_TIME, mContext))) {
			lastErrorToastTimestamp = System.currentTimeMillis();

			// the toast is shown through the UI handler
			Message msg = new Message();
			msg.what = 1;
			msg.obj = mContext;
			msg.arg1 = R.string.no_network;
			msg.arg2 = Toast.LENGTH_LONG;
			Utils.UIHandler.sendMessage(msg);
		}
	}

	public String getStringResource(int resId) {
		return Utils.getStringFromResource(resId, mContext);
	}
	
	protected void onPostHttpExecute(InputStream result) {

	}

	protected void onPreHttpExecute() {

	}
	
	protected void onCancelledHttp(){
		
	}

	/**
	 * performRequest runs off the UI thread, while AsyncTask runs the pre and post hooks on the UI
	 * thread.
	 */
	class HttpAsyncTask extends AsyncTask<String, Void, InputStream> {
		@Override
		protected void onPreExecute() {
			onPreHttpExecute();
		}

		@Override
		protected InputStream doInBackground(String... url) {

			return performRequest(url);
		}

		@Override
		protected void onPostExecute(InputStream result) {
			if (result == null) {
				showErrorToast();
				mHttpRequestSuccessful = false;
			} else {
				mHttpRequestSuccessful = true;
			}
			onPostHttpExecute(result);
		}
		
		@Override
		protected void onCancelled()
		{
			onCancelledHttp();
		}
	}
}
