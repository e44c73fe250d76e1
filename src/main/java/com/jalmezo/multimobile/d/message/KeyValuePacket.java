/*
 * Builds packets of type 4099 (0x1003) with one short key code at offset 4, 6 bytes in all. For
 * example, keyValue 0x0102 encodes as 00 06 10 03 01 02.
 */
package com.jalmezo.multimobile.d.message;

import com.jalmezo.multimobile.d.core.BasePacket;
import com.jalmezo.multimobile.d.core.ByteUtils;
import com.jalmezo.multimobile.d.core.FieldSizes;
import com.jalmezo.multimobile.d.core.NetHeader;

public class KeyValuePacket extends BasePacket {
    private short keyValue;

    public KeyValuePacket(short keyValue) {
       this.keyValue = keyValue;
       super.setHeader(new NetHeader((short) (NetHeader.getHeaderLength() + FieldSizes.getShortSize()), (short) 4099));
    }

    @Override
    public void encode(byte[] bytes) {
        super.encode(bytes);
        // Offset 4 is the base header length.
        ByteUtils.writeShort(keyValue, bytes, super.getPacketLength());
    }

    @Override
    public short getPacketLength() {
        return (short) (super.getPacketLength() + FieldSizes.getShortSize());
    }

    @Override
    public String toString() {
        return super.toString() + ", keyValue = " + keyValue;
    }
}
