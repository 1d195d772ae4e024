/*
 * Converts between text, byte arrays and hexadecimal strings. The encoders emit two digits per
 * byte, upper case in stringToHex and lower case in bytesToHex. The decoders read digit pairs by
 * their index in 0123456789ABCDEF or through Byte.decode.
 */
package com.dratevik.wildbirds.utils;

import java.io.ByteArrayOutputStream;

public class HexUtil {

	/**
	 * 将字符串中每个字符的编码转化为十六进制表示并依次拼接，如字符'2'(编码50)转为"32".
	 * @param value 待转换的字符串
	 * @return 各字符编码的十六进制表示拼接成的字符串
	 */
	public static String charCodesToHex(String value) {
		String result = "";
		for(int i = 0; i < value.length(); i++) {
			// Only codes below 16 are padded, so char 10 gives "0a", while codes above 255 give
			// more than two lower-case digits.
			result += (value.charAt(i) < 16 ? "0" : "") + Integer.toHexString(value.charAt(i));
		}
		return result;
	}
	
	private static String HEX_CHARS = "0123456789ABCDEF";
	
	/**
	 * 将普通字符串转化为对应的十六进制表示形式，如String("hello")转化后为"68656C6C6F"......
	 * @param original 待转换的字符串
	 * @return 与该字符串对应的Hex串
	 */
	public static String stringToHex(String original) {
		// Uses the platform default charset; masking each byte keeps negative bytes at two digits,
		// so 0xE4 gives "E4".
		byte[] data = original.getBytes();
		StringBuilder r = new StringBuilder(data.length*2);
		for (int i = 0; i < data.length; i++) {
			r.append(HEX_CHARS.charAt((data[i] & 0xF0) >> 4));
			r.append(HEX_CHARS.charAt((data[i] & 0x0F) >> 0));
		}
		return r.toString();	
	}

	/**
	 * 将Hex串转化为对应的普通字符串，与stringToHex的功能正好相反.
	 * @param hex 待转换的Hex串
	 * @return 对应的普通字符串
	 */
	public static String hexToString(String hex) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(hex.length()/2);
		for (int i = 0; i < hex.length(); i += 2) {
			// Expects an even length and upper-case digits; the high digit's index is shifted left
			// 4 and ORed with the low one.
			baos.write((HEX_CHARS.indexOf(hex.charAt(i)) << 4 | HEX_CHARS.indexOf(hex.charAt(i + 1))));
		}
        	return new String(baos.toByteArray());
	}

	private static byte combineNibbles(byte high, byte low){
		// Each digit is parsed with Byte.decode, so 'f','f' gives 15 << 4 | 15 = 255, stored as
		// byte -1; a non-hex digit throws NumberFormatException.
		return (byte) (Byte.decode("0x" + new String(new byte[] {high})).byteValue() << 4 | Byte.decode("0x" + new String(new byte[] {low})).byteValue());
	}

	/**
	 * 将符合格式的字符串转化为mac地址的byte数组.
	 * @param hex 待转化的字符串
	 * @return 返回mac地址的byte数组，若输入的hex不是String("0011223344ff"形式而是其它形式,返回的mac每个byte会有误差)
	 */
	public static byte[] hexToMacBytes(String hex){
		byte[] hexData = new byte[6];
		byte[] data = hex.getBytes();
		for (int i = 0; i < 6; i++) {
			// Reads only the first 12 characters; fewer than 12 throws
			// ArrayIndexOutOfBoundsException.
			hexData[i] = combineNibbles(data[i*2], data[i*2+1]);
		}
        	return hexData;
	}
	
	/**
	 * 将byte数组转化为16进制表示的String.
	 * @param bytes 待转化的byte数组
	 * @return 转化为16进制表示的String
	 */
	public static String bytesToHex(byte[] bytes) {
	    	String ret = null;
	    
	    	// Null or empty input returns null, not an empty string.
	    	if (bytes != null && bytes.length > 0) {
	            StringBuilder hexString = new StringBuilder("");
	            for (int i = 0; i < bytes.length; i++) {
					String hex = Integer.toHexString(bytes[i] & 0xFF);
					if (hex.length() < 2) {
		    			hexString.append(0);
					}
					hexString.append(hex);
	    		}
				ret = hexString.toString();
	      	}
	    	return ret;
	}

	/**
	 * 将Hex串转化为byte数组.
	 * @param hexString 待转化的Hex形式的String
	 * @return 返回Hex串对应的byte数组
	 */
	public static byte[] hexToBytes(String hexString) {
	    	byte[] bytes = null;
		if (hexString != null && !hexString.equals("")) {
			// Upper-casing lets lower-case digits decode, and an odd final character is ignored,
			// so "0aFF" gives {10, -1}.
			hexString = hexString.toUpperCase();
			int length = hexString.length() / 2;
			char[] hexChars = hexString.toCharArray();
			bytes = new byte[length];
			for (int i = 0; i < length; i++) {
				int pos = i * 2;
				int b = (charToNibble(hexChars[pos]) << 4) | charToNibble(hexChars[pos + 1]);
				bytes[i] = (byte) b;
			}
		}
		return bytes;
	}

	private static byte charToNibble(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}
}
