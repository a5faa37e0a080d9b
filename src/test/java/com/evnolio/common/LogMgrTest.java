/*
 * Tests LogMgr by reading back today's files under the ntree.home folder: the main log in logs,
 * the SQL log in logs/sql and the MSG log in logs/msg. Each test writes a mark made from
 * System.nanoTime, so lines left in the same day's file by earlier runs never match. The tests
 * check each level's tag and file, many threads writing at once, and the stack trace written with
 * an error.
 */
package com.evnolio.common;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class LogMgrTest {

	static String today(String folder) throws Exception {
		Path p = Path.of(System.getProperty("ntree.home"), folder, UtilMgr.get_date()+".log");
		// An absent file reads as "", so a failing test fails on its assertion instead of
		// throwing.
		return Files.exists(p) ? Files.readString(p) : "";
	}

	@Test
	void eachLevelGoesToItsLog() throws Exception {
		String mark = "mark"+System.nanoTime();
		LogMgr.debug(mark+" main");
		LogMgr.warn(mark+" warn");
		LogMgr.debug(LogMgr.SQL, mark+" sql");
		LogMgr.error(LogMgr.MSG, mark+" msg");

		String main = today("logs"), sql = today("logs/sql"), msg = today("logs/msg");
		// A line reads "[yyyy-MM-dd HH:mm:ss]- [LEVEL] text"; warn is tagged WARNING and a debug
		// entry to the SQL log is tagged SQL.
		assertTrue(main.matches("(?s).*\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\]- \\[DEBUG\\] "+mark+" main.*"), main);
		assertTrue(main.contains("[WARNING] "+mark+" warn"));
		assertTrue(sql.contains("[SQL] "+mark+" sql"));
		assertTrue(msg.contains("[ERROR] "+mark+" msg"));
		// An entry given a log name goes only to that log's file, never to the main log or another
		// named log.
		assertFalse(main.contains(mark+" sql") || main.contains(mark+" msg") || sql.contains(mark+" msg"));
	}

	@Test
	void entriesAtOnceAreAllKeptAndNoFileIsLeftOpen() throws Exception {
		String mark = "mark"+System.nanoTime();
		// Counting the entries of /proc/self/fd counts the process's open file descriptors, so
		// this test needs a system with /proc.
		long open_files = Files.list(Path.of("/proc/self/fd")).count();
		Thread[] threads = new Thread[4];
		for (int i = 0; i < threads.length; i++) {
			threads[i] = new Thread(() -> { for (int n = 0; n < 200; n++) LogMgr.debug(mark); });
			threads[i].start();
		}
		for (Thread t : threads) t.join();

		// Four threads writing 200 entries each must leave exactly 800 whole lines ending in the
		// mark; a lost or mixed line lowers the count.
		assertEquals(800, today("logs").lines().filter(l -> l.endsWith("[DEBUG] "+mark)).count());
		// The margin of 20 allows for descriptors opened meanwhile by other code.
		assertTrue(Files.list(Path.of("/proc/self/fd")).count() < open_files + 20);
	}

	@Test
	void errorWritesTheStackTrace() throws Exception {
		String mark = "mark"+System.nanoTime();
		LogMgr.error(mark, new IllegalStateException("broken "+mark));

		String main = today("logs");
		int at = main.indexOf("[ERROR] "+mark);
		assertTrue(at >= 0);
		assertTrue(main.indexOf("java.lang.IllegalStateException: broken "+mark, at) > at);
		assertTrue(main.contains("at com.evnolio.common.LogMgrTest.errorWritesTheStackTrace"));
	}
}
