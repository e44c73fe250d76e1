/*
 * Big-endian byte helpers that packet encoders use to write fields into a caller's buffer.
 */
package com.jalmezo.multimobile.d.core;

public class ByteUtils {
    /**
     * Writes the most significant byte first, so 0x01020304 at offset 0 gives 01 02 03 04 in
     * bytes[0..3].
     */
    public static void writeInt(int value, byte[] bytes, int offset) {
        bytes[offset + 3] = (byte) (0xff & value);
        bytes[offset + 2] = (byte) ((0xff00 & value) >> 8);
        bytes[offset + 1] = (byte) ((0xff0000 & value) >> 16);
        bytes[offset + 0] = (byte) ((0xff000000 & value) >> 24);
    }

    public static void writeShort(short value, byte[] bytes, int offset) {
        bytes[offset + 0] = (byte) (value >> 8);
        bytes[offset + 1] = (byte) value;
    }

    /**
     * Always reads bytes[0] and bytes[1]; it takes no offset.
     */
    public static short readShort(byte[] bytes) {
        return (short) ((bytes[1] & 0xff) |
                ((bytes[0] & 0xff) << 8));
    }
}
