/*
 * Builds packets of type 4106 from a 1-byte text buffer, so setText keeps only the first UTF-8
 * byte of its string. The encoded packet is 5 bytes.
 */
package com.jalmezo.multimobile.d.message;

import com.jalmezo.multimobile.d.core.BasePacket;
import com.jalmezo.multimobile.d.core.NetHeader;

import java.io.UnsupportedEncodingException;

public class TextPacket extends BasePacket {
    private byte[] text = new byte[1];

    public TextPacket() {
        // Field initializers run before the constructor body, so text.length is already 1 here and
        // dataLength is 5.
        super.setHeader(new NetHeader((short) (NetHeader.getHeaderLength() + text.length), (short) 4106));
    }

    public void setText(String value) {
        try{
            byte[] strBytes = value.getBytes("UTF-8");
            // An empty string copies nothing, so the byte from an earlier call stays in place.
            if(strBytes.length < text.length){
                System.arraycopy(strBytes, 0, text, 0, strBytes.length);
            }else{
                System.arraycopy(strBytes, 0, text, 0, text.length);
            }
        }catch (UnsupportedEncodingException ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void encode(byte[] bytes) {
        super.encode(bytes);
        // Copies bytes.length - 4 bytes from the 1-byte text, so the buffer must be exactly
        // getPacketLength() = 5 bytes long for the copy to succeed.
        System.arraycopy(text, 0, bytes, 4, bytes.length - 4);
    }

    @Override
    public short getPacketLength() {
        return (short) (super.getPacketLength() + text.length);
    }
}
