/*
 * Fixed wire widths: 4 bytes for an int and 2 for a short.
 */
package com.jalmezo.multimobile.d.core;

public class FieldSizes {
    public static short getIntSize() {
        return 4;
    }

    public static short getShortSize() {
        return 2;
    }
}
