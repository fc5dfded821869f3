/*
 * Every request passes through exchange: parse merges query, form-urlencoded and multipart
 * parameters into a Req, image paths are answered from uploads or a generated PNG, activity pages
 * are answered as HTML, and all other paths go to the route table that Accounts, Catalog and
 * Orders fill in the constructor. Handlers run while holding the server's lock, so they share the
 * one db JSON tree and the codes and uploads maps without further locking. A handler's value is
 * wrapped as code "200" with data; a Refuse becomes its own code and message, with HTTP 404 only
 * for code "404", and any other exception gives a plain-text 500. reset reloads db from the seed
 * resource.
 */
package backend;

// Stands in for the app's "3Dprint-api" backend: a small HTTP server on 127.0.0.1 doing the real
// work on in-memory data loaded from backend/seed.json (routing, request parsing, JSON replies, images).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendServer {

	/** A refusal: answered as {"code":code,"error":message}. */
	static class Refuse extends RuntimeException {
		final String code;
		Object data; // also sent as "data" when set (for callers that show data whatever the code)
		Refuse(String message) { this("400", message); }
		Refuse(String code, String message) { super(message); this.code = code; }
	}

	interface Handler { Object handle(Req r) throws Exception; }

	/** One uploaded multipart file. */
	static class Part {
		final String filename; final byte[] data;
		Part(String filename, byte[] data) { this.filename = filename; this.data = data; }
	}

	/** A parsed request: query, form-urlencoded and multipart parameters merged, files apart. */
	static class Req {
		String method, path, host;
		final Map<String, List<String>> params = new LinkedHashMap<>();
		final List<Part> files = new ArrayList<>();

		String p(String name) { List<String> v = params.get(name); return v == null || v.isEmpty() ? "" : v.get(0).trim(); }
		List<String> all(String name) { List<String> v = params.get(name); return v == null ? new ArrayList<>() : v; }
		int i(String name, int def) { try { return Integer.parseInt(p(name)); } catch (NumberFormatException e) { return def; } }
		double d(String name, double def) { try { return Double.parseDouble(p(name)); } catch (NumberFormatException e) { return def; } }
		void add(String k, String v) { params.computeIfAbsent(k, x -> new ArrayList<>()).add(v); }
	}

	private HttpServer server;
	private ExecutorService pool;
	JSONObject db;
	final Map<String, String> codes = new HashMap<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	private final Map<String, byte[]> generated = new HashMap<>();
	private final Map<String, Handler> routes = new HashMap<>();
	final Catalog catalog;

	private BackendServer() throws Exception {
		reset();
		new Accounts(this).routes(routes);
		catalog = new Catalog(this);
		catalog.routes(routes);
		new Orders(this).routes(routes);
	}

	public static BackendServer start(int port) {
		try {
			BackendServer s = new BackendServer();
			s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			s.pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
			s.server.setExecutor(s.pool);
			s.server.createContext("/", s::exchange);
			s.server.start();
			return s;
		} catch (Exception e) {
			throw new IllegalStateException("backend did not start", e);
		}
	}

	public int port() { return server.getAddress().getPort(); }

	public String url() { return "http://127.0.0.1:" + port(); }

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** Back to the seed data; codes and uploads are dropped. */
	public synchronized void reset() {
		try (InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json")) {
			db = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("backend/seed.json not readable", e);
		}
		codes.clear();
		uploads.clear();
	}

	/** The last verification code sent to this mobile (by "SMS", never in a reply), or null once spent. */
	public synchronized String lastCode(String mobile) { return codes.get(mobile); }

	public static void main(String[] args) throws Exception {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.url());
		Thread.currentThread().join();
	}

	// ---- HTTP ----

	private void exchange(HttpExchange ex) throws IOException {
		try {
			Req r = parse(ex);
			if (r.method.equals("GET") && r.path.matches("(?i).*\\.(png|jpe?g)$")) {
				byte[] up;
				synchronized (this) { up = uploads.get(r.path); }
				if (up == null) send(ex, 200, "image/png", image(r.path));
				else send(ex, 200, r.path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg", up);
				return;
			}
			if (r.path.startsWith("/3Dprint-api/page/activity/")) {
				send(ex, 200, "text/html;charset=UTF-8", catalog.activityPage(r.path.substring(27)).getBytes(StandardCharsets.UTF_8));
				return;
			}
			JSONObject reply = new JSONObject();
			try {
				Handler h = routes.get(r.path);
				if (h == null && r.path.startsWith("/3Dprint-api/api/product/")) h = routes.get("/3Dprint-api/api/product/{labelId}");
				if (h == null) throw new Refuse("404", "接口不存在");
				Object data;
				synchronized (this) { data = h.handle(r); }
				reply.put("code", "200");
				reply.put("data", data == null ? "" : data);
			} catch (Refuse e) {
				reply.put("code", e.code);
				reply.put("error", e.getMessage());
				if (e.data != null) reply.put("data", e.data);
				if (e.code.equals("404")) { send(ex, 404, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8)); return; }
			}
			send(ex, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=UTF-8", ("server error: " + e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) { out.write(body); }
	}

	private static Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod().toUpperCase();
		java.net.URI uri = ex.getRequestURI();
		// "//upload/x.png" parses as authority "upload" + path "/x.png": put the authority back
		String raw = (uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "") + uri.getRawPath();
		r.path = decode(raw.replaceAll("/{2,}", "/"), false);
		String host = ex.getRequestHeaders().getFirst("Host");
		r.host = host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort();
		form(r, ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) multipart(r, body, type);
		else if (body.length > 0) form(r, new String(body, StandardCharsets.UTF_8));
		return r;
	}

	private static void form(Req r, String s) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			r.add(decode(eq < 0 ? pair : pair.substring(0, eq), true), eq < 0 ? "" : decode(pair.substring(eq + 1), true));
		}
	}

	/** Percent-decoding as UTF-8 that tolerates stray '%' and raw (undecoded) UTF-8 text. */
	static String decode(String s, boolean plus) {
		byte[] raw = s.chars().allMatch(c -> c < 256) ? s.getBytes(StandardCharsets.ISO_8859_1) : s.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < raw.length; i++) {
			byte b = raw[i];
			if (b == '+' && plus) out.write(' ');
			else if (b == '%' && i + 2 < raw.length && hex(raw[i + 1]) >= 0 && hex(raw[i + 2]) >= 0) {
				out.write(hex(raw[i + 1]) * 16 + hex(raw[i + 2]));
				i += 2;
			} else out.write(b);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int hex(byte c) { return Character.digit((char) c, 16); }

	private static void multipart(Req r, byte[] body, String type) {
		String boundary = null;
		for (String kv : type.split(";")) if (kv.trim().startsWith("boundary=")) boundary = kv.trim().substring(9).replace("\"", "");
		if (boundary == null) throw new Refuse("multipart boundary missing");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF after the boundary
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataEnd = next - 2; // CRLF before the next boundary
			byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
			String name = attr(head, "name"), filename = attr(head, "filename");
			if (name != null) {
				if (filename != null) r.files.add(new Part(filename, data));
				else r.add(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** A small solid-colour PNG whose colour comes from the path. */
	private synchronized byte[] image(String path) throws IOException {
		byte[] png = generated.get(path);
		if (png == null) {
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			int h = path.hashCode();
			Color c = Color.getHSBColor((h & 0xffff) / 65536f, 0.45f, 0.85f);
			for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, c.getRGB());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			png = out.toByteArray();
			generated.put(path, png);
		}
		return png;
	}

	/** Keeps an uploaded file under a new path (leading "/") that the image route then serves. */
	String store(String dir, Part f) {
		String ext = f.filename.toLowerCase().matches(".*\\.(png|jpe?g)$") ? f.filename.substring(f.filename.lastIndexOf('.')).toLowerCase() : ".jpg";
		String path = "/upload/" + dir + "/" + System.currentTimeMillis() + "_" + uploads.size() + ext;
		uploads.put(path, f.data);
		return path;
	}

	// ---- data helpers ----

	JSONArray arr(String name) throws Exception { return db.getJSONArray(name); }

	List<JSONObject> list(String name, Predicate<JSONObject> keep) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		JSONArray a = arr(name);
		for (int i = 0; i < a.length(); i++) if (keep.test(a.getJSONObject(i))) out.add(a.getJSONObject(i));
		return out;
	}

	/** The row of table name whose key equals value (compared as text), or null. */
	JSONObject find(String name, String key, Object value) throws Exception {
		List<JSONObject> l = list(name, o -> String.valueOf(o.opt(key)).equals(String.valueOf(value)));
		return l.isEmpty() ? null : l.get(0);
	}

	JSONObject need(String name, String key, Object value, String error) throws Exception {
		JSONObject o = String.valueOf(value).isEmpty() ? null : find(name, key, value);
		if (o == null) throw new Refuse(error);
		return o;
	}

	int nextId(String name) throws Exception {
		int max = 0;
		JSONArray a = arr(name);
		for (int i = 0; i < a.length(); i++) max = Math.max(max, a.getJSONObject(i).optInt("id"));
		return max + 1;
	}

	void delete(String name, JSONObject row) throws Exception {
		JSONArray a = arr(name);
		for (int i = a.length() - 1; i >= 0; i--) if (a.get(i) == row) a.remove(i);
	}

	JSONObject user(Req r) throws Exception { return need("users", "id", r.p("userId"), "请先登录"); }

	/** The rows of one page (page from 1); empty past the end. */
	static <T> List<T> page(List<T> all, Req r, int defRows) {
		int rows = Math.max(1, r.i("rows", defRows)), page = Math.max(1, r.i("page", 1));
		int from = (page - 1) * rows;
		return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + rows));
	}

	static JSONArray json(List<?> l) { return new JSONArray(l); }

	static double cents(double v) { return Math.round(v * 100) / 100.0; }

	static String date(long ms, String pattern) { return new java.text.SimpleDateFormat(pattern).format(new java.util.Date(ms)); }
}
