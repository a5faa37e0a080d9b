/*
 * Tests HPG_001L: adding and updating loan applications and confirmations, storing CTI, egloan and
 * hi-loan rows, numbering by date, and finding work days. Each test reads the rows back with
 * SqlMgr.select, joining columns with '|' so one assertion checks several of them. One instance
 * and one database serve all tests, so each test uses its own dates and keys.
 */
package nTree.hpg;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Calendar;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.evnolio.common.SqlMgr;
import com.evnolio.common.StringList;
import com.evnolio.common.UtilMgr;

// against a new H2 database in a folder of the test's own, made by the shipped schema
class HPG_001LTest {
	@TempDir
	static Path dir;
	static HPG_001L hpg;

	@BeforeAll
	static void database() {
		// The property must be set before getInstance, which makes the one instance all tests
		// share.
		System.setProperty("h2.baseDir", dir.toString());
		hpg = HPG_001L.getInstance();
	}

	/**
	 * Returns the first column of each row matching a single parameter.
	 */
	static StringList row(String sql, String key) {
		return SqlMgr.select(sql, key);
	}

	@Test
	void applicationAddedUpdatedAndChecked() {
		String insp_no = hpg.addUserInfo("G01", "홍길동", "SKT", "0101234567", "01", 3600, "127.0.0.1", "AD01", "W", "OV");
		// An application number is today's yyyyMMdd followed by four digits.
		assertTrue(insp_no.matches(UtilMgr.get_date() + "\\d{4}"), insp_no);
		assertEquals(1, hpg.checkInsp(insp_no));
		// checkInsp gives 1 for a stored number and 0 for one not stored.
		assertEquals(0, hpg.checkInsp("000000000000"));

		hpg.updateUserInfo(insp_no, "홍길동", "9001011", "KT", "0109876543", "04524", "서울", "중구", "0212345678",
				"4000", "회사", "20200101", "영업", "대리", "04524", "서울", "종로", "0223456789", "a@b.kr", "004", "123-45", "3000", "WEB");
		hpg.updateApplyState(insp_no, "20");
		hpg.updateCFSResult(insp_no, "A1");
		assertTrue(hpg.writeAnnuVal(insp_no, "1200"));
		// writeAnnuVal returns false when no application has the number.
		assertFalse(hpg.writeAnnuVal("000000000000", "1"));
		// The row keeps goods_cd G01 from addUserInfo while the later calls set the carrier,
		// income, route, state, CFS result and annual value.
		assertEquals("KT|4000|WEB|20|A1|1200|G01", row("SELECT hp_com || '|' || year_income || '|' || apply_route || '|' || state_cd"
				+ " || '|' || cfs_rslt || '|' || annu_val || '|' || goods_cd FROM hpg_apply WHERE insp_no = ?", insp_no).get(0));

		hpg.makeConfirm(insp_no, "G01", 1000);
		hpg.makeConfirm(insp_no, "G02", 2000);
		// After two calls the first row read holds the second call's goods code and amount, and
		// today's date as cfm_dt.
		assertEquals("G02|2000|" + UtilMgr.get_date(), row("SELECT goods_cd || '|' || loan_want_amt || '|' || cfm_dt FROM hpg_confirm WHERE insp_no = ?", insp_no).get(0));
	}

	@Test
	void ctiEgloanAndHiLoanStored() {
		String cti = hpg.addCTI("홍길동", "0101234567", "900101", "01", "3600", "AD01", "OV");
		String cti2 = hpg.addCTI2("김철수", "0102223333", "회사원", "AD02", "OV");
		String cti3 = hpg.addCTI3("이영희", "0104445555", "박추천", "0106667777", "AD03", "OV");
		// The three CTI kinds draw on one counter: the third number is the first plus two.
		assertEquals(UtilMgr.to_long(cti) + 2, UtilMgr.to_long(cti3));
		assertEquals("회사원", row("SELECT job_name FROM hpg_cti WHERE req_no = ?", cti2).get(0));
		assertEquals("박추천0106667777", row("SELECT rcmd_name || rcmd_telno FROM hpg_cti WHERE req_no = ?", cti3).get(0));

		String[] f = new String[40];
		for (int i = 0; i < 40; i++) f[i] = "v" + i;
		String req_no = hpg.addEgloanUser(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[11], f[12], f[13],
				f[14], f[15], f[16], f[17], f[18], f[19], f[20], f[21], f[22], f[23], f[24], f[25], f[26], f[27], f[28], f[29],
				f[30], f[31], f[32], f[33], f[34], f[35], f[36], f[37], f[38], f[39]);
		// Of the 40 arguments, positions 0, 1, 14, 20, 23 and 39 land in jumin, name, dual_yn,
		// income, enter_dt and req_ip.
		assertEquals("v0v1v14v20v23v39", row("SELECT jumin || name || dual_yn || income || enter_dt || req_ip FROM hpg_egloan_user WHERE req_no = ?", req_no).get(0));

		assertTrue(hpg.addHiLoan(req_no, new String[] { "a", "b" }));
		// Items are numbered from 0 in array order, so item 1 holds "b".
		assertEquals("b", row("SELECT item_val FROM hpg_hiloan WHERE req_no = ? AND item_no = 1", req_no).get(0));
		// the same items again break the key: not stored
		assertFalse(hpg.addHiLoan(req_no, new String[] { "a" }));
	}

	@Test
	void numbersOfOneDateCountUp() throws Exception {
		// A number is the date plus a four-digit counter that starts at 0001 for each date and
		// rises by one per call.
		assertEquals("202601010001", hpg.getNextSeq("20260101"));
		assertEquals("202601010002", hpg.getNextSeq("20260101"));
		assertEquals("202601020001", hpg.getNextSeq("20260102"));

		Set<String> seen = ConcurrentHashMap.newKeySet();
		Thread[] t = new Thread[4];
		for (int i = 0; i < t.length; i++) {
			// Four threads taking ten numbers each on a new date must get 40 different numbers up
			// to 0040, so no number is given twice.
			t[i] = new Thread(() -> { for (int j = 0; j < 10; j++) seen.add(hpg.getNextSeq("20260103")); });
			t[i].start();
		}
		for (Thread x : t) x.join();
		assertEquals(40, seen.size());
		assertTrue(seen.contains("202601030040"));
	}

	@Test
	void workDays() {
		// A weekday that is not a holiday is its own work day.
		assertEquals("20261218", hpg.getWorkDay("20261218"));
		assertEquals("20261221", hpg.getNextWorkDay("20261218"));	// Friday
		assertEquals("20261228", hpg.getNextWorkDay("20261224"));	// Christmas on a Friday
		assertEquals("20260928", hpg.getNextWorkDay("20260923"));	// Chuseok 2026
		assertEquals("20260219", hpg.getNextWorkDay("20260213"));	// Seollal 2026, and the day before
		assertEquals("20270514", hpg.getWorkDay("20270513"));		// lunar 4/8
		// A date that does not exist gives null.
		assertNull(hpg.getWorkDay("20261340"));

		// Dates in hpg_holiday also count: with Monday the 21st added, the next work day after
		// Friday the 18th becomes the 22nd.
		SqlMgr.update("MERGE INTO hpg_holiday KEY(hol_dt) VALUES (?)", "20261221");
		assertEquals("20261222", hpg.getNextWorkDay("20261218"));
		Calendar c = Calendar.getInstance();
		c.set(2026, Calendar.DECEMBER, 23);
		assertFalse(hpg.isHoliday(c, new String[0]));
		// Extra holidays are given as MMdd text: 23 December is a holiday only when "1223" is in
		// the array.
		assertTrue(hpg.isHoliday(c, new String[] { "1223" }));
	}
}
