/*
 * Static state and a helper for cached audio. computeMD5 turns a URL into a 32-character lowercase
 * hex name. The public static fields hold the flag, key and IV of the current encrypted stream,
 * and any class may set or read them.
 */
package com.vellavio.music.sonyplay.cache;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 缓存工具：缓存文件名 (url 的 MD5)，以及当前加密音频流的解密密钥和向量
 */
public class ProxyCacheUtils {

    /**
     * 当前歌曲是否为加密的音频流
     */
    public static boolean isSONY = false;
    /**
     * AES 密钥
     */
    public static String securityKey = "";
    /**
     * AES 初始向量
     */
    public static String ivVal = "";

    public static String computeMD5(String string) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digestBytes = messageDigest.digest(string.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digestBytes) {
                // %02x pads each byte to two digits, so a byte 0x0a becomes 0a and 16 digest bytes
                // always give 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
