/*
 * Performs blocking HTTP GETs on the thread of the looper it was built with and delivers each
 * result to a callback on the main thread. A static, lock-guarded set of pending callbacks lets
 * disconnect cancel delivery: a result is handed over only if its callback is still in the set
 * when the main-thread task runs.
 */
package com.pellalix.xyUtil;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.concurrent.locks.ReentrantLock;

public class YYHttpHandler extends Handler
{

	YYHttpHandler(Looper looper) {
		super(looper);
	}

	private static ReentrantLock s_lock = new ReentrantLock();
	private static HashSet<xyUtil.HttpCallback> s_requestSet = new HashSet<xyUtil.HttpCallback>();

	/**
	 * A callback removed before its request finishes is never called.
	 */
	public static void disconnect(xyUtil.HttpCallback callback)
	{
		s_lock.lock();
		s_requestSet.remove(callback);
		s_lock.unlock();
	}

	/**
	 * A message carries the request type in what, the callback in obj, and the URL under "url" in
	 * its data Bundle.
	 */
	@Override
	public void handleMessage(Message msg)
    {
    	super.handleMessage(msg);
    	Bundle bundle = msg.getData();
    	httpGet(msg.what, bundle.getString("url"), (xyUtil.HttpCallback)msg.obj);
    }

	public void httpGet(final int requestType, String requestURL, final xyUtil.HttpCallback  callback)
	{
		s_lock.lock();
		s_requestSet.add(callback);
		s_lock.unlock();

		int resultCode = -1;
		String resultStr = "";
		int retryNum = 0 ;
		// Only one attempt is made; the continue in the catch just ends the loop.
		while(retryNum < 1){
			InputStreamReader ins = null;
			try
			{
				retryNum ++ ;
				URL url = new URL(requestURL);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				connection.setUseCaches(false);
				connection.setInstanceFollowRedirects(true);
				connection.setRequestMethod("GET");

				// getInputStream throws for status 400 and above, so those replies end in the
				// catch with code -1 and empty text. Only status 200 gives code 0, with the lines
				// joined without separators.
				ins = new InputStreamReader(connection.getInputStream());
				int respondCode = connection.getResponseCode();
				if (respondCode == HttpURLConnection.HTTP_OK) {
					resultCode = 0;
					BufferedReader reader = new BufferedReader(ins);
					String line = "";
					while ((line = reader.readLine()) != null) {
						resultStr += line;
					}
				} else {
					xyUtil.getInstance().logs("request net error 错误码：" + respondCode);
					resultStr = "错误码：" + respondCode;
				}
				if( connection != null ){
					connection.disconnect();
				}
			} catch(Exception e){
				e.printStackTrace();
				xyUtil.getInstance().logs("request connect fail " + e.getMessage());
				continue;
			}
		}

		final int finalResultCode = resultCode;
		final String finalResultStr = resultStr;

		xyUtil.runMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The set holds each callback once, so if one callback serves two pending
				// requests, only the first to finish is delivered.
				if (callback != null)
				{
					s_lock.lock();
					if (!s_requestSet.contains(callback))
					{
						s_lock.unlock();
						return;
					}
					s_requestSet.remove(callback);
					s_lock.unlock();
					callback.httpCallback(requestType, finalResultCode, finalResultStr);
				}
			}
		});
	}
}
