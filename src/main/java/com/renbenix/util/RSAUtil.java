/*
 * Converts Base64 key text into RSA PublicKey or PrivateKey objects and encrypts or decrypts byte
 * arrays with RSA and PKCS#1 v1.5 padding. Every method catches any exception, prints its stack
 * trace and returns null, so callers must check for null.
 */
package com.renbenix.util;

import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公私钥加解密工具
 */
public class RSAUtil
{
	/**
	 * 把Base64编码的公钥转换成PublicKey对象
	 */
	public static PublicKey getPublicKey(String key)
	{
		try
		{
			byte[] keyBytes;
			keyBytes = Base64Util.decode(key);
			// The decoded bytes must be DER-encoded X.509 SubjectPublicKeyInfo; other encodings
			// fail in generatePublic and give null.
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey publicKey = keyFactory.generatePublic(keySpec);
			return publicKey;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 把Base64编码的私钥转换成PrivateKey对象
	 */
	public static PrivateKey getPrivateKey(String key)
	{
		try
		{
			byte[] keyBytes;

			keyBytes = Base64Util.decode(key);

			// Private keys must be in PKCS#8 form; a bare PKCS#1 RSA key is rejected here and
			// yields null.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
			return privateKey;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 加密动作
	 * 
	 * @param key
	 * @param plainText
	 * @return
	 */
	public static byte[] encrypt(Key key, byte[] plainText)
	{
		try
		{
			// RSA here handles a single block: with a 2048-bit key the input may be at most 245
			// bytes, and longer input makes doFinal throw, giving null.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] crypted_text = cipher.doFinal(plainText);
			return crypted_text;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解密动作
	 * 
	 * @param key
	 * @param bytes
	 * @return
	 */
	public static byte[] decrypt(Key key, byte[] bytes)
	{
		try
		{
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] decrypted_text = cipher.doFinal(bytes);
			return decrypted_text;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
