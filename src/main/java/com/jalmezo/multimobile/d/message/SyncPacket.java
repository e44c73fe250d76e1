package com.jalmezo.multimobile.d.message;

import com.jalmezo.multimobile.d.core.BasePacket;
import com.jalmezo.multimobile.d.core.NetHeader;

/**
 * Header-only packet of type 4109 with length 4.
 */
public class SyncPacket extends BasePacket {

    public SyncPacket() {
        super.setHeader(new NetHeader(NetHeader.getHeaderLength(), (short) 4109));
    }

    @Override
    public void encode(byte[] bytes) {
        super.encode(bytes);
    }

    @Override
    public short getPacketLength() {
        return super.getPacketLength();
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
