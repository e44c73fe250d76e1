/*
 * Plays one video from the shared MinaApp.videoItems list on a SurfaceView and can hand playback to a
 * remote receiver through RemoteSender. onResume reads the list index from the share_pos intent
 * extra, builds or resumes the player and fills in the title and album. The previous and next
 * buttons release the player, step the index with wrap-around and build it again. While the share
 * switch is on, local playback is paused and the remote side is sent an HTTP URL made of the
 * device's Wi-Fi address, port 8085 and the video path. Between onStart and onStop a broadcast
 * receiver copies the remote position and play state into the seek bar and play/pause icon. Player
 * callbacks start the progress runnables, advance to the next video at the end and resize the
 * surface.
 */
package com.jalmezo.multimobile.module.mmshare.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.text.Cue;
import com.jalmezo.multimobile.R;
import com.jalmezo.multimobile.app.MinaApp;
import com.jalmezo.multimobile.device.service.FileServer;
import com.jalmezo.multimobile.module.mmshare.RemoteSender;
import com.jalmezo.multimobile.module.mmshare.model.VideoItem;
import com.jalmezo.multimobile.module.mmshare.music.PlayPauseDrawable;
import com.jalmezo.multimobile.module.mmshare.music.utils.MusicUtils;
import com.jalmezo.multimobile.state.PlayStatus;
import com.jalmezo.multimobile.logging.Logger;
import com.jalmezo.multimobile.util.network.NetworkUtils;

import java.io.IOException;
import java.util.List;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.zenmenex.okplayer.PlayerEngine;
import org.zenmenex.okplayer.builder.FilePlaybackHost;
import org.zenmenex.okplayer.listener.EventLogger;
import org.zenmenex.okplayer.listener.PlayerStateListener;
import org.zenmenex.okplayer.listener.TrackListener;

/**
 * Also implements TrackListener and PlayerStateListener; initPlayer registers this activity on the
 * player as both.
 */
public class VideoShareActivity extends AppCompatActivity implements SurfaceHolder.Callback,
        AudioCapabilitiesReceiver.Listener,
        TrackListener,
        PlayerStateListener {

    @BindView(R.id.video_surface_view)
    SurfaceView mSurfaceView;

    @BindView(R.id.share_switch)
    Switch mShareSwitch;

    @BindView(R.id.video_elapsed_time)
    TextView mVideoElapsedTimeTx;

    @BindView(R.id.video_duration)
    TextView mVideoDurationTx;

    @BindView(R.id.previous)
    MaterialIconView mPreviousIcon;

    @BindView(R.id.next)
    MaterialIconView mNextIcon;

    @BindView(R.id.playpausefloating)
    FloatingActionButton mFloatingActionButton;

    @BindView(R.id.video_progress)
    SeekBar mProgress;

    @BindView(R.id.video_title)
    TextView mVideoTitle;

    @BindView(R.id.video_album)
    TextView mVideoAlbum;


    @BindView(R.id.headerView)
    FrameLayout rootView;

    /**
     * Created in initPlayer and set back to null by releasePlayer; the next, previous and resume
     * paths check it for null before choosing between building a new player and reusing the
     * existing one.
     */
    private PlayerEngine mPlayer;

    private Uri videoUri;
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    private Surface surface;
    /**
     * releasePlayer stores the old player's position here and initPlayer passes it to the next
     * player. onNewIntent and the next/previous handlers set it to zero after releasing, so a
     * different video starts from the beginning.
     */
    private long resumePosition;

    /**
     * Set when a player is created and whenever an error is reported. It is cleared right after
     * mPlayer.reset() runs in initPlayer, so reset() is called once per new player unless an error marks
     * it again.
     */
    private boolean needsPrepare;

    private Context appContext;
    private final String TAG = "VideoShareActivity";
    /**
     * Filled by updateVideoSize from the string fields of currentVideo.
     */
    private int videoWidth;
    private int videoHeight;
    private RemoteSender shareController = new RemoteSender(this);
    private PlayPauseDrawable playPauseDrawable = new PlayPauseDrawable();


    /**
     * Local record of the remote play/pause state: set when sharing is switched on, cleared when
     * it is switched off, and flipped on each play/pause click while the switch is on.
     */
    private boolean sharing = false;

    /**
     * Index into MinaApp.videoItems. onResume reads it from the share_pos extra, and the
     * next/previous handlers wrap it around at both ends of the list.
     */
    private int currentIndex = 0;
    private VideoItem currentVideo = null;
    /**
     * Created together with mPlayer in initPlayer. Its session starts before it is attached, and
     * releasePlayer ends the session before dropping it.
     */
    private EventLogger mPlayerListener;

    /**
     * Non-null only between registerPlayStateReceiver and unregisterPlayStateReceiver, that is,
     * between onStart and onStop.
     */
    private PlayStateReceiver playStateReceiver;
    private IntentFilter receiverFilter;

    private final String SHARE_POS_EXTRA = "share_pos";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the activity itself; it is used for the Wi-Fi address lookup and for time
        // formatting.
        appContext = this;
        setContentView(R.layout.video_share_activity);
        // Binding has to come before initListeners, because the listeners are set on the bound
        // views.
        ButterKnife.bind(this);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        initListeners();

        // The surface is captured here for initPlayer. surfaceCreated passes the holder's surface
        // to the player again once a player exists.
        surface = mSurfaceView.getHolder().getSurface();
        mSurfaceView.getHolder().addCallback(this);
        // Registered here and unregistered in onDestroy. Each capabilities change rebuilds the
        // player through onAudioCapabilitiesChanged.
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(this, this);
        audioCapabilitiesReceiver.register();
        playPauseDrawable.setColorFilter(MusicUtils.getColor(Color.BLACK), PorterDuff.Mode.MULTIPLY);
        mFloatingActionButton.setImageDrawable(playPauseDrawable);
    }


    private void initListeners() {
        mVideoTitle.setSelected(true);
        mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromTouch) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeks only when the drag ends, not on every progress change. The same value is sent
            // to the remote side while sharing, in the same units as the bar's max, which the
            // ready-state callback sets from mPlayer.getDuration().
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mPlayer.seekTo(seekBar.getProgress());
                //send the new position to the remote side
                if (mShareSwitch.isChecked()) {
                    shareController.sendSeek(seekBar.getProgress());
                }
            }

        });
        mShareSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                if (isCheck) {
                    // The position is read before local playback is paused, so the remote side can
                    // start where local playback was.
                    int position = (int) mPlayer.getCurrentPosition();
                    Logger.log(TAG, "---resume position:" + position);
                    //播放->同屏，停播本地的
                    if (mPlayer.getPlayerControl().isPlaying()) {
                        mPlayer.getPlayerControl().pause();
                    }
                    //发送当前播放的url信息到远端
                    String videoPlay = "http://" + NetworkUtils.getWifiIpAddress(appContext) + ":" + FileServer.PORT + currentVideo.path;
                    shareController.sendMediaMessage((int) currentVideo.mediaId,
                            "&MV", (short) 0, position, NetworkUtils.getWifiIpAddress(appContext), videoPlay);

                    sharing = true;
                } else {
                    //send stop message to remote
                    Logger.log(TAG, "---stop and exit---");
                    // Sync is sent before stop. Local playback is then handed back through
                    // mPlayer.setPlayWhenReady(true), but only when the player is not already playing.
                    shareController.sendSync();
                    shareController.sendStop();
                    sharing = false;
                    if (!mPlayer.getPlayerControl().isPlaying()) {
                        mPlayer.setPlayWhenReady(true);
                    }
                }
            }
        });

    }


    private void updateMetadata() {
        mVideoTitle.setText(currentVideo.title);
        // An empty or null album falls back to the artist.
        if (currentVideo.album != null && !currentVideo.album.isEmpty()) {
            mVideoAlbum.setText(currentVideo.album);
        } else {
            mVideoAlbum.setText(currentVideo.artist);
        }
        updateVideoSize();
    }


    /**
     * Releases the player, zeroes the saved position and replaces the intent. The following
     * onResume then reads the new share_pos and builds a fresh player from the start of the new
     * video.
     */
    @Override
    public void onNewIntent(Intent intent) {
        releasePlayer();
        resumePosition = 0L;
        setIntent(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();
        if (intent != null) {
            currentIndex = intent.getIntExtra(SHARE_POS_EXTRA, 0);
        }
        // The index must lie inside MinaApp.videoItems. When the extra is missing, the default 0
        // requires the list to be non-empty.
        currentVideo = MinaApp.videoItems.get(currentIndex);
        videoUri = Uri.parse(currentVideo.path);
        Logger.log(TAG, "--play uri:" + videoUri.toString() + ", mCurrentPosition:" + currentIndex);
        if (mPlayer == null) {
            initPlayer(true);
        } else {
            mPlayer.setPlayWhenReady(true);
        }
        if (mPlayer.getPlayerControl().isPlaying()) {
            playPauseDrawable.transformToPause(false);
            playing = true;
        } else {
            playPauseDrawable.transformToPlay(false);
            playing = false;
        }
        updateMetadata();
    }

    private void updateVideoSize() {

        // Both fields of currentVideo must hold integer text, or Integer.parseInt throws
        // NumberFormatException.
        videoWidth = Integer.parseInt(currentVideo.width);
        videoHeight = Integer.parseInt(currentVideo.height);

        Logger.log(TAG, "--mActualVideoWidth:" + videoWidth + ", mActualVideoHeight:" + videoHeight);
    }

    @OnClick(R.id.next)
    public void setNextView(View view) {
        releasePlayer();
        resumePosition = 0L;
        // Wraps forward: with five items, index 4 goes to 0 and index 2 goes to 3.
        if (currentIndex >= MinaApp.videoItems.size() - 1) {
            currentIndex = 0;
        } else {
            currentIndex++;
        }
        currentVideo = MinaApp.videoItems.get(currentIndex);
        // Kept in the intent too, so the next onResume stays on this video.
        getIntent().putExtra(SHARE_POS_EXTRA, currentIndex);
        // The seek bar is reset from the item's own duration before the player reports its ready
        // state.
        mProgress.setMax((int) currentVideo.duration);
        mProgress.setProgress(0);
        videoUri = Uri.parse(currentVideo.path);
        Logger.log(TAG, "--next play uri:" + videoUri.toString());
        if (mPlayer == null) {
            initPlayer(true);
        } else {
            mPlayer.setPlayWhenReady(true);
        }
        if (mPlayer.getPlayerControl().isPlaying()) {
            playPauseDrawable.transformToPause(false);
            playing = true;
        } else {
            playPauseDrawable.transformToPlay(false);
            playing = false;
        }
        updateMetadata();

        // While sharing, the new video's URL is sent without a position, the icon shows playing
        // for the remote side, and local playback is paused.
        if (mShareSwitch.isChecked()) {//当前是直接传输状态，继续将视频共享给远端
            String dstIp = NetworkUtils.getWifiIpAddress(appContext);
            String videoPlay = "http://" + NetworkUtils.getWifiIpAddress(appContext) + ":" + FileServer.PORT + currentVideo.path;
            shareController.sendChatMessage((int) currentVideo.mediaId,
                    "&MV", (short) 0, dstIp, videoPlay);
            sharing = true;
            playPauseDrawable.transformToPause(true);
            if (mPlayer.getPlayerControl().isPlaying()) {
                mPlayer.getPlayerControl().pause();
            }
        }

    }

    @OnClick(R.id.previous)
    public void setPreviousView(View view) {
        releasePlayer();
        resumePosition = 0L;
        // Wraps backward: with five items, index 0 goes to 4 and index 3 goes to 2.
        if (currentIndex <= 0) {
            currentIndex = MinaApp.videoItems.size() - 1;
        } else {
            currentIndex--;
        }
        currentVideo = MinaApp.videoItems.get(currentIndex);
        getIntent().putExtra(SHARE_POS_EXTRA, currentIndex);
        mProgress.setMax((int) currentVideo.duration);
        mProgress.setProgress(0);
        videoUri = Uri.parse(currentVideo.path);
        Logger.log(TAG, "--next play uri:" + videoUri.toString());
        if (mPlayer == null) {
            initPlayer(true);
        } else {
            mPlayer.setPlayWhenReady(true);
        }
        if (mPlayer.getPlayerControl().isPlaying()) {
            playPauseDrawable.transformToPause(false);
            playing = true;
        } else {
            playPauseDrawable.transformToPlay(false);
            playing = false;
        }
        updateMetadata();
        //当前是直接传输状态，继续将视频共享给远端
        if (mShareSwitch.isChecked()) {
            String dstIp = NetworkUtils.getWifiIpAddress(appContext);
            String videoPlay = "http://" + NetworkUtils.getWifiIpAddress(appContext) + ":" + FileServer.PORT + currentVideo.path;
            shareController.sendChatMessage((int) currentVideo.mediaId,
                    "&MV", (short) 0, dstIp, videoPlay);
            sharing = true;
            playPauseDrawable.transformToPause(true);
            playing = true;
            if (mPlayer.getPlayerControl().isPlaying()) {
                mPlayer.getPlayerControl().pause();
            }
        }
    }

    @OnClick(R.id.playpausefloating)
    public void setPlayPauseFab(View view) {
        if (mShareSwitch.isChecked()) {//当前是直接传输状态，发送播放，暂停消息
            shareController.sendKeyEnter();
            sharing = !sharing;
            if (sharing) {
                playPauseDrawable.transformToPause(true);
                playing = true;
            } else {
                playPauseDrawable.transformToPlay(true);
                playing = false;
            }
        } else {
            if (mPlayer.getPlayerControl().isPlaying()) {
                mPlayer.getPlayerControl().pause();
                playPauseDrawable.transformToPlay(true);
                playing = false;
            } else {
                mPlayer.getPlayerControl().start();
                playPauseDrawable.transformToPause(true);
                playing = true;
            }
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // The player is kept alive here, so onResume can call setPlayWhenReady(true) on the same instance instead
        // of building a new one.
        mPlayer.setPlayWhenReady(false);
    }

    @Override
    protected void onDestroy() {
        // The remote side is told to stop before teardown while the switch is still on; after that
        // the audio receiver is unregistered and the player released.
        if (mShareSwitch.isChecked()) {
            shareController.sendStop();
        }
        super.onDestroy();
        audioCapabilitiesReceiver.unregister();
        releasePlayer();
    }

    // SurfaceHolder.Callback

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // With no player yet, initPlayer later uses the surface captured in onCreate instead.
        if (mPlayer != null) {
            mPlayer.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Logger.log(TAG, "--surfaceChanged,w:" + width + ",h:" + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mPlayer != null) {
            mPlayer.clearSurface();
        }
    }

    // AudioCapabilitiesReceiver.Listener methods

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // Rebuilds the player when capabilities change. isSelectionEnabled() and isPlayWhenReady() are read before the release;
        // releasePlayer keeps the position in resumePosition, so the new player starts where the
        // old one stopped. The selection value is then handed back through setSelectionEnabled.
        if (mPlayer != null) {
            boolean multiAudio = mPlayer.isSelectionEnabled();
            boolean playWhenReady = mPlayer.isPlayWhenReady();
            releasePlayer();
            initPlayer(playWhenReady);
            mPlayer.setSelectionEnabled(multiAudio);
        }
    }

    // Captions

    @Override
    public void onTextChanged(List<Cue> cues) {
        Logger.log(TAG, "---onGues---");
    }

    // Player listener methods

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        Logger.log(TAG, "---onStateChanged:playbackState = " + playbackState + ", playWhenReady:" + playWhenReady);
        // Reaching the end advances exactly like the next button, so the list keeps playing in a
        // loop.
        if (playbackState == ExoPlayer.STATE_ENDED) {
            setNextView(null);
        } else if (playbackState == ExoPlayer.STATE_BUFFERING) {

        } else if (playbackState == ExoPlayer.STATE_IDLE) {

        } else if (playbackState == ExoPlayer.STATE_PREPARING) {

        } else if (playbackState == ExoPlayer.STATE_READY) {
            // In the ready state, the seek bar takes its max from mPlayer.getDuration() and its progress
            // from the current position, and both updater runnables are posted. Times are divided
            // by 1000 before formatDuration; for example, 125000 becomes 125.
            Logger.log(TAG, "---player cur pos:" + mPlayer.getCurrentPosition());
            mProgress.setMax((int) mPlayer.getDuration());
            mProgress.setProgress((int) mPlayer.getCurrentPosition());
            mProgress.post(progressUpdater);
            mVideoDurationTx.setText(MusicUtils.formatDuration(appContext, mPlayer.getDuration() / 1000));
            mVideoElapsedTimeTx.setText(MusicUtils.formatDuration(appContext, mPlayer.getCurrentPosition() / 1000));
            handler.post(elapsedTimeUpdater);
        }
    }

    @Override
    public void onError(Exception error) {
        Logger.log(TAG, "---onError---" + error.toString());
        if (error instanceof UnsupportedDrmException) {
            // Special case DRM failures.
            UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) error;
            String errorString;
            // reason 1: the required DRM scheme is not supported
            if (unsupportedDrmException.reason == 1) {
                errorString = "This device does not support the required DRM scheme";
            } else {
                errorString = "An unknown DRM error occurred";
            }
            Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_LONG).show();
        }
        // Every error marks the player for another reset() call on the next initPlayer; only DRM
        // failures also show a toast.
        needsPrepare = true;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                  float pixelWidthHeightRatio) {
        Logger.log(TAG, "---onVideoSizeChanged, width:" + width + ", height:" + height + ", unAppliedRotationDegrees:"
                + unappliedRotationDegrees + ", pixelWidthHeightRatio:" + pixelWidthHeightRatio);
        int mSurfaceWidth;
        int mSurfaceHeight;
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(currentVideo.path);
        String degree = metaRetriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        try {
            metaRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        updateVideoSize();
        int rootWidth = rootView.getWidth();
        int rootHeight = rootView.getHeight();

        Logger.log(TAG, "---root w:" + rootWidth + ",root h:" + rootHeight);

        FrameLayout.LayoutParams flp;
        float w;
        // For 0, no tag, 180 and any other tag value, the surface takes the root's full width and
        // 9/16 of it as height; for example, width 1080 gives 607.5, truncated to 607. For 90 and
        // 270 it takes the root's full height and 9/16 of that as width.
        switch (degree == null ? "0" : degree) {
            case "0":
                mSurfaceWidth = rootWidth;
                w = rootWidth * 9.0f / 16.0f;
                mSurfaceHeight = (int) w;
                flp = new FrameLayout.LayoutParams(mSurfaceWidth, mSurfaceHeight);
                break;
            case "180":
                mSurfaceWidth = rootWidth;
                w = rootWidth * 9.0f / 16.0f;
                mSurfaceHeight = (int) w;
                flp = new FrameLayout.LayoutParams(mSurfaceWidth, mSurfaceHeight);
                break;
            case "90":
                mSurfaceHeight = rootHeight;
                w = rootHeight * 9.0f / 16.0f;
                mSurfaceWidth = (int) w;
                flp = new FrameLayout.LayoutParams(mSurfaceWidth, mSurfaceHeight);
                break;
            case "270":
                mSurfaceHeight = rootHeight;
                w = rootHeight * 9.0f / 16.0f;
                mSurfaceWidth = (int) w;
                flp = new FrameLayout.LayoutParams(mSurfaceWidth, mSurfaceHeight);
                break;
            default:
                mSurfaceWidth = rootWidth;
                w = rootWidth * 9.0f / 16.0f;
                mSurfaceHeight = (int) w;
                flp = new FrameLayout.LayoutParams(mSurfaceWidth, mSurfaceHeight);
                break;
        }


        Logger.log(TAG, "---onVideoSizeChanged," +
                "New mSurfaceWidth:" + mSurfaceWidth
                + ",mSurfaceHeight:" + mSurfaceHeight);
        // The surface is centred in the root.
        flp.gravity = Gravity.CENTER;
        mSurfaceView.setLayoutParams(flp);

        mSurfaceView.invalidate();
    }

    // Internal methods

    private void initPlayer(boolean playWhenReady) {

        if (mPlayer == null) {
            mPlayer = new PlayerEngine(new FilePlaybackHost(this, videoUri, 3));

            mPlayer.addListener(this);
            mPlayer.setTrackListener(this);
            mPlayer.setDecoderListener(null);
            mPlayer.seekTo(resumePosition);

            needsPrepare = true;

            mPlayerListener = new EventLogger();
            mPlayerListener.startSession();
            mPlayer.addListener(mPlayerListener);
            mPlayer.setDroppedFramesListener(mPlayerListener);
        }

        // On every call, reset() runs at most once per needsPrepare; after that the captured surface
        // is set and setPlayWhenReady(playWhenReady) is applied.
        if (needsPrepare) {
            mPlayer.reset();
            needsPrepare = false;
        }
        mPlayer.setSurface(surface);
        mPlayer.setPlayWhenReady(playWhenReady);
    }

    private void releasePlayer() {
        // Does nothing when there is no player. The position is saved first because the player is
        // dropped right after destroy(). mPlayerListener is released in the same step, since initPlayer
        // always creates the two together.
        if (mPlayer != null) {
            resumePosition = mPlayer.getCurrentPosition();
            mPlayer.destroy();
            mPlayer = null;
            mPlayerListener.endSession();
            mPlayerListener = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered only while the activity is started, so remote updates
        // arriving while it is stopped are not applied.
        registerPlayStateReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterPlayStateReceiver();
    }


    private void registerPlayStateReceiver() {
        playStateReceiver = new PlayStateReceiver();
        // Each call creates a new receiver bound to the play-state action.
        receiverFilter = new IntentFilter("com.jalmezo.multimobile.play.state");
        registerReceiver(playStateReceiver, receiverFilter);
    }

    private void unregisterPlayStateReceiver() {
        // The null check makes a second call, or a call without a matching register, a no-op.
        if (playStateReceiver != null) {
            unregisterReceiver(playStateReceiver);
            receiverFilter = null;
            playStateReceiver = null;
        }
    }

    /**
     * Re-posts itself on the seek bar every 100 ms while the player is playing and the position is
     * below mPlayer.getDuration(). It stops after a pause, at the end or once the player is
     * released, and each ready-state callback posts it again.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mPlayer == null) {
                return;
            }
            long pos = mPlayer.getCurrentPosition();
            mProgress.setMax((int) mPlayer.getDuration());
            mProgress.setProgress((int) pos);
            mVideoElapsedTimeTx.setText(MusicUtils.formatDuration(appContext, pos / 1000));
            if (mPlayer.getPlayerControl().isPlaying()
                    && pos < mPlayer.getDuration()) {
                mProgress.postDelayed(progressUpdater, 100);
            }

        }
    };
    private Handler handler = new Handler();
    /**
     * Updates only the elapsed-time label, re-posting itself every 100 ms on handler while
     * playing. Like progressUpdater, it is restarted by the ready-state callback.
     */
    public Runnable elapsedTimeUpdater = new Runnable() {
        public void run() {
            //update current playing time
            if (mPlayer != null && mPlayer.getPlayerControl().isPlaying()) {
                String elapsedTime = MusicUtils.formatDuration(appContext, mPlayer.getCurrentPosition() / 1000);
                mVideoElapsedTimeTx.setText(elapsedTime);
                handler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Mirrors what the play/pause icon shows, so PlayStateReceiver animates the icon only on an
     * actual change. It starts as true.
     */
    private boolean playing = true;

    class PlayStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.jalmezo.multimobile.play.state")) {
                int position = intent.getIntExtra("position", 0);
                int duration = intent.getIntExtra("duration", 0);
                String videoUrl = intent.getStringExtra("playUrl");
                int playState = intent.getIntExtra("playState", 0);
                //更新活动界面的进度seekbar
                mProgress.setMax(duration);
                mProgress.setProgress(position);
                Logger.log(TAG, "---VideoBroadcastReceiver playUrl:" + videoUrl);
                mPlayer.seekTo(position);
                Logger.log(TAG, "---playState---" + playState);
                if (playState == PlayStatus.PLAY_STATUS_PAUSE.ordinal()) {
                    if (playing) {
                        playPauseDrawable.transformToPlay(true);
                        playing = false;
                    }
                } else if (playState == PlayStatus.PLAY_STATUS_PLAY.ordinal()) {
                    if (!playing) {
                        playPauseDrawable.transformToPause(true);
                        playing = true;
                    }
                }

            }
        }
    }


}
