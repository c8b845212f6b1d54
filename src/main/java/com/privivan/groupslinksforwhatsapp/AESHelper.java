/*
 * Turns text into a hex string and back under a key string. encrypt and decrypt build their cipher
 * through the same helper, so text encrypted under a key string decrypts under that same string.
 */
package com.privivan.groupslinksforwhatsapp;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/ECB/PKCS5Padding over UTF-8 text, with the cipher bytes as uppercase hexadecimal. The
 * AES key is the first 16 bytes of the SHA-256 digest of the key string.
 */
public class AESHelper {

    public static String encrypt(String key, String text) throws Exception {
        byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // %02X writes two digits per byte, so the output is twice the cipher length: a 5-byte
            // text pads to one 16-byte block, giving 32 hex digits.
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    public static String decrypt(String key, String hex) throws Exception {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd number of hex digits");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Each digit pair parses as 0..255, and the cast wraps values above 127 to negative
            // bytes, so "FF" gives -1. A pair that is not hex throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(bytes), "UTF-8");
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"));
        return cipher;
    }
}
