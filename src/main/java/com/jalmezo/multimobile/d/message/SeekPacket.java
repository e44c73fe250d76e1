/*
 * Builds packets of type 8195 with a 4-byte big-endian position at offset 4, 8 bytes in all.
 * toString reports only the position, not the header.
 */
package com.jalmezo.multimobile.d.message;

import com.jalmezo.multimobile.d.core.BasePacket;
import com.jalmezo.multimobile.d.core.ByteUtils;
import com.jalmezo.multimobile.d.core.FieldSizes;
import com.jalmezo.multimobile.d.core.NetHeader;

public class SeekPacket extends BasePacket {
    private int position;

    public SeekPacket(int position) {
        this.position = position;
        super.setHeader(new NetHeader((short) (NetHeader.getHeaderLength() + 4), (short) 8195));
    }

    @Override
    public void encode(byte[] bytes) {
        super.encode(bytes);
        // The offset is written as a literal 4, which equals the header length.
        ByteUtils.writeInt(position, bytes, 4);
    }

    @Override
    public short getPacketLength() {
        return (short) (super.getPacketLength() + FieldSizes.getIntSize());
    }

    @Override
    public String toString() {
        return "MediaSeekPack{" +
                "position=" + position +
                '}';
    }
}
