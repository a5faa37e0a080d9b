/*
 * Appends one delimited line per HTTP request to a daily log file. The first trace call builds a
 * singleton that loads tracePage.properties into the static settings, opens that day's file for
 * appending, and deletes the file dated the retention period earlier. Later calls pass one at a
 * time through the synchronized six-argument trace. If an earlier write failed they reopen the
 * file; once the date changes they close it, open the new day's file and delete the expired one.
 * Each line holds a timestamp, client address, MAC placeholder, pageAct, pageTyp, cookieKey,
 * adNum, cKey and request URL.
 */
package com.renritia.trace;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class tracePage {
	/**
	 * _sdf stamps each line to the millisecond, and _sdfile gives the yyyyMMdd part of file names.
	 * SimpleDateFormat is not thread-safe, so use these only inside the synchronized trace.
	 */
	private static SimpleDateFormat _sdf = null;
	private static SimpleDateFormat _sdfile = null;
	/**
	 * Stream of the current day's file; null means none is open, and the next trace opens one.
	 */
	private static FileOutputStream _fos = null;
	
	private static String _strUnknownCode = null;
	/**
	 * Header values equal to this, ignoring case, are skipped as if absent.
	 */
	private static String _strUnknownName = "unknown";
	private static String _strUnknownMacAdr = null;
	private static String _strDelimeter = null;
	private static String _strNewline = System.getProperty("line.separator");
	
	private static String _strFilePath = null;
	private static String _strFileName = null;
	private static String _strFileExt = null;
	private static String _strFileDelim = null;
	/**
	 * The open file's yyyyMMdd date, compared on each trace to detect a change of day.
	 */
	private static String _strFileDate = null;
	private static String _strFileDelete = null;				// Days to keep log files
	/**
	 * Tried in this order; the first non-empty value that is not "unknown" is used.
	 */
	private static String[] _strRemoteAddrHeader = { "HTTP_X_FORWARDED_FOR", "X-Forwarded-For", "Proxy-Client-IP", "REMOTE_ADDR" };
	
	/**
	 * Non-null only after the properties loaded and the first file opened. It holds no fields
	 * itself, so its only role is to mark the static settings as ready.
	 */
	private static tracePage _instance = null;

	/**
	 * The file name is path + name + delimiter + yyyyMMdd + "." + extension, e.g.
	 * welcome_trace-<date>.log under d:\log\ with the defaults. Any failure resets _instance to
	 * null, so the next trace retries.
	 */
	private static boolean _createInstance() {
		StringBuffer strBuffer = new StringBuffer();
		Calendar calendar = null;

		_instance = new tracePage();
		if (!_instance._loadProperties()) {
			_instance = null;
			return false;
		}

		// Make file name
		calendar = Calendar.getInstance(); 
		_sdf = new SimpleDateFormat( "yyyyMMddHHmmssSSS" );
		_sdfile = new SimpleDateFormat( "yyyyMMdd" );
		
		_strFileDate = _sdfile.format(calendar.getTime());
		
		try {
			strBuffer.append(_strFilePath).append(_strFileName).append(_strFileDelim).append(_strFileDate).append(".").append(_strFileExt);
			_fos = new FileOutputStream(strBuffer.toString(), true);
		} catch ( FileNotFoundException e ) {
			System.err.println("Error, PageTrace - Cannot Create Trace Log File");
			_fos = null;
			_instance = null;
			return false;
		} finally {
			strBuffer.setLength(0);
		}
		
		//old file delete
		calendar.add(Calendar.DAY_OF_MONTH, Integer.valueOf(_strFileDelete).intValue() * -1);
		strBuffer.append(_strFilePath).append(_strFileName).append(_strFileDelim).append(_sdfile.format(calendar.getTime())).append(".").append(_strFileExt);
		File oldFile = new File(strBuffer.toString());
		if (oldFile.exists()) {
			oldFile.delete();
		}
		
		strBuffer.setLength(0);
		
		System.out.println("Notify, PageTrace - Create Instance ");

		return true;
	}

	/**
	 * Loads the trace settings from tracePage.properties
	 */
	private boolean _loadProperties() {
		// Values go straight into the static fields, and each missing key falls back to the
		// default given here.
		Properties properties = new Properties();
		
		try (InputStream in = getClass().getResourceAsStream("/com/renritia/trace/tracePage.properties")) {
			// A missing resource becomes an IOException, so it takes the same false path as a read
			// failure.
			if (in == null) throw new FileNotFoundException("tracePage.properties");
			properties.load(in);

			_strFilePath = properties.getProperty("LogFilePath", "d:\\log\\");
			_strFileName = properties.getProperty("LogFileName", "welcome_trace");
			_strFileExt = properties.getProperty("LogFileExtn", "log");
			_strFileDelim = properties.getProperty("LogFileDelm", "-");
			_strFileDelete = properties.getProperty("LogDeleDate", "365");
			
			_strUnknownCode = properties.getProperty("DataUnknownCode", "FF");
			_strUnknownMacAdr = properties.getProperty("DataUnknownMacA", "000000000000");
			_strDelimeter = properties.getProperty("DataDelimeter", "|");
		} catch (IOException e) {
			System.err.println("Error, PageTrace - Cannot load Properties File");
			return false;
		} finally {
			// The values are already copied out, so the Properties object is emptied whether or
			// not loading worked.
			properties.clear();
		}

		return true;
	}

	/**
	 * Client address from the forwarding headers, else the request's remote address
	 */
	private static String _getRemoteAddr( HttpServletRequest req ) {
		String strRemoteAddr = null;
		
		for ( String strHeader : _strRemoteAddrHeader) {
			strRemoteAddr = req.getHeader(strHeader);
			if ( strRemoteAddr != null && strRemoteAddr.length() != 0 && !strRemoteAddr.toLowerCase().equals(_strUnknownName) ) {
				break;
			} else {
				strRemoteAddr = null;
			}
		}
		
		// With no usable header, the container's own remote address is used.
		if ( strRemoteAddr == null ) {
			strRemoteAddr = req.getRemoteAddr();
		}
		
		return strRemoteAddr;
	} // end of _getRemoteAddr()

	/**
	 * Trace Public
	 */
	public static void trace( HttpServletRequest req ) {
		// _strUnknownCode is still null before the first instance loads. The full overload
		// replaces a null action or type only after loading, so the default still reaches the
		// line.
		trace( req, _strUnknownCode ) ;
	} // end of trace()

	/**
	 * Trace Public
	 */
	public static void trace( HttpServletRequest req, String pageAct ) {
		trace( req, pageAct, _strUnknownCode) ;
	} // end of trace()

	/**
	 * Trace Public
	 */
	public static void trace( HttpServletRequest req, String pageAct, String pageTyp ) {
		trace( req, pageAct, pageTyp, "", "", "");
	} // end of trace()
	
	/**
	 * Trace Public; one request at a time, as the file, its rotation and the formatters are shared
	 */
	public static synchronized void trace( HttpServletRequest req, String pageAct, String pageTyp, String cookieKey, String adNum, String cKey ) {
		// Only this overload is synchronized, and the shorter ones all delegate here, so every
		// write holds the class lock.
		if ( req == null ) {
			System.err.println("Error, PageTrace - Invalid Param : Request is NULL");
			return;
		}

		// Builds the singleton on first use; a failed build is retried on the next call.
		if ( _instance == null && !_createInstance() ) {
			System.err.println("Error, PageTrace - Cannot create Instance ...");
			return;
		}
		
		StringBuffer strBuffer = new StringBuffer();
		Calendar calendar = null;
		String strRequestURL = null;
		String strRemoteAddr = null;
		String strRemoteMac = null;

		strRemoteAddr = _getRemoteAddr(req);
		strRequestURL = req.getRequestURL().toString();
		// Every line carries the configured placeholder, not an address read from the request.
		strRemoteMac = _strUnknownMacAdr;
		calendar = Calendar.getInstance();

		// File exist check
		if (_fos == null) {
			// A failed write or rotation left no stream, so today's file is reopened; nothing is
			// deleted on this path.
			_strFileDate = _sdfile.format(calendar.getTime());
			
			try {
				strBuffer.append(_strFilePath).append(_strFileName).append(_strFileDelim).append(_strFileDate).append(".").append(_strFileExt);
				
				_fos = new FileOutputStream(strBuffer.toString(), true);
			} catch ( FileNotFoundException e ) {
				System.err.println("Error, PageTrace - Cannot Create Trace Log File");
				_fos = null;
				return;
			} finally {
				strBuffer.setLength(0);
			}
		} else if (!_strFileDate.equals(_sdfile.format(calendar.getTime()))) {
			// The day changed since the file was opened, so the old file is closed first. _fos is
			// set to null even if close fails, so the next call takes the reopen branch.
			try {
				_fos.flush();
				_fos.close();
			} catch ( IOException e ) {
				System.err.println("Error, PageTrace - Trace Log File cannot rotate ... ");
				return;
			} finally {
				_fos = null;
			}
			
			_strFileDate = _sdfile.format(calendar.getTime());
			
			try {
				strBuffer.append(_strFilePath).append(_strFileName).append(_strFileDelim).append(_strFileDate).append(".").append(_strFileExt);
				_fos = new FileOutputStream(strBuffer.toString(), true);
			} catch ( FileNotFoundException e ) {
				System.err.println("Error, PageTrace - Cannot Create Trace Log File");
				_fos = null;
				return;
			} finally {
				strBuffer.setLength(0);
			}
			
			//old file delete
			calendar.add(Calendar.DAY_OF_MONTH, Integer.valueOf(_strFileDelete).intValue() * -1);
			strBuffer.append(_strFilePath).append(_strFileName).append(_strFileDelim).append(_sdfile.format(calendar.getTime())).append(".").append(_strFileExt);
			File oldFile = new File(strBuffer.toString());
			if (oldFile.exists()) {
				oldFile.delete();
			}
			
			strBuffer.setLength(0);
			// Moves the calendar forward again so the timestamp below shows the current time, not
			// the deletion date.
			calendar.add(Calendar.DAY_OF_MONTH, Integer.valueOf(_strFileDelete));
		}

		// Trace information write
		try {
			strBuffer.append(_sdf.format(calendar.getTime())).append(_strDelimeter);	// Time
			// A null address is written as 0.0.0.0.
			strBuffer.append(strRemoteAddr != null? strRemoteAddr : "0.0.0.0").append(_strDelimeter);
			strBuffer.append(strRemoteMac).append(_strDelimeter);
			strBuffer.append(pageAct != null? pageAct : _strUnknownCode).append(_strDelimeter);
			strBuffer.append(pageTyp != null? pageTyp : _strUnknownCode).append(_strDelimeter);
			strBuffer.append(cookieKey != null? cookieKey : "").append(_strDelimeter);
			strBuffer.append(adNum != null? adNum : "").append(_strDelimeter);
			strBuffer.append(cKey != null? cKey : "").append(_strDelimeter);
			strBuffer.append(strRequestURL).append(_strNewline);
			 
			// Bytes use the platform default charset, and the flush after each line keeps the file
			// up to date.
			_fos.write(strBuffer.toString().getBytes());
			_fos.flush();
		} catch ( IOException e ) {
			System.err.println("Error, PageTrace - Cannot Write Trace Log File");
			// After a write error the stream is closed and dropped, so the next call reopens the
			// file.
			try {
				_fos.close();
			} catch ( IOException e1 ) {
				System.err.println("Error, PageTrace - Trace Log File cannot close ... ");
				return;
			} finally {
				_fos = null;
			}
			return;
		} finally {
			strBuffer.setLength(0);
		}
	} // end of trace()

} // end of class tracePage
