/*
 * Sets up process-wide state at app start. It holds a Wi-Fi lock and a dim-screen wake lock, saves
 * the Wi-Fi sleep policy and forces it to never, and binds MultiService through a shared
 * GlobalServiceManager. It also configures ImageLoader so network fetches fail while MusicUtils
 * reports unavailable, and requests a media scan. onTerminate releases the locks, restores the
 * saved policy, closes the device and unbinds, clears the shared media lists and exits the
 * process.
 */
package com.jalmezo.multimobile.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.jalmezo.multimobile.device.service.ServiceControl;
import com.jalmezo.multimobile.logging.Logger;
import com.jalmezo.multimobile.module.mmshare.model.MediaItem;
import com.jalmezo.multimobile.module.mmshare.model.VideoItem;
import com.jalmezo.multimobile.module.mmshare.music.init.MusicInitializer;
import com.jalmezo.multimobile.module.mmshare.music.utils.MusicUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MinaApp extends Application {
    @SuppressLint("StaticFieldLeak")
    public static GlobalServiceManager serviceManager;
    public static List<MediaItem> mediaItems = new ArrayList<>();
    public static List<File> scanFiles = new ArrayList<>();

    public static List<VideoItem> videoItems = new ArrayList<>();
    public static boolean ready = false;
    private final String wifiSleepPolicyKey = "WIFI_SLEEP_POLICY_SP";
    /**
     * True after the connection callback calls getBinder, false after the binding is lost and stop
     * runs.
     */
    private boolean serviceBound = false;
    private WifiManager mWifiManager;
    private WifiManager.WifiLock mWifiLock;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;

    @Override
    @SuppressLint("WakelockTimeout")
    public void onCreate() {
        super.onCreate();
        Logger.log("MinaApp", "---onCreate---");

        //WiFi锁，防止WiFi休眠
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mWifiLock = mWifiManager.createWifiLock("wifi_lock");
        // Acquired with no timeout and held until onTerminate releases it.
        mWifiLock.acquire();
        saveWifiSleepPolicy(this);
        //电源锁，此处表示保持屏幕唤醒状态
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on but dimmed; ON_AFTER_RELEASE keeps it on a
        // little longer once released.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
                PowerManager.ON_AFTER_RELEASE, "wake_lock");
        mWakeLock.acquire();
        //启动服务绑定
        serviceManager = new GlobalServiceManager(this);
        serviceManager.connect(new ServiceControl() {
            @Override
            public IBinder getBinder() {
                serviceBound = true;
                // GlobalServiceManager ignores the return value and calls getBinder only to signal
                // the connection.
                return null;
            }

            @Override
            public void stop() {
                Logger.log("MinaApp", "---service bind failed---");
                serviceBound = false;
            }
        });

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).imageDownloader(
                new BaseImageDownloader(this) {
                    // Created once with the downloader and checked before each network fetch.
                    MusicUtils musicUtils = MusicUtils.getInstance(MinaApp.this);

                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                        if (!musicUtils.isAvailable()) {
                            // Throwing makes ImageLoader treat the fetch as failed, so no network
                            // image loads while music data is unavailable.
                            throw new IOException();
                        }
                        return super.getStreamFromNetwork(imageUri, extra);
                    }
                })
                .build();
        MusicInitializer.initialize(this);
        ImageLoader.getInstance().init(config);

        //启动多媒体文件扫描
        scanMediaFile(this, new File("/mnt/sdcard"));
    }

    /**
     * Asks the system media scanner, by broadcast, to scan the given file or directory; it returns
     * without waiting for the scan.
     */
    public static void scanMediaFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
        Logger.log("MinaApp", "---scan media file---");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (mWifiLock != null) {
            mWifiLock.release();
        }
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        restoreWifiSleepPolicy(this);

        Logger.log("MinaApp", "---onTerminate---");
        // Closing the device and unbinding run only while a service instance is held.
        if (GlobalServiceManager.service != null) {
            Logger.log("MinaApp", "---closeDevConnect");
            GlobalServiceManager.service.closeDevice();
            serviceManager.disconnect();
            serviceManager = null;
        }
        scanFiles.clear();
        mediaItems.clear();
        videoItems.clear();
        // Ends the process, so static lists and the manager start empty on the next launch.
        System.exit(0);
    }

    public void saveWifiSleepPolicy(Context context) {
        int mSleepPolicy = Settings.System.getInt(context.getContentResolver(),
                Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
        Logger.log("MinaApp", "setWifiDormancy() returned: " + mSleepPolicy);
        // Saves and writes only when the setting differs from NEVER, so a NEVER left by a run that
        // ended without onTerminate does not replace the saved one; the write needs permission to
        // change system settings and may fail, which is logged.
        if (Settings.System.WIFI_SLEEP_POLICY_NEVER != mSleepPolicy) {
            SharedPreferences shPref = context.getSharedPreferences("wifi_sleep_policy",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shPref.edit();
            editor.putInt(wifiSleepPolicyKey, mSleepPolicy);
            editor.apply();
            boolean status = Settings.System.putInt(context.getContentResolver(),
                    Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER);
            Logger.log("MinaApp", status ? "changed policy" : "did not change policy");
        }
    }

    public void restoreWifiSleepPolicy(Context context) {
        SharedPreferences shPref = context.getSharedPreferences("wifi_sleep_policy",
                Context.MODE_PRIVATE);
        // With nothing saved, for example when the policy was already NEVER at start, the default
        // policy is written back instead of NEVER.
        int mSleepPolicy = shPref.getInt(wifiSleepPolicyKey, Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
        boolean status = Settings.System.putInt(context.getContentResolver(),
                Settings.System.WIFI_SLEEP_POLICY, mSleepPolicy);
        Logger.log("MinaApp", status ? "changed policy" : "did not change policy");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.log("MinaApp", "---onLowMemory---");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.log("MinaApp", "---onTrimMemory---");
    }

    public static void startDevStateActivity(Context context) {
        Intent i = new Intent();
        i.setAction("com.jalmezo.action.app.DevStateActivity");
        // The screen is found by its action name; FLAG_ACTIVITY_NEW_TASK lets callers pass a
        // context that is not an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
