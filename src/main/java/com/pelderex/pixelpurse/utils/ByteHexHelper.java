/*
 * Each byte is two hex digits and each int is eight, so the two int helpers round-trip, negatives
 * included.
 */
package com.pelderex.pixelpurse.utils;

/**
 * Conversions between ints, bytes and hex text.
 */
public class ByteHexHelper {

    /**
     * Reads hex text such as "BE" or "000000AE" as an int.
     */
    public static int convertHexToint(String hex) {
        // Parsing as long lets "FFFFFFFF" (4294967295) narrow to -1; non-hex text throws
        // NumberFormatException.
        return (int) Long.parseLong(hex, 16);
    }

    /**
     * Eight upper-case hex digits, e.g. 0xAE gives "000000AE".
     */
    public static String convertIntToHex(int value) {
        // Negatives print as 32-bit two's complement: -1 gives "FFFFFFFF".
        return String.format("%08X", value);
    }

    public static byte[] hexStringToBytes(String hex) {
        // Two digits make one byte; an odd last digit is dropped, so "3A7" gives {0x3A}.
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            // "AE" parses to 174, and the cast turns it into the byte -82.
            result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // & 0xff stops sign extension: the byte -82 becomes 174, which prints as "AE".
            builder.append(String.format("%02X", b & 0xff));
        }
        return builder.toString();
    }
}
