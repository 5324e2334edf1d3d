/*
 * Stand-in for the app's AesDecryptor, which decodes the hidden string resource "apks". It holds
 * no working decoder: decrypt hands back its input's bytes (UTF-8) unchanged.
 */
package com.alrivo.instafollower.common;

public class AesDecryptor {

    public byte[] decrypt(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException ex) {
            return text.getBytes();
        }
    }
}
