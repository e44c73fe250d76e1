/*
 * Builds packets of type 4100: a one-byte mode at offset 4, then three big-endian shorts at
 * offsets 5, 7 and 9, 11 bytes in all. Every field is 0 until setParams is called, so call it
 * before encode to send real values.
 */
package com.jalmezo.multimobile.d.message;

import com.jalmezo.multimobile.d.core.BasePacket;
import com.jalmezo.multimobile.d.core.ByteUtils;
import com.jalmezo.multimobile.d.core.FieldSizes;
import com.jalmezo.multimobile.d.core.NetHeader;

public class ParamsPacket extends BasePacket {
	private byte mode;
	private short param1;
	private short param2;
	private short param3;
	
    public ParamsPacket () {
        super.setHeader(new NetHeader((short)(NetHeader.getHeaderLength() + 1 + FieldSizes.getShortSize() * 3), (short) 4100));
    }

    public void setParams(byte mode, short param1, short param2, short param3){
        this.mode = mode;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
    }

    @Override
    public void encode(byte[] bytes) {
        super.encode(bytes);
        /* 一个字节的mode，后跟三个short参数 */
        bytes[super.getPacketLength()] = mode;
        // There is no padding after the mode byte, so the shorts sit at odd offsets.
        ByteUtils.writeShort(param1, bytes, super.getPacketLength() + 1);
        ByteUtils.writeShort(param2, bytes, super.getPacketLength() + 1 + FieldSizes.getShortSize());
        ByteUtils.writeShort(param3, bytes, super.getPacketLength() + 1 + FieldSizes.getShortSize() * 2);
    }

    @Override
    public short getPacketLength() {
        // 4 + 1 + 2 * 3 = 11, matching the header's dataLength.
        return (short)(super.getPacketLength() + 1 + FieldSizes.getShortSize() * 3);
    }


    @Override
    public String toString() {
        return super.toString();
    }
}
