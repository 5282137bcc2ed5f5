/*
 * Shared constants: byte lengths for a hash, AES keys and IVs and RSA blocks, a network error
 * code, and two key strings held as text.
 */
package com.renbenix.util;

public class ConstDef {
	
	public static final int HASH_AES_ENCRYPT_BYTE_LEN = 32;

	
	public static final int NET_WORK_ERROR = 1000;/*网络错误*/

	
	public static final int AES_KEY_LEN = 16;
	public static final int AES_IV_LEN = 16;
	
	public static final String clientPrivateKey = "CLIENT_PRIVATE_KEY_PLACEHOLDER";
	/**
	 * 128 bytes is 1024 bits.
	 */
	public static final int RSA_KEY_BYTE_LEN = 128;
	public static final String serverPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDGs2OVIm7LtroV4f9r19YxQuXe\nEtVSN8K0G78dj2aQYB7wAtifu8MMP+q3lVZuhLdOPsgttjwsobIOMeJaeRS4elZK\nYtg/TiR89LnBYT1Mspm7mKodKcPaQt+R5KhKt9dS3MpVgfg+fCHiRQxZuF28AFqR\nScyUdpldg6YsqKihvwIDAQAB\n";
}
