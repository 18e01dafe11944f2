package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import jin.example.migj.util.AESCrypt;

/**
 * Stand-in for the app's server, which can't be had: one small HTTP(S) server on 127.0.0.1 (HTTPS 443, HTTP 80)
 * that every host the app names reaches through stubs/hosts. It routes on the request path, keeps its state in
 * memory (first read from stubs/data.json) and computes each reply from the request and that state.
 */
public final class StubServer {

	/** One server path: the reply body for a request (a JSONObject, or a String sent as it is). */
	public interface Route {
		Object handle(Request r) throws Exception;
	}

	/** A request's path and its parameters, from the query, a form body or a JSON body. */
	public static final class Request {
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();
		/** The file parts of a multipart body, by field name. */
		public final Map<String, byte[]> fileParts = new HashMap<String, byte[]>();

		Request(String path, String query, byte[] body, String contentType) throws Exception {
			this.path = path;
			parseForm(query);
			String text = new String(body, StandardCharsets.UTF_8).trim();
			if (text.startsWith("{")) {
				JSONObject json = new JSONObject(text);
				for (java.util.Iterator<String> it = json.keys(); it.hasNext();) {
					String key = it.next();
					params.put(key, json.optString(key));
				}
			} else if (contentType != null && contentType.startsWith("multipart/")) {
				parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9));
			} else {
				parseForm(text);
			}
		}

		/** Each part: headers naming the field (and a filename for a file), a blank line, the bytes. */
		private void parseMultipart(byte[] body, String boundary) {
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
				int gap = part.indexOf("\r\n\r\n");
				java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
				if (gap < 0 || !name.find() || name.start() > gap) {
					continue;
				}
				byte[] bytes = part.substring(gap + 4, Math.max(gap + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
				if (part.substring(0, gap).contains("filename=")) {
					fileParts.put(name.group(1), bytes);
				} else {
					params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
				}
			}
		}

		private void parseForm(String form) throws Exception {
			if (form == null || form.isEmpty()) {
				return;
			}
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}

		public String param(String key) {
			String value = params.get(key);
			return value == null ? "" : value;
		}
	}

	private static final Map<String, Route> routes = new HashMap<String, Route>();
	/** The server's whole state: stubs/data.json as read at start, changed by the requests. */
	public static JSONObject state;
	/** Files the app uploaded (photos), served back under /uploads/<name>. */
	public static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** The last request each path received, to check what the app sent. */
	public static final Map<String, Request> lastRequest = new HashMap<String, Request>();

	private StubServer() {
	}

	/** Starts the server once in this JVM; later calls do nothing. */
	public static synchronized void start() throws Exception {
		if (state != null || System.getProperty("stub.started") != null) {
			return;
		}
		state = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data", "stubs/data.json"))),
				StandardCharsets.UTF_8));
		// Each area's paths: stub.<Area>Routes.register().
		for (String area : new String[] { "Account", "Common", "Home", "Bill", "Repair", "Suite", "Notice", "Listing" }) {
			Class.forName("stub." + area + "Routes").getDeclaredMethod("register").invoke(null);
		}

		SSLContext ssl = SSLContext.getInstance("TLS");
		KeyStore keys = KeyStore.getInstance("JKS");
		char[] pass = "changeit".toCharArray();
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-tls.jks"))) {
			keys.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		for (HttpServer server : new HttpServer[] { https, http }) {
			server.createContext("/", StubServer::serve);
			server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
			server.start();
		}
		System.setProperty("stub.started", "true");
	}

	/** Registers the handler of one path, e.g. "/tenant.php/home/index/reset_password"; gives back the one it replaces. */
	public static Route route(String path, Route route) {
		return routes.put(path, route);
	}

	private static void serve(HttpExchange exchange) {
		byte[] reply;
		int code = 200;
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody()) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
			}
			Request request = new Request(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(),
					body.toByteArray(), exchange.getRequestHeaders().getFirst("Content-Type"));
			Route route = routes.get(request.path);
			// the sample data's own images (the avatar) lie beside data.json, under uploads/
			java.nio.file.Path sample = Paths.get(System.getProperty("stub.data", "stubs/data.json")).resolveSibling(request.path.substring(1));
			Object answer;
			if (request.path.startsWith("/uploads/") && files.containsKey(request.path.substring(9))) {
				answer = files.get(request.path.substring(9));
			} else if (request.path.startsWith("/uploads/") && Files.isRegularFile(sample)) {
				answer = Files.readAllBytes(sample);
			} else if (route == null) {
				code = 404;
				answer = "no such path: " + request.path;
			} else {
				synchronized (StubServer.class) {
					lastRequest.put(request.path, request);
					answer = route.handle(request);
				}
			}
			reply = answer instanceof byte[] ? (byte[]) answer : String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		try {
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(code, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The reply the app reads as "success" with its payload under "resulf". */
	public static JSONObject ok(Object resulf) throws Exception {
		return new JSONObject().put("status", "success").put("resulf", resulf);
	}

	/** A refusal with the message under both keys the callers read ("resulf" and "msg"). */
	public static JSONObject fail(String message) throws Exception {
		return new JSONObject().put("status", "error").put("resulf", message).put("msg", message);
	}

	/** The reply AES-encrypted with the app's own util.AESCrypt, for callers that decrypt. */
	public static String aes(Object reply) throws Exception {
		return new AESCrypt().encrypt(String.valueOf(reply));
	}

	/** The array under a top-level key of the state. */
	public static JSONArray table(String key) {
		return state.optJSONArray(key);
	}

	/** The first object of a state array whose field equals the value, or null. */
	public static JSONObject find(String table, String field, String value) {
		JSONArray rows = table(table);
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row != null && value.equals(row.optString(field))) {
				return row;
			}
		}
		return null;
	}

	/** A copy of a row (a bill) with its suite's number and its building's id, name and landlord. */
	public static JSONObject withSuite(JSONObject row) throws Exception {
		JSONObject suite = find("suites", "suites_id", row.optString("suites_id"));
		JSONObject building = find("buildings", "building_id", suite.optString("building_id"));
		return new JSONObject(row.toString()).put("suites_number", suite.optString("suites_number"))
				.put("building_id", suite.optString("building_id")).put("building_name", building.optString("building_name"))
				.put("landlord_user_id", building.optString("landlord_user_id"));
	}

	/** The user a request speaks for, by its token or its user id (each caller names them its own way). */
	public static JSONObject user(Request r) {
		if (!r.param("token").isEmpty() && find("users", "token", r.param("token")) != null) {
			return find("users", "token", r.param("token"));
		}
		for (String key : new String[] { "user_id", "id" }) {
			if (!r.param(key).isEmpty() && find("users", "user_id", r.param(key)) != null) {
				return find("users", "user_id", r.param(key));
			}
		}
		return null;
	}
}
