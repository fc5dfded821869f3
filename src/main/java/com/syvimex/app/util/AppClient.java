/*
 * Forwards a GET to HttpClientUtil.request and passes its IOException to the caller.
 */
package com.syvimex.app.util;

import java.io.IOException;

/**
 * 同步 GET 请求（在工作线程调用），返回响应正文；网络错误时抛出 IOException。
 */
public class AppClient {

	public String get(String url) throws IOException {
		return HttpClientUtil.request(url, null);
	}
}
