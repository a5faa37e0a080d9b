/*
 * Tests HPG001P and HPGComm against SvcServer on the service.web_port setting, which keeps each
 * visit, action, CTI request and sign it receives in lists the tests read back. One server serves
 * all tests and is closed after them; since earlier tests leave entries, a test counts the lists
 * before its calls and compares after. The tests cover the direct calls, how doAction and
 * doLogAction use the session and cookies, and the res_cd 1 answer when the server is down.
 */
package nTree.hpg;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.ArgumentCaptor;

import com.evnolio.common.Env;
import com.evnolio.common.StringMap;
import com.evnolio.common.UtilMgr;

import svc.SvcServer;

// HPG001P and HPGComm as a page calls them, against the stand-in service server.
class ServiceTest {
	static SvcServer server;

	@BeforeAll
	static void start() throws Exception {
		// The port comes from the settings; an absent or bad value reads as 0.
		server = new SvcServer(Env.getInt("service.web_port"));
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@Test
	void hpg001pCalls(@TempDir File dir) throws Exception {
		HPG001P p = new HPG001P();
		String seq = p.setVisit("F1", "A1", "S1", "AD01", "KW", "http://site/?q=1", "127.0.0.1");
		// setVisit returns the visit's sequence, which equals the number of visits the server then
		// holds.
		assertEquals(String.valueOf(server.visits.size()), seq);
		// ref_url reaches the server URL-encoded, with ':', '/', '?' and '=' as %3A, %2F, %3F and
		// %3D.
		assertEquals("http%3A%2F%2Fsite%2F%3Fq%3D1", server.visits.get(server.visits.size() - 1).get("ref_url"));
		// res_cd 0 marks success; an unknown command or a stopped server gives 1.
		assertEquals(0, p.setAction(seq, "202612170001", "apply", "Y", "1", "신청", "127.0.0.1", "http://site/?a=1&b=2").getInt("response.res_cd"));
		assertEquals("신청", server.actions.get(seq).get(0).get("act_desc"));
		assertEquals("http%3A%2F%2Fsite%2F%3Fa%3D1%26b%3D2", server.actions.get(seq).get(0).get("ref_url"));

		int ctis = server.ctis.size();
		p.addCTI("loan_cti", "AD01", "KW", "CK", "agent");
		p.addCTI("R1", "홍길동", "010", "123", "4567", "", "", "memo", "AD01", "KW", "9001011", "CK", "agent");
		p.addCTI("R1", "홍길동", "010", "123", "4567", "", "", "memo", "AD01", "KW", "9001011");
		// The five-argument form sends a command code and the 10, 11 and 13-argument forms send
		// the caller's fields, each adding one CTI entry; the phone parts "010", "123", "4567" are
		// joined into tel_no.
		assertEquals(0, p.addCTI("R1", "홍길동", "010", "123", "4567", "", "", "memo", "AD01", "KW").getInt("response.res_cd"));
		assertEquals(ctis + 4, server.ctis.size());
		assertEquals("0101234567", server.ctis.get(ctis + 3).get("tel_no"));
		// Entry ctis + 1 is the 13-argument call, the form that carries agent_id.
		assertEquals("agent", server.ctis.get(ctis + 1).get("agent_id"));

		StringMap res = p.addCTI("unknown_cd", "AD01", "KW", "CK", "agent");
		assertEquals(1, res.getInt("response.res_cd"));
		// An unknown command code gives res_cd 1 and a message naming the code.
		assertEquals("unknown command: unknown_cd", res.get("response.res_msg"));

		String resid_no = String.valueOf(System.nanoTime());
		p.saveSign(resid_no, "202612170001", "A", "sig", "vid", "pem", "dn", "note");
		assertEquals(resid_no, server.signs.get(server.signs.size() - 1).get("resid_no"));
		// The resident number sent by saveSign must not appear in today's main or message log.
		assertFalse(logs().contains(resid_no));

		res = p.getCodeList("job_type");
		// The answer holds code.cnt and items under code.cd[i] and code.nm[i] from index 0;
		// job_type has three and an unknown table none.
		assertEquals(3, res.getInt("code.cnt"));
		assertEquals("직장인", res.get("code", "nm", 0));
		assertEquals("03", res.get("code", "cd", 2));
		assertEquals(0, p.getCodeList("none").getInt("code.cnt"));

		File f = new File(dir, "t.txt");
		Files.writeString(f.toPath(), "a\nb");
		// readFile ends every line with \r\n, the last line too, though the file had no final
		// newline.
		assertEquals("a\r\nb\r\n", p.readFile(f.getPath()));
	}

	@Test
	void hpgCommCalls() throws Exception {
		HPGComm c = new HPGComm();
		String seq = c.setLogVisit("F1", "A1", "S1", "", "", "", "127.0.0.1");
		assertEquals(String.valueOf(server.visits.size()), seq);
		c.setLogAction(seq, "", "view", "Y", "", "", "127.0.0.1", "http://site/?a=1&b=2");
		assertEquals("http%3A%2F%2Fsite%2F%3Fa%3D1%26b%3D2", server.actions.get(seq).get(0).get("ref_url"));

		int ctis = server.ctis.size();
		c.addCookieCTI("lon_110001", "AD01", "KW", "CK", "agent");
		c.addCookieCTI("R1", "홍길동", "010", "123", "4567", "", "", "", "AD01", "KW", "9001011", "CK", "agent");
		c.addCookieCTI("R1", "홍길동", "010", "123", "4567", "", "", "", "AD01", "KW", "9001011");
		c.addCookieCTI("R1", "홍길동", "010", "123", "4567", "", "", "", "AD01", "KW");
		assertEquals(ctis + 4, server.ctis.size());
		// The fourth call, with the caller's fields, reaches the server as command lon_110001, the
		// code the first call names itself.
		assertEquals("lon_110001", server.ctis.get(ctis + 3).get("request.cmd"));

		String resid_no = String.valueOf(System.nanoTime());
		assertEquals(0, c.saveCertSign(resid_no, "", "", "sig2", "", "", "", "").getInt("response.res_cd"));
		assertFalse(logs().contains(resid_no));
		assertEquals("신한은행", c.getCodeTable("bank_cd").get("code", "nm", 1));
	}

	// today's main and message logs
	static String logs() throws Exception {
		String day = UtilMgr.get_date() + ".log";
		// Paths are relative to the working folder, and a missing file makes the test throw.
		return Files.readString(Path.of("logs", day)) + Files.readString(Path.of("logs", "msg", day));
	}

	// a session whose attributes live in a map, and a request with the given cookies
	static HttpSession session(Map<String, Object> attrs) {
		HttpSession sess = mock(HttpSession.class);
		when(sess.getId()).thenReturn("SID1");
		// Attributes live in the given map, so what doAction stores in the session can be read
		// from attrs.
		when(sess.getAttribute(anyString())).thenAnswer(a -> attrs.get(a.getArgument(0)));
		doAnswer(a -> attrs.put(a.getArgument(0), a.getArgument(1))).when(sess).setAttribute(anyString(), any());
		return sess;
	}

	static HttpServletRequest request(Cookie... cookies) {
		HttpServletRequest req = mock(HttpServletRequest.class);
		// No cookies gives null, as for a request without a Cookie header.
		when(req.getCookies()).thenReturn(cookies.length == 0 ? null : cookies);
		when(req.getRemoteAddr()).thenReturn("127.0.0.1");
		return req;
	}

	@Test
	void doActionMakesOneVisitThenActions() {
		Map<String, Object> attrs = new HashMap<String, Object>();
		HttpSession sess = session(attrs);
		HttpServletResponse res = mock(HttpServletResponse.class);
		HPG001P p = new HPG001P();
		int visits = server.visits.size();

		p.doAction(request(), res, sess, "", "main", "Y", "", "");
		p.doAction(request(new Cookie("FSID", "F0")), res, sess, "", "apply", "Y", "", "");

		// The first call has no log_seq in the session, so it makes a visit and stores its
		// sequence; the second reuses it, giving one new visit and two actions.
		assertEquals(visits + 1, server.visits.size());
		String seq = (String) attrs.get("log_seq");
		assertEquals(String.valueOf(visits + 1), seq);
		// With no cookie, the visit's fsid is the session id.
		assertEquals("SID1", server.visits.get(visits).get("fsid"));
		assertEquals(2, server.actions.get(seq).size());

		ArgumentCaptor<Cookie> set = ArgumentCaptor.forClass(Cookie.class);
		verify(res, times(4)).addCookie(set.capture());
		List<Cookie> c = set.getAllValues();
		// Each call sets fsid and then asid; on the second call fsid takes the value F0 of the
		// request's FSID cookie, while asid stays the session id.
		assertEquals("fsid=SID1 asid=SID1 fsid=F0 asid=SID1", c.get(0).getName() + "=" + c.get(0).getValue() + " "
				+ c.get(1).getName() + "=" + c.get(1).getValue() + " " + c.get(2).getName() + "=" + c.get(2).getValue() + " "
				+ c.get(3).getName() + "=" + c.get(3).getValue());
		// The cookies last three days, 259200 seconds, and apply to the path "/".
		assertEquals(3 * 24 * 60 * 60, c.get(0).getMaxAge());
		assertEquals("/", c.get(0).getPath());
	}

	@Test
	void doLogActionKeepsTheSessionLogSeq() {
		Map<String, Object> attrs = new HashMap<String, Object>();
		attrs.put("log_seq", "77");
		new HPGComm().doLogAction(request(new Cookie("fsid", "F9")), mock(HttpServletResponse.class), session(attrs), "", "calc", "N", "", "");
		// With log_seq already in the session, the action is stored under 77 without a new visit.
		assertEquals("calc", server.actions.get("77").get(0).get("act_gu_cd"));
	}

	@Test
	void stoppedServerAnswersResCd1() throws Exception {
		// With the server closed, calls answer res_cd 1 and a message beginning "[999]" instead of
		// throwing; finally starts a new server on the same port so later tests and stop still
		// find one.
		server.close();
		try {
			StringMap res = new HPG001P().doService("loan_cti", new StringMap());
			assertEquals(1, res.getInt("response.res_cd"));
			assertTrue(res.get("response.res_msg").startsWith("[999]"));
			assertEquals(1, new HPGComm().doCommService("lon_110001", new StringMap()).getInt("response.res_cd"));
		} finally {
			server = new SvcServer(Env.getInt("service.web_port"));
		}
	}
}
