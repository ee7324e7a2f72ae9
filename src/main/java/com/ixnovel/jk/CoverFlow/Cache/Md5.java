package com.ixnovel.jk.CoverFlow.Cache;

import java.security.MessageDigest;

/**
 * Hex MD5 of a cache key, used as the cache file name.
 */
public class Md5 {
    public static String encode(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(key.hashCode());
        }
    }
}
