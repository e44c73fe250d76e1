/*
 * Reacts to connectivity-change broadcasts: when there is no active network, or the active one is
 * not connected, it may open a screen. It opens that screen only if a foreground process has a
 * name containing "multimobile" or "MultiScreenAbroad". onReceive reads the network state through
 * ConnectivityManager and asks isAppInForeground whether to act. The screen is started through an
 * action string with a boolean "networkChange" extra. A connected network is only logged.
 */
package com.jalmezo.multimobile.broadcast;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.jalmezo.multimobile.logging.Logger;

import java.util.List;

public class NetworkChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.log("NetworkChangeReceiver","---onReceive action = " + action);
		if (action != null) {
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				NetworkInfo networkInfo = null; 
	            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	            if (manager != null) {
	            	networkInfo = manager.getActiveNetworkInfo();
	            }
	            
	            // networkInfo stays null both when the service is unavailable and when there is no
	            // active network, so either case counts as disconnected.
	            if (networkInfo == null || (networkInfo != null && !networkInfo.isConnected())) {
	            	Logger.log("NetworkChangeReceiver","---isConnected false = " + action);
	            	Log.d("NetworkChangeReceiver", "TopActivity ---" + isAppInForeground(context));
	            	if(isAppInForeground(context)){
	            		// The activity is resolved by action string rather than by class.
	            		Intent main = new Intent();
	 					main.setAction("com.jalmezo.action.app.DevStateActivity");
	 					// A receiver's Context is not an Activity, so starting an activity from it
	 					// needs FLAG_ACTIVITY_NEW_TASK.
	 					main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	 					main.putExtra("networkChange", true);
	 					context.startActivity(main);
	            	}
				} else {
					Logger.log("NetworkChangeReceiver","---isConnected true = " + action);
				}
			}
		}
	}
	
	/**
	 * Returns true at the first running process that has IMPORTANCE_FOREGROUND and a name
	 * containing either fragment. An empty process list, or no match, gives false.
	 */
	private boolean isAppInForeground(Context context){
		ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE); 
		List<ActivityManager.RunningAppProcessInfo> appProcessList = am.getRunningAppProcesses();
		if(appProcessList.size()==0){
			return false;
		}
		for( ActivityManager.RunningAppProcessInfo pid: appProcessList){
			if(pid.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
				if(pid.processName.contains("multimobile") || pid.processName.contains("MultiScreenAbroad")){
	                return true;
	            }
			}
		}
		return false;
	}
}
