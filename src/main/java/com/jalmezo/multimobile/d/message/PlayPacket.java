/*
 * Builds packets of type 8193 laid out at fixed offsets: mediaType as an int at 4, a 3-byte url at
 * 8, flag as a short at 11, a 32-byte title at 13, then the extra bytes from 45. The header's
 * dataLength comes from the constructor's extraLength. getPacketLength uses the real UTF-8 length
 * of extra, so callers must pass the matching byte count. setPlayInfo must run before encode or
 * getPacketLength, because url, title and extra stay null until it does. For example, extra "ab"
 * gives 4 + 4 + 3 + 2 + 32 + 2 = 47 bytes.
 */
package com.jalmezo.multimobile.d.message;

import com.jalmezo.multimobile.d.core.BasePacket;
import com.jalmezo.multimobile.d.core.ByteUtils;
import com.jalmezo.multimobile.d.core.NetHeader;
import com.jalmezo.multimobile.logging.Logger;

import java.io.UnsupportedEncodingException;

public class PlayPacket extends BasePacket {
    private int mediaType = 0;
    private byte[] url ;            /* 固定占3个字节 */
    private short flag = 0;
    private byte[] title = null;    /* 文件标题，32个字节 */
    private byte[] extra = null;    /* 扩展信息 */

    public PlayPacket(int extraLength) {
        super.setHeader(new NetHeader((short) (NetHeader.getHeaderLength() + 4 + 3 + 2 + 32 + extraLength), (short) 8193));
    }

    /**
     * @param  mediaType 媒体文件类型
     * @param  url 写入3字节字段的字符串
     * @param  flag 标志
     * @param  title 文件标题
     * @param  extra 扩展文件信息
     */
    public void setPlayInfo(int mediaType, String url, short flag, String title, String extra) {
        this.mediaType = mediaType;
        this.flag = flag;

            try{
                // Fresh zeroed buffers on each call, so short values are zero-padded rather than
                // mixed with earlier data.
                this.title = new byte[32];
                this.url = new byte[3];
                // Logs the url's UTF-8 byte count, which tells whether it fits the 3-byte field.
                Logger.log("lle","---filetype:length = " + url.getBytes("UTF-8").length);
                // The url fills the 3-byte field; longer encodings are cut so flag stays at offset 11.
                byte[] urlBytes = url.getBytes("UTF-8");
                System.arraycopy(urlBytes, 0, this.url, 0, Math.min(urlBytes.length, this.url.length));
                byte[] strBytes = title.getBytes("UTF-8");
                // Titles over 32 UTF-8 bytes are cut; shorter ones are zero-padded.
                System.arraycopy(strBytes, 0, this.title, 0, Math.min(strBytes.length, this.title.length));
                this.extra = extra.getBytes("UTF-8");
            }catch (UnsupportedEncodingException ex){
                ex.printStackTrace();
            }

    }

    /**
     * @see com.jalmezo.multimobile.d.core.BasePacket#encode(byte[])
     */
    @Override
    public void encode(byte[] bytes) {
        super.encode(bytes);

        // Offsets are absolute, with the 4-byte header first; 4 + 4 + 3 + 2 = 13 is where the
        // title starts.
        ByteUtils.writeInt(mediaType, bytes, 4);
        System.arraycopy(url, 0, bytes, 8, url.length);
        ByteUtils.writeShort(flag, bytes, 11);
        System.arraycopy(title, 0, bytes, 13, title.length);
        // Extra begins at 32 + 13 = 45.
        System.arraycopy(extra, 0, bytes, title.length + 13,
                         extra.length);
    }

    @Override
    public short getPacketLength() {
        return (short) (super.getPacketLength() + 4 + 3 + 2 + 32
                        + extra.length);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
