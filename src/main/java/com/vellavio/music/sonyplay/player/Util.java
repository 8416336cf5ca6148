/*
 * Null and emptiness checks for strings, byte arrays, object arrays and collections. isNull tests
 * only for null, while each isNullOrNil overload also treats a length or size of zero as empty.
 */
package com.vellavio.music.sonyplay.player;

import java.util.Collection;

public class Util {

	public static boolean isNullOrNil(final String str) {
		return str == null || str.length() <= 0;
	}

	public static boolean isNullOrNil(final byte[] data){
		return data == null || data.length <= 0; 
	}
	
	public static boolean isNullOrNil(Object[] obj){
		return obj == null || obj.length <= 0;
	}
	
	public static boolean isNullOrNil(final Collection col) {
		return col == null || col.size() <= 0;
	}
	

	public static boolean isNull(Object aObject) 
	{
		return aObject == null;
	}
	
		
}
