package com.evnolio.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.evnolio.common.seed.Cypher;

class SocketMgrTest {
	ServerSocket server;

	/**
	 * A peer on this machine for one exchange: it reads until answer gives a reply (null while the
	 * request is short), writes it as 8859_1 and closes.
	 */
	SocketMgr peer(Function<String, String> answer) throws Exception {
		server = new ServerSocket(0);
		new Thread(() -> {
			try (Socket s = server.accept()) {
				InputStreamReader in = new InputStreamReader(s.getInputStream(), "8859_1");
				StringBuilder req = new StringBuilder();
				char[] buf = new char[4096];
				String reply = null;
				for (int n; reply == null && (n = in.read(buf)) > 0; ) {
					req.append(buf, 0, n);
					reply = answer.apply(req.toString());
				}
				Writer out = new OutputStreamWriter(s.getOutputStream(), "8859_1");
				out.write(reply == null ? "" : reply);
				out.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		return new SocketMgr("localhost", server.getLocalPort(), 5);
	}

	@AfterEach
	void close() throws Exception {
		server.close();
	}

	// framed: the first wlen chars give the total length
	static String body(String req, int wlen) {
		return req.length() >= wlen && req.length() >= UtilMgr.to_int(req.substring(0, wlen)) ? req.substring(wlen) : null;
	}

	static String frame(String text, int wlen) {
		return UtilMgr.msg_int(text.length() + wlen, wlen, true, true) + text;
	}

	@Test
	void plainMessage() throws Exception {
		SocketMgr mgr = peer(r -> r.length() < 5 ? null : "got " + r);
		assertEquals("got hello", mgr.doMsg("hello"));
		assertEquals("", mgr.getErrorMsg());
	}

	@Test
	void lengthFramedReplyLongerThanOneRead() throws Exception {
		String big = "x".repeat(5000);
		SocketMgr mgr = peer(r -> r.length() < 4 ? null : frame(big, 8));
		String reply = mgr.doMsg("ping", 8);
		assertEquals(frame(big, 8), reply);
	}

	@Test
	void lengthHeaderSplitOverTwoReads() throws Exception {
		server = new ServerSocket(0);
		new Thread(() -> {
			try (Socket s = server.accept()) {
				s.getInputStream().read(new byte[4]);
				s.getOutputStream().write("0000".getBytes());
				Thread.sleep(300);
				s.getOutputStream().write("0012abcd".getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		assertEquals("00000012abcd", new SocketMgr("localhost", server.getLocalPort(), 5).doMsg("ping", 8));
	}

	@Test
	void readTimeoutClosesTheSocket() throws Exception {
		server = new ServerSocket(0);
		CompletableFuture<Integer> peer_end = CompletableFuture.supplyAsync(() -> {
			try (Socket s = server.accept()) {
				s.setSoTimeout(5000);
				s.getInputStream().read(new byte[4]);
				return s.getInputStream().read();
			} catch (Exception e) {
				return 0;
			}
		});
		SocketMgr mgr = new SocketMgr("localhost", server.getLocalPort(), 1);
		assertEquals("", mgr.doMsg("ping", 8));
		assertTrue(mgr.getErrorMsg().contains("timed out"), mgr.getErrorMsg());
		assertEquals(-1, peer_end.get());
	}

	@Test
	void seedMessageBothForms() throws Exception {
		String text = "request.cmd=test&name=홍길동";
		SocketMgr mgr = peer(r -> {
			String b = body(r, 10);
			return b == null ? null : frame(Cypher.Encrypt("echo " + Cypher.Decrypt(b)), 10);
		});
		assertEquals("echo " + text, mgr.doMsg(text, "seed", 10));

		// the short form sends the cipher text alone and reads an 8-char length prefix
		String enc = Cypher.Encrypt(text);
		mgr = peer(r -> r.length() < enc.length() ? null : frame(Cypher.Encrypt("echo " + Cypher.Decrypt(r)), 8));
		assertEquals("echo " + text, mgr.doMsg(text, "SEED"));
	}

	@Test
	void fsbMessageKeepsItsHeadInClear() throws Exception {
		String head = "00000000" + "H".repeat(70);
		SocketMgr mgr = peer(r -> {
			String b = body(r, 8);
			if (b == null) return null;
			String reply = r.substring(0, 78) + Cypher.Encrypt("ok " + Cypher.Decrypt(r.substring(78)));
			return frame(reply.substring(8), 8);
		});
		String reply = mgr.doMsg(head + "secret", "FSB");

		assertTrue(reply.matches("\\d{8}.*"), reply);
		assertEquals("H".repeat(70) + "ok secret", reply.substring(8));
	}

	@Test
	void sbMessageReadsPastItsLength() throws Exception {
		SocketMgr mgr = peer(r -> r.length() < 2 ? null : "00003abc" + "y".repeat(100));
		assertEquals("00003abc" + "y".repeat(100), mgr.doSBMsg("hi"));
	}

	@Test
	void binaryExchange() throws Exception {
		SocketMgr mgr = peer(r -> r.length() < 3 ? null : "\u0001\u00ff" + r);
		char[] rbuf = new char[4096];
		int n = mgr.doBinary(new char[] { 'a', 0, 'b' }, rbuf);
		assertEquals("\u0001\u00ffa\u0000b", new String(rbuf, 0, n));
	}

	@Test
	void emptyReplyAndRefusedConnection() throws Exception {
		SocketMgr mgr = peer(r -> r.length() < 4 ? null : "");
		assertEquals("", mgr.doMsg("ping", 8));
		assertEquals("", mgr.getErrorMsg());

		int port = server.getLocalPort();
		server.close();
		mgr = new SocketMgr("localhost", port, 5);
		assertEquals("", mgr.doMsg("ping"));
		assertTrue(mgr.getErrorMsg().contains("refused"), mgr.getErrorMsg());
	}
}
