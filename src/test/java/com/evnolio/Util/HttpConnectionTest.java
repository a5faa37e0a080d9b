/*
 * Tests HttpConnection against an HTTP server on a free local port, whose /echo handler sends back
 * what each request carried, so a test can check how the client built it. One server serves all
 * tests: start runs once before them and stop once after, and base holds the URL prefix that each
 * test adds its path to. The tests cover GET with cookies kept or dropped, form and multipart
 * POST, saving a reply to a file, and what get and post return for a path the server does not
 * know.
 */
package com.evnolio.Util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class HttpConnectionTest {
	static HttpServer server;
	static String base;

	// /echo answers the method, query, Cookie header, Content-Type and body, and sets a cookie.
	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the system choose a free port, which is read back into base below.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/echo", x -> {
			String body = new String(x.getRequestBody().readAllBytes(), "EUC-KR");
			// The fields are joined by '|' in the order method, query, Cookie, Content-Type, body,
			// so tests can check a prefix or split on it; a missing query or header shows as
			// "null".
			String answer = x.getRequestMethod() + "|" + x.getRequestURI().getQuery() + "|"
					+ x.getRequestHeaders().getFirst("Cookie") + "|" + x.getRequestHeaders().getFirst("Content-Type") + "|" + body;
			// Every reply sets sid=abc, so the cookie test can see whether the client keeps it for
			// the next request.
			x.getResponseHeaders().add("Set-Cookie", "sid=abc");
			byte[] out = answer.getBytes("EUC-KR");
			x.sendResponseHeaders(200, out.length);
			x.getResponseBody().write(out);
			x.close();
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	@Test
	void getKeepsCookiesWhenContinued() {
		HttpConnection con = new HttpConnection(base + "/echo?a=1");
		assertTrue(con.get().startsWith("GET|a=1|"));
		// The stored cookie text ends in "; ", the form the next request sends in its Cookie
		// header.
		assertEquals("sid=abc; ", con.getCookie());

		// Passing true keeps the saved cookie for the new URL, so the second request sends
		// sid=abc; the one-argument set at 375 clears it to "".
		con.set(base + "/echo?b=2", true);
		assertTrue(con.get().startsWith("GET|b=2|sid=abc;"));

		con.set(base + "/echo");
		assertEquals("", con.getCookie());
	}

	@Test
	void postQueryWithHeaders() {
		HttpConnection con = new HttpConnection(base + "/echo");
		con.add("name", "홍 길동");
		// An entry with an empty name is dropped and a null value is sent as empty, as the
		// expected body ending "&empty=" shows.
		con.add("", "dropped");
		con.add("empty", null);

		String reply = con.post(true);
		// With true, post returns the response headers, then a blank line, then the body; the
		// header name comes back as "Set-cookie".
		assertTrue(reply.contains("Set-cookie: sid=abc\r\n"), reply);
		// The Korean value is sent percent-encoded as UTF-8 bytes, and its space becomes '+'.
		assertTrue(reply.endsWith("\r\n\r\nPOST|null|null|application/x-www-form-urlencoded|name=%ED%99%8D+%EA%B8%B8%EB%8F%99&empty="), reply);
	}

	@Test
	void postMultipart() {
		HttpConnection con = new HttpConnection(base + "/echo", true);
		con.add("amt", "3000");

		// The limit of 5 keeps any '|' inside the multipart body within part[4].
		String[] part = con.post().split("\\|", 5);
		assertEquals("POST", part[0]);
		// The boundary is the text between boundary=" and the closing quote at the end of
		// Content-Type.
		String boundary = part[3].substring(part[3].indexOf("boundary=\"") + 10, part[3].length() - 1);
		assertTrue(part[3].startsWith("multipart/form-data"));
		assertEquals("--" + boundary + "\r\nContent-Disposition: form-data; name=\"amt\"\r\n\r\n3000\r\n--" + boundary + "--\r\n", part[4]);
	}

	@Test
	void toFileAndFailures(@TempDir File dir) throws Exception {
		File f = new File(dir, "page.txt");
		new HttpConnection(base + "/echo?f=1").toFile(f.getPath());
		assertTrue(Files.readString(f.toPath()).startsWith("GET|f=1|"));

		// For a path with no handler, post returns null while get returns the empty string.
		assertNull(new HttpConnection(base + "/none").post());
		assertEquals("", new HttpConnection(base + "/none").get());
	}
}
