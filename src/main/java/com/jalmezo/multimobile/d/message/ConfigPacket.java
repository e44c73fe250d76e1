/*
 * Builds packets of type 4101 that carry seven shorts after the header, 18 bytes in all. The
 * constructor sets only channel, brightness and contrast. Saturation, hue, gain and gamma are
 * written as 0 because nothing assigns them.
 */
package com.jalmezo.multimobile.d.message;

import com.jalmezo.multimobile.d.core.BasePacket;
import com.jalmezo.multimobile.d.core.ByteUtils;
import com.jalmezo.multimobile.d.core.FieldSizes;
import com.jalmezo.multimobile.d.core.NetHeader;

public class ConfigPacket extends BasePacket {
	private short channel = 0;
	private short brightness = 0;
	private short contrast = 0;
	private short saturation = 0;
	private short hue = 0;
	private short gain = 0;
	private short gamma = 0;
	
	
	public ConfigPacket(short channel, short brightness, short contrast) {
		// dataLength = 4 + 2 * 7 = 18, matching getPacketLength.
		super.setHeader(new NetHeader((short)(NetHeader.getHeaderLength() 
												+ FieldSizes.getShortSize() * 7), (short) 4101));
		this.brightness = brightness;
		this.contrast = contrast;
		this.channel = channel;
	}

	@Override
	public void encode(byte[] bytes) {
		super.encode(bytes);
		// super.getPacketLength() is BasePacket's 4, so the fields land at offsets 4, 6, 8 and so
		// on up to 16. The buffer must hold at least 18 bytes.
		ByteUtils.writeShort(channel, bytes, super.getPacketLength());
		ByteUtils.writeShort(brightness, bytes, super.getPacketLength() + FieldSizes.getShortSize());
		ByteUtils.writeShort(contrast, bytes, super.getPacketLength() + FieldSizes.getShortSize() * 2);
		ByteUtils.writeShort(saturation, bytes, super.getPacketLength() + FieldSizes.getShortSize() * 3);
		ByteUtils.writeShort(hue, bytes, super.getPacketLength() + FieldSizes.getShortSize() * 4);
		ByteUtils.writeShort(gain, bytes, super.getPacketLength() + FieldSizes.getShortSize() * 5);
		ByteUtils.writeShort(gamma, bytes, super.getPacketLength() + FieldSizes.getShortSize() * 6);
	}

	@Override
	public short getPacketLength() {
		return (short)(super.getPacketLength() 
						+ FieldSizes.getShortSize() * 7);
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
