/*
 * Stand-in for the Facebook graph server (it can't be had here): answers the graph requests of the
 * com.facebook.android stand-in from data files. A path is served from the data folder's file of
 * that name with .json, .png or .html added (e.g. /100/feed from 100/feed.json, /100/picture from
 * 100/picture.png); /me needs an access_token; /method/pages.isFan answers "true" when fans.txt
 * lists the page_id with the uid. Start it, once the project is compiled, with
 *   java -cp target/classes fbgraph.GraphServer [port] [data folder]
 * (port 8091 and stubs/fbgraph/data by default; the app's facebook_graph_url points at it).
 */
package fbgraph;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import appserver.AppServer;

public class GraphServer {

	private final File data;
	private HttpServer server;
	/** Whether each request is printed. */
	public boolean verbose = false;
	/** The paths asked for, in order. */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	public GraphServer(File data) {
		this.data = data;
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
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = AppServer.parseQuery(exchange.getRequestURI().getRawQuery());
		log.add(path);
		if (verbose) {
			System.out.println("Graph: " + exchange.getRequestURI());
		}
		if (path.equals("/me") && !query.containsKey("access_token")) {
			error(exchange, 400, "An active access token must be used to query information about the current user.");
		} else if (path.equals("/method/pages.isFan")) {
			String fan = query.get("page_id") + " " + query.get("uid");
			boolean isFan = Files.readAllLines(new File(data, "fans.txt").toPath()).stream()
					.anyMatch(line -> line.trim().equals(fan));
			reply(exchange, 200, "text/plain", String.valueOf(isFan).getBytes(StandardCharsets.UTF_8));
		} else {
			// Pictures go as octet-stream: for image/* the JVM's URL.getContent (under Robolectric)
			// returns an AWT image source where Android returns the stream that the app reads.
			String[][] types = { { ".json", "application/json" }, { ".png", "application/octet-stream" },
					{ ".html", "text/html" } };
			for (String[] type : types) {
				File file = new File(data, path.substring(1) + type[0]);
				if (!path.contains("..") && file.isFile()) {
					reply(exchange, 200, type[1], Files.readAllBytes(file.toPath()));
					return;
				}
			}
			error(exchange, 404, "Unknown path " + path);
		}
	}

	private static void error(HttpExchange exchange, int status, String message) throws IOException {
		String body = "{\"error\":{\"type\":\"OAuthException\",\"message\":\"" + message + "\"}}";
		reply(exchange, status, "application/json", body.getBytes(StandardCharsets.UTF_8));
	}

	static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
		GraphServer server = new GraphServer(new File(args.length > 1 ? args[1] : "stubs/fbgraph/data"));
		server.verbose = true;
		server.start(port);
		System.out.println("Graph server on 127.0.0.1:" + port);
	}
}
