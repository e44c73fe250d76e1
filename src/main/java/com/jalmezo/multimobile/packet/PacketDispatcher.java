/*
 * Decodes incoming packets: a big-endian header holds the length at offset 0 and the type at
 * offset 2, and the rest is read by type. Play-state packets (16386) are rebroadcast as an Intent.
 * Basic-info packets (24578) and volume packets (24577) are saved through PreferenceStore. Other
 * types are only logged. The header's dataLength is logged but never checked against the array
 * size.
 */
package com.jalmezo.multimobile.packet;

import android.content.Context;
import android.content.Intent;

import com.jalmezo.multimobile.logging.Logger;
import com.jalmezo.multimobile.player.PreferenceStore;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 数据包分发类
 *
 */
public class PacketDispatcher {
	private final String tag = "PacketHandle";
	private Context context = null;

	public PacketDispatcher (Context context) {
		this.context = context;
	}

	public void dispatch (byte[] dataPacket) {
		Logger.log(tag, "---distributePackHandle, threadId:" + Thread.currentThread().getId() + ",dataPacket = " + Arrays.toString(dataPacket));
		// The header alone needs 4 bytes; shorter or null input is dropped before any read.
		if (dataPacket == null || dataPacket.length < 4) {
			Logger.log(tag, "---packet too short");
			return;
		}
		// A wrapped ByteBuffer defaults to big-endian, matching what ByteUtils writes.
		ByteBuffer byteBuffer = ByteBuffer.wrap(dataPacket);
        short dataLength = byteBuffer.getShort(0);
        short dataType = byteBuffer.getShort(2);
		Logger.log(tag, "---dataType = " + Integer.toHexString(dataType));
		Logger.log(tag, "---dataLength = " + dataLength);

		switch(dataType){
			case 16386: /* 播放状态 */
				if (dataPacket.length < 16) {
					Logger.log(tag, "---play state packet too short");
					break;
				}
				// Three ints at offsets 4, 8 and 12. Everything from 16 to the end becomes the
				// URL, decoded with the platform default charset.
				int playState = byteBuffer.getInt(4);
				int position = byteBuffer.getInt(8);
				int duration = byteBuffer.getInt(12);
				String playUrl = new String(dataPacket, 16, dataPacket.length - 16);
				Logger.log(tag, "--playState:" + playState + ",position:" + position + ",duration:" + duration + ",playUrl:" + playUrl);
				Intent intent = new Intent("com.jalmezo.multimobile.play.state");
				intent.putExtra("position", position);
				intent.putExtra("duration", duration);
				intent.putExtra("playUrl", playUrl);
				intent.putExtra("playState", playState);
				context.sendBroadcast(intent);
				break;
			case 24578: /* 平台、客户与遥控类型信息 */
				if (dataPacket.length < 16) {
					Logger.log(tag, "---basic info packet too short");
					break;
				}
				int platLen = byteBuffer.getInt(4);
				int cusLen = byteBuffer.getInt(8);
				int irLen = byteBuffer.getInt(12);
				Logger.log(tag, "--platLength:"+ platLen + ", cusLength:" + cusLen + ", irLength:" + irLen);
				// The long cast keeps the sum from overflowing int. For example, lengths 3, 4 and
				// 5 need at least 16 + 12 = 28 bytes, or the packet is skipped.
				if (platLen < 0 || cusLen < 0 || irLen < 0
						|| (long) platLen + cusLen + irLen > dataPacket.length - 16) {
					Logger.log(tag, "---basic info lengths out of range");
					break;
				}
				// The three strings follow one another from offset 16, each starting where the
				// previous one ends.
				String platform = new String(dataPacket, 16, platLen);
				String customer = new String(dataPacket, platLen + 16, cusLen);
				String irType = new String(dataPacket, platLen + 16 + cusLen, irLen);
				Logger.log(tag, "--platform:" + platform + ", customer:" + customer + ",irType:" +irType);
				PreferenceStore.saveBasicInfo(context, platform, customer, irType);
				break;
			case 24577: /* 音量 */
				if (dataPacket.length < 8) {
					Logger.log(tag, "---volume packet too short");
					break;
				}
				// Needs 8 bytes: the header plus one int at offset 4.
				int vol = byteBuffer.getInt(4);
				Logger.log(tag, "---vol:" + vol);
				PreferenceStore.saveVolume(context, vol);
 				break;
		}
	}
}
