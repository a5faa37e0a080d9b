/*
 * Tests tracePage.trace, which appends one '|'-separated line per call to
 * logs/welcome_trace-yyyyMMdd.log under the working folder. Test order is fixed so
 * firstTracesAtOnce runs ahead of the rest, which then use the same shared instance and read the
 * last lines of today's file. The tests check that concurrent first calls lose no line, the fields
 * a call writes with and without extra arguments, and that a null request is reported on
 * System.err instead of throwing.
 */
package com.renritia.trace;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TracePageTest {

	static Path file(LocalDate day) {
		// BASIC_ISO_DATE gives yyyyMMdd, the date in the trace file's name.
		return Path.of("logs", "welcome_trace-" + day.format(DateTimeFormatter.BASIC_ISO_DATE) + ".log");
	}

	// the first traces make the instance, and drop the file of a year ago
	@Test
	@Order(1)
	void firstTracesAtOnce() throws Exception {
		Path old = file(LocalDate.now().minusDays(365));
		Files.writeString(old, "old\n");
		HttpServletRequest req = mock(HttpServletRequest.class);
		// thenAnswer builds a new StringBuffer for each call, so the eight threads don't share one
		// buffer.
		when(req.getRequestURL()).thenAnswer(a -> new StringBuffer("http://site/main.jsp"));
		String mark = "m" + System.nanoTime();
		Thread[] threads = new Thread[8];
		for (int i = 0; i < threads.length; i++) threads[i] = new Thread(() -> tracePage.trace(req, mark));
		for (Thread t : threads) t.start();
		for (Thread t : threads) t.join();

		assertFalse(Files.exists(old));
		// Eight concurrent calls must give eight lines with the mark as a field of its own.
		assertEquals(8, Files.readAllLines(file(LocalDate.now())).stream().filter(l -> l.contains("|" + mark + "|")).count());
	}

	@Test
	void traceWritesOneLine() throws Exception {
		HttpServletRequest req = mock(HttpServletRequest.class);
		// With X-Forwarded-For set, the address written is this header and not getRemoteAddr.
		when(req.getHeader("X-Forwarded-For")).thenReturn("203.0.113.7");
		when(req.getRemoteAddr()).thenReturn("127.0.0.1");
		when(req.getRequestURL()).thenReturn(new StringBuffer("http://site/loan.jsp"));

		tracePage.trace(req, "apply", "P", "ck", "AD01", "key");
		tracePage.trace(req);

		List<String> lines = Files.readAllLines(file(LocalDate.now()));
		String[] f = lines.get(lines.size() - 2).split("\\|");
		// Fields 1 to 8 are the address, a field of twelve zeros, the five given arguments and the
		// request URL; field 0 is not checked.
		assertEquals(List.of("203.0.113.7", "000000000000", "apply", "P", "ck", "AD01", "key", "http://site/loan.jsp"), List.of(f).subList(1, 9));
		// With no extra arguments the two fields after the zeros are "FF" and the next three are
		// empty.
		assertTrue(lines.get(lines.size() - 1).endsWith("|203.0.113.7|000000000000|FF|FF||||http://site/loan.jsp"));
	}

	@Test
	void nullRequestIsRefused() {
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.err is swapped for a buffer to catch the message and restored in finally even if
		// trace throws.
		System.setErr(new PrintStream(out));
		try {
			tracePage.trace(null, "apply");
		} finally {
			System.setErr(err);
		}
		assertTrue(out.toString().contains("Request is NULL"));
	}
}
