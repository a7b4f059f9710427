/*
 * Encrypts and decrypts text with AES in CBC mode. encrypt draws a fresh random IV, puts it in
 * front of the cipher bytes and hex-encodes the whole. decrypt parses the hex, takes the IV back
 * off the front and decrypts the rest. Both derive the key from the seed through keyOf, so text
 * comes back only with the seed it was encrypted under.
 */
package com.almebex.usay.malls.utils;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of short texts, with the key made from a seed. The cipher text is written as
 * hexadecimal digits, the random IV first, so that it can be kept in a plain text file.
 */
public class SecurityUtil {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private SecurityUtil() {
    }

    public static String encrypt(final String seed, final String text) throws Exception {
        final byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keyOf(seed), new IvParameterSpec(iv));
        final byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
        // Worked example: a 5-byte UTF-8 text pads to one 16-byte block, and the IV adds 16 more
        // bytes. That makes 32 bytes, which print as 64 hex digits.
        final byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        final StringBuilder sb = new StringBuilder();
        for (final byte b : out) {
            // The mask turns the signed byte into 0 to 255, so that a byte of -1 prints as "ff"
            // and every byte prints as exactly two digits.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String decrypt(final String seed, final String text) throws Exception {
        // Two hex digits make one byte, so 64 digits give 32 bytes. Integer division drops an odd
        // trailing digit.
        final byte[] in = new byte[text.length() / 2];
        for (int i = 0; i < in.length; i++) {
            in[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keyOf(seed), new IvParameterSpec(in, 0, IV_LENGTH));
        // The first 16 bytes are the IV, so only the bytes after them are decrypted.
        return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), "UTF-8");
    }

    // 由种子得到 128 位密钥
    private static SecretKeySpec keyOf(final String seed) throws Exception {
        final byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
