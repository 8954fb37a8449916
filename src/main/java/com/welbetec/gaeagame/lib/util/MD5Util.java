/*
 * Hashes strings with MD5 in three hex formats and signs request parameters: getMD5Param joins the
 * sorted, non-empty parameters with the key and stores md5_32 of that text, lowercased, under
 * "sign".
 */
package com.welbetec.gaeagame.lib.util;

import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class MD5Util {
	
	public static String md5(String key){
        String re_md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(key.getBytes());
            byte b[] = md.digest();

            // Signum 1 makes the digest read as a positive number, so toString(16) never yields a
            // minus sign.
            BigInteger bigInt = new BigInteger(1, b);//16进制数字
            re_md5 = bigInt.toString(16).toLowerCase();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return re_md5;
    }
	
	
	public static String MD5(String s) {
		MessageDigest bmd5;
		String content = null;
	    StringBuffer result = new StringBuffer(32);
	    try {
	        bmd5 = java.security.MessageDigest.getInstance("MD5");
	        // Bytes are taken as UTF-8 here, while md5 and md5_32 use the platform default
	        // charset; on any exception the method returns null.
	        byte[] digest = bmd5.digest( s.getBytes("utf-8"));
	        // Adding 0x100 forces three hex digits so substring(1,3) keeps a leading zero: byte
	        // 0x0A gives 0x10A, "10A", then "0A".
	        for ( int i=0; i<digest.length; i++)
	         result.append(  Integer.toHexString (0x0100 + (digest[i] & 0x00FF)).toUpperCase().substring( 1,3));
	    }  
	
	    catch ( Exception ex){return content;}
	    content = result.toString();
	    String m = content.toLowerCase();
	    return m;

	}
	/**
	 * Builds "k1=v1&k2=v2&...&key=<key>" in name order from non-empty values, skipping any existing
	 * "sign", and returns them sorted by name together with the lowercase MD5 of that string as "sign".
	 */
	public static Map<String, String> getMD5Param(Map<String, String> parameters,String key) {
		StringBuilder input = new StringBuilder();
      	 SortedMap<String, String> sortedParams = new TreeMap<String, String>();  
           if (parameters != null) {  
               // Iterating a TreeMap copy visits keys in natural string order; e.g. {b=2, a=1, c=,
               // sign=x} with key k hashes "a=1&b=2&key=k" and returns {a=1, b=2, sign=...}. If
               // parameters is null, an empty map comes back with no sign.
               for (String k : new TreeMap<String, String>(parameters).keySet()) {  
            	   String v;
					try {
						if ("sign".equals(k)) {  
						       continue;  
						   }
						v = parameters.get(k);
						if (!TextUtils.isEmpty(v)) {  
							
						   v.trim();  
						   input.append(k+"="+v+"&");
							sortedParams.put(k, v); 
						}
					} catch (Exception e) {
							e.printStackTrace();
					}
               } 
               input.append("key="+key);
               String md5Sign = md5_32(input.toString()).toLowerCase();  
               sortedParams.put("sign", md5Sign);  
           }
		return sortedParams;
	 
	}
	
	public static String md5_32(String str) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5','6', '7', '8', '9', 'a', 'b','c', 'd', 'e', 'f' };

		String resultString = null;
		try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            byte[] md2 = md.digest();
            char s[] = new char[32];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte byte0 = md2[i];
                // The >>> applies before the &, and the 0xf mask drops the sign-extended bits:
                // byte -1 gives 15 for both nibbles, "ff".
                s[k++] = hexDigits[byte0 >>> 4 & 0xf];
                s[k++] = hexDigits[byte0 & 0xf];
            }
            resultString = new String(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultString.toUpperCase();
    }
 
	
}
