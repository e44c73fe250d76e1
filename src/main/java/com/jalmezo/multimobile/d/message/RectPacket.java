/*
 * Builds packets of type 4107 that carry x, y, width and height as shorts at offsets 4, 6, 8 and
 * 10, 12 bytes in all.
 */
package com.jalmezo.multimobile.d.message;

import com.jalmezo.multimobile.d.core.BasePacket;
import com.jalmezo.multimobile.d.core.ByteUtils;
import com.jalmezo.multimobile.d.core.FieldSizes;
import com.jalmezo.multimobile.d.core.NetHeader;

public class RectPacket extends BasePacket {
	private short x;
	private short y;
	private short width;
	private short height;
	
	public RectPacket(short x, short y, short width, short height) {
		// 4 + 2 * 4 = 12, the same sum getPacketLength returns.
		super.setHeader(new NetHeader((short)(NetHeader.getHeaderLength() 
											   + getShortSize() * 4), (short) 4107));
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	@Override
	public void encode(byte[] bytes) {
		super.encode(bytes);
		// super.getPacketLength() gives 4, the first byte after the header.
		ByteUtils.writeShort(x, bytes, super.getPacketLength());
		ByteUtils.writeShort(y, bytes, super.getPacketLength() + FieldSizes.getShortSize());
		ByteUtils.writeShort(width, bytes, super.getPacketLength() + FieldSizes.getShortSize() * 2);
		ByteUtils.writeShort(height, bytes, super.getPacketLength() + FieldSizes.getShortSize() * 3);
	}

	@Override
	public short getPacketLength() {
		return (short)(super.getPacketLength() 
						+ FieldSizes.getShortSize() * 4);
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
