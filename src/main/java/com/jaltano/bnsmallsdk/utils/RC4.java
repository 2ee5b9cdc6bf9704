package com.jaltano.bnsmallsdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * RC4 with a UTF-8 key (the app secret). Cipher text travels as Base64, as the server's time does.
 */
public class RC4 {

    /**
     * Plain text to Base64 (no line breaks) cipher text.
     */
    public static String encode_RC4(String data, String key) throws Exception {
        return Base64.encodeToString(rc4(data.getBytes(StandardCharsets.UTF_8), key), Base64.NO_WRAP);
    }

    /**
     * Base64 cipher text from encode_RC4 back to plain text.
     */
    public static String decode_RC4(String data, String key) throws Exception {
        return decry_RC4(Base64.decode(data, Base64.DEFAULT), key);
    }

    /**
     * Cipher bytes to plain text.
     */
    public static String decry_RC4(byte[] data, String key) throws Exception {
        return new String(rc4(data, key), StandardCharsets.UTF_8);
    }

    private static byte[] rc4(byte[] data, String key) throws Exception {
        if (data == null || key == null || key.isEmpty()) {
            throw new Exception("RC4 needs data and a key");
        }
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
