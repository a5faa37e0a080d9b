/*
 * Writes timestamped log lines to three daily files: a main log, an SQL log and a message log,
 * whose directories come from Env settings with defaults under the ntree.home system property.
 * Every public logging method is synchronized on the class, reopens all three writers through
 * init, and hands one of them to write_log, which writes the entry and closes that writer. The
 * level sets the label in the line and, in the two-argument forms, which file receives it.
 * Exceptions while logging are printed to the console rather than thrown to the caller.
 */
package com.evnolio.common;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;

public class LogMgr {
    public final static String DEBUG	= "DEBUG";
    public final static String WARNING	= "WARNING";
    public final static String ERROR	= "ERROR";
	public final static String SQL		= "SQL";
	public final static String MSG		= "MSG";

	/**
	 * Resolved once when the class loads; the SQL and message paths default to subdirectories of
	 * it.
	 */
	private static String log_path	= Env.get("log_path.default", 
				System.getProperty("ntree.home")+"/logs");
	private static String sql_log_path = Env.get("log_path.sql", 
				log_path+"/sql");
	private static String msg_log_path = Env.get("log_path.msg", 
				log_path+"/msg");
	
	/**
	 * Set false only when error(String, Throwable) itself fails.
	 */
	private static boolean	isValid = true;
	private static PrintWriter pwLog = null;
	private static PrintWriter pwSql = null;
	private static PrintWriter pwMsg = null;
	/**
	 * Line separator ending each entry, "\n" if the property is missing.
	 */
	private static String lf = System.getProperty("line.separator", "\n");

	protected void finalize() {
		destroy();
	}

	/**
	 * Opens the three log files named by the current date in append mode with autoflush, so
	 * earlier entries for the day are kept. Runs on every logging call, one call at a time, and
	 * first closes the writers of the call before.
	 */
	protected static void init(){
		try {
			if (pwLog != null) pwLog.close ();
			if (pwSql != null) pwSql.close ();
			if (pwMsg != null) pwMsg.close ();

			String fileName = log_path+"/" + UtilMgr.get_date() +".log";
			pwLog = new PrintWriter (new FileWriter(fileName, true), true);

			fileName = sql_log_path + "/" + UtilMgr.get_date() +".log";
			pwSql = new PrintWriter (new FileWriter(fileName, true), true);

			fileName = msg_log_path + "/" + UtilMgr.get_date() +".log";
			pwMsg = new PrintWriter (new FileWriter(fileName, true), true);
		}
		catch (Throwable t) {
			t.printStackTrace ();
		}
	}

	public static synchronized void debug (String description) {
		try {
			init();
			write_log(DEBUG, description, pwLog);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Same as note: the level is written as the entry's label and also picks the file, so SQL goes
	 * to the SQL log, MSG to the message log and any other value to the main log.
	 */
	public static synchronized void debug (String level, String description) {
		try {
			init();
			write_log(level, description, writer_of(level));
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public static synchronized void note (String level, String description) {
		try {
			init();
			write_log(level, description, writer_of(level));
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static synchronized void warn (String description) {
		try {
			init();
			write_log(WARNING, description, pwLog);
		}catch (Exception e){
			e.printStackTrace();
		}
    }

	public static synchronized void error (String description) {
		try {
			init();
			write_log(ERROR, description, pwLog);
		} catch (Exception e){
			e.printStackTrace();
		}
    }

	/**
	 * The entry is always labelled ERROR; level only chooses the file. For example, error(SQL,
	 * "bad query") writes "[ERROR] bad query" to the SQL log.
	 */
	public static synchronized void error (String level, String description) {
		try {
			init();
			write_log(ERROR, description, writer_of(level));
		}catch (Exception e){
			e.printStackTrace();
		}
    }
	
    /**
     * Puts the stack trace of t after the description line, in the main log.
     */
    public static synchronized void error (String description, Throwable t) {
        try {
			init();
			write_log(ERROR, description, t, pwLog);
		} catch (Exception e){
			e.printStackTrace();
			isValid = false;
		}
    }

	protected static void write_log (String level, String description, PrintWriter fw) 	{
		write_log(level, description, null, fw);
    }

	// SQL and MSG go to their own logs, any other level to the main log.
	private static PrintWriter writer_of (String level) {
		if (SQL.equals(level)) return pwSql;
		if (MSG.equals(level)) return pwMsg;
		return pwLog;
	}

	/**
	 * Builds "[date time]- [LEVEL] description" plus the line separator, then writes it to fw,
	 * flushes and closes fw, which is why callers run init first each time. If init failed, fw is
	 * null and the synchronized block throws NullPointerException, which the public callers catch
	 * and print.
	 */
	protected static void write_log (String level, String description, Throwable t, PrintWriter fw) {

		StringBuffer logEntry  = new StringBuffer ();
		logEntry.append ("["+UtilMgr.get_date("-") + " " + UtilMgr.get_time(":")  + "]- " + "["+level+"] " +description+lf);

		// With a Throwable, the entry and then the stack trace are printed into a memory buffer
		// whose text replaces the entry; if that fails, the plain entry is still written.
		if (t != null) {
			try {
				// 스트림과 프린터  
				ByteArrayOutputStream ostr = new ByteArrayOutputStream();
				PrintWriter out =new  PrintWriter(ostr, true);

				// 스트림생성  
				out.write(logEntry.toString());

				// 에러위치  
				t.printStackTrace(out);
				logEntry  = new StringBuffer (ostr.toString());

				// 종료 처리 
				ostr.close ();
				out.close ();
			} catch (Exception ex) { 
				System.out.println("Exception at LogMgr : " + ex);
			}
		}
			
		synchronized (fw) {
			try {
				fw.write (logEntry.toString(), 0, logEntry.length());
				fw.flush ();
			} catch(Exception ex) {
				ex.printStackTrace();
			} finally {
				fw.close ();
			}
		}
	}

	/**
	 * Closes the static writers, so it affects every user of the class, not just this instance.
	 */
	public void destroy() {
		try {
			if (pwLog != null)
				pwLog.close (); 
			if (pwSql != null)
				pwSql.close (); 
			if (pwMsg != null)
				pwMsg.close (); 

		} catch (Exception e){
			System.out.println("=====LogMsg.java===" + e );
		}
	}

	/**
	 * Null before the first logging call; after any logging call this writer has already been
	 * closed by write_log.
	 */
	public static PrintWriter getWriter (){
		return pwLog;
	}

	public static PrintWriter getSqlWriter (){
		return pwSql;
	}
	public static PrintWriter getMsgWriter (){
		return pwMsg;
	}
}
