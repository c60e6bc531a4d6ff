package com.cylalix.miaozhao;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Local stand-in of http://service.example and http://app.example: both names resolve to
 * 127.0.0.1 through src/test/hosts, and this server answers there on port 80. It records each request
 * and answers with the body set for its path (404 when none), honouring "Range: bytes=N-".
 */
public final class TestServer {

	public static final class Exchange {
		public String method, host, path, query, contentType;
		public byte[] body;

		public String bodyText() {
			return new String(body, java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	public static final List<Exchange> requests = new CopyOnWriteArrayList<Exchange>();
	private static final Map<String, byte[]> replies = new ConcurrentHashMap<String, byte[]>();

	/** Starts the server once per JVM and forgets earlier requests and replies. */
	public static synchronized void start() throws IOException {
		HttpServer server = (HttpServer) System.getProperties().get("test.server");
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("service.example"), 80), 0);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			System.getProperties().put("test.server", server);
		}
		// Each Robolectric sandbox loads its own copy of this class: route to this one.
		try {
			server.removeContext("/");
		} catch (IllegalArgumentException e) {
		}
		server.createContext("/", TestServer::handle);
		requests.clear();
		replies.clear();
	}

	public static void reply(String path, String body) {
		reply(path, body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	public static void reply(String path, byte[] body) {
		replies.put(path, body);
	}

	/** The first request to the path, waiting up to 10 s for it; null when none came. */
	public static Exchange await(String path) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Exchange e : requests) {
				if (e.path.equals(path)) {
					return e;
				}
			}
			Thread.sleep(50);
		}
		return null;
	}

	private static void handle(HttpExchange ex) throws IOException {
		Exchange e = new Exchange();
		e.method = ex.getRequestMethod();
		e.host = ex.getRequestHeaders().getFirst("Host");
		e.path = ex.getRequestURI().getPath();
		e.query = ex.getRequestURI().getRawQuery();
		e.contentType = ex.getRequestHeaders().getFirst("Content-Type");
		e.body = readAll(ex.getRequestBody());
		requests.add(e);
		byte[] body = replies.get(e.path);
		int status = 200;
		if (body == null) {
			status = 404;
			body = new byte[0];
		} else {
			String range = ex.getRequestHeaders().getFirst("Range");
			if (range != null && range.matches("bytes=\\d+-")) {
				int from = Integer.parseInt(range.substring(6, range.length() - 1));
				body = Arrays.copyOfRange(body, Math.min(from, body.length), body.length);
				status = 206;
			}
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
