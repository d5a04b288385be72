/*
 * Stand-in for the app's server (www.app-server.example), which can't be had here: a small HTTP
 * server doing the work of the two scripts that the app's jobs call, with its users kept in memory.
 * Start it with: java -cp target/classes com.eldavan.wad.server.AppServer PORT
 * The app reaches it through the JVM's proxy settings: -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT
 */
package com.eldavan.wad.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer {
	// the registered users by email, each with the fields it was sent
	private final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
	private final HttpServer server;

	public AppServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		AppServer app = new AppServer(Integer.parseInt(args[0]));
		System.out.println("app server stand-in on port " + app.port());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public Map<String, String> user(String email) {
		return users.get(email);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestMethod().equals("POST")
				? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
				: exchange.getRequestURI().getRawQuery();
		Map<String, String> form = new HashMap<>();
		if (query != null && !query.isEmpty())
			for (String pair : query.split("&")) {
				String[] nameValue = pair.split("=", 2);
				form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
						nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
		String email = form.get("email");
		switch (exchange.getRequestURI().getPath()) {
		case "/userregestration.php":
			if (users.putIfAbsent(email, form) != null)
				answer(exchange, 0, "duplicate mailid");
			else
				answer(exchange, 1, "user registered");
			break;
		case "/update_termsacceptance.php":
			Map<String, String> user = users.get(email);
			if (user == null) {
				answer(exchange, 0, "unknown mailid");
			} else {
				user.put("terms", form.get("terms"));
				answer(exchange, 1, "terms updated");
			}
			break;
		default:
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		}
	}

	private static void answer(HttpExchange exchange, int success, String message) throws IOException {
		byte[] body = String.format("{\"success\":%d,\"message\":\"%s\"}", success, message)
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
