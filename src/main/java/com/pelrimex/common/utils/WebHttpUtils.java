/*
 * Sends form-encoded POST requests on a new background thread and returns at once. The body is
 * built from the map as key=value pairs joined with '&' and sent with a fixed length. Only the
 * response status or the error is logged, and nothing is reported back to the caller.
 */
package com.pelrimex.common.utils;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求相关的公用方法，全部是Static的方法
 */
public class WebHttpUtils {

	/**
	 * 在后台线程中以POST方式把数据（URL编码）发送到指定地址，不等待结果，失败时只记录日志。
	 *
	 * @param url
	 *            请求地址
	 * @param data
	 *            要发送的键值对
	 */
	public static void requestUrl(final String url, final HashMap<String, String> data) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					StringBuilder body = new StringBuilder();
					// A null map sends an empty body, and null values are sent as empty strings.
					if (data != null) {
						for (Map.Entry<String, String> entry : data.entrySet()) {
							if (body.length() > 0) {
								body.append('&');
							}
							body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
									.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
						}
					}
					byte[] bytes = body.toString().getBytes("UTF-8");
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					// The body length is known up front, so the request is streamed with a
					// matching Content-Length instead of being buffered.
					conn.setFixedLengthStreamingMode(bytes.length);
					OutputStream out = conn.getOutputStream();
					out.write(bytes);
					out.close();
					// Reading the response code waits for the server's reply, bounded by the read
					// timeout.
					Log.i("PelrimexAndroidCommon", "请求" + url + "返回：" + conn.getResponseCode());
				} catch (Exception e) {
					Log.w("PelrimexAndroidCommon", "请求" + url + "失败。", e);
				} finally {
					if (conn != null) {
						// Released on every path, including failures after the connection was
						// opened.
						conn.disconnect();
					}
				}
			}
		}.start();
	}
}
