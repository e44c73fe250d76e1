/*
 * Keeps one static flag that records whether the media scanner has finished, updated from scanner
 * broadcasts.
 */
package com.jalmezo.multimobile.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalmezo.multimobile.logging.Logger;

public class ScanMediaReceiver extends BroadcastReceiver {
	
	/**
	 * Set to true on ACTION_MEDIA_SCANNER_FINISHED and back to false on
	 * ACTION_MEDIA_SCANNER_STARTED or ACTION_MEDIA_SCANNER_SCAN_FILE. Any other action leaves it
	 * unchanged.
	 */
	public static boolean mediaScanFinished = false;
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)){
			Logger.log("ScanMediaReceiver","Action:Scan Finished Media.");
			mediaScanFinished = true;
		}else if(intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)){
			mediaScanFinished = false;
		}else if(intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_STARTED)){
			mediaScanFinished = false;
		}
	}
	
	
}
