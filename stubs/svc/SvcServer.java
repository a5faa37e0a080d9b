package svc;

import com.evnolio.common.Env;
import com.evnolio.common.StringMap;
import com.evnolio.common.UtilMgr;
import com.evnolio.common.seed.Cypher;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nTree.hpg.HPG001P;

/**
 * STAND-IN for the service (SVC) server that HPG001P and HPGComm talk to, which can't be had here.
 * It listens on service.web_port of the settings, reads a request framed as SocketMgr.doSEEDMsg(msg, 10)
 * sends it (10 digits of total length, then the SEED text under cypher.key), does the command in
 * memory and answers in the same framing with response.res_cd (0 done, 1 not) and response.res_msg.
 * Codes for get_codelist come from stubs/svc/codelist.txt (cd_kind|cd|nm a line).
 */
public class SvcServer {
	public final List<StringMap> visits = new ArrayList<StringMap>();
	public final Map<String, List<StringMap>> actions = new HashMap<String, List<StringMap>>();
	public final List<StringMap> ctis = new ArrayList<StringMap>();
	public final List<StringMap> signs = new ArrayList<StringMap>();

	private final ServerSocket server;
	private final Thread thread;
	private final HPG001P msg = new HPG001P();

	public SvcServer(int port) throws Exception {
		server = new ServerSocket(port);
		thread = new Thread(this::serve, "SvcServer");
		thread.setDaemon(true);
		thread.start();
	}

	// returns once the serving thread has left accept(), so the port takes no more connections
	public void close() throws Exception {
		server.close();
		thread.join();
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				InputStreamReader in = new InputStreamReader(s.getInputStream(), "8859_1");
				StringBuilder req = new StringBuilder();
				char[] buf = new char[4096];
				int len = 10;
				for (int n; req.length() < len && (n = in.read(buf)) > 0; ) {
					req.append(buf, 0, n);
					if (req.length() >= 10) len = UtilMgr.to_int(req.substring(0, 10));
				}
				String text = Cypher.Decrypt(req.substring(10));
				System.out.println("SvcServer request: " + text);
				String reply = Cypher.Encrypt(msg.merge(answer(msg.parse(text))));
				Writer out = new OutputStreamWriter(s.getOutputStream(), "8859_1");
				out.write(UtilMgr.msg_int(reply.length() + 10, 10, true, true) + reply);
				out.flush();
			} catch (Exception e) {
				if (!server.isClosed()) e.printStackTrace();
			}
		}
	}

	synchronized StringMap answer(StringMap req) throws Exception {
		String cmd = req.get("request.cmd", "");
		StringMap res = new StringMap();
		res.put("response.res_cd", 0);
		res.put("response.res_msg", "OK");
		if (cmd.equals("set_visit") || cmd.equals("com_610001")) {
			visits.add(req);
			res.put("log_seq", visits.size());
		} else if (cmd.equals("set_action") || cmd.equals("com_610002")) {
			actions.computeIfAbsent(req.get("log_seq"), k -> new ArrayList<StringMap>()).add(req);
		} else if (cmd.equals("loan_cti") || cmd.equals("lon_110001")) {
			ctis.add(req);
		} else if (cmd.equals("save_sign") || cmd.equals("com_610008")) {
			signs.add(req);
		} else if (cmd.equals("get_codelist") || cmd.equals("com_610009")) {
			int cnt = 0;
			Path codes = Path.of(System.getProperty("ntree.home"), "stubs", "svc", "codelist.txt");
			for (String line : Files.readAllLines(codes, StandardCharsets.UTF_8)) {
				String[] f = UtilMgr.split(line, "|");
				if (f.length == 3 && f[0].equals(req.get("cd_kind"))) {
					res.put("code", "cd", cnt, f[1]);
					res.put("code", "nm", cnt++, f[2]);
				}
			}
			res.put("code.cnt", cnt);
		} else {
			res.put("response.res_cd", 1);
			res.put("response.res_msg", "unknown command: " + cmd);
		}
		return res;
	}

	public static void main(String[] args) throws Exception {
		new SvcServer(Env.getInt("service.web_port"));
		System.out.println("SvcServer (stand-in) listening on port " + Env.getInt("service.web_port"));
		Thread.currentThread().join();
	}
}
