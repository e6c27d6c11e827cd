/*
 * Keeps string values in a private SharedPreferences file, encrypted with AES/CBC and stored as
 * Base64 text. The AES key is the SHA-256 digest of the passphrase, and keys can also be encrypted
 * with AES/ECB, so a given key name always maps to the same stored name and get can find it. The
 * constructor creates and initialises all three ciphers once, and put and get reuse them. Crypto
 * and encoding failures are wrapped in the unchecked SecurePreferencesException.
 */
package com.briderio.addremovewatermark.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurePreferences {

    private final SharedPreferences preferences;
    private final Cipher encryptCipher;
    private final Cipher decryptCipher;
    private final Cipher ecbCipher;
    /**
     * When true, preference keys are encrypted as well; values are encrypted either way.
     */
    private final boolean encryptValues;

    public SecurePreferences(Context context, String preferencesFileName, String secureKey, boolean encryptValues) {
        try {
            encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // ECB needs no IV and gives the same output for the same key text, which lets
            // encryptKey reproduce a stored key name on lookup.
            ecbCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Must run after the ciphers exist, because createIv reads encryptCipher's block size.
            initCiphers(secureKey);
            preferences = context.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
            this.encryptValues = encryptValues;
        }
        catch (GeneralSecurityException e) {
            throw new SecurePreferencesException(e);
        }
        catch (UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
    }

    /**
     * doFinal returns the cipher to its initialised state, which is what lets the same Cipher
     * objects be reused for every call.
     */
    private static byte[] doCipher(Cipher cipher, byte[] input) {
        try {
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new SecurePreferencesException(e);
        }
    }

    private void putEncrypted(String key, String value) {
        String encrypted = encrypt(value, encryptCipher);
        // commit writes synchronously before returning.
        preferences.edit().putString(key, encrypted).commit();
    }

    private String encryptKey(String key) {
        return encryptValues ? encrypt(key, ecbCipher) : key;
    }

    protected String encrypt(String value, Cipher cipher) {
        byte[] secureValue;
        try {
            // Value bytes are UTF-8; NO_WRAP keeps the Base64 output on one line with no line
            // breaks.
            secureValue = doCipher(cipher, value.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
        return Base64.encodeToString(secureValue, Base64.NO_WRAP);
    }

    protected IvParameterSpec createIv() {
        // The IV is the first block-size bytes of a constant string (16 for AES), so encryption
        // and decryption share it without storing any IV next to the value.
        byte[] iv = new byte[encryptCipher.getBlockSize()];
        System.arraycopy("fldsjfodasjifudslfjdsaofshaufihadsf".getBytes(), 0, iv, 0, encryptCipher.getBlockSize());
        return new IvParameterSpec(iv);
    }

    /**
     * A null value removes the entry instead of storing anything.
     */
    public void put(String key, String value) {
        if (value == null) {
            preferences.edit().remove(encryptKey(key)).commit();
        }
        else {
            putEncrypted(encryptKey(key), value);
        }
    }

    protected byte[] sha256(String str) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.reset();
        return digest.digest(str.getBytes("utf8"));
    }

    protected String decrypt(String securedEncodedValue) {
        byte[] encryptedValue = Base64.decode(securedEncodedValue, Base64.NO_WRAP);
        byte[] value = doCipher(decryptCipher, encryptedValue);
        try {
            return new String(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
    }

    protected SecretKeySpec createKey(String secureKey) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // SHA-256 always yields 32 bytes, so a passphrase of any length becomes a 256-bit AES key.
        byte[] key = sha256(secureKey);
        return new SecretKeySpec(key, "AES/CBC/PKCS5Padding");
    }

    /**
     * Returns null when the key is absent; stored data that fails to decrypt raises
     * SecurePreferencesException from doCipher.
     */
    public String get(String key) {
        if (preferences.contains(encryptKey(key))) {
            String securedEncodedValue = preferences.getString(encryptKey(key), "");
            return decrypt(securedEncodedValue);
        }
        return null;
    }

    protected void initCiphers(String secureKey) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
        IvParameterSpec ivSpec = createIv();
        SecretKeySpec key = createKey(secureKey);

        // Both CBC ciphers get the same key and IV, so decryptCipher reverses exactly what
        // encryptCipher produced.
        encryptCipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
        decryptCipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
        ecbCipher.init(Cipher.ENCRYPT_MODE, key);
    }

    /**
     * Unchecked, so callers of put and get are not forced to catch crypto or encoding exceptions.
     */
    public static class SecurePreferencesException extends RuntimeException {

        public SecurePreferencesException(Throwable e) {
            super(e);
        }

    }
}
