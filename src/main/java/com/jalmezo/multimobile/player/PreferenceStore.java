/*
 * Static helpers that read and write settings in three SharedPreferences stores: the "BasicInfo"
 * file for device info and volume, the "last_connected" file for the last TV's IP and name, and
 * the app's default preferences for auto-connect and sensitivity. Writes go through apply, and
 * reads fall back to null, false or 0 when nothing is stored.
 */
package com.jalmezo.multimobile.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {

    public static void saveBasicInfo( Context context,String platform, String customer, String irType){
        SharedPreferences.Editor editor = context.getSharedPreferences("BasicInfo", Context.MODE_PRIVATE).edit();
        editor.putString("platform", platform);
        editor.putString("customer", customer);
        editor.putString("irType", irType);
        editor.apply();
    }

    public static void saveVolume(Context context, int volume){
        SharedPreferences.Editor editor = context.getSharedPreferences("BasicInfo", Context.MODE_PRIVATE).edit();
        // Volume shares the "BasicInfo" file with the basic device info.
        editor.putInt("vol", volume);
        editor.apply();
    }

    public static String getLastConnectedTvIp(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("last_connected", Context.MODE_PRIVATE);
        // Null until saveLastConnectedTv has run; the reconnect poll treats null as nothing to
        // reopen.
        return sharedPreferences.getString("LastConnectedTvIp", null);
    }

    public static String getLastConnectedTvName(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("last_connected", Context.MODE_PRIVATE);
        return sharedPreferences.getString("LastConnectedTvName", null);
    }

    public static void saveLastConnectedTv(Context context, String devIp, String devName){
        SharedPreferences.Editor editor = context.getSharedPreferences("last_connected", Context.MODE_PRIVATE).edit();
        // IP and name go in one editor and one apply, so the pair is updated together.
        editor.putString("LastConnectedTvIp", devIp);
        editor.putString("LastConnectedTvName", devName);
        editor.apply();
    }

    public static boolean isAutoConnect(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so auto-reconnect stays off until the setting is stored.
        return sharedPreferences.getBoolean("autoConnect", false);
    }

    public static int getSensitivity(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("sensitivity", 0);
    }
}
