/*
 * Stand-in for the text cipher of the UDP push client library, which no package registry serves.
 * Its scheme is chosen here: AES-128/CBC/PKCS5Padding with the fixed key and IV below, ciphertext
 * as Base64 text. The push-server stand-in (com.upush.server.PushServer) encrypts with the same.
 */
package com.upush.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESOperator {
    private static final String KEY = "upush-stand-in-k";
    private static final String IV = "upush-stand-in-v";

    /** Base64 ciphertext to the UTF-8 text it encrypts. */
    public static String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(IV.getBytes("UTF-8")));
        byte[] plain = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
        return new String(plain, "UTF-8");
    }
}
