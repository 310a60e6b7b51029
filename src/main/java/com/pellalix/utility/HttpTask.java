/*
 * Runs one HTTP GET or POST off the main thread with Apache HttpClient and hands the body text to
 * a listener. A doGet or doPost call stores the listener, method and body in fields, then starts
 * the task. doInBackground reads those fields through executeHttp and retries, and the result or a
 * cancellation reaches the listener on the main thread. An AsyncTask can be executed only once, so
 * each instance serves a single request.
 */
package com.pellalix.utility;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class HttpTask extends AsyncTask<String, Void, String>
{
	private static final String TAG = "HttpTask";

	/**
	 * Milliseconds: 15 s to connect, and 20 s of socket inactivity while reading.
	 */
	private static final int CONN_TIMEOUT = 15000;
	private static final int SO_TIMEOUT = 20000;
	/**
	 * Total number of attempts, not extra retries: mRetryCount runs 0, 1, 2.
	 */
	private static final int MAX_RETRY_TIME = 3;

	private Context mContext;
	private HttpListener mListener;
	private boolean mIsHttpPost;
	private ArrayList<NameValuePair> mKeyValueArray;
	private String mKeyValueString;
	private JSONObject mKeyValueJSONObject;
	private int mRetryCount;

	/**
	 * Chooses the POST body: 0 for form pairs, 1 for a raw string, 2 for JSON text. It is read
	 * only when mIsHttpPost is true.
	 */
	private int mPostType;
	public HttpTask(Context context)
	{
		mContext = context;
	}

	/**
	 * Each entry point resets mRetryCount before execute, because doInBackground counts its
	 * attempts on that field.
	 */
	public void doGet(HttpListener listener, String url)
	{
		mListener = listener;
		mIsHttpPost = false;
		mRetryCount = 0;
		execute(url);
	}

	public void doPost(HttpListener listener, ArrayList<NameValuePair> postParams, String url)
	{
		mListener = listener;
		mIsHttpPost = true;
		mKeyValueArray = postParams;
		mRetryCount = 0;
		mPostType = 0;
		execute(url);
	}

	public void doPost(HttpListener listener, String postParams, String url)
	{
		mListener = listener;
		mIsHttpPost = true;
		mKeyValueString = postParams;
		mRetryCount = 0;
		mPostType = 1;
		execute(url);
	}

	public void doPost(HttpListener listener, JSONObject postParams, String url)
	{
		mListener = listener;
		mIsHttpPost = true;
		mKeyValueJSONObject = postParams;
		mRetryCount = 0;
		mPostType = 2;
		execute(url);
	}


	/**
	 * The loop ends on the first attempt that yields a body, whatever its status code, which is
	 * only logged. An exception, or a missing entity or stream, leaves msg null and moves on to
	 * the next attempt. After three failed attempts it returns null, and a cancelled task returns
	 * null before its next attempt.
	 */
	@Override
	public String doInBackground(String... params)
	{
		String msg = null;
		String url = null;
		while(msg == null && mRetryCount < MAX_RETRY_TIME)
		{
			if(isCancelled()) {
				return null;
			}
			try{
				url = params[0];
				HttpResponse response = executeHttp(mContext, url);
				if(response != null && !isCancelled()) {
					int st = response.getStatusLine().getStatusCode();
					Log.d(TAG, this.toString() + "||st="+st);
					HttpEntity entity = response.getEntity();
					if(entity != null) {
						InputStream in = entity.getContent();
						if(in != null) {
							msg = convertStreamToString(in);
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (SSLHandshakeException e){
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mRetryCount++;
		}
		return msg;
	}

	/**
	 * Builds a fresh request for each attempt. A JSON body is sent as its toString text through
	 * the string overload.
	 */
	private HttpResponse executeHttp(Context c, String url) throws IOException
	{
        if(!mIsHttpPost)
        	return get(c, url);
		// mPostType stays set, so each attempt in the retry loop sends the same body.
		if(mPostType == 0)
		{
			return post(c, url, mKeyValueArray);
		}else if(mPostType == 1){
			return post(c, url, mKeyValueString);
		}else if(mPostType == 2){
			return post(c, url, mKeyValueJSONObject.toString());
		}
        return mIsHttpPost ? post(c, url, mKeyValueArray) : get(c,url);
	}

	/**
	 * Builds a new client for each call with the shared timeouts and with redirects turned off, so
	 * a 3xx reply comes back as the response itself. Spaces in the URL become %20, and a null list
	 * sends the POST with no body.
	 */
	private static HttpResponse post(Context c, String url, ArrayList<NameValuePair> postParams) throws IOException
	{
		boolean isPostData = postParams != null;
		url = url.replaceAll(" ", "%20");
		HttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, CONN_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		HttpClientParams.setRedirecting(params, false);
		HttpPost post = new HttpPost(url);
		post.setHeader("Content-Type", "application/x-www-form-urlencoded");
		post.setHeader("Charset", "UTF-8");
		if(isPostData)
		{
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParams, "UTF-8");
			post.setEntity(entity);
		}
		return client.execute(post);
	}

	/**
	 * Same settings as the form overload, but the string goes out unchanged in UTF-8, still
	 * labelled as form-encoded.
	 */
	private static HttpResponse post(Context c, String url, String postParams) throws IOException
	{
		boolean isPostData = postParams != null;
		url = url.replaceAll(" ", "%20");
		HttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, CONN_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		HttpClientParams.setRedirecting(params, false);
		HttpPost post = new HttpPost(url);
		post.setHeader("Content-Type", "application/x-www-form-urlencoded");
		post.setHeader("Charset", "UTF-8");
		if(isPostData)
		{
			StringEntity entity = new StringEntity(postParams, "UTF-8");
			post.setEntity(entity);
		}
		return client.execute(post);
	}

	/**
	 * A GET with the same client settings and no body attached.
	 */
	private static HttpResponse get(Context c, String url) throws IOException
	{
		url = url.replaceAll(" ", "%20");
		HttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, CONN_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		HttpClientParams.setRedirecting(params, false);
		HttpGet get = new HttpGet(url);
		get.setHeader("Content-Type", "application/x-www-form-urlencoded");
		get.setHeader("Charset", "UTF-8");
		return client.execute(get);
	}

	/**
	 * Lines are joined with no separators, and the default charset is used. A read error returns
	 * null, so the attempt counts as failed. The stream is always closed.
	 */
	private static String convertStreamToString(InputStream is)
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		
		try{
			String line = null;
			try{
				while ((line = reader.readLine()) != null)
				{
					sb.append(line);
				}
			}catch (IOException e)
			{
				e.printStackTrace();
				return null;
			}
		} finally{
			try{
				is.close();
			}catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Notifies the listener once and clears it, so it is not notified a second time.
	 */
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		if(mListener != null)
		{
			mListener.onCancelled();
			mListener = null;
		}
	}

	/**
	 * A null msg, meaning every attempt failed, is still passed to onResponse. The listener is
	 * cleared after this single call.
	 */
	@Override
	public void onPostExecute(String msg)
	{
		super.onPostExecute(msg);
		if(mListener != null && !isCancelled())
		{
			mListener.onResponse(msg);
			mListener = null;
		}
	}
}
