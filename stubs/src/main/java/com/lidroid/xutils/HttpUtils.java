// Stand-in for xUtils 2 HttpUtils: real HTTP (HttpURLConnection, UTF-8) on a worker thread; the callback runs on the main Looper.
// Non-ASCII text and spaces in the URL are percent-encoded. Non-2xx status or an I/O error → onFailure(HttpException, message). No response cache.
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {
	static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "xutils-http");
		t.setDaemon(true);
		return t;
	});
	/**
	 * Returns nothing, unlike xUtils, whose send gives back an HttpHandler that can cancel the
	 * request.
	 */
	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		// Only onSuccess and onFailure are ever called; xUtils also calls the callback's onStart
		// and onLoading while the request runs.
		EXECUTOR.execute(() -> {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(encode(url)).openConnection();
				c.setConnectTimeout(15000);
				c.setReadTimeout(15000);
				c.setRequestMethod(method.name());
				if (params != null && method == HttpRequest.HttpMethod.POST) {
					c.setDoOutput(true);
					c.setRequestProperty("Content-Type", params.getContentType());
					OutputStream out = c.getOutputStream();
					params.writeTo(out);
					out.close();
				}
				int status = c.getResponseCode();
				if (status < 200 || status > 299) {
					String msg = status + " " + c.getResponseMessage();
					c.disconnect();
					main.post(() -> callBack.onFailure(new HttpException(msg, null), msg));
					return;
				}
				final String body = new String(readAll(c.getInputStream()), "UTF-8");
				c.disconnect();
				main.post(() -> callBack.onSuccess(new ResponseInfo<String>(body)));
			} catch (IOException | RuntimeException e) {
				main.post(() -> callBack.onFailure(new HttpException(e.toString(), e), e.getMessage() != null ? e.getMessage() : e.toString()));
			}
		});
	}

	/** Percent-encodes, as UTF-8, what a URL may not hold as it is (non-ASCII text, spaces). */
	static String encode(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			if (b < 0 || b == ' ') sb.append(String.format("%%%02X", b & 0xff));
			else sb.append((char) b);
		}
		return sb.toString();
	}

	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) bo.write(buf, 0, n);
			return bo.toByteArray();
		} finally {
			in.close();
		}
	}
}
