/*
 * Sends HTTP requests and parses each reply body as one JSON object. Both request methods build a
 * form-encoded string with encode: GET appends it to the URL, and POST writes it as the body. Each
 * then hands the connection to readReply, which picks the normal or error stream by status, reads
 * it fully and disconnects. Timeouts are given in seconds and multiplied by 1000 for the
 * connection's millisecond setters.
 */
package com.lorvazo.android.sc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET and form POST requests whose reply is a JSON object. Parameters with a null value are left
 * out; text is UTF-8.
 */
public class RestServiceClient {

	private static final int DEFAULT_TIMEOUT = 30;

	public static JSONObject requestByGet(String url, Map<String, String> params) throws IOException, JSONException {
		String query = encode(params);
		if (query.length() > 0) {
			// A URL that already has a query gets '&' instead of '?', so "svc?x=1" with {a="b c"}
			// becomes "svc?x=1&a=b+c"; an empty query leaves the URL unchanged.
			url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(DEFAULT_TIMEOUT * 1000);
		conn.setReadTimeout(DEFAULT_TIMEOUT * 1000);
		return readReply(conn);
	}

	public static JSONObject requestByPost(String url, Map<String, String> params) throws IOException, JSONException {
		return requestByPost(url, params, DEFAULT_TIMEOUT);
	}

	/**
	 * @param timeout seconds
	 */
	public static JSONObject requestByPost(String url, Map<String, String> params, int timeout) throws IOException, JSONException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout * 1000);
		conn.setReadTimeout(timeout * 1000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		// The body is the same encoded string GET would use; when every value is null it is empty.
		out.write(encode(params).getBytes("UTF-8"));
		out.close();
		return readReply(conn);
	}

	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getValue() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * An error status still has its JSON body read; one without a body throws IOException.
	 */
	private static JSONObject readReply(HttpURLConnection conn) throws IOException, JSONException {
		try {
			int code = conn.getResponseCode();
			// A status of 400 or above reads the error stream, so a service's JSON error reply
			// still reaches the caller rather than failing in getInputStream.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + code + " from " + conn.getURL());
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			return new JSONObject(body.toString("UTF-8"));
		} finally {
			conn.disconnect();
		}
	}
}
