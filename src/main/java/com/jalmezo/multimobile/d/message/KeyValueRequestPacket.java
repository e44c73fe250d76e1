/*
 * Same layout and the same type 4099 as KeyValuePacket: one short at offset 4, 6 bytes total. A
 * receiver cannot tell the two apart from the bytes.
 */
package com.jalmezo.multimobile.d.message;

import com.jalmezo.multimobile.d.core.BasePacket;
import com.jalmezo.multimobile.d.core.ByteUtils;
import com.jalmezo.multimobile.d.core.FieldSizes;
import com.jalmezo.multimobile.d.core.NetHeader;

public class KeyValueRequestPacket extends BasePacket {
    private short keyValue;

    public KeyValueRequestPacket(short keyValue) {
       this.keyValue = keyValue;
       super.setHeader(new NetHeader((short) (NetHeader.getHeaderLength() + FieldSizes.getShortSize()), (short) 4099));
    }

    @Override
    public void encode(byte[] bytes) {
        super.encode(bytes);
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
