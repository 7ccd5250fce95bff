package com.upyun.library.base64;

/**
 * Base64 encoder using the standard alphabet with '=' padding; no line breaks are inserted into
 * the output.
 */
public class Base64Codec {

    private static final String lineSeparator; // The line separator.
    private static final char[] encodeTable; // Encode table.
    private static final byte[] decodeTable; // Decode table.
    static {
        /*Property line.separator*/
        lineSeparator = System.getProperty("line.separator");

        // Index equals the 6-bit value: 'A'..'Z' are 0..25, 'a'..'z' 26..51, '0'..'9' 52..61, then
        // '+' 62 and '/' 63.
        encodeTable = new char[64];
        int p = 0;
        for (char c = 'A'; c <= 'Z'; c ++)
            encodeTable[p ++] = c;
        for (char c = 'a'; c <= 'z'; c ++)
            encodeTable[p ++] = c;
        for (char c = '0'; c <= '9'; c ++)
            encodeTable[p ++] = c;
        encodeTable[p ++] = '+';
        encodeTable[p ++] = '/';

        // Indexed by ASCII code; every char outside the alphabet maps to -1.
        decodeTable = new byte[128];
        /*Build the decode table as the inverse of the encode table.*/
        for (int b = 0; b < decodeTable.length; b ++)
            decodeTable[b] = -1;
        // The counter stays below 64, so a byte cannot overflow here.
        for (byte b = 0; b < encodeTable.length; b ++)
            decodeTable[encodeTable[b]] = b;
    }

    /**
     * Encodes the bytes of a string (platform default charset) to a Base64 string.
     */
    public static String encodeString(String str) {
          return new String(encode(str.getBytes()));
    }

    /**
     * Encodes byte array to the char array.
     *
     * @param data - byte array
     * @return - encoded chars array
     */
    public static char[] encode(byte[] data) {
        return encode(data, 0, data.length);
    }

    /**
     * Encodes field of byte array to the char array.
     *
     * Array "src"
     * starting from element with index "src_off" length in bytes.
     *
     * @param src - starting field of byte array
     * @param src_off - start position
     * @param src_len - length
     */
    public static char[] encode(byte[] src, int src_off, int src_len) {
        // For src_len 4: dst_n = (16+2)/3 = 6 and the array holds ((4+2)/3)*4 = 8 chars, so the
        // last two are '='.
        int dst_n = (src_len * 4 + 2) / 3; // Number of output chars without padding.
        char[] dst = new char[((src_len + 2) / 3) * 4]; // Output array including padding.
        int src_end = src_off + src_len;
        int dst_off = 0;
        // Encode each group of three input bytes into four output chars.
        while (src_off < src_end) {
            int i0 = src[src_off ++] & 0xff; // Getting first byte.
            // Bytes past the end read as 0; their output positions are at or beyond dst_n and
            // become '='.
            int i1 = src_off < src_end ? src[src_off ++] & 0xff : 0; // Getting second byte.
            int i2 = src_off < src_end ? src[src_off ++] & 0xff : 0; // Getting third byte.
            int o0 = i0 >>> 2;

            int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
            int o3 = i2 & 0x3f;
            dst[dst_off ++] = encodeTable[o0]; // First output char.
            dst[dst_off ++] = encodeTable[o1]; // Second output char.
            dst[dst_off] = dst_off < dst_n ? encodeTable[o2] : '='; // Third output char or padding.
            dst_off ++;
            dst[dst_off] = dst_off < dst_n ? encodeTable[o3] : '='; // Fourth output char or padding.
            dst_off ++;
        }
        return dst;
    }
}
