/*
 * Builds packets of type 64 that carry a device's type as a short, then its name in UTF-8. The
 * header length and getPacketLength both come from 4 plus DeviceInfo.getEncodedSize().
 */
package com.jalmezo.multimobile.d.message;

import com.jalmezo.multimobile.d.core.BasePacket;
import com.jalmezo.multimobile.d.core.ByteUtils;
import com.jalmezo.multimobile.d.core.FieldSizes;
import com.jalmezo.multimobile.d.core.NetHeader;
import com.jalmezo.multimobile.device.DeviceInfo;

import java.io.UnsupportedEncodingException;

public class DevSearchRequest extends BasePacket {
    private DeviceInfo device;

    public DevSearchRequest (DeviceInfo device) {
        this.device = device;
        super.setHeader(new NetHeader((short)(NetHeader.getHeaderLength() + device.getEncodedSize()), (short) 64));
    }

    @Override
    public void encode(byte[] bytes) {
        super.encode(bytes);
        // The type goes at offset 4, right after the header.
        ByteUtils.writeShort(device.getType(), bytes, super.getPacketLength());

        /**使用UTF-8表示多国字符**/
        try{
            // UTF-8 keeps non-ASCII names intact.
            byte[] nameBytes = device.getDeviceName().getBytes("UTF-8");
            // The name starts at offset 6. The buffer must hold 6 plus the name's byte count, or
            // arraycopy throws.
            System.arraycopy(nameBytes, 0, bytes, super.getPacketLength() + FieldSizes.getShortSize(), nameBytes.length);
        }catch (UnsupportedEncodingException ex){
            ex.printStackTrace();
        }
    }

    @Override
    public short getPacketLength() {
        // Must agree with the dataLength written by the constructor, since both use the same sum.
        return (short) (super.getPacketLength() + device.getEncodedSize());
    }

    @Override
    public String toString() {
        return super.toString() + "\nDevSearchRequest: Device = " + device.getDeviceName() + Integer.toHexString(device.getType());
    }
}
