/*
 * Hashes a password with MD5 and returns the digest as Base64 text, or null when the MD5 algorithm
 * is unavailable.
 */
package com.zenbetia.engine.util.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.zenbetia.util.BASE64Encoder;

public class PasswordUtil {
    public static String base64md5password(String plainpassword) {
        String re_md5 = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so a non-ASCII password can hash
            // differently on platforms with different defaults.
            byte[] chainpassword = md.digest(plainpassword.getBytes());
            BASE64Encoder encoder = new BASE64Encoder();
            re_md5 = encoder.encode(chainpassword);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return re_md5;
    }
}
