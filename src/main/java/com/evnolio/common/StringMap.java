/*
 * Keeps text settings in a hash map and reads or writes them as strings, ints, longs or floats.
 * Each typed accessor goes through the string get or put and converts with UtilMgr, so every value
 * is stored as text. The group, key and index overloads build one flat key, group.key[index], then
 * call the plain-key variant. Keys can be listed sorted, copied from another StringMap, or dumped
 * as text or HTML.
 */
package com.evnolio.common;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

public class StringMap extends HashMap<String, String> 
{
	private static final long	serialVersionUID	= 1L;

	public StringMap()
	{
		super();
	}

	/**
	 * A value counts as missing when it is null, empty or the literal text "null", and then
	 * default_value is returned.
	 */
	public String get(String key, String default_value)
	{
		String value;

		value = get( key );
		if( value == null || value.length() == 0 || value.equals( "null" ) )
		{
			value = default_value;
		}
		return(value);
	}

	/**
	 * Builds the flat key, so group "db", key "host" and index 0 give "db.host[0]".
	 */
	public String get(String group, String key, int index)
	{
		return(get( group + "." + key + "[" + index + "]" ));
	}

	public String get(String group, String key, int index, String default_value)
	{
		return(get( group + "." + key + "[" + index + "]", default_value ));
	}

	public int getInt(String key)
	{
		return(UtilMgr.to_int( get( key ) ));
	}

	/**
	 * The default is turned into text and goes through the same missing-value check, so a missing
	 * key with default 5 yields UtilMgr.to_int("5").
	 */
	public int getInt(String key, int default_value)
	{
		return(UtilMgr.to_int( get( key, String.valueOf(default_value) ) ));
	}

	public int getInt(String group, String key, int index)
	{
		return(getInt( group + "." + key + "[" + index + "]" ));
	}

	public int getInt(String group, String key, int index, int default_value)
	{
		return(getInt( group + "." + key + "[" + index + "]", default_value ));
	}

	public long getLong(String key)
	{
		return( UtilMgr.to_long( get( key ) ) );
	}

	public long getLong(String key, long default_value)
	{
		return( UtilMgr.to_long( get( key, String.valueOf( default_value ) ) ) );
	}

	public long getLong(String group, String key, int index)
	{
		return(getLong( group + "." + key + "[" + index + "]" ));
	}

	public long getLong(String group, String key, int index, long default_value)
	{
		return(getLong( group + "." + key + "[" + index + "]", default_value ));
	}

	public float getFloat(String key)
	{
		return(UtilMgr.to_float( get( key ) ));
	}

	public float getFloat(String key, float default_value)
	{
		return(UtilMgr.to_float( get( key, String.valueOf(default_value) ) ));
	}

	public float getFloat(String group, String key, int index)
	{
		return(getFloat( group + "." + key + "[" + index + "]" ));
	}

	public float getFloat(String group, String key, int index, float default_value)
	{
		return(getFloat( group + "." + key + "[" + index + "]", default_value ));
	}

	public String put(String group, String key, int index, String value)
	{
		return(put( group + "." + key + "[" + index + "]", value ));
	}

	/**
	 * Stores the number as text and returns the previous text for the key, or null if there was
	 * none, converted by UtilMgr.to_int.
	 */
	public int put(String key, int value)
	{
		return( UtilMgr.to_int( put( key, String.valueOf(value) ) ) );
	}

	public int put(String group, String key, int index, int value)
	{
		return(put( group + "." + key + "[" + index + "]", value ));
	}

	public long put(String key, long value)
	{
		return( UtilMgr.to_long( put( key, String.valueOf(value) ) ) );
	}

	public long put(String group, String key, int index, long value)
	{
		return(put( group + "." + key + "[" + index + "]", value ));
	}

	public float put(String key, float value)
	{
		return( UtilMgr.to_float( put( key, String.valueOf(value) ) ) );
	}

	public float put(String group, String key, int index, float value)
	{
		return(put( group + "." + key + "[" + index + "]", value ));
	}

	/**
	 * Returns a new array of all keys in natural String order, which sets the order used by add,
	 * toString and toHTML.
	 */
	public String[] getKeys()
	{
		Set<String> set = super.keySet();
		String str[] = new String[set.size()];

		set.toArray( str );
		Arrays.sort( str );
		return(str);
	}

	public void add(StringMap addMap)
	{
		String key[] = addMap.getKeys();

		for( int i = 0; i < key.length; i++ )
		{
			put( key[i], addMap.get( key[i] ) );
		}
	}

	/**
	 * Copies only the comma-separated keys listed, and a key absent from addMap is put here with a
	 * null value.
	 */
	public void add(StringMap addMap, String keys)
	{
		String key[] = UtilMgr.split( keys, "," );

		for( int i = 0; i < key.length; i++ )
		{
			put( key[i], addMap.get( key[i] ) );
		}
	}

	@Override
	public String toString()
	{
		String rtnVal = "";
		String key[] = getKeys();

		rtnVal += "================================== StringMap ==\n";
		for( int i = 0; i < key.length; i++ )
		{
			rtnVal += "[" + key[i] + "] = [" + get( key[i] ) + "]\n";
		}
		rtnVal += "===============================================\n";

		return(rtnVal);
	}

	/**
	 * Gives the same listing as toString with an HTML line break before each newline.
	 */
	public String toHTML()
	{
		String rtnVal = "";
		String key[] = getKeys();

		rtnVal += "================================== StringMap ==<br>\n";
		for( int i = 0; i < key.length; i++ )
		{
			rtnVal += "[" + key[i] + "] = [" + get( key[i] ) + "]<br>\n";
		}
		rtnVal += "===============================================<br>\n";

		return(rtnVal);
	}
}
