/*
 * Encrypts a UTF-8 string with AES and decrypts bytes, each time making a 128-bit key from a
 * KeyGenerator given a SecureRandom seeded with the password's UTF-8 bytes. Both methods build the
 * key by the same steps. decryptAes returns raw bytes, not a String.
 */
package com.dratevik.wildbirds.utils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密解密<br/>
 * 
 */
public class SecretUtil {
	/**
	 * AES加密算法
	 */
	public static byte[] encryptAes(String content, String password) {
		// Any failure, including a null content or password, prints the stack trace and returns
		// null instead of throwing.
		try {
			KeyGenerator kgen = KeyGenerator.getInstance("AES");
			kgen.init(128, new SecureRandom(password.getBytes("utf-8")));
			SecretKey secretKey = kgen.generateKey();
			byte[] enCodeFormat = secretKey.getEncoded();
			SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");
			// 创建密码器
			Cipher cipher = Cipher.getInstance("AES");
			byte[] byteContent = content.getBytes("utf-8");
			// 初始化
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] result = cipher.doFinal(byteContent);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * aes解密
	 */
	public static byte[] decryptAes(byte[] content, String password) {
		// Failures such as a null password or a padding error also end in a printed stack trace
		// and a null result.
		try {
			KeyGenerator kgen = KeyGenerator.getInstance("AES");
			kgen.init(128, new SecureRandom(password.getBytes("utf-8")));
			SecretKey secretKey = kgen.generateKey();
			byte[] enCodeFormat = secretKey.getEncoded();
			SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");
			Cipher cipher = Cipher.getInstance("AES");// 创建密码器
			cipher.init(Cipher.DECRYPT_MODE, key);// 初始化
			byte[] result = cipher.doFinal(content);
			return result; // 解密
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
