/*
 * Sends a map of parameters as a URL-encoded form POST and returns the response body as one
 * string, or null on any non-200 code or exception. It first adds a "release" entry to the
 * caller's own map, so that map is changed by the call. A successful call stores its elapsed time
 * in a static field, which getLastElapsedMillis reads.
 */
package com.android.emailcommon.transfer;

import com.android.mail.utils.LogUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class HttpPostToInputStream {
	/**
	 * Holds the time of the last successful post only; it stays -1 until one succeeds, and failed
	 * calls leave the old value.
	 */
	private static long lastElapsedMillis = -1;

	public static String getLastElapsedMillis() {
		return lastElapsedMillis + "ms";
	}

	public static String httpPost(String urlPath, Map<String, String> params) {
		StringBuilder result = null;
		HttpURLConnection httpURLConnection = null;
		try {
			params.put("release", "" + LogUtils.release);
			long startTime = System.nanoTime();
			Iterator<String> iterator = params.keySet().iterator();
			String body = "";
			while (iterator.hasNext()) {
				String key = iterator.next();
				String name = URLEncoder.encode(key, "utf-8");
				String value = params.get(key);
				// An entry whose value is null is skipped, key included.
				if (value != null) {
					value = URLEncoder.encode(value, "utf-8");
					if (!body.equals(""))
						body = body + "&";
					body = body + name + "=" + value;
				}
			}
			byte[] data = body.getBytes();
			URL url = new URL(urlPath);
			httpURLConnection = (HttpURLConnection) url
					.openConnection();
			// A connect or read timeout throws, which the catch turns into a null result.
			httpURLConnection.setConnectTimeout(5000);
			httpURLConnection.setReadTimeout(5000);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			httpURLConnection.setRequestProperty("Content-Length", ""
					+ data.length);
			httpURLConnection.setRequestProperty("Charset", "UTF-8");
			DataOutputStream dataOutputStream = new DataOutputStream(
					httpURLConnection.getOutputStream());
			dataOutputStream.write(data);
			dataOutputStream.flush();
			dataOutputStream.close();

			int responseCode = httpURLConnection.getResponseCode();
			if (responseCode == 200) {
				InputStream inputStream = httpURLConnection.getInputStream();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream));
				result = new StringBuilder();
				String temp = null;
				// readLine drops line breaks, so a body of "a\nb" comes back as "ab".
				while ((temp = bufferedReader.readLine()) != null) {
					result.append(temp);
				}
				inputStream.close();
				bufferedReader.close();
				// Integer division truncates: 2,500,000 ns gives 2 ms; the time covers encoding,
				// connecting and reading.
				lastElapsedMillis = (System.nanoTime() - startTime) / 1000000;
				return result.toString();
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Any response code or error: disconnecting closes the connection and its streams.
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
	}
}
