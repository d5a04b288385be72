package com.eldavan.wad;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a request to the app's server and reads its answer as JSON.
 * 
 */
public class JSONParser {

	/**
	 * POST sends the params form-encoded, GET as the query string. A server
	 * that can't be reached throws an unchecked exception.
	 */
	public static JSONObject makeHttpRequest(String url, String method,
			List<NameValuePair> params) throws JSONException {
		StringBuilder query = new StringBuilder();
		for (NameValuePair pair : params) {
			if (query.length() > 0)
				query.append('&');
			query.append(URLEncoder.encode(pair.getName(), StandardCharsets.UTF_8))
					.append('=')
					.append(URLEncoder.encode(pair.getValue(), StandardCharsets.UTF_8));
		}
		try {
			HttpURLConnection conn;
			if (method.equals("POST")) {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(query.toString().getBytes(StandardCharsets.UTF_8));
				out.close();
			} else {
				conn = (HttpURLConnection) new URL(url + "?" + query)
						.openConnection();
			}
			InputStream in = conn.getInputStream();
			String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			in.close();
			return new JSONObject(json);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
