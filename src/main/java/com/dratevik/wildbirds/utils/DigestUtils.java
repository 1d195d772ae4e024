package com.dratevik.wildbirds.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests as hex text.
 */
public class DigestUtils {

    private DigestUtils() {
    }

    /**
     * MD5 of the bytes as 32 lowercase hex digits (used for passwords sent to the server).
     */
    public static String digestToHex(byte[] data) throws NoSuchAlgorithmException {
        return HexUtil.bytesToHex(MessageDigest.getInstance("MD5").digest(data));
    }
}
