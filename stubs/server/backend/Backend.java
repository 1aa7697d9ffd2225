package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Backend replacement for the app's servers, which can't be had here: a JDK HttpServer on the
 * port named in the app's config.properties, answering from the seed data in stubs/data, kept in
 * memory. It routes on the request path; absolute URLs that reach it through the JVM proxy
 * setting (http.proxyHost/http.proxyPort) route on host + path.
 */
public class Backend {
	/** Answers one endpoint; returns the body (JSON or XML as the app's parser reads it). */
	public interface Route {
		String answer(Call call) throws Exception;
	}

	/** One request: method, host, path and the query and form parameters together. */
	public static class Call {
		public String method, host, path;
		/** The raw request body and, for a multipart upload (whose body is not parsed), its type */
		public byte[] body;
		public String contentType;
		public final Map<String, String> params = new LinkedHashMap<String, String>();

		public String get(String name) {
			return params.get(name);
		}
	}

	private static Backend started;
	private final Map<String, Route> routes = new LinkedHashMap<String, Route>();
	private HttpServer server;
	public final int port;

	private Backend(int port) {
		this.port = port;
	}

	/** Starts the backend once for this JVM and points the JVM's HTTP proxy at it. */
	public static synchronized Backend start() throws IOException {
		if (started == null) {
			Properties config = config();
			Backend backend = new Backend(Integer.parseInt(config.getProperty("port")));
			backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", backend.port), 0);
			backend.server.createContext("/", backend::handle);
			Course.install(backend);
			Member.install(backend);
			Sync.install(backend);
			Find.install(backend);
			Home.install(backend);
			Report.install(backend);
			Shop.install(backend);
			User.install(backend);
			Personal.install(backend);
			Player.install(backend);
			Exam.install(backend);
			Import.install(backend);
			Faq.install(backend);
			backend.server.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(backend.port));
			System.setProperty("http.nonProxyHosts", "");
			started = backend;
		}
		return started;
	}

	/** The app's own config file, which names the backend's port and base URLs. */
	public static Properties config() throws IOException {
		Properties config = new Properties();
		try (InputStream in = new FileInputStream("src/main/assets/config.properties")) {
			config.load(in);
		}
		return config;
	}

	/** Serves every path under a prefix with a handler of its own (binary answers). */
	public void context(String prefix, com.sun.net.httpserver.HttpHandler handler) {
		server.createContext(prefix, handler);
	}

	/** Registers a route under a path, or under host + path for a full URL's host. */
	public synchronized void route(String key, Route route) {
		routes.put(key, route);
	}

	private Route find(Call call) {
		synchronized (this) {
			Route route = routes.get(call.host + call.path);
			return route != null ? route : routes.get(call.path);
		}
	}

	void handle(HttpExchange exchange) throws IOException {
		Call call = new Call();
		URI uri = exchange.getRequestURI();
		call.method = exchange.getRequestMethod();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		call.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
		call.path = uri.getPath();
		parse(uri.getRawQuery(), call.params);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		exchange.getRequestBody().transferTo(body);
		call.body = body.toByteArray();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/")) {
			call.contentType = type;
		} else {
			parse(body.toString(StandardCharsets.UTF_8), call.params);
		}
		int status = 200;
		String answer;
		try {
			Route route = find(call);
			if (route == null) {
				status = 404;
				answer = "no route " + call.host + call.path;
			} else {
				answer = route.answer(call);
			}
		} catch (Exception e) {
			status = 500;
			answer = String.valueOf(e);
		}
		byte[] bytes = asciiSafe(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		send(exchange, status, bytes);
	}

	static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * The JDK server sends the header as "Content-type", which Volley's case-sensitive header map
	 * misses, so it decodes as ISO-8859-1. JSON and XML answers therefore carry non-ASCII text as
	 * \\uXXXX escapes or character references, which read the same under any charset.
	 */
	private static String asciiSafe(String answer) {
		String trimmed = answer.trim();
		boolean json = trimmed.startsWith("{") || trimmed.startsWith("[");
		if (!json && !trimmed.startsWith("<")) {
			return answer;
		}
		StringBuilder out = new StringBuilder(answer.length());
		for (int i = 0; i < answer.length(); i++) {
			char c = answer.charAt(i);
			if (c < 128) {
				out.append(c);
			} else if (json) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append("&#").append((int) c).append(';');
			}
		}
		return out.toString();
	}

	private static void parse(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}
}
