package com.norvalor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Requests to the service. The reply body comes back as text; on a failure the text holds
 * "IOException错误" after other text, which the callers look for with indexOf(...) > 0.
 */
public class HttpHelper {

	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 30000;

	// GET 请求
	public static String Get(String url) {
		return request(url, null);
	}

	// POST 请求, JSON文本
	public static String Post(String url, String json) {
		return request(url, json);
	}

	private static String request(String url, String json) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			if (json != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(json.getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return "通讯失败,IOException错误";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
