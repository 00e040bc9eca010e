/*
 * Hashes the UTF-8 bytes of a string with SHA-512 and renders the 64-byte digest as 128 lowercase
 * hex characters.
 */
package com.garnedor.mep.singleClass;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 签名：SHA-512 十六进制小写
 */
public class EncryptionHelper {

    public static String getStringSHA512(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-512");
            byte[] bytes = digest.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff widens the signed byte to 0 to 255, so -1 prints as ff; %02x pads small
                // values, so 10 becomes 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Callers get an unchecked exception that carries the cause, not the checked
            // exceptions.
            throw new IllegalStateException(e);
        }
    }
}
