/*
 * Tests HttpUtil's static GET and POST helpers against two local JDK HttpServers. One has fixed
 * routes: a gzip body, a relative redirect, a 404 and a plain answer. The other acts as a proxy
 * that answers with the path it received. This class is plain JUnit and uses no Robolectric
 * runner. HttpUtil keeps static settings and a shared client, so stopServers clears useProxy and
 * usewifi and calls closehttpclient after every test. The proxy test shows that these settings
 * take effect only once the client is closed.
 */
package com.jalmerio.client.api;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpUtilTest {
	private HttpServer server;
	private HttpServer proxy;
	private String base;

	private static void answer(HttpExchange ex, int code, byte[] body) throws IOException {
		// -1 tells the JDK server there is no body; passing 0 would mean a chunked body instead.
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	@Before
	public void startServers() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/gzip", ex -> {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
				// The body has a newline after the colon, but the expected result has none, so
				// lines come back joined with no separator.
				gz.write("{\"a\":\n\"漫画\"}".getBytes("UTF-8"));
			}
			ex.getResponseHeaders().add("Content-Encoding", "gzip");
			answer(ex, 200, bytes.toByteArray());
		});
		server.createContext("/moved", ex -> {
			// The Location is relative and must be resolved against the server's base URL.
			ex.getResponseHeaders().add("Location", "/final");
			answer(ex, 302, new byte[0]);
		});
		// /final answers with the request method, so the redirect test can see which method
		// reached it.
		server.createContext("/final", ex -> answer(ex, 200, ex.getRequestMethod().getBytes()));
		server.createContext("/missing", ex -> answer(ex, 404, "gone".getBytes()));
		server.createContext("/where", ex -> answer(ex, 200, "direct".getBytes()));
		server.start();
		proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The proxy gets the full URL in the request line, and getPath reduces it to "/where".
		proxy.createContext("/", ex -> answer(ex, 200, ("proxied " + ex.getRequestURI().getPath()).getBytes()));
		proxy.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServers() {
		HttpUtil.useProxy = false;
		HttpUtil.usewifi = false;
		HttpUtil.closehttpclient();
		server.stop(0);
		proxy.stop(0);
	}

	@Test
	public void getUnzipsAGzipBodyAndJoinsItsLines() {
		assertEquals("{\"a\":\"漫画\"}", HttpUtil.dohttpget(base + "/gzip"));
	}

	@Test
	public void postFollowsOneRelativeRedirectWithAGet() {
		// A POST to /moved arrives at /final as a GET.
		assertEquals("GET", HttpUtil.doPost(base + "/moved", new ArrayList<NameValuePair>()));
	}

	@Test
	public void aNon200AnswerGivesItsCodeOrThePostError() {
		assertEquals("404", HttpUtil.dohttpget(base + "/missing"));
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("k", "v"));
		// With parameters, a non-200 POST gives "doPostError" rather than the status code.
		assertEquals("doPostError", HttpUtil.doPost(base + "/missing", params));
	}

	@Test
	public void non200AnswersGiveTheirConnectionsBackToThePool() {
		HttpUtil.usewifi = true; // waits 1 s, not 20, for a pooled connection
		// Closing after setting usewifi makes the next request build a client with the 1 s wait.
		HttpUtil.closehttpclient();
		// If any of the eleven 404 answers kept its pooled connection, the final request would
		// have to wait for one. The test expects that request still to get "direct".
		for (int i = 0; i < 11; i++) {
			assertEquals("404", HttpUtil.dohttpget(base + "/missing"));
		}
		assertEquals("direct", HttpUtil.dohttpget(base + "/where"));
	}

	@Test
	public void proxySettingsTakeEffectOnlyAfterClosingTheClient() {
		assertEquals("direct", HttpUtil.dohttpget(base + "/where"));
		HttpUtil.useProxy = true;
		HttpUtil.proxyHost = "127.0.0.1";
		HttpUtil.proxyPort = proxy.getAddress().getPort();
		// Changing the proxy fields alone does not reroute the open client.
		assertEquals("direct", HttpUtil.dohttpget(base + "/where"));
		HttpUtil.closehttpclient();
		assertEquals("proxied /where", HttpUtil.dohttpget(base + "/where"));
	}
}
