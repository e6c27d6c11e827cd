package com.briderio.addremovewatermark.utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns Serializable objects into text using only the letters a to p, two letters per byte.
 */
public class ObjectCodec {

    /**
     * write an object into a string
     *
     * @return String
     */
    public static String encodeObject(Serializable obj) throws IOException {
        // null encodes to an empty string, which decodeObject turns back into null.
        if (obj == null)
            return "";

        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(obj);
        out.close();

        // Do the bytes to String conversion.
        return encodeBytes(byteOut.toByteArray());
    }

    /**
     * convert bytes to a string
     *
     * @return String
     */
    public static String encodeBytes(byte[] bytes) {
        StringBuffer strBuf = new StringBuffer();

        for (int i = 0; i < bytes.length; i++) {
            // High nibble then low nibble, each added to 'a'; the byte 0x3C becomes "dm". The &
            // 0xF drops the sign bits of negative bytes.
            strBuf.append((char) (((bytes[i] >> 4) & 0xF) + 'a'));
            strBuf.append((char) (((bytes[i]) & 0xF) + 'a'));
        }

        return strBuf.toString();
    }

    /**
     * Decode a string to bytes.
     *
     * @param str String with bytes
     * @return byte[] bytes
     */
    public static byte[] decodeBytes(String str) {
        // Expects an even number of a to p letters. An odd length throws on the last charAt.
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < str.length(); i += 2) {
            char c = str.charAt(i);
            bytes[i / 2] = (byte) ((c - 'a') << 4);
            c = str.charAt(i + 1);
            // Adding the low nibble to the shifted high nibble restores the byte, so "dm" gives
            // 0x3C again.
            bytes[i / 2] += (c - 'a');
        }
        return bytes;
    }

    /**
     * Convert a string to a Object.
     *
     * @param str String which was created with encodeObject()
     * @return Object
     */
    public static Object decodeObject(String str) throws IOException, ClassNotFoundException {
        if ((str == null) || (str.length() == 0))
            return null;

        // Convert String to bytes and to Object.
        ByteArrayInputStream byteIn = new ByteArrayInputStream(decodeBytes(str));
        ObjectInputStream in = new ObjectInputStream(byteIn);
        return in.readObject();
    }
}
