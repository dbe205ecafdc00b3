/*
 * Tests RssProReader.parseRssFeed against a feed served by a local HttpServer, and against a null
 * or unreachable address. The reader comes from getInstance. After a successful parse,
 * getRssContent must return the same object that parseRssFeed returned. After a failed parse, it
 * must return null.
 */
package com.wellario.module.rsspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class RssProReaderTest {

	/**
	 * Two items, each with a title, link, description and pubDate; the first description is in
	 * CDATA, so its markup must come back as plain text.
	 */
	private static final String FEED = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>News</title>"
			+ "<item><title>First</title><link>http://127.0.0.1/1</link><description><![CDATA[<b>One</b>]]></description>"
			+ "<pubDate>Mon, 01 Jan 2024 10:00:00 GMT</pubDate></item>"
			+ "<item><title>Second</title><link>http://127.0.0.1/2</link><description>Two</description>"
			+ "<pubDate>Tue, 02 Jan 2024 10:00:00 GMT</pubDate></item></channel></rss>";

	@Test
	public void parsesItemsOfServedFeed() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from getAddress when the URL
		// is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/feed.xml", exchange -> {
			byte[] body = FEED.getBytes(StandardCharsets.UTF_8);
			// The exact body length is sent as Content-Length before the body is written and the
			// stream closed.
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		try {
			RssProReader reader = RssProReader.getInstance();
			JSONObject feed = reader.parseRssFeed("http://127.0.0.1:" + server.getAddress().getPort() + "/feed.xml");
			JSONArray items = feed.getJSONArray("items");
			assertEquals(2, items.length());
			assertEquals("First", items.getJSONObject(0).getString("title"));
			assertEquals("http://127.0.0.1/1", items.getJSONObject(0).getString("link"));
			assertEquals("<b>One</b>", items.getJSONObject(0).getString("description"));
			assertEquals("Tue, 02 Jan 2024 10:00:00 GMT", items.getJSONObject(1).getString("pubDate"));
			// The reader keeps the very object it returned as its content.
			assertSame(feed, reader.getRssContent());
		} finally {
			// Stops at once, and sits in finally so a failed assertion does not leave the server
			// bound.
			server.stop(0);
		}
	}

	@Test
	public void nullOrUnreachableAddressGivesNull() throws Exception {
		// Binding a socket and then closing it yields a free port with nothing listening, so the
		// fetch below is refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = closed.getLocalPort();
		closed.close();
		RssProReader reader = RssProReader.getInstance();
		assertNull(reader.parseRssFeed(null));
		assertNull(reader.parseRssFeed("http://127.0.0.1:" + port + "/feed.xml"));
		// After the failed parse the reader reports no stored content.
		assertNull(reader.getRssContent());
	}
}
