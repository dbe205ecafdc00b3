/*
 * Stand-in for the app's server (it can't be had here): answers auth.ashx, myapps.aspx and the
 * device help pages from the users and apps in a data file. Start it with
 *   java stubs/appserver/AppServer.java [port] [users file]
 * (port 8080 and stubs/appserver/users.txt by default; the app's server_host_name points at it).
 * myapps.aspx takes an empty password as an admin's "login as".
 */
package appserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AppServer {

	/** A user of the data file: password, admin flag and app ids. */
	static class User {
		String password;
		boolean admin;
		String[] apps;
	}

	private final Map<String, User> users = new HashMap<String, User>();
	private HttpServer server;

	public AppServer(File usersFile) throws IOException {
		for (String line : Files.readAllLines(usersFile.toPath(), StandardCharsets.UTF_8)) {
			String[] fields = line.trim().split("\\s+");
			if (line.trim().isEmpty() || line.startsWith("#") || fields.length < 3) {
				continue;
			}
			User user = new User();
			user.password = fields[1];
			user.admin = fields[2].equals("1");
			user.apps = fields.length > 3 ? fields[3].split(",") : new String[0];
			users.put(fields[0], user);
		}
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String path = exchange.getRequestURI().getPath();
		User user = users.get(query.getOrDefault("username", ""));
		String password = query.containsKey("password") ? query.get("password")
				: query.getOrDefault("passoraccesscode", "");
		if (path.equals("/auth.ashx")) {
			if (user == null || !user.password.equals(password)) {
				reply(exchange, 200, "text/plain", "Invalid username or password");
			} else {
				reply(exchange, 200, "text/plain", user.admin ? "OK:1" : "OK");
			}
		} else if (path.equals("/myapps.aspx")) {
			if (user == null || !(password.isEmpty() || user.password.equals(password))) {
				reply(exchange, 200, "text/html", "<html><body>Invalid username or password</body></html>");
				return;
			}
			StringBuilder page = new StringBuilder("<html><body><h2>Apps of " + query.get("username") + "</h2>");
			for (String app : user.apps) {
				page.append("<p><a href=\"app://" + query.get("username") + "/" + app + "\">App " + app + "</a></p>");
			}
			reply(exchange, 200, "text/html", page.append("</body></html>").toString());
		} else if (path.equals("/devicehelpandroid.html") || path.equals("/devicehelpkindle.html")) {
			reply(exchange, 200, "text/html", "<html><body><h2>Help</h2><p>Server help page for "
					+ path.substring(1) + "</p></body></html>");
		} else {
			reply(exchange, 404, "text/plain", "Not found");
		}
	}

	static Map<String, String> parseQuery(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int index = pair.indexOf('=');
				if (index > 0) {
					params.put(URLDecoder.decode(pair.substring(0, index), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, exchange.getRequestMethod().equals("HEAD") ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		if (!exchange.getRequestMethod().equals("HEAD")) {
			out.write(bytes);
		}
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File users = new File(args.length > 1 ? args[1] : "stubs/appserver/users.txt");
		new AppServer(users).start(port);
		System.out.println("App server on 127.0.0.1:" + port);
	}
}
