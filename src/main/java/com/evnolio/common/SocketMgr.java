/*
 * Sends a text request over a new TCP connection on each call and returns the reply as a string,
 * with variants that differ in how they decide the reply is complete. doMsg(String) reads until a
 * short read or end of stream, doMsg(String, int) until a length field at the head of the reply is
 * met, doSBMsg adds 100 to such a field, and doBinary works on char arrays. The SEED and FSB
 * variants encrypt through Cypher, send over the length-prefixed doMsg and decrypt the reply, and
 * the two dispatching doMsg overloads pick among them by name. Errors are logged to the message
 * log and kept in error_msg rather than thrown.
 */
package com.evnolio.common;

import com.evnolio.common.seed.Cypher;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketMgr {
	private String server = "localhost";
	private int port = 0;
	/**
	 * In seconds; applied to the connect and to each read, and 0 means wait without limit.
	 */
	private int timeout = 60; 
	/**
	 * When true, requests and replies are logged to the message log, or printed to standard output
	 * by doFSBMsg and the one-argument doSEEDMsg. Constructors always log, since setDebug can only
	 * be called afterwards.
	 */
	private boolean debug = true;

	/**
	 * Message of the last exception; reset to empty at the start of each doMsg, doBinary and
	 * doSBMsg call, so it stays empty when the call raised no exception.
	 */
	private String error_msg = "";

	public SocketMgr (String server, int port) {
		this.server = server;
		this.port = port;
		if (debug) LogMgr.debug("SocketMgr Initialized to "+server+":"+port);
	}

	public SocketMgr (String server, int port, int timeout) {
		this.server = server;
		this.port = port;
		this.timeout = timeout;
		if (debug) LogMgr.debug("SocketMgr Initialized to "+server+":"+port+" (Timeout: "+timeout+" sec)");
	}

	public void setServer (String server, int port) {
		this.server = server;
		this.port = port;
	}
	
	public void setTimeout (int timeout) {
		this.timeout = timeout;
	}
	
	public void setDebug (boolean debug) {
		this.debug = debug;
	}
	
	public String getErrorMsg () {
		return error_msg;
	}
	
	/**
	 * Sends msg and returns the reply; on an exception the part read so far is returned. Reading
	 * ends at end of stream or after the first read that returns fewer than 4096 chars, so a
	 * 5000-char reply arriving as 4096 and 904 takes two reads.
	 */
	public String doMsg (String msg) {
		Socket sock = null;
		PrintWriter os;
		InputStreamReader is;
		String reply = new String();
		InetSocketAddress addr;
		
		if (debug) 
			LogMgr.debug (LogMgr.MSG, "SEND["+msg+"]");
		
		error_msg = "";
		try {
			sock = new Socket();
			addr = new InetSocketAddress (server, port);
			sock.connect (addr, timeout*1000);  // Connect Timeout Setting
			sock.setSoTimeout (timeout*1000);
			os	 = new PrintWriter (sock.getOutputStream (), true);
			is = new InputStreamReader (sock.getInputStream (), "8859_1");
			os.print (msg);
			os.flush ();

			char[] buf = new char[4097];
			int nread, readlen = 0;
			do {
				nread = is.read(buf, 0, 4096);
				if (nread == -1) break;
				readlen += nread;
				reply += new String(buf, 0, nread);
			} while (nread == 4096);

			is.close ();		
			sock.close ();
		}
		catch (Exception e) {
			LogMgr.error (LogMgr.MSG, "Exception at doMsg() : "+e.getMessage());
			error_msg = e.getMessage();
			try { if (sock != null) sock.close (); } catch (Exception ce) {}
		}
		
		if (debug) 
			LogMgr.debug (LogMgr.MSG, "RECV:["+UtilMgr.to_KR(reply)+"]");	
		
		return (reply);
	}

	// The first wlen characters of the reply carry the total message length.
	public String doMsg (String msg, int wlen) {
		Socket sock = null;
		PrintWriter os;
		InputStreamReader is;
		String	reply = new String();
		InetSocketAddress addr;
		
		if (debug) 
			LogMgr.debug (LogMgr.MSG, "SEND:["+msg+"]");	
		
		error_msg = "";
		try {
			sock = new Socket();
			addr = new InetSocketAddress (server, port);
			sock.connect (addr, timeout*1000);  // Connect Timeout Setting
			sock.setSoTimeout (timeout*1000);
			os	 = new PrintWriter (sock.getOutputStream (), true);
			is	 = new InputStreamReader (sock.getInputStream (), "8859_1");
			os.write (msg);
			os.flush ();

			char[] buf = new char[4097];
			int nread, readlen = 0, msglen = 0;
			boolean isfirst = true;
			do {
				nread = is.read(buf, 0, 4096);
				if (nread == -1) break;
				reply += new String(buf, 0, nread);
				if (isfirst && reply.length() >= wlen) {
					// The length is read once the first wlen chars have arrived, in one read or more.
					// For example, with wlen 8, "00000120" gives 120, and reading stops once 120
					// chars, header included, have arrived.
					String lenstr = reply.substring(0, wlen);
					msglen = Integer.parseInt(lenstr.trim());
					isfirst = false;
				}
				readlen += nread;
			} while (isfirst || readlen < msglen);
			is.close ();
			sock.close ();
		}
		catch (Exception e) {
			LogMgr.error (LogMgr.MSG, "Exception at doMsg() : "+e.getMessage());
			error_msg = e.getMessage();
			try { if (sock != null) sock.close (); } catch (Exception ce) {}
		}
		
		if (debug) 
			LogMgr.debug (LogMgr.MSG, "RECV:["+UtilMgr.to_KR(reply)+"]");	

		return (reply);
	}
	
	/**
	 * Writes all of wbuf and reads the reply into rbuf, returning the number of chars read, also
	 * on failure. Each read asks for 4096 chars at offset readlen, so rbuf must have that much
	 * room past the data already read or the read throws. Reading ends as in doMsg(String).
	 */
	public int doBinary (char wbuf[], char rbuf[]) {
		Socket sock = null;
		OutputStreamWriter os;
		InputStreamReader is;
		InetSocketAddress addr;
		int wlen = 0, i = 0;

		int len = wbuf.length;
		int readlen = 0;
		error_msg = "";
		try {
			sock = new Socket();
			addr = new InetSocketAddress (server, port);
			sock.connect (addr, timeout*1000);  // Connect Timeout Setting
			sock.setSoTimeout (timeout*1000);
			os	= new OutputStreamWriter (sock.getOutputStream (), "8859_1");
			is = new InputStreamReader (sock.getInputStream (), "8859_1");

			// For example, 10000 chars go out as 4096, 4096 and 1808.
			for (i=0; i<len; i+= 4096) {
				wlen = 4096;
				if (len - i < 4096) wlen = len - i;
				os.write (wbuf, i, wlen);
			}
			os.flush ();
		
			int nread;
			do {
				nread = is.read(rbuf, readlen, 4096);
				if (nread == -1) break;
				readlen += nread;
			} while (nread == 4096);

			is.close ();
			sock.close ();
			
			return readlen;
		}
		catch (Exception e) {
			LogMgr.error (LogMgr.MSG, "Exception at doBinary() : "+e.getMessage());
			error_msg = e.getMessage();
			try { if (sock != null) sock.close (); } catch (Exception ce) {}
		}

		return readlen;
	}
	
	/**
	 * Encrypts msg and sends it without adding a length prefix, relying on the reply's 8-char
	 * length field to end the read. A reply of 8 chars or fewer is passed to Decrypt unchanged.
	 */
	public String doSEEDMsg (String msg) {
		if (debug) System.out.println("SEND:["+msg+"]");	
		
		String smsg = Cypher.Encrypt (msg);
		// The reply carries an 8-char length prefix, dropped before decrypting.
		String read_msg = UtilMgr.to_KR(doMsg(smsg, 8));
		if (read_msg.length() > 8) read_msg = read_msg.substring(8);

		String rmsg = Cypher.Decrypt (read_msg);
		
		if (debug) System.out.println("RECV:["+rmsg+"]");	

		return (rmsg);
	}

	/**
	 * Unlike the one-argument form, puts in front of the encrypted text a wlen-char length field
	 * built by UtilMgr.msg_int from the total sent length, header included. For example, 112
	 * encrypted chars with wlen 8 give a length value of 120. The reply's wlen-char header is
	 * dropped before decrypting.
	 */
	public String doSEEDMsg (String msg, int wlen) {
		if (debug) LogMgr.debug (LogMgr.MSG, "SEND:["+msg+"]");	
		
		String smsg = Cypher.Encrypt (msg);

		smsg = UtilMgr.msg_int(smsg.length() + wlen, wlen, true, true) + smsg;
		String read_msg = UtilMgr.to_KR(doMsg(smsg, wlen));

		if (read_msg.length() > wlen) read_msg = read_msg.substring(wlen);

		String rmsg = Cypher.Decrypt (read_msg);

		if (debug) LogMgr.debug (LogMgr.MSG, "RECV:["+rmsg+"]");	

		return (rmsg);
	}
	
	// The first 5 characters of the reply carry the length; 100 more are read beyond it.
	public String doSBMsg (String msg) {
		Socket sock = null;
		PrintWriter os;
		InputStreamReader is;
		String	reply = new String();
		InetSocketAddress addr;
		
		if (debug) 
			LogMgr.debug (LogMgr.MSG, "SEND:["+msg+"]");	
		
		error_msg = "";
		try {
			sock = new Socket();
			addr = new InetSocketAddress (server, port);
			sock.connect (addr, timeout*1000);  // Connect Timeout Setting
			sock.setSoTimeout (timeout*1000);
			os	 = new PrintWriter (sock.getOutputStream (), true);
			is	 = new InputStreamReader (sock.getInputStream (), "8859_1");
			os.print (msg);
			os.flush ();

			char[] buf = new char[4097];
			int nread, readlen = 0, msglen = 0;
			boolean isfirst = true;
			do {
				nread = is.read(buf, 0, 4096);
				if (nread == -1) break;
				reply += new String(buf, 0, nread);
				if (isfirst && reply.length() >= 5) {
					String lenstr = reply.substring(0,  5);
					msglen = Integer.parseInt(lenstr.trim()) + 100;
					isfirst = false;
				}
				readlen += nread;
				if (debug)
					LogMgr.debug ("["+readlen+"] Read "+nread+" bytes...");
			} while (isfirst || readlen < msglen);
			is.close ();
			sock.close ();
		}
		catch (Exception e) {
			LogMgr.error (LogMgr.MSG, "Exception at doMsg() : "+e.getMessage());
			error_msg = e.getMessage();
			try { if (sock != null) sock.close (); } catch (Exception ce) {}
		}
		
		if (debug) 
			LogMgr.debug (LogMgr.MSG, "RECV:["+UtilMgr.to_KR(reply)+"]");	
		
		return (reply);
	}
	
	/**
	 * Keeps the first 78 chars of msg in clear and encrypts only the rest, then replaces the first
	 * 8 chars of the result with a length field for the whole message. The reply is split the same
	 * way: its first 78 chars, length field included, are returned as they are in front of the
	 * decrypted remainder.
	 */
	public String doFSBMsg (String msg) {
		if (debug) System.out.println("SEND:["+msg+"]");	
		
		String smsg;
		String enc_head = UtilMgr.substring(msg, 0, 78);
		String enc_body = UtilMgr.substring(msg, 78);
		String enc_msg = enc_head + Cypher.Encrypt(enc_body);
		int total_len = UtilMgr.length(enc_msg);
		
		smsg = UtilMgr.msg_int(total_len, 8, true, true) + UtilMgr.substring(enc_msg, 8);

		String read_msg = UtilMgr.to_KR(doMsg(smsg, 8));

		enc_head = UtilMgr.substring(read_msg, 0, 78);
		enc_body = UtilMgr.substring(read_msg, 78);

		String rmsg = enc_head + Cypher.Decrypt (enc_body);
		
		if (debug) System.out.println("RECV:["+rmsg+"]");	

		return (rmsg);
	}

	/**
	 * Picks the exchange by enc, ignoring case: "SEED" or "FSB" select the encrypted forms and
	 * anything else the plain one; enc must not be null.
	 */
	public String doMsg (String msg, String enc) {
		if (enc.equalsIgnoreCase("SEED"))
			return doSEEDMsg (msg);
		else if (enc.equalsIgnoreCase("FSB"))
			return doFSBMsg (msg);
		else
			return doMsg (msg);
	}

	/**
	 * As above, with wlen passed on to the SEED and plain forms; FSB always uses its fixed 8-char
	 * length field.
	 */
	public String doMsg (String msg, String enc, int wlen) {
		if (enc.equalsIgnoreCase("SEED"))
			return doSEEDMsg (msg, wlen);
		else if (enc.equalsIgnoreCase("FSB"))
			return doFSBMsg (msg);
		else
			return doMsg (msg, wlen);
	}
}
