/*
 * The 4-byte packet header: dataLength as a big-endian short at offset 0, then dataType at offset
 * 2. writeTo is package-private and is reached only through BasePacket.encode.
 */
package com.jalmezo.multimobile.d.core;

public class NetHeader {
    private short dataLength;  /* 整个数据包的大小 */
    private short dataType;    /* 数据包类型 */

    public NetHeader(short dataLength, short dataType) {
       this.dataLength = dataLength;
       this.dataType = dataType;
    }

    void writeTo(byte[] bytes) {
        ByteUtils.writeShort(dataLength, bytes, 0);
        ByteUtils.writeShort(dataType, bytes, FieldSizes.getShortSize());
    }

    public static short getHeaderLength() {
        // 2 + 2 = 4 bytes.
        return (short) (FieldSizes.getShortSize() + FieldSizes.getShortSize());
    }

    @Override
    public String toString() {
        return super.toString() +"\n>>>NetHeader: dataLength = " + dataLength + ", dataType = " + Integer.toHexString(dataType);
    }
}
