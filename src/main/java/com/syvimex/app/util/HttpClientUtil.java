/*
 * Sends GET requests and form POST requests over HttpURLConnection and returns the response body
 * decoded as UTF-8. get and sendPost catch the IOException thrown by request, print it and return
 * null. AppClient calls request directly and lets the exception through. Every address goes
 * through escape first, so callers may put spaces or Chinese text into query strings without
 * encoding them.
 */
package com.syvimex.app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步 HTTP 请求（在工作线程调用），返回响应正文；网络错误时返回 null。
 */
public class HttpClientUtil {

	public String get(String url) {
		try {
			return request(url, null);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 以表单（application/x-www-form-urlencoded, UTF-8）方式 POST */
	public String sendPost(String url, Map<String, String> params) {
		StringBuilder body = new StringBuilder();
		try {
			// Pairs are joined as k=v&k=v and a null value is sent as empty; for example {info: "a
			// & b"} becomes info=a+%26+b.
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			return request(url, body.toString());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** GET（body 为 null）或 POST；响应码 >= 400 时仍返回错误正文，没有正文则抛出 IOException */
	static String request(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(escape(url)).openConnection();
		// A connect taking over 10 s, or a read stalling for 20 s, makes request throw
		// SocketTimeoutException, which is an IOException.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			// For status 400 and above the body comes from the error stream, so the caller gets
			// the server's error text instead of an exception.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + code + " " + url);
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1;) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			// disconnect sits in finally so the connection is released even when the write, the
			// status read or the body read throws.
			conn.disconnect();
		}
	}

	/** 把地址中的空格、URI 不允许的字符和非 ASCII 字符（如中文参数）按 UTF-8 百分号编码 */
	static String escape(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (byte c : url.getBytes("UTF-8")) {
			// Java bytes are signed, so every byte of a multi-byte UTF-8 character is negative and
			// gets encoded; for example 中 becomes three %XX groups. A space (32) becomes %20,
			// while % passes through, so parts that are already encoded are not encoded twice.
			if (c > 32 && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0) {
				sb.append((char) c);
			} else {
				sb.append('%').append(String.format("%02X", c & 0xff));
			}
		}
		return sb.toString();
	}
}
