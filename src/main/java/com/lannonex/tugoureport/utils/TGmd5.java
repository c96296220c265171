/*
 * Signs text by appending Constants.MD5, encoding it as UTF-8, hashing with MD5, and writing the
 * 16-byte digest as 32 lowercase hex characters.
 */
package com.lannonex.tugoureport.utils;

import com.lannonex.tugoureport.constants.Constants;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 接口签名：内容加盐后的MD5（小写十六进制）
 */
public class TGmd5 {

    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((text + Constants.MD5).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask turns a signed byte into 0 to 255, so byte -1 prints as "ff", and %02x
                // pads small values such as 10 to "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5, so this wraps a checked exception that should not
            // occur.
            throw new IllegalStateException(e);
        }
    }
}
