/*
 * A header-only packet of type 4105 that encodes as 4 bytes with dataLength 4.
 */
package com.jalmezo.multimobile.d.message;

import com.jalmezo.multimobile.d.core.BasePacket;
import com.jalmezo.multimobile.d.core.NetHeader;

public class GetStatePacket extends BasePacket {	
	public GetStatePacket (){
		super.setHeader(new NetHeader(NetHeader.getHeaderLength(), (short) 4105));
	}
}
