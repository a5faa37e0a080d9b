/*
 * Sends HTTP requests to one URL at a time and returns the response as text, keeping cookies
 * between calls. Parameters go through add into either a URL-encoded query string or a multipart
 * body, chosen by the isMulti flag given to a constructor or to set. post writes that body, get
 * sends none, and toFile saves the raw response. post and get append each Set-Cookie value from
 * the response to a shared cookie string that later requests send back, until set is called with
 * bContinue false.
 */
package com.evnolio.Util;

import com.evnolio.common.LogMgr;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Random;

public class HttpConnection {
	// Default Settings
	private URL	url;	// URL
	private String	Cookie;	// Cookies collected from responses.
	private QueryString query;	// QueryString object
	private MultipartFormdata multi;	// MultipartFormdata object
	private boolean	isMulti;	// if true, uses MultipartFormdata
	
	// Constructors

	public HttpConnection (String sURL, boolean isMulti)
	{
		try {
			url = new URL (sURL);
			
			if ( url.getProtocol().toLowerCase().startsWith("http") != true ) {
				LogMgr.error ("Exception on HttpConnection.set(): " +
					   "Posting only works for http URLs");
				return;
			}
		}
		catch (Exception e) {
			LogMgr.error ("Exception on HttpConnection(): "+e.getMessage());
		}
			
		Cookie	= new String();
		query	= new QueryString();
		multi	= new MultipartFormdata();
		this.isMulti	= isMulti;
	}

	public HttpConnection (String sURL)
	{
		try {
			url = new URL (sURL);
			
			if ( url.getProtocol().toLowerCase().startsWith("http") != true ) {
				LogMgr.error ("Exception on HttpConnection(): " +
					   "Posting only works for http URLs");
				return;
			}
		}
		catch (Exception e) {
			LogMgr.error ("Exception on HttpConnection(): "+e.getMessage());
		}
			
		Cookie	= new String();
		query	= new QueryString();
		multi	= new MultipartFormdata();
		isMulti	= false;
	}

	/**
	 * Leaves url null, so set must be called before post, get or toFile; otherwise post returns
	 * null, get returns an empty string and toFile throws NullPointerException.
	 */
	public HttpConnection ()
	{
		url		= null;
		Cookie	= new String();
		query	= new QueryString();
		multi	= new MultipartFormdata();
		isMulti	= false;
	}

	/**
	 * Points the object at a new URL and drops all parameters. With bContinue true the collected
	 * cookies are kept, so the next request continues the same session; false starts with no
	 * cookies. A malformed URL is logged and the previous url is kept.
	 */
	public void set (String sURL, boolean bContinue, boolean isMulti)
	{
		try {
			url = new URL (sURL);
			
			if ( url.getProtocol().toLowerCase().startsWith("http") != true ) {
				LogMgr.error ("Exception on HttpConnection.set(): " +
					   "Posting only works for http URLs");
				return;
			}
		}
		catch (Exception e) {
			LogMgr.error ("Exception on HttpConnection.set(): "+e.getMessage());
		}
			
		if (! bContinue) Cookie = "";
		
		clear ();
		this.isMulti	= isMulti;
	}

	public void set (String sURL, boolean bContinue)
	{
		set (sURL, bContinue, false);
	}

	/**
	 * Starts over with the new URL, no cookies and URL-encoded parameters.
	 */
	public void set (String sURL)
	{
		set (sURL, false, false);
	}

	/**
	 * A null or empty name is ignored and a null value is sent as an empty string. The pair goes
	 * to whichever body isMulti selects at the time of the call.
	 */
	public void add (Object name, Object value)
	{
		if ((name == null) || (name.toString().length() == 0)) return;
		if (value == null) value = "";

		if (isMulti)	multi.add (name, value);
		else			query.add (name, value);
	}
	
	/**
	 * Empties both bodies; cookies, URL and mode are kept, and the multipart boundary stays the
	 * same.
	 */
	public void clear ()
	{
		multi.clear ();
		query.clear ();
	}

	/**
	 * Returns the body post would send; in multipart mode it ends with the closing boundary line.
	 */
	public String toString ()
	{
		if (isMulti)	return multi.toString ();
		else			return query.toString ();
	}
	
	public String getCookie ()
	{
		return Cookie;
	}

	/**
	 * Sends the collected parameters and returns the response body decoded as EUC-KR, or null on
	 * any exception. When isAddHeaders is true, every response header with a key is put in front
	 * as "Key: value" lines followed by a blank line.
	 */
	public String post (boolean isAddHeaders)
	{
		/* execute post */
		String src	= "";
		String key	= "key";
		String header = "header", headers = "";
		
		try {
			URLConnection uc = url.openConnection ();
			if (! "".equals (Cookie)) uc.setRequestProperty ("Cookie", Cookie);

			// No caching, we want the real thing...
			uc.setUseCaches (false);
	
			String data;
			if (isMulti)	data = multi.toString ();
			else			data = query.toString ();
			// With no parameters nothing is written and the request goes out without a body.
			if (data != null && data.length() > 0) {
				if (isMulti) {
					// The boundary in this header must match the one multi used to build the body,
					// so it is read from the same object.
					uc.setRequestProperty ("Content-Type",
								   "multipart/form-data; boundary=\""+multi.getBoundary()+"\"");
				}
	
				uc.setDoOutput(true);
				OutputStreamWriter outStream = new OutputStreamWriter(uc.getOutputStream(), "EUC-KR"); 
				outStream.write(data); 
				outStream.flush(); 
				outStream.close();
			}
	
			InputStream  inStream = uc.getInputStream();
			if (inStream == null) return null;
			
			InputStreamReader r = new InputStreamReader (inStream, "EUC-KR");
			for (int c; (c = r.read ()) != -1; )
				src += (char) c;
			r.close ();
				
			// Headers are scanned from index 1 upward, and the loop stops once getHeaderField
			// returns null past the last field. Entries with a null key are left out of both the
			// cookies and the header text.
			int i = 1;
			while (header != null) {
				key		= uc.getHeaderFieldKey (i);
				header  = uc.getHeaderField (i);
				if (key != null && header != null) { 
					// Only the text up to and including the first ';' is kept. For example, "a=1;
					// Path=/" adds "a=1; ". With no ';', the whole pair is kept: "a=1" adds "a=1; ".
					if (key.toLowerCase().indexOf("set-cookie") >= 0) {
						Cookie = Cookie + (header.indexOf (';') < 0 ? header + ";" :
							header.substring (0, header.indexOf (';') + 1)) + " ";
					}
					headers = headers + key + ": " + header + "\r\n";
				}
				i++;
			}
		}
		catch (Exception e) {
			LogMgr.error ("Exception on HttpConnection.post(): "+e.getMessage());
			return null;
		}
		
		if (isAddHeaders)
			return (headers + "\r\n" + src);
		else
			return src;
	}

	public String post ()
	{
		return post (false);
	}

	/**
	 * Requests the URL without sending parameters, sends and collects cookies as post does, and
	 * returns the body decoded as EUC-KR. On an exception it logs and returns whatever was read
	 * before it, an empty string if nothing.
	 */
	public String get ()
	{
		String key		= "key";
		String header	= "header";
		String s		= new String();
		
		try {
			URLConnection uc = url.openConnection ();

			// Send cookie
			if (! "".equals (Cookie)) uc.setRequestProperty ("Cookie", Cookie);
	
			// No caching, we want the real thing...
			uc.setUseCaches (false);
	
			InputStream inStream = uc.getInputStream();
			InputStreamReader r = new InputStreamReader (inStream, "EUC-KR");

			for (int c; (c = r.read ()) != -1; )
				s += (char) c;
			r.close ();
				
			int i = 1;
			while (header != null) {
				key		= uc.getHeaderFieldKey (i);
				header  = uc.getHeaderField (i);
				if (key != null && header != null) { 
					if (key.toLowerCase().indexOf("set-cookie") >= 0) {
						Cookie	= Cookie + (header.indexOf (';') < 0 ? header + ";" :
							header.substring (0, header.indexOf (';') + 1)) + " ";
					}
				}
				i++;
			}
		}
		catch (Exception e) {
			LogMgr.error ("Exception on HttpConnection.get(): "+e.getMessage());
		}

		return s;
	}
 
	/**
	 * Copies the response byte for byte into filename, replacing any existing file. No cookie is
	 * sent or collected, and exceptions reach the caller. Once the file is open, both streams are
	 * closed in finally even when a read or write fails.
	 */
	public void toFile (String filename) throws IOException
	{
		URLConnection uc = url.openConnection ();

		// No caching, we want the real thing...
		uc.setUseCaches (false);

		InputStream is = uc.getInputStream ();
		if (is == null) return;

		FileOutputStream fos = new FileOutputStream (filename);
		try {
			for (int c = 0; (c = is.read()) != -1; )
				fos.write (c);
		} finally {
			fos.close ();
			is.close ();
		}
	}


	/**
	 * Joins pairs with '&', each name and value encoded with the one-argument URLEncoder.encode,
	 * which uses the platform default charset. For example, add("a", 1) then add("b", "x y") gives
	 * "a=1&b=x+y". value must not be null; the outer add replaces null with an empty string.
	 */
	public class QueryString {
		private String query = "";
	
		public void add (Object name, Object value)
		{
			if ((name == null) || (name.toString().length() == 0)) return;
	
			if (! query.equals("")) query += "&";
				query  += URLEncoder.encode (name.toString ()) + "=" + URLEncoder.encode (value.toString ());
		}
	
		public void clear ()
		{
			query = "";
		}
	
		public String toString ()
		{
			return query;
		}
	}
	
	
	/**
	 * Builds a multipart/form-data body as a string. Each add appends one part: a boundary line, a
	 * Content-Disposition header naming the field, a blank line and the value, with name and value
	 * URL-encoded as ISO-8859-1.
	 */
	public class MultipartFormdata {
		private String query;
		private String boundary;
	    private Random rand = new Random();
		
		public MultipartFormdata ()
		{
			// A random double makes the boundary differ between instances, in the form
			// "----------------boundary.0.418...".
			boundary	= "----------------boundary." + rand.nextDouble();
			query		= "";
		}
	
		public MultipartFormdata (String boundary)
		{
			this.boundary	= boundary;
			query			= "";
		}
	
		public void add (Object name, Object value)
		{
			// Any exception is swallowed; by then the boundary line, and maybe the header, have
			// already been appended.
			try {
				query += "--" + boundary + "\r\n";
				query += "Content-Disposition: form-data; name=\"" + URLEncoder.encode (name.toString (), "ISO-8859-1") + "\"\r\n\r\n";
				query += URLEncoder.encode (value.toString (), "ISO-8859-1")+ "\r\n";
			}
			catch (Exception e) {};
		}
	
		public void close ()
		{
			query += "--" + boundary + "--\r\n";
		}
	
		public void clear ()
		{
			query = "";
		}
	
		public String getBoundary ()
		{
			return boundary;
		}
		
		/**
		 * Adds the closing boundary on the fly without storing it, so later add calls still land
		 * before the terminator.
		 */
		public String toString ()
		{
			return (query + "--" + boundary + "--\r\n");
		}
	}

}
