package com.zalralor.helpers;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;

/**
 * Blocking HTTP calls; none of them may run on the UI thread. The String calls never return null:
 * a failure gives "".
 */
public class HttpClient {

	public static final String TAG = HttpClient.class.getName();
	/**
	 * Applied separately to connecting and to each read, in ms. A whole call can therefore take
	 * longer than 15 s.
	 */
	private static final int TIMEOUT = 15000;

	private static HttpClient instance;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized HttpClient get() {
		if (instance == null)
			instance = new HttpClient();
		return instance;
	}

	/**
	 * An empty body throws "Zero Records", which the data callers read as an empty result.
	 */
	public byte[] getBinary(String url) throws IOException {
		HttpURLConnection con = open(url);
		try {
			byte[] data = read(con);
			if (data.length == 0)
				throw new IOException("Zero Records");
			return data;
		} finally {
			// Disconnects even when reading throws.
			con.disconnect();
		}
	}

	/**
	 * Only creates the connection; null when the URL is malformed.
	 */
	public URLConnection makeUrlConnection(String url) {
		try {
			// openConnection does not connect, so only a malformed URL fails here.
			return new URL(url).openConnection();
		} catch (IOException e) {
			L.e(TAG, url, e);
			return null;
		}
	}

	/**
	 * Form POST of the pairs; returns the trimmed body, or "" on failure.
	 */
	public String postRequest(String url, List<NameValuePair> args) {
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : args) {
				// '&' goes only between pairs. An empty list posts an empty body.
				if (body.length() > 0)
					body.append('&');
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			HttpURLConnection con = open(url);
			try {
				con.setRequestMethod("POST");
				// Must be set before getOutputStream is requested.
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = con.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				// The body is closed before read() asks for the response code.
				out.close();
				return new String(read(con), "UTF-8").trim();
			} finally {
				con.disconnect();
			}
		} catch (Exception e) {
			L.e(TAG, url, e);
			return "";
		}
	}

	/**
	 * GET returning the trimmed body, or "" on failure.
	 */
	public String makeHttpGetRequestGetString(String url) {
		try {
			HttpURLConnection con = open(url);
			try {
				return new String(read(con), "UTF-8").trim();
			} finally {
				con.disconnect();
			}
		} catch (Exception e) {
			L.e(TAG, url, e);
			return "";
		}
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(TIMEOUT);
		con.setReadTimeout(TIMEOUT);
		return con;
	}

	private byte[] read(HttpURLConnection con) throws IOException {
		// Asking for the code sends the request. Codes from 400 up throw, with the code and the
		// URL in the message.
		int code = con.getResponseCode();
		if (code >= 400)
			throw new IOException(Strings.build("HTTP ", String.valueOf(code), " for ", con.getURL().toString()));
		InputStream in = con.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads until end of stream; read returns -1 only there.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
