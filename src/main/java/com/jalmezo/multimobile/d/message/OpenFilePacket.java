package com.jalmezo.multimobile.d.message;

import com.jalmezo.multimobile.d.core.BasePacket;
import com.jalmezo.multimobile.d.core.ByteUtils;
import com.jalmezo.multimobile.d.core.NetHeader;

import java.io.UnsupportedEncodingException;

public class OpenFilePacket extends BasePacket {
	private int mediaType = 0;
	private byte path[];          /* 固定占3个字节 */
	private short flag = 0;
	private int length = 0;
	private byte[] title = null;  /* 文件标题 */
	private byte[] extra = null;  /* 扩展信息 */

	/**
	 * Layout: header 4, mediaType 4, path 3, flag 2, length 4, title 32, then extra; 49 +
	 * extraLength bytes.
	 */
	public OpenFilePacket(int extraLength){
		super.setHeader(new NetHeader((short)(NetHeader.getHeaderLength() 
				+ 4 + 3 + 2 + 4 + 32 + extraLength), (short) 8197));
	}

    /**
     * @param  mediaType 媒体文件类型
     * @param  path 写入3字节字段的字符串
     * @param  flag 标志
     * @param  length 长度
     * @param  title 文件标题
     * @param  extra 扩展文件信息
     */ 
	public void setFileInfo(int mediaType, String path, short flag, int length, String title, String extra) {
		this.mediaType = mediaType;
		this.flag = flag;
		this.length = length;
		this.path = new byte[3];
		try{
            // The path fills the 3-byte buffer; longer encodings are cut so flag stays at offset 11.
            byte[] pathBytes = path.getBytes("UTF-8");
            System.arraycopy(pathBytes, 0, this.path, 0, Math.min(pathBytes.length, this.path.length));
			this.title = new byte[32];  // 标题的缓冲区大小为32个字节
			byte[] strBytes = title.getBytes("UTF-8");
			// A title longer than 32 bytes is cut; a shorter one is zero-padded.
			System.arraycopy(strBytes, 0, this.title, 0, Math.min(strBytes.length, this.title.length));

			this.extra = extra.getBytes("UTF-8");
		}catch (UnsupportedEncodingException ex){
			ex.printStackTrace();
		}

	}

	@Override
	public void encode(byte[] bytes) {
		super.encode(bytes);

        ByteUtils.writeInt(mediaType, bytes, 4);
        System.arraycopy(path, 0, bytes, 8, path.length);
        ByteUtils.writeShort(flag, bytes, 11);
        // Length is a big-endian int at offset 13, followed by the title at offset 17.
        ByteUtils.writeInt(length, bytes, 13);
        System.arraycopy(title, 0, bytes, 17,
                title.length);
        System.arraycopy(extra, 0, bytes,
                title.length + 17,
                extra.length);
	}

	@Override
	public short getPacketLength() {
		return (short) (super.getPacketLength() + 4 + 3 + 2 + 4 + 32 + extra.length);
	}

	@Override
	public String toString() {
		return super.toString();
	}
	

}
