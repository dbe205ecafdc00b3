/*
 * Stand-in for the app's server (it can't be had here): answers auth.ashx, myapps.aspx and the
 * device help pages from the users and apps in a data file. Start it with
 *   java stubs/appserver/AppServer.java [port] [users file] [https port]
 * The help pages are served over HTTP (port 8080 by default, the app's server_host_name); logins
 * (auth.ashx, myapps.aspx) and push registrations (c2dm_register.ashx) over HTTPS only, on a
 * second port (8443 by default, the app's secure_server_host_name), with the self-signed
 * certificate of stubs/appserver/appserver.p12 (password appserver) for 127.0.0.1, which the
 * build's tests and launches trust. Users come from stubs/appserver/users.txt by default.
 * myapps.aspx takes an empty password as an admin's "login as".
 */
package appserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AppServer {

	/** A user of the data file: password, admin flag and app ids. */
	static class User {
		String password;
		boolean admin;
		String[] apps;
	}

	private final Map<String, User> users = new HashMap<String, User>();
	/** Push registrations: registration id by device (or by itself when no device id came). */
	private final Map<String, String> registrations = new HashMap<String, String>();
	private HttpServer server;
	private HttpsServer httpsServer;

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

	/** Starts the HTTPS listener with the key and certificate of a PKCS12 keystore. */
	public void startHttps(int port, File keystore, String password) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keystore)) {
			store.load(in, password.toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		httpsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
		httpsServer.createContext("/", this::handle);
		httpsServer.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
		if (httpsServer != null) {
			httpsServer.stop(0);
		}
	}

	public int getHttpsPort() {
		return httpsServer.getAddress().getPort();
	}

	public synchronized Map<String, String> getRegistrations() {
		return new HashMap<String, String>(registrations);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = parseQuery(exchange.getRequestMethod().equals("POST")
				? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
				: exchange.getRequestURI().getRawQuery());
		String path = exchange.getRequestURI().getPath();
		User user = users.get(query.getOrDefault("username", ""));
		String password = query.containsKey("password") ? query.get("password")
				: query.getOrDefault("passoraccesscode", "");
		if (path.equals("/auth.ashx") && exchange instanceof HttpsExchange) {
			if (user == null || !user.password.equals(password)) {
				reply(exchange, 200, "text/plain", "Invalid username or password");
			} else {
				reply(exchange, 200, "text/plain", user.admin ? "OK:1" : "OK");
			}
		} else if (path.equals("/myapps.aspx") && exchange instanceof HttpsExchange) {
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
		} else if (path.equals("/c2dm_register.ashx") && exchange instanceof HttpsExchange) {
			String registrationId = query.getOrDefault("registrationId", "");
			if (registrationId.isEmpty() || query.getOrDefault("publisherId", "").isEmpty()) {
				reply(exchange, 200, "text/plain", "ERROR: registrationId and publisherId are required");
				return;
			}
			synchronized (this) {
				registrations.put(query.getOrDefault("deviceId", registrationId), registrationId);
			}
			reply(exchange, 200, "text/plain", "OK");
		} else {
			reply(exchange, 404, "text/plain", "Not found");
		}
	}

	public static Map<String, String> parseQuery(String query) {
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

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File users = new File(args.length > 1 ? args[1] : "stubs/appserver/users.txt");
		int httpsPort = args.length > 2 ? Integer.parseInt(args[2]) : 8443;
		AppServer appServer = new AppServer(users);
		appServer.start(port);
		appServer.startHttps(httpsPort, new File("stubs/appserver/appserver.p12"), "appserver");
		System.out.println("App server on 127.0.0.1:" + port + ", HTTPS on 127.0.0.1:" + httpsPort);
	}
}
