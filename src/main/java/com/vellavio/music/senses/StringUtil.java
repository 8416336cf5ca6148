/*
 * Converts between bytes and hex text: one method parses space-separated hex pairs held as bytes,
 * the other renders bytes as one contiguous uppercase hex string.
 */
package com.vellavio.music.senses;

public class StringUtil {
    public static byte[] HexCommandtoByte(byte[] HexCommand) {
        if (HexCommand == null)
            return null;

        int byteLen = HexCommand.length;
        // decode the bytes into a string of space-separated hex pairs
        String mString = new String(HexCommand, 0, byteLen);

        String[] mStringArr = mString.split(" ");
        int arrLen = mStringArr.length;
        byte[] brr = new byte[arrLen];
        for (int k = 0; k < arrLen; k++) {
            // A token that is not two characters long, or not valid hex, becomes 0, so "0A G1 FFF"
            // gives {10, 0, 0}.
            if (mStringArr[k].length() != 2) {
                brr[k] = (byte) 0;
            } else {
                try {
                    brr[k] = (byte) Integer.parseInt(mStringArr[k], 16);
                } catch (Exception e) {
                    brr[k] = (byte) 0;
                }
            }
        }

        return brr;
    }

    public static String Bytes2HexString(byte[] b) {
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF maps byte -1 to 255, so it prints as FF.
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }
}
