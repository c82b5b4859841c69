package com.ralvalor.live.util;

/**
 * Decodes standard Base64 text into bytes. Any character outside the 64-symbol alphabet is
 * ignored.
 */
public class Base64Decoder {
    private static char[] ALPHABET;
    private static byte[] DECODE_TABLE;

    static {
        Base64Decoder.ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();
        // Every index starts at -1, meaning "not a digit". Only A–Z, a–z, 0–9, '+' and '/' get the
        // values 0–63, so '=' stays -1.
        Base64Decoder.DECODE_TABLE = new byte[256];
        int c = 0;
        while(c < 256) {
            Base64Decoder.DECODE_TABLE[c] = -1;
            ++c;
        }

        for(c = 65; c <= 90; ++c) {
            Base64Decoder.DECODE_TABLE[c] = (byte)(c - 65);
        }

        for(c = 97; c <= 122; ++c) {
            Base64Decoder.DECODE_TABLE[c] = (byte)(c + 26 - 97);
        }

        for(c = 48; c <= 57; ++c) {
            Base64Decoder.DECODE_TABLE[c] = (byte)(c + 52 - 48);
        }

        Base64Decoder.DECODE_TABLE[43] = 62;
        Base64Decoder.DECODE_TABLE[47] = 63;
    }

    public Base64Decoder() {
    }

    public static byte[] decode(char[] chars) {
        // characters outside the Base64 alphabet (including '=') are skipped
        int i = chars.length;
        int j;
        for(j = 0; j < chars.length; ++j) {
            if(chars[j] > 255 || Base64Decoder.DECODE_TABLE[chars[j]] < 0) {
                --i;
            }
        }

        // Every 4 valid characters give 3 bytes. A leftover of 3 adds 2 bytes, 2 adds 1, and 1
        // adds none. For example, 6 valid characters give 3 + 1 = 4 bytes.
        j = i / 4 * 3;
        i %= 4;
        if(i == 3) {
            j += 2;
        }

        if(i == 2) {
            ++j;
        }

        byte[] decoded = new byte[j];
        int written = 0;
        int buffer = 0;
        j = 0;
        int bitCount = 0;
        while(j < chars.length) {
            if(chars[j] > 255) {
                i = -1;
            }
            else {
                i = Base64Decoder.DECODE_TABLE[chars[j]];
            }

            if(i >= 0) {
                bitCount += 6;
                // Only the low bitCount+8 bits of buffer are ever read, so bits shifted out of the
                // int do no harm.
                buffer = (buffer << 6) | i;
                if(bitCount >= 8) {
                    bitCount -= 8;
                    decoded[written] = (byte)(buffer >> bitCount & 255);
                    ++written;
                }
            }

            ++j;
        }

        // Each valid character adds six bits and each full eight makes one byte. That matches the
        // length computed above, so this fires only if the two counts drift apart.
        if(written != decoded.length) {
            throw new Error("Miscalculated data length (wrote " + written + " instead of " + decoded.length + ")");
        }

        return decoded;
    }
}
