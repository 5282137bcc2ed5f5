/*
 * Packs a UTF-8 message into a hex string made of an encrypted digest followed by the encrypted
 * message, in an RSA variant and an AES variant. It also checks and unpacks such strings. Each
 * make method encrypts the text, hashes that ciphertext with MD5 and encrypts the hash. The
 * matching get method splits at a fixed digest length, recomputes the hash and decrypts only when
 * the two agree.
 */
package com.renbenix.obtenix.common.util;

import com.renbenix.util.HexUtil;

import java.io.UnsupportedEncodingException;

public class CipherUtil {
    public static final String client_private_key = "YOUR_CLIENT_PRIVATE_KEY";

    public static final String server_public_key =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDGs2OVIm7LtroV4f9r19YxQuXe\n"
                    + "EtVSN8K0G78dj2aQYB7wAtifu8MMP+q3lVZuhLdOPsgttjwsobIOMeJaeRS4elZK\n"
                    + "Ytg/TiR89LnBYT1Mspm7mKodKcPaQt+R5KhKt9dS3MpVgfg+fCHiRQxZuF28AFqR\n"
                    + "ScyUdpldg6YsqKihvwIDAQAB\n";

    /**
     * publicKey encrypts the payload and privateKey encrypts its digest, so getDataFromRSA needs
     * the public half of this privateKey and the private half of this publicKey.
     */
    public static String makeRSABlock(String data, String publicKey, String privateKey) {
        byte[] msg;
        try {
            msg = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        // PKCS1 padding limits plain text to the modulus length minus 11 bytes, for example 117
        // bytes for a 1024-bit key. Longer text makes chiprt null, and the method returns null.
        byte[] chiprt = RSAUtil.encrypt(RSAUtil.getPublicKey(publicKey), msg);
        byte[] md5rt = MD5Util.MD5(chiprt);
        byte[] rsa_digest = RSAUtil.encrypt(RSAUtil.getPrivateKey(privateKey), md5rt);
        if (rsa_digest == null || chiprt == null) {
            return null;
        }
        byte[] rawrt = new byte[rsa_digest.length + chiprt.length];
        System.arraycopy(rsa_digest, 0, rawrt, 0, rsa_digest.length);
        System.arraycopy(chiprt, 0, rawrt, rsa_digest.length, chiprt.length);

        return HexUtil.parseByte2HexStr(rawrt);
    }

    public static String getDataFromRSA(String data, String publicKey, String privateKey) {
        byte[] bytes = HexUtil.parseHexStr2Byte(data);

        // The split assumes a 128-byte digest block, the output length of a 1024-bit RSA key.
        // Input shorter than 128 bytes makes arraycopy throw.
        byte[] digst = new byte[128];
        System.arraycopy(bytes, 0, digst, 0, digst.length);
        byte[] digstsig = RSAUtil.decrypt(RSAUtil.getPublicKey(publicKey), digst);

        byte[] chiprt = new byte[bytes.length - digst.length];
        System.arraycopy(bytes, digst.length, chiprt, 0, chiprt.length);
        byte[] md5rt = MD5Util.MD5(chiprt);

        // Both byte arrays are turned into Strings with the platform default charset before they
        // are compared.
        if (digstsig != null && new String(digstsig).equals(new String(md5rt))) {
            byte[] rawrt = RSAUtil.decrypt(RSAUtil.getPrivateKey(privateKey), chiprt);
            try {
                return rawrt == null ? null : new String(rawrt, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * data must not be null, because getBytes is called without a check.
     */
    public static String makeAESBlock(String data, String key, String iv) {
        byte[] msg;
        try {
            msg = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        byte[] keyVal = HexUtil.parseHexStr2Byte(key);
        byte[] ivVal = HexUtil.parseHexStr2Byte(iv);

        byte[] aes_block = AESUtil.encrypt(msg, keyVal, ivVal);

        byte[] md5rt = MD5Util.MD5(aes_block);
        // The same key and IV encrypt the digest. The 16-byte MD5 fills a whole block, so PKCS5
        // adds a full padding block and the encrypted digest is 32 bytes, the length
        // getDataFromAES splits at.
        byte[] md5_rt = AESUtil.encrypt(md5rt, keyVal, ivVal);
        if (md5_rt == null || aes_block == null) {
            return null;
        }
        byte[] rawrt = new byte[md5_rt.length + aes_block.length];
        System.arraycopy(md5_rt, 0, rawrt, 0, md5_rt.length);
        System.arraycopy(aes_block, 0, rawrt, md5_rt.length, aes_block.length);

        return HexUtil.parseByte2HexStr(rawrt);
    }

    public static String getDataFromAES(String data, String key, String iv) {
        if (data == null) {
            return null;
        }
        if (key == null) {
            return null;
        }
        if (iv == null) {
            return null;
        }
        byte[] aes_block = HexUtil.parseHexStr2Byte(data);
        byte[] keyVal = HexUtil.parseHexStr2Byte(key);
        byte[] ivVal = HexUtil.parseHexStr2Byte(iv);

        // Data shorter than 32 bytes makes arraycopy throw. A digest mismatch or a failed
        // decryption returns null.
        byte[] digst = new byte[32];
        System.arraycopy(aes_block, 0, digst, 0, digst.length);
        byte[] digstsig = AESUtil.decrypt(digst, keyVal, ivVal);

        byte[] chiprt = new byte[aes_block.length - digst.length];
        System.arraycopy(aes_block, digst.length, chiprt, 0, chiprt.length);
        byte[] md5rt = MD5Util.MD5(chiprt);
        if (digstsig != null && new String(digstsig).equals(new String(md5rt))) {
            byte[] rawrt = AESUtil.decrypt(chiprt, keyVal, ivVal);
            try {
                return rawrt == null ? null : new String(rawrt, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }
        return null;
    }
}
