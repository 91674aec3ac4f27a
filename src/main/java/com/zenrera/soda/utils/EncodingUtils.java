package com.zenrera.soda.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncodingUtils {

    public EncodingUtils() {



    }

    /**
     * The full UTF-8 encoding of the text is hashed.
     * Returns null if the algorithm or encoding is unavailable.
     */
    public static String SHA1(String text) {
        String sha1 = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(text.getBytes("UTF-8"));
            byte[] sha1hash = md.digest();
            sha1 = toHex(sha1hash);
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return sha1;
    }


    private final static String HEX = "0123456789abcdef";
    private static String toHex(byte[] bytes) {
        if(bytes == null) {
            return "";
        }
        int len = bytes.length;

        // Double the size since we will turn 1 byte into 2 hex digits
        StringBuffer buffer = new StringBuffer(2 * len);

        for (int i = 0; i < bytes.length; i++) {
            appendHex(buffer, bytes[i]);
        }
        return buffer.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // The mask after the shift drops sign extension, so byte 0xA5 gives "a5".
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }
}
