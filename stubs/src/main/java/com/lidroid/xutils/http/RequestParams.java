// Stand-in for xUtils 2 RequestParams: POST body parameters, sent as UTF-8 form data, or multipart/form-data once a File is added.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private final List<Object[]> params = new ArrayList<Object[]>(); // {name, String or File}, repeated names all sent
	private final String boundary = "----xutils" + System.nanoTime();
	private boolean multipart;

	public void addBodyParameter(String name, String value) {
		params.add(new Object[] { name, value == null ? "" : value });
	}

	public void addBodyParameter(String name, File file) {
		params.add(new Object[] { name, file });
		multipart = true;
	}

	public String getContentType() {
		return multipart ? "multipart/form-data; boundary=" + boundary : "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/**
	 * xUtils 2 has no writeTo or getContentType; its RequestParams hands the body to the HTTP
	 * client as an HttpEntity from getEntity.
	 */
	public void writeTo(OutputStream out) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Object[] p : params) {
			String name = (String) p[0];
			if (!multipart) {
				sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8")).append('=')
						.append(URLEncoder.encode((String) p[1], "UTF-8"));
				continue;
			}
			sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(name).append('"');
			if (p[1] instanceof File) {
				File f = (File) p[1];
				String type = URLConnection.guessContentTypeFromName(f.getName());
				sb.append("; filename=\"").append(f.getName()).append("\"\r\nContent-Type: ")
						.append(type == null ? "application/octet-stream" : type).append("\r\n\r\n");
				out.write(sb.toString().getBytes("UTF-8"));
				sb.setLength(0);
				InputStream in = new FileInputStream(f);
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
				} finally {
					in.close();
				}
				sb.append("\r\n");
			} else {
				sb.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").append((String) p[1]).append("\r\n");
			}
		}
		if (multipart) sb.append("--").append(boundary).append("--\r\n");
		out.write(sb.toString().getBytes("UTF-8"));
	}
}
