/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode with PKCS5 padding, turning ciphertext
 * into Base64 text and back. Each public static call builds a fresh instance from the two
 * class-level texts, so the derived key, IV and Cipher are never shared between calls. The private
 * methods work in pairs: encryptString turns text into bytes for encryptBytes, and decryptString
 * decodes Base64 for decryptBytes. Every checked failure is rethrown as a RuntimeException that
 * carries only the message.
 */
package com.quanelix.row.calls.auth;

import android.util.Base64;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES/CBC with key and IV taken from the MD5 hashes of the given texts
public final class AesCrypto {

    /**
     * Sixteen zero bytes, one AES block; used only when the IV text given to the constructor is
     * null.
     */
    private static final IvParameterSpec zeroIv = new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0});
    /**
     * ivText is never reassigned, so encrypt and decrypt always derive the IV from it and never
     * take the zero-IV branch.
     */
    private static String keyText = "AES_KEY_PLACEHOLDER";
    private static String ivText = "AES_IV_PLACEHOLDER";
    private Cipher cipher;
    private Key key;
    private IvParameterSpec iv;

    private AesCrypto(String keySource, String ivSource) {
        // MD5 yields 16 bytes, so the key is always AES-128 and the IV is exactly one block long.
        this.key = new SecretKeySpec(hashString("MD5", keySource), "AES");
        if (ivSource != null) {
            this.iv = new IvParameterSpec(hashString("MD5", ivSource));
        } else {
            this.iv = zeroIv;
        }

        try {
            this.cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private static byte[] hashString(String algorithm, String text) {
        try {
            return hash(algorithm, text.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private static byte[] hash(String algorithm, byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(data);
            return digest.digest();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private String encryptString(String text) {
        try {
            return this.encryptBytes(text.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private String encryptBytes(byte[] data) {
        try {
            // The cipher is re-initialised before every doFinal, so each call starts again from
            // the same IV.
            this.cipher.init(Cipher.ENCRYPT_MODE, this.key, this.iv);
            data = this.cipher.doFinal(data);
            // PKCS5 padding always adds between 1 and 16 bytes; for example, 5 input bytes become
            // 16 cipher bytes and 24 Base64 characters. With DEFAULT the output is wrapped at 76
            // characters and ends in a newline.
            return new String(Base64.encode(data, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private String decryptString(String text) {
        try {
            return this.decryptBytes(Base64.decode(text, Base64.DEFAULT));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private String decryptBytes(byte[] data) {
        try {
            this.cipher.init(Cipher.DECRYPT_MODE, this.key, this.iv);
            data = this.cipher.doFinal(data);
            return new String(data, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public static String encrypt(String text) {
        return new AesCrypto(keyText, ivText).encryptString(text);
    }

    /**
     * Unlike encrypt, this never throws: bad Base64, a padding error or a wrong key prints the
     * stack trace and returns null, because result is assigned only after decryptString succeeds.
     */
    public static String decrypt(String text) {
        String result = null;

        try {
            AesCrypto crypto = new AesCrypto(keyText, ivText);
            result = crypto.decryptString(text);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }
}
