/*
 * Full-screen landscape player that renders a LibVLC stream into a SurfaceView and overlays four
 * floating buttons that send volume and channel key packets to a connected device. onCreate loads
 * LibVLC, sets the surface pixel format from the "chroma_format" preference, and registers
 * surfaceCallback and vlcEventHandler; the surface callback attaches and detaches LibVLC's video
 * output. LibVLC reports the decoded video size through setSurfaceSize, which stores it and posts
 * a message so that updateSurfaceLayout resizes the surface and its frame. Player events reach
 * VlcEventHandler, which saves and reapplies audio and subtitle tracks and takes or drops audio
 * focus. A tap toggles the buttons and immersive mode, and the buttons hide again after 3 seconds.
 */
package com.jalmezo.multimobile.module.tvmirror;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.jalmezo.multimobile.R;
import com.jalmezo.multimobile.app.GlobalServiceManager;
import com.jalmezo.multimobile.app.MinaApp;
import com.jalmezo.multimobile.d.message.KeyValuePacket;
import com.jalmezo.multimobile.device.service.ServiceLauncher;
import com.jalmezo.multimobile.logging.Logger;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcUtil;
import org.videolan.libvlc.Util;
import org.videolan.vlc.LibVlcException;
import org.videolan.vlc.WeakHandler;
import org.videolan.vlc.interfaces.IVideoPlayer;

public class TvMirrorActivity extends AppCompatActivity implements IVideoPlayer {
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private FrameLayout surfaceFrame;
    private LibVLC libVlc;
    /**
     * Initialised to the screen size in onCreate; setSurfaceSize later replaces them with the
     * decoded video size.
     */
    private int videoHeight;
    private int videoWidth;
    /**
     * Sample aspect ratio parts from LibVLC; they stay 0 until setSurfaceSize stores them, and
     * updateSurfaceLayout divides by them.
     */
    private int sarDen;
    private int sarNum;

    private int sizeIndex = 0;

    /**
     * -1 means no audio track is waiting to be reapplied. Subtitles use -2 for "nothing saved"
     * because restoreTracks still applies a saved value of -1.
     */
    private int lastAudioTrack = -1;
    private int lastSpuTrack = -2;

    /**
     * onDestroy hands hwAccelMode back to LibVLC only when this flag is true.
     */
    private boolean hwAccelRequested = false;

    private DisplayMetrics displayMetrics;

    private int hwAccelMode;

    /**
     * Added to the EventHandler singleton in onCreate and removed first thing in onDestroy.
     */
    private final Handler vlcEventHandler = new VlcEventHandler(this);
    /**
     * Receives SURFACE_SIZE from setSurfaceSize so the layout work happens in UiMessageHandler
     * rather than inside the LibVLC callback.
     */
    private final Handler sizeHandler = new UiMessageHandler(this);
    /**
     * Created once by requestAudioFocus and then reused, so abandonAudioFocus releases the same
     * listener that requested focus.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    private ServiceLauncher deviceSender;
    @BindView(R.id.multiple_actions_basic)
    FloatingActionsMenu mFloatingActionsMenu;

    @BindView(R.id.vol_add)
    FloatingActionButton mVolAddButton;

    @BindView(R.id.vol_reduce)
    FloatingActionButton mVolReduceButton;

    @BindView(R.id.ch_add)
    FloatingActionButton mChAddButton;

    @BindView(R.id.ch_reduce)
    FloatingActionButton mChReduceButton;


    /**
     * Sends a packet only when the global service exists and reports connected. Otherwise it shows
     * a hint, opens the device-state screen and finishes this activity, and the packet is dropped
     * rather than queued.
     */
    private void sendCommand(byte[] dataBuff) {
        if (GlobalServiceManager.service == null
                || !GlobalServiceManager.service.isConnected()) {
            Snackbar.make(mChAddButton,
                    R.string.no_connected_hint, Snackbar.LENGTH_SHORT).show();
            //跳转到设备状态界面
            MinaApp.startDevStateActivity(this);
            finish();
            return;
        }

        /*******sent发送数据*********/
        deviceSender.requestSendPacket(dataBuff);
    }
    @OnClick(R.id.vol_reduce)
    public void setVolReduceButton(View view) {

        // FLAG_IGNORE_GLOBAL_SETTING makes the button vibrate even when haptic feedback is turned
        // off system-wide.
        mVolReduceButton.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);

        Logger.log("VLC/VideoPlayerActivity","---onClick setVolReduceButton");

        // The key code comes from an integer resource and is narrowed to short, so a value outside
        // the short range would wrap.
        final KeyValuePacket keyPacket = new KeyValuePacket(
                (short) getResources()
                        .getInteger(R.integer.key_volume_down));
        // The buffer is sized from the packet's own length so that encode fills exactly one
        // packet.
        final byte[] dataBuff = new byte[keyPacket.getPacketLength()];
        keyPacket.encode(dataBuff);
        sendCommand(dataBuff);
    }

    /**
     * Follows the same steps as the volume-down handler, with the volume-up key code.
     */
    @OnClick(R.id.vol_add)
    public void setVolAddButton(View v) {

        mVolAddButton.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);

        Logger.log("VLC/VideoPlayerActivity","---onClick setVolAddButton");

        final KeyValuePacket keyPacket = new KeyValuePacket(
                (short) getResources()
                        .getInteger(R.integer.key_volume_up));
        final byte[] dataBuff = new byte[keyPacket.getPacketLength()];
        keyPacket.encode(dataBuff);
        sendCommand(dataBuff);

    }
    @OnClick(R.id.ch_add)
    public void setChAddButton(View v) {
        // Follows the same steps as the volume-down handler, with the channel-up key code.
        mChAddButton.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);

        Logger.log("VLC/VideoPlayerActivity","---onClick setChAddButton");

        final KeyValuePacket keyPacket = new KeyValuePacket(
                (short) getResources()
                        .getInteger(R.integer.key_channel_up));
        final byte[] dataBuff = new byte[keyPacket.getPacketLength()];
        keyPacket.encode(dataBuff);
        sendCommand(dataBuff);
    }
    @OnClick(R.id.ch_reduce)
    public void setChReduceButton(View v) {
        // Follows the same steps as the volume-down handler, with the channel-down key code.
        mChReduceButton.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);

        Logger.log("VLC/VideoPlayerActivity","---onClick setChReduceButton");

        final KeyValuePacket keyPacket = new KeyValuePacket(
                (short) getResources()
                        .getInteger(R.integer.key_channel_down));
        final byte[] dataBuff = new byte[keyPacket.getPacketLength()];
        keyPacket.encode(dataBuff);
        sendCommand(dataBuff);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_screen_player);
        // Binding must come before hideControls, which reads mFloatingActionsMenu; the field is
        // null until bound.
        ButterKnife.bind(this);
        deviceSender = new ServiceLauncher(this);
        // 先隐藏按钮
        hideControls();
        // Log the decor view height when the system UI visibility changes

        final View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {
                Logger.log("VLC/VideoPlayerActivity", "Current height: " + decorView.getHeight());
            }
        });
        // If LibVLC fails to load, the rest of setup is skipped. No surface callback or event
        // handler is registered, and libVlc stays null, which the null checks in onPause, onResume
        // and onDestroy allow for.
        try {
                  /* Load library if not already done */
            libVlc = Util.getLibVlcInstance(this);

        } catch (LibVlcException e) {
            Logger.log("VLC/VideoPlayerActivity", "LibVLC initialisation failed");
            return;
        }
        final Intent intent = getIntent();
        String itemlocation = intent.getStringExtra("itemLocation");

        //获取分辨率
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The screen size serves as the video size until LibVLC reports the real one through
        // setSurfaceSize.
        videoHeight = displayMetrics.heightPixels;
        videoWidth = displayMetrics.widthPixels;

        Logger.log("VLC/VideoPlayerActivity","width = " + videoWidth + " height = " + videoHeight);
        // Keep the screen on
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);

        surfaceView=this.findViewById(R.id.player_surface);

        surfaceHolder=surfaceView.getHolder();
        surfaceFrame=this.findViewById(R.id.player_surface_frame);

        /* Set pixel format and callback */
        final String chroma = preferences.getString("chroma_format", "");
        // YV12 is used only on Gingerbread or later. On an older device a "YV12" preference fails
        // both tests and gets RGBX_8888, as does any value other than "RV16" or a missing
        // preference.
        if (LibVlcUtil.isGingerbreadOrLater() && chroma.equals("YV12")) {
            surfaceHolder.setFormat(ImageFormat.YV12);
        } else if (chroma.equals("RV16")) {
            surfaceHolder.setFormat(PixelFormat.RGB_565);
        } else {
            surfaceHolder.setFormat(PixelFormat.RGBX_8888);
        }
        surfaceHolder.addCallback(surfaceCallback);
        // Tells LibVLC that the player activity exists; onDestroy reports false.
        libVlc.eventVideoPlayerActivityCreated(true);


        EventHandler.getInstance().addHandler(vlcEventHandler);
        // Controls volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Controls screen rotation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Stopping here works together with onResume: after the activity returns from the background,
     * isPlaying is false and the activity finishes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.log("VLC/VideoPlayerActivity","---onPause---");
        if (libVlc != null) {
            /* Stopping media */
            libVlc.stop();
        }
        if (surfaceView != null) {
            surfaceView.setKeepScreenOn(false);
        }
    }
    /**
     * surfaceChanged hands the current surface to LibVLC whenever format or size changes, and
     * surfaceDestroyed detaches it before the surface goes away. The format is only logged.
     */
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder surfaceholder, int format,
                                   int width, int height) {
            if (format == PixelFormat.RGBX_8888)
                Logger.log("VLC/VideoPlayerActivity", "Pixel format is RGBX_8888");
            else if (format == PixelFormat.RGB_565)
                Logger.log("VLC/VideoPlayerActivity","Pixel format is RGB_565");
            else if (format == ImageFormat.YV12)
                Logger.log("VLC/VideoPlayerActivity","Pixel format is YV12");
            else
                Logger.log("VLC/VideoPlayerActivity","Pixel format is other/unknown");

            libVlc.attachSurface(surfaceholder.getSurface(),TvMirrorActivity.this);
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceholder) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceholder) {

            libVlc.detachSurface();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log("VLC/VideoPlayerActivity","---onDestroy---");
        // The handler is removed before the LibVLC calls below, so no further player events reach
        // this finishing activity.
        EventHandler.getInstance().removeHandler(vlcEventHandler);
        if (libVlc != null) {
            libVlc.setAudioTrack(-1);
        }
        if (libVlc != null) {
            libVlc.eventVideoPlayerActivityCreated(false);
        }
        // Restore original state
        if (hwAccelRequested && libVlc != null)
            libVlc.setHardwareAcceleration(hwAccelMode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log("VLC/VideoPlayerActivity","---onResume---");
        // Close when nothing is playing
        if (libVlc != null && !libVlc.isPlaying()) {
            finish();
        }
    }
    /**
     * Starts playback without the fromStart option.
     */
    public static void start(Context context, final String itemLocation, final String itemTitle, int itemPosition, Boolean closeAtEnd) {
        startWithOptions(context, itemLocation,itemTitle, itemPosition, closeAtEnd, false);
    }

    /**
     * closeAtEnd is stored under "dontParse". When true, it also adds NEW_TASK and MULTIPLE_TASK,
     * which lets the player open in its own task even from a non-activity context. It must be
     * non-null, because the if unboxes it.
     */
    public static void startWithOptions(Context context, final String itemLocation,
                                        final String itemTitle, int itemPosition,
                                        Boolean closeAtEnd, Boolean fromStart) {
        // 起始页的播放界面
        final Intent serverStartIntent = new Intent(context,
                TvMirrorActivity.class);
        serverStartIntent
                .setAction("org.videolan.vlc.gui.video.PLAY_FROM_VIDEOGRID");
        serverStartIntent.putExtra("itemLocation", itemLocation);
        serverStartIntent.putExtra("itemTitle", itemTitle);
        serverStartIntent.putExtra("dontParse", closeAtEnd);
        serverStartIntent.putExtra("fromStart", fromStart);
        serverStartIntent.putExtra("itemPosition", itemPosition);
        if(closeAtEnd)
            serverStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(serverStartIntent);
    }
    /**
     * WeakHandler lets getOwner return null once the activity has been collected, so each message
     * checks the owner first.
     */
    private static class VlcEventHandler extends WeakHandler<TvMirrorActivity> {
        public VlcEventHandler(TvMirrorActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            TvMirrorActivity activity = getOwner();
            if(activity == null) // WeakReference could be GC'ed early
                return;
            if (msg.getData() == null)
                return;
            // The event code travels in the message bundle under "event", not in msg.what.
            switch (msg.getData().getInt("event")) {
                case EventHandler.MediaPlayerPlaying:
                    Logger.log("VLC/VideoPlayerActivity", "MediaPlayerPlaying");
                    // The current audio track is read and then reapplied at once by restoreTracks,
                    // which resets it to -1. The subtitle track is reapplied here only if a
                    // position change saved one earlier.
                    activity.lastAudioTrack =  activity.libVlc.getAudioTrack();
                    Logger.log("VLC/VideoPlayerActivity","mLastAudioTrack:" + activity.lastAudioTrack);
                    activity.restoreTracks();
                    activity.requestAudioFocus(true);
                    break;

                case EventHandler.MediaPlayerPaused:
                    Logger.log("VLC/VideoPlayerActivity", "MediaPlayerPaused");

                    break;
                case EventHandler.MediaPlayerStopped:

                    Logger.log("VLC/VideoPlayerActivity", "MediaPlayerStopped");

                 activity.requestAudioFocus(false);
                    break;
                case EventHandler.MediaPlayerEndReached:

                    Logger.log("VLC/VideoPlayerActivity", "MediaPlayerEndReached");
                    break;
                case EventHandler.MediaPlayerPositionChanged:
                    Logger.log("VLC/VideoPlayerActivity", "MediaPlayerPositionChanged");

                    // Every position change saves both tracks, reapplies them and requests audio
                    // focus again.
                    activity.lastAudioTrack =  activity.libVlc.getAudioTrack();

                    Logger.log("VLC/VideoPlayerActivity","mLastAudioTrack:" + activity.lastAudioTrack);
                    activity. lastSpuTrack = activity.libVlc.getSpuTrack();

                    Logger.log("VLC/VideoPlayerActivity","mLastSpuTrack:" + activity.lastSpuTrack);


                    activity.restoreTracks();
                    activity.requestAudioFocus(true);
                    break;
                case EventHandler.MediaParsedChanged:
                    Logger.log("VLC/VideoPlayerActivity", "MediaParsedChanged");
                    // A media with no video track is only logged; playback continues.
                    if (activity.libVlc.getVideoTracksCount() < 1) {
                        Logger.log("VLC/VideoPlayerActivity","No video track, open in audio mode");

                    }
                    break;
                case EventHandler.MediaPlayerVout:
                    Logger.log("VLC/VideoPlayerActivity","MediaPlayerVout");
                    // Finishes the activity when the event's "data" value is 0.
                    activity.onVideoTrackLost(msg);
                    break;
                case EventHandler.MediaPlayerEncounteredError:
                    Logger.log("VLC/VideoPlayerActivity","MediaPlayerEncounteredError");
                    // Resets the audio track after a playback error.
                    activity.libVlc.setAudioTrack(-1);
                    break;
                case EventHandler.HardwareAccelerationError:
                    Logger.log("VLC/VideoPlayerActivity", "HardwareAccelerationError");

                    break;

                default:
                    // Unknown codes are logged in hex for diagnosis.
                    Logger.log("VLC/VideoPlayerActivity",String.format("Event not handled (0x%x)",
                            msg.getData().getInt("event")));
                    break;
            }
        }
    };

    @Override
    public void setSurfaceSize(int width, int height, final int sar_num, final int sar_den,
                               final int displayWidth, final int displayHeight) {
        // A zero width or height is ignored, so the previous size and layout stay in place.
        if (width * height == 0)
            return;

        // store video size
        this.videoHeight = height;
        this.videoWidth = width;
        this.sarDen = sar_den;
        this.sarNum = sar_num;
        Message msg = sizeHandler.obtainMessage(UiMessageHandler.SURFACE_SIZE);
        sizeHandler.sendMessage(msg);
    }

    /**
     * 负责TvMirrorActivity Ui中的控件更新
     */
    private static class UiMessageHandler extends WeakHandler<TvMirrorActivity> {
        /**
         * Message codes for msg.what; only SURFACE_SIZE is posted in this class.
         */
        static final int SURFACE_SIZE = 3;
        static final int FINISH_ACTIVITY = 6;

        public UiMessageHandler(TvMirrorActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            TvMirrorActivity activity = getOwner();
            if(activity == null) // WeakReference could be GC'ed early
                return;

            switch (msg.what) {

                case FINISH_ACTIVITY:

                    activity.finish();
                    break;
                case SURFACE_SIZE:
                    activity.updateSurfaceLayout();
                    break;
                default:
                    break;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private void requestAudioFocus(boolean request) {
        // Returns before Froyo, so older devices never request or release focus.
        if (!LibVlcUtil.isFroyoOrLater())
            return;

        if (this.audioFocusListener == null) {
            this.audioFocusListener  = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Any kind of focus loss pauses playback if it is playing, and any kind of
                    // gain resumes it if it is not. Ducking cases pause too rather than lowering
                    // the volume.
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_LOSS:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            if (libVlc.isPlaying())
                                libVlc.pause();
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                            if (!libVlc.isPlaying())
                                libVlc.play();
                            break;
                    }
                }
            };
        }

        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        if (request) {
            // Requests focus on STREAM_MUSIC, the same stream onCreate binds the volume keys to.
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } else {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    private void onVideoTrackLost(Message msg) {
        // Any other "data" value leaves the player running.
        if (msg.getData().getInt("data") == 0) {
            Logger.log("VLC/VideoPlayerActivity", "Video track lost, switching to audio");
            finish();
        }
    }
    // Helper functions
    private void updateSurfaceLayout() {
        // Uses the decor view size and swaps the sides when they disagree with the configured
        // orientation. For example, a decor of 1920x1080 with a portrait configuration is treated
        // as 1080 wide and 1920 high.
        boolean portrait = true;
        int width = getWindow().getDecorView().getWidth();
        int height = getWindow().getDecorView().getHeight();
        double dw = width;
        double dh = height;
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            portrait = false;
        }
        // Swap the sides when they don't match the orientation
        if (width > height && portrait || width < height && !portrait) {
            dw = height;
            dh = width;
        }

        // Uh oh
        if (dw * dh == 0 || videoWidth * videoHeight == 0) {
            Logger.log("VLC/VideoPlayerActivity","Invalid surface size");
            return;
        }

        double dar = dw / dh;
// Fits a 16:9 box inside the screen. For 1920x1200, dar is 1.6, which is below 16/9, so dh becomes
// 1920 / (16/9) = 1080, giving a 1920x1080 frame. A wider screen keeps its height and narrows the
// width.
Logger.log("VLC/VideoPlayerActivity","size ="+sizeIndex);
        // Fit a 16:9 frame into the screen
        if (dar < 16.0 / 9.0)
            dh = dw / (16.0 / 9.0);
        else
            dw = dh * (16.0 / 9.0);

        // force surface buffer size
        surfaceHolder.setFixedSize(videoWidth, videoHeight);

        // set display size
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        lp.width = (int) Math.ceil(videoWidth * dw / sarNum);
        lp.height = (int) Math.ceil(videoHeight * dh / sarDen);
        surfaceView.setLayoutParams(lp);



        // set frame size (crop if necessary)
        lp = surfaceFrame.getLayoutParams();
        // The frame is rounded down, while the surface size above is rounded up.
        lp.width = (int) Math.floor(dw);
        lp.height = (int) Math.floor(dh);
        surfaceFrame.setLayoutParams(lp);

        surfaceView.invalidate();

    }
    /**
     * Restore the last audio and subtitle tracks.
     */
    private void restoreTracks() {
        // Restore audio track
        if (lastAudioTrack >= 0) {
            // Each saved track is applied once and then cleared to its sentinel, so a later event
            // without a fresh save does not apply it again.
            Logger.log("VLC/VideoPlayerActivity","---setAudioTrack, re ::"+ libVlc.setAudioTrack(lastAudioTrack));
            lastAudioTrack = -1;
        }
        // Restore subtitle track
        if (lastSpuTrack >= -1) {
            // A saved -1 still passes this check and is applied; only -2 means nothing was saved.
            Logger.log("VLC/VideoPlayerActivity","---setSpuTrack, re ::"+ libVlc.setSpuTrack(lastSpuTrack));
            lastSpuTrack = -2;
        }
    }
    private void showControls() {
        toggleImmersiveMode();
        // 显示按钮
        mFloatingActionsMenu.setVisibility(View.VISIBLE);
    }

    private void hideControls() {
        toggleImmersiveMode();
        // 隐藏按钮
        mFloatingActionsMenu.setVisibility(View.INVISIBLE);
    }
    //适配android系统沉浸模式,切换nav bar的显示
     public void toggleImmersiveMode() {
        // Each call flips the system UI flags rather than setting them. Immersive mode therefore
        // matches the buttons only as long as showControls and hideControls alternate, beginning
        // with the hideControls call in onCreate.
        int currentSystemLayoutVis =
                getWindow().getDecorView().getSystemUiVisibility();
        // True when IMMERSIVE_STICKY is already set, so this call turns immersive mode off. Below
        // JELLY_BEAN_MR2 that flag is never flipped, so only the log wording is affected.
        boolean newImmersiveMode = (currentSystemLayoutVis |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == currentSystemLayoutVis;

        if (newImmersiveMode) {
            Logger.log("VLC/VideoPlayerActivity","Turning immersive mode mode off. ");
        } else {
            Logger.log("VLC/VideoPlayerActivity","Turning immersive mode mode on.");
        }
        int flags = currentSystemLayoutVis;
        // Each flag is toggled only on the API level that introduced it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            flags ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flags ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            flags ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

         getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    //显示/隐藏按钮
    private boolean mControlsVisible = false; // 是否显示了按钮
    private Handler mFadeHandler = new Handler();
    private Runnable mToggleButtonsRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 3 seconds after a tap shows the buttons, unless a later press cancels it first.
            mControlsVisible = false;
            hideControls();
        }
    };
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Delete any previously set callback. Otherwise rapid clicks will
        // build up an increasing list of callbacks to initiate the
        // hide.
        Logger.log("VLC/VideoPlayerActivity","---onTouchEvent:action---"+ event.getAction());

        // Only ACTION_DOWN toggles the buttons; moves and releases go to the default handling. The
        // pending auto-hide is cancelled first; if it still fired after a manual hide, it would
        // hide the buttons again and flip immersive mode out of step.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mFadeHandler.removeCallbacks(mToggleButtonsRunnable);
            // 点击屏幕切换按钮的显示
            mControlsVisible = !mControlsVisible;
            if (mControlsVisible) {
                Logger.log("VLC/VideoPlayerActivity","---onTouchEvent:action111---"+ event.getAction());
                showControls();
                // The buttons hide on their own after 3 seconds unless a later press removes
                // this callback first.
                mFadeHandler.postDelayed(mToggleButtonsRunnable, 3000);
            } else {
                Logger.log("VLC/VideoPlayerActivity", "---onTouchEvent:action222---" + event.getAction());
                hideControls();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
