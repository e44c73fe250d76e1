/*
 * Base of every outgoing packet. A subclass must call setHeader in its constructor before encode,
 * getPacketLength or toString touch the header. This base length of 4 is the offset where a body
 * begins.
 */
package com.jalmezo.multimobile.d.core;

public abstract class BasePacket {
    private NetHeader header;

    protected void setHeader(NetHeader hd) {
        header = hd;
    }

    public void encode(byte[] bytes) {
        header.writeTo(bytes);
    }

    public short getPacketLength() {
        return NetHeader.getHeaderLength();
    }

    protected int getShortSize() {
        return FieldSizes.getShortSize();
    }

    @Override
    public String toString() {
        return header.toString();
    }
}
