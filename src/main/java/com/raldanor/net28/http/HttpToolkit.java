/*
 * Static helpers that send HTTP GET and form-encoded POST requests through HttpURLConnection, read
 * the response body into a string, and turn JSON text into objects with Gson. Each request method
 * is a pair: the overload without a timeout calls the timed overload up to three times with a
 * 15-second timeout, discards each failure, and throws PuddingException only after the third one.
 * The timed POST variants encode parameter values with encodeUTF8, send them as the request body,
 * and log a URL with the same parameters appended as a query string, while the connection itself
 * opens the bare URL. The two AndHeader variants return a Response holding the header map and the
 * body instead of a plain string, and they do not throw on a non-200 status.
 */
package com.raldanor.net28.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.raldanor.log.Logger;
import com.raldanor.net28.PuddingException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance state; the only shared value is the timeout constant, so every method can be
 * called from any thread without setup.
 */
public class HttpToolkit {
	/**
	 * Given in milliseconds and passed as both the connect timeout and the read timeout by every
	 * retrying overload.
	 */
	private static final int DEFAULT_TIMEOUT = 15000; // 默认超时时间 15秒

	/**
	 * 
	 * 方法说明 : GSON数据解析
	 *
	 */
	public static Object dataSwitch(String result, Class<?> classes) {

		// On a parse failure the raw text is returned instead of throwing, so the caller gets
		// either an instance of classes or a String and must check which one with instanceof. Gson
		// returns null for null or empty input rather than the string.
		try {

			Gson gson = new Gson();

			return gson.fromJson(result, classes);
		} catch (Exception e) {

			e.printStackTrace();

			return result;
		}
	}

	/**
	 *
	 * 方法说明 : GSON数据解析
	 *
	 */
	public static Object dataSwitch(String result, Type type) {
		// Same fallback as the Class overload; this one takes a Type so generic targets such as a
		// list of a model class can be described, for example with a Gson TypeToken.
		try {

			Gson gson = new Gson();

			return gson.fromJson(result, type);
		} catch (Exception e) {

			e.printStackTrace();

			return result;
		}
	}

	/**
	 * 方法说明 : get请求
	 */
	public static String doGet(String Url) throws PuddingException {
		// Every exception is discarded, including the IOException for a non-200 status, so a 404
		// is requested three times before failing. Each attempt can wait 15 s to connect plus 15 s
		// for each read.
		for (int i = 0; i < 3; i++) {
			try {
				return doGet(Url, DEFAULT_TIMEOUT);
			} catch (Exception e) {
				continue;
			}
		}
		// Reached only after the third failed attempt; the causes are not attached to this
		// exception.
		throw new PuddingException("您的网络不稳定，请确认网络环境后再尝试");
	}

	public static String doGet(String Url, int time) throws Exception {
		// The log call is wrapped so that a logging failure cannot stop the request.
		try {
			Logger.i("Get请求地址：   " + Url);
		} catch (Exception e) {

			e.printStackTrace();
		}
		// Lines are appended without separators because readLine strips line breaks, so a body of
		// "a\nb" comes back as "ab".
		StringBuffer sb = new StringBuffer();

		// A malformed URL throws here; in the retrying overload that also counts as a failed
		// attempt and is tried three times.
		HttpURLConnection conn = (HttpURLConnection) new URL(Url)
				.openConnection();
		conn.setDoInput(true);
		// GET sends no body, so output is turned off and no output stream is opened.
		conn.setDoOutput(false);
		conn.setUseCaches(false);
		conn.setConnectTimeout(time);
		conn.setReadTimeout(time);
		conn.setRequestMethod("GET");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Charset", "UTF-8");
		// 获取服务器端返回的状态码
		if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {

			// Only a 200 response is read. Any other status throws, like a failed connection.
			BufferedReader buffReader = new BufferedReader(

			new InputStreamReader(conn.getInputStream()));

			String strRead = null;

			// No charset is given to the InputStreamReader, so bytes are decoded with the platform
			// default charset, which is UTF-8 on Android.
			while ((strRead = buffReader.readLine()) != null) {

				sb.append(strRead);

			}
		} else {
			String status = "服务器返回状态码：" + conn.getResponseCode();
			conn.disconnect();
			// The status text travels only in this exception's message; the retrying overload
			// drops it.
			throw new IOException(status);
		}

		conn.disconnect();
		String body = sb.toString();
		Logger.i("  get请求返回：   " + body);

		return body;
	}

	/**
	 * 方法说明 : post请求
	 */
	public static String doPost(String Url, List<NameValuePair> params)
			throws PuddingException {

		// Same three-attempt retry as doGet; the timed overload turns every failure into an
		// exception with the generic network message, so nothing about the cause reaches this
		// caller.
		for (int i = 0; i < 3; i++) {
			try {
				return doPost(Url, params, DEFAULT_TIMEOUT);
			} catch (Exception e) {
				continue;
			}
		}
		throw new PuddingException("您的网络不稳定，请确认网络环境后再尝试");
	}

	/**
	 * post请求,多参数
	 */
	public static String doPost(String Url, List<NameValuePair> params, int time)
			throws Exception {

		try {

			if (params != null) {
				String url = Url;
				for (int i = 0; i < params.size(); i++) {
					if (i == 0) {
						url += "?" + params.get(i).getName() + "="
								+ encodeUTF8(params.get(i).getValue());
					} else {
						url += "&" + params.get(i).getName() + "="
								+ encodeUTF8(params.get(i).getValue());
					}
				}
				try {
					Logger.i("  post请求拼接地址：   " + url);
				} catch (Exception e) {

					e.printStackTrace();
				}
			} else {
				try {

					Logger.i("  post请求拼接地址：   " + Url);
				} catch (Exception e) {

					e.printStackTrace();
				}

			}
			StringBuffer sb = new StringBuffer();

			HttpURLConnection conn = (HttpURLConnection) new URL(Url)
					.openConnection();
			StringBuffer param = new StringBuffer();

			// Builds the form body the same way without the leading "?", giving "a=1&b=x+y" for
			// the example above. Only values are URL-encoded; names are appended as they are.
			for (int i = 0; params != null && i < params.size(); i++) {
				if (i == 0) {
					param.append(params.get(i).getName());
					param.append("=");
					param.append(encodeUTF8(params.get(i).getValue()));
				} else {
					param.append("&");
					param.append(params.get(i).getName());
					param.append("=");
					param.append(encodeUTF8(params.get(i).getValue()));
				}
			}

			// After encoding, the values contain only ASCII characters, so the byte count matches
			// the character count unless a parameter name holds non-ASCII text.
			byte[] bytes = param.toString().getBytes();

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(time);
			conn.setReadTimeout(time);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			// Content-Length is set only when parameters exist. With a null or empty list the body
			// is zero bytes and the header is left to the connection.
			if (params != null && params.size() > 0) {
				conn.setRequestProperty("Content-Length",
						String.valueOf(bytes.length));
			}

			// Opening the output stream connects, so every request property must already be set. A
			// setRequestProperty call after this line would fail with an IllegalStateException.
			OutputStream outStream = conn.getOutputStream();

			outStream.write(bytes);

			outStream.flush();

			outStream.close();

			// 获取服务器端返回的状态码
			if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {

				BufferedReader buffReader = new BufferedReader(

				new InputStreamReader(conn.getInputStream()));

				String strRead = null;

				while ((strRead = buffReader.readLine()) != null) {

					sb.append(strRead);

				}

			} else {
				String status = "服务器返回状态码：" + conn.getResponseCode();
				conn.disconnect();
				throw new IOException(status);
			}

			conn.disconnect();
			String body = sb.toString();
			Logger.i("  post请求返回：   " + body);
			return body;
		} catch (UnsupportedEncodingException e) {

			// Each failure is rethrown with the same generic message, and the original is only
			// printed. UnsupportedEncodingException and IllegalStateException keep their types.
			// Anything else, including the IOException for a non-200 status, becomes a plain
			// Exception.
			e.printStackTrace();

			throw new UnsupportedEncodingException("您的网络不稳定，请确认网络环境后再尝试");
		} catch (IllegalStateException e) {

			e.printStackTrace();

			throw new IllegalStateException("您的网络不稳定，请确认网络环境后再尝试");
		} catch (Exception e) {

			e.printStackTrace();

			throw new Exception("您的网络不稳定，请确认网络环境后再尝试");
		}

	}

	/**
	 * post所有传参方式,多参数
	 */
	public static String doPostAll(String Url, List<NameValuePair> params,
			ArrayList<BasicHeader> headers) throws PuddingException {

		// Retries the timed overload three times with the default timeout, exactly like doPost,
		// and discards each failure.
		for (int i = 0; i < 3; i++) {
			try {
				return doPostAll(Url, params, headers, DEFAULT_TIMEOUT);
			} catch (Exception e) {
				continue;
			}
		}
		throw new PuddingException("您的网络不稳定，请确认网络环境后再尝试");
	}

	/**
	 * post所有传参方式,多参数
	 */
	public static String doPostAll(String Url, List<NameValuePair> params,
			ArrayList<BasicHeader> headers, int time) throws Exception {
		try {

			if (params != null) {
				String url = Url;
				for (int i = 0; i < params.size(); i++) {
					if (i == 0) {
						url += "?" + params.get(i).getName() + "="
								+ encodeUTF8(params.get(i).getValue());
					} else {
						url += "&" + params.get(i).getName() + "="
								+ encodeUTF8(params.get(i).getValue());
					}
				}
				try {
					Logger.i("  post请求拼接地址：   " + url);
				} catch (Exception e) {

					e.printStackTrace();
				}
			} else {
				try {

					Logger.i("  post请求拼接地址：   " + Url);
				} catch (Exception e) {

					e.printStackTrace();
				}

			}
			StringBuffer sb = new StringBuffer();

			HttpURLConnection conn = (HttpURLConnection) new URL(Url)
					.openConnection();
			StringBuffer param = new StringBuffer();

			for (int i = 0; params != null && i < params.size(); i++) {
				if (i == 0) {
					param.append(params.get(i).getName());
					param.append("=");
					param.append(encodeUTF8(params.get(i).getValue()));
				} else {
					param.append("&");
					param.append(params.get(i).getName());
					param.append("=");
					param.append(encodeUTF8(params.get(i).getValue()));
				}
			}

			byte[] bytes = param.toString().getBytes();

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(time);
			conn.setReadTimeout(time);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			if (params != null && params.size() > 0) {
				conn.setRequestProperty("Content-Length",
						String.valueOf(bytes.length));
			}
			// Custom headers are applied after the defaults, so a header named Content-Type or
			// Connection replaces the default value. A null list throws NullPointerException here,
			// which is rethrown as the generic Exception and retried three times by the caller.
			for (BasicHeader header : headers) {
				conn.setRequestProperty(header.getName(), header.getValue());
			}

			OutputStream outStream = conn.getOutputStream();

			outStream.write(bytes);

			outStream.flush();

			outStream.close();

			// 获取服务器端返回的状态码
			if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {

				BufferedReader buffReader = new BufferedReader(

				new InputStreamReader(conn.getInputStream()));

				String strRead = null;

				while ((strRead = buffReader.readLine()) != null) {

					sb.append(strRead);

				}

			} else {
				String status = "服务器返回状态码：" + conn.getResponseCode();
				conn.disconnect();
				throw new IOException(status);
			}

			conn.disconnect();
			String body = sb.toString();
			Logger.i("  post请求返回：   " + body);
			return body;
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();

			throw new UnsupportedEncodingException("您的网络不稳定，请确认网络环境后再尝试");
		} catch (IllegalStateException e) {

			e.printStackTrace();

			throw new IllegalStateException("您的网络不稳定，请确认网络环境后再尝试");
		} catch (Exception e) {

			e.printStackTrace();

			throw new Exception("您的网络不稳定，请确认网络环境后再尝试");
		}

	}

	/**
	 * post所有传参方式带返回信息,多参数
	 */
	public static Response doPostAllAndHeader(String Url,
			List<NameValuePair> params, ArrayList<BasicHeader> headers)
			throws PuddingException {

		// Three attempts with the default timeout. An exception is only raised for connection,
		// encoding or I/O errors, because the timed overload returns a Response even for a non-200
		// status.
		for (int i = 0; i < 3; i++) {
			try {
				return doPostAllAndHeader(Url, params, headers, DEFAULT_TIMEOUT);
			} catch (Exception e) {
				continue;
			}
		}
		throw new PuddingException("您的网络不稳定，请确认网络环境后再尝试");
	}

	/**
	 * post所有传参方式带返回信息,多参数
	 */
	public static Response doPostAllAndHeader(String Url,
			List<NameValuePair> params, ArrayList<BasicHeader> headers, int time)
			throws Exception {
		try {

			if (params != null) {
				String url = Url;
				for (int i = 0; i < params.size(); i++) {
					if (i == 0) {
						url += "?" + params.get(i).getName() + "="
								+ encodeUTF8(params.get(i).getValue());
					} else {
						url += "&" + params.get(i).getName() + "="
								+ encodeUTF8(params.get(i).getValue());
					}
				}
				try {
					Logger.i("  post请求拼接地址：   " + url);
				} catch (Exception e) {

					e.printStackTrace();
				}
			} else {
				try {

					Logger.i("  post请求拼接地址：   " + Url);
				} catch (Exception e) {

					e.printStackTrace();
				}

			}
			StringBuffer sb = new StringBuffer();

			HttpURLConnection conn = (HttpURLConnection) new URL(Url)
					.openConnection();
			StringBuffer param = new StringBuffer();

			for (int i = 0; params != null && i < params.size(); i++) {
				if (i == 0) {
					param.append(params.get(i).getName());
					param.append("=");
					param.append(encodeUTF8(params.get(i).getValue()));
				} else {
					param.append("&");
					param.append(params.get(i).getName());
					param.append("=");
					param.append(encodeUTF8(params.get(i).getValue()));
				}
			}

			byte[] bytes = param.toString().getBytes();

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(time);
			conn.setReadTimeout(time);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			if (params != null && params.size() > 0) {
				conn.setRequestProperty("Content-Length",
						String.valueOf(bytes.length));
			}
			for (BasicHeader header : headers) {
				conn.setRequestProperty(header.getName(), header.getValue());
			}

			OutputStream outStream = conn.getOutputStream();

			outStream.write(bytes);

			outStream.flush();

			outStream.close();

			// The Response is built before the status is checked, so it is returned even when the
			// server does not answer 200.
			Response res = new Response();
			// 获取服务器端返回的状态码
			if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {

				BufferedReader buffReader = new BufferedReader(

				new InputStreamReader(conn.getInputStream()));

				String strRead = null;

				while ((strRead = buffReader.readLine()) != null) {

					sb.append(strRead);

				}

			}
			// For a non-200 status the body stays an empty string, but the headers are still
			// recorded. In HttpURLConnection's header map the null key maps to the status line,
			// which is the only place the caller can see the status.
			res.setHeaders(conn.getHeaderFields());
			res.setBody(sb.toString());
			conn.disconnect();
			// Logs the Response through its own toString, not only the body string.
			Logger.i("  post请求返回Body：   " + res);
			// Dumps each header. The status-line entry shows up as "Key = null", and keys with no
			// values print "Value = null".
			if (res.getHeaders() != null && res.getHeaders().size() > 0) {
				Logger.i("  post请求返回Header：   {");
				for (Map.Entry<String, List<String>> entry : res.getHeaders()
						.entrySet()) {
					Logger.i("Key = " + entry.getKey());
					if (entry.getValue() != null && entry.getValue().size() > 0) {
						Logger.i("Value = " + "\t【");
						for (String string : entry.getValue()) {
							Logger.i("\t\t" + string);
						}
						Logger.i("\t】");
					} else {
						Logger.i("Value = " + "null");
					}
				}
			}
			return res;

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();

			throw new UnsupportedEncodingException("您的网络不稳定，请确认网络环境后再尝试");
		} catch (IllegalStateException e) {

			e.printStackTrace();

			throw new IllegalStateException("您的网络不稳定，请确认网络环境后再尝试");
		} catch (Exception e) {

			e.printStackTrace();

			throw new Exception("您的网络不稳定，请确认网络环境后再尝试");
		}

	}

	/**
	 * post请求带返回信息,多参数
	 */
	public static Response doPostAndHeader(String Url,
			List<NameValuePair> params) throws PuddingException {

		// Same retry pattern as doPostAllAndHeader, without custom headers.
		for (int i = 0; i < 3; i++) {
			try {
				return doPostAndHeader(Url, params, DEFAULT_TIMEOUT);
			} catch (Exception e) {
				continue;
			}
		}
		throw new PuddingException("您的网络不稳定，请确认网络环境后再尝试");
	}

	/**
	 * post请求带返回信息,多参数
	 */
	public static Response doPostAndHeader(String Url,
			List<NameValuePair> params, int time) throws Exception {

		// Identical to doPostAllAndHeader apart from the header loop. A change to one copy of the
		// parameter encoding or response handling usually has to be repeated in all four POST
		// methods.
		try {

			if (params != null) {
				String url = Url;
				for (int i = 0; i < params.size(); i++) {
					if (i == 0) {
						url += "?" + params.get(i).getName() + "="
								+ encodeUTF8(params.get(i).getValue());
					} else {
						url += "&" + params.get(i).getName() + "="
								+ encodeUTF8(params.get(i).getValue());
					}
				}
				try {
					Logger.i("  post请求拼接地址：   " + url);
				} catch (Exception e) {

					e.printStackTrace();
				}
			} else {
				try {

					Logger.i("  post请求拼接地址：   " + Url);
				} catch (Exception e) {

					e.printStackTrace();
				}

			}
			StringBuffer sb = new StringBuffer();

			HttpURLConnection conn = (HttpURLConnection) new URL(Url)
					.openConnection();
			StringBuffer param = new StringBuffer();

			for (int i = 0; params != null && i < params.size(); i++) {
				if (i == 0) {
					param.append(params.get(i).getName());
					param.append("=");
					param.append(encodeUTF8(params.get(i).getValue()));
				} else {
					param.append("&");
					param.append(params.get(i).getName());
					param.append("=");
					param.append(encodeUTF8(params.get(i).getValue()));
				}
			}

			byte[] bytes = param.toString().getBytes();

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(time);
			conn.setReadTimeout(time);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			if (params != null && params.size() > 0) {
				conn.setRequestProperty("Content-Length",
						String.valueOf(bytes.length));
			}

			OutputStream outStream = conn.getOutputStream();

			outStream.write(bytes);

			outStream.flush();

			outStream.close();

			// As in doPostAllAndHeader, a non-200 reply yields a Response with an empty body and
			// the full header map instead of an exception.
			Response res = new Response();
			// 获取服务器端返回的状态码
			if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {

				BufferedReader buffReader = new BufferedReader(

				new InputStreamReader(conn.getInputStream()));

				String strRead = null;

				while ((strRead = buffReader.readLine()) != null) {

					sb.append(strRead);

				}

			}
			res.setHeaders(conn.getHeaderFields());
			res.setBody(sb.toString());
			conn.disconnect();
			Logger.i("  post请求返回Body：   " + res);
			if (res.getHeaders() != null && res.getHeaders().size() > 0) {
				Logger.i("  post请求返回Header：   {");
				for (Map.Entry<String, List<String>> entry : res.getHeaders()
						.entrySet()) {
					Logger.i("Key = " + entry.getKey());
					if (entry.getValue() != null && entry.getValue().size() > 0) {
						Logger.i("Value = " + "\t【");
						for (String string : entry.getValue()) {
							Logger.i("\t\t" + string);
						}
						Logger.i("\t】");
					} else {
						Logger.i("Value = " + "null");
					}
				}
			}
			return res;
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();

			throw new UnsupportedEncodingException("您的网络不稳定，请确认网络环境后再尝试");
		} catch (IllegalStateException e) {

			e.printStackTrace();

			throw new IllegalStateException("您的网络不稳定，请确认网络环境后再尝试");
		} catch (Exception e) {

			e.printStackTrace();

			throw new Exception("您的网络不稳定，请确认网络环境后再尝试");
		}

	}

	/**
	 * 对URL进行UTF-8编码
	 */
	public static String encodeUTF8(String url)
			throws UnsupportedEncodingException {
		// A null or empty value yields "", so a parameter with a null value is sent as "name=".
		if (TextUtils.isEmpty(url))
			return "";
		// Form encoding rules apply: a space becomes "+", "&" becomes "%26", and non-ASCII
		// characters become their UTF-8 bytes in percent form, for example "中" becomes
		// "%E4%B8%AD".
		return URLEncoder.encode(url, "UTF-8");
	}
}
