/*
 * Shows and controls playback of one entry of the shared MinaApp.mediaItems list, either on the
 * local MusicPlayer or, while the share switch is on, on a remote receiver reached through
 * RemoteSender. onCreate picks the start index from the intent, and onServiceConnected then opens
 * the playlist on a worker thread. The base-class meta, play/pause and position callbacks refresh
 * the labels, the seek bar and the play/pause drawable. Next, previous and the switch move the
 * static currentShareIndex and, while sharing, send the remote side a URL built from the Wi-Fi
 * address, port 8085 and the item path. A broadcast receiver, live between onStart and onStop,
 * copies remote playback state back into the seek bar and button.
 */
package com.jalmezo.multimobile.module.mmshare.music;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jalmezo.multimobile.R;
import com.jalmezo.multimobile.TimberService;
import com.jalmezo.multimobile.app.MinaApp;
import com.jalmezo.multimobile.device.service.FileServer;
import com.jalmezo.multimobile.module.mmshare.RemoteSender;
import com.jalmezo.multimobile.module.mmshare.model.MediaItem;
import com.jalmezo.multimobile.module.mmshare.music.utils.MusicPlayer;
import com.jalmezo.multimobile.module.mmshare.music.utils.MusicUtils;
import com.jalmezo.multimobile.module.mmshare.music.utils.MusicUtils.PlayMode;
import com.jalmezo.multimobile.state.PlayStatus;
import com.jalmezo.multimobile.logging.Logger;
import com.jalmezo.multimobile.util.network.NetworkUtils;

import net.steamcrafted.materialiconlib.MaterialIconView;

/**
 * The view fields below are filled by MusicShareActivity_ViewBinding during ButterKnife.bind in
 * onCreate, so no method that touches them may run before that call.
 */
public class MusicShareActivity extends BaseActivity {
    private Activity activity;
    private final String tag = "MusicShareActivity";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.album_art)
    ImageView mAlbumart;

    @BindView(R.id.song_title)
    TextView mSongNameView;

    @BindView(R.id.song_artist)
    TextView mSongArtView;

    @BindView(R.id.share_switch)
    Switch mShareSwitch;

    @BindView(R.id.song_progress)
    SeekBar mProgress;

    @BindView(R.id.song_elapsed_time)
    TextView mElapsedTimeView;

    @BindView(R.id.song_duration)
    TextView mSongDurationView;

    @BindView(R.id.previous)
    MaterialIconView mPreviousView;

    @BindView(R.id.next)
    MaterialIconView mNextView;

    @BindView(R.id.playpausefloating)
    FloatingActionButton mPlayPauseFab;

    /**
     * These are static, so they outlive this instance and are shared by every instance of the
     * screen; after each update the item is the element of MinaApp.mediaItems at the index.
     */
    private static MediaItem currentShare;
    private static int currentShareIndex;
    /**
     * Its shown state is mirrored by the isPlaying field, which lets the broadcast receiver
     * animate only on a real change.
     */
    private PlayPauseDrawable playPauseDrawable = new PlayPauseDrawable();
    /**
     * Created on the thread that builds the activity, so elapsedTimeRunnable and the second
     * delayed step of previous run on the UI thread.
     */
    private Handler handler = new Handler();
    private final String shareIndexExtra = "share_pos";
    /**
     * Set once in onCreate from the starting item and never recomputed, so later items reached by
     * next or previous are shown under the starting item's rule.
     */
    private boolean isRemote = false;
    /**
     * The same drawable serves as placeholder and error image, and the disk cache is off, so art
     * is fetched again on every load.
     */
    RequestOptions albumArtOptions = new RequestOptions()
            .placeholder(R.drawable.ic_empty_music2)
            .error(R.drawable.ic_empty_music2)
            .priority(Priority.HIGH)
            .diskCacheStrategy(DiskCacheStrategy.NONE);
    /**
     * Becomes true on the first onMetaChanged and is never reset; until then a tap on the
     * play/pause button also shows a not-ready snackbar.
     */
    private boolean isMetaChanged = false;
    /**
     * Locally kept guess of the remote side's state: set true when sharing starts, flipped by the
     * button, set false when sharing stops; the receiver does not change it.
     */
    private boolean isSharePlaying = false;
    private RemoteSender shareManager = new RemoteSender(this);

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_music_share);
        ButterKnife.bind(this);
        activity = this;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The index comes from the share_pos extra, default 0; an item is treated as remote when
        // its path does not start with the local storage prefix.
        final Intent intent = getIntent();
        if (intent != null) {
            currentShareIndex = intent.getIntExtra(shareIndexExtra, 0);
            Logger.log(tag, "---share position = " + currentShareIndex);
            isRemote = !MinaApp.mediaItems.get(currentShareIndex).path.startsWith("/storage/emulated/");
        }

        // This read sits outside the intent check, so without an intent it uses whatever static
        // index an earlier instance left, initially 0.
        currentShare = MinaApp.mediaItems.get(currentShareIndex);

        // Views get their starting state before the listeners are attached.
        initViews();
        setupListeners();
    }

    /**
     * Ids are taken in list order, so array position i matches index i in currentShareIndex; items
     * with no media id contribute -1.
     */
    public long[] getPlaylistIds() {
        long[] ids = new long[MinaApp.mediaItems.size()];
        for(int i = 0; i < MinaApp.mediaItems.size(); i++) {
            ids[i] = MinaApp.mediaItems.get(i).id;
        }
        return ids;
    }

    /**
     * Runs on the worker thread started by onServiceConnected, so the player calls here stay off
     * the UI thread.
     */
    private void startToPlayMusic() {
        long[] songIds = getPlaylistIds();
        Logger.log(tag, "---startToPlayMusic:ids size:" + songIds.length + "，mCurrentShareIndex = " + currentShareIndex);
        // items without a media id are opened by their path
        if (MinaApp.mediaItems.get(currentShareIndex).id == -1) {
            try {
                // The file is opened to make it current and then stopped at once, so nothing plays
                // until the user asks.
                MusicPlayer.service.openFile(MinaApp.mediaItems.get(currentShareIndex).path);
                MusicPlayer.service.stop();
            } catch (RemoteException e) {
                Log.d(tag, "startToPlayMusic Exception-" + e.toString());
                e.printStackTrace();
            }
        } else {
            // The whole list is opened with the current index as the start, so the player's next
            // and previous walk the same order as currentShareIndex; the seek then starts the
            // track from zero.
            MusicPlayer.open(this, songIds, currentShareIndex, -1, PlayMode.NA, false);
            MusicPlayer.seek(0);
        }
    }

    /**
     * The icon is set without animation from the player's current state, then album art and labels
     * come from currentShare, or a placeholder for remote items.
     */
    private void initViews() {
        playPauseDrawable.setColorFilter(MusicUtils.getColor(Color.BLACK), PorterDuff.Mode.MULTIPLY);
        mPlayPauseFab.setImageDrawable(playPauseDrawable);
        isPlaying = MusicPlayer.isPlaying();
        if (isPlaying) {
            playPauseDrawable.transformToPause(false);
        } else {
            playPauseDrawable.transformToPlay(false);
        }
        if (isRemote) {
            Drawable remoteAlbumArt = getResources().getDrawable(R.drawable.ic_empty_music2);
            mAlbumart.setImageDrawable(remoteAlbumArt);
            mSongArtView.setText(MinaApp.mediaItems.get(currentShareIndex).artist);
            mSongNameView.setText(MinaApp.mediaItems.get(currentShareIndex).title);
        } else {
            // Local items get their art from the album id through Glide with albumArtOptions.
            final Uri uri = MusicUtils.getAlbumArtUri(currentShare.albumId);
            Glide.with(this)
                    .load(uri.toString())
                    .apply(albumArtOptions)
                    .into(mAlbumart);
            mSongNameView.setText(currentShare.title);
            mSongArtView.setText(currentShare.artist);
        }
    }

    /**
     * Unlike initViews, the local branch reads art and labels from MusicPlayer rather than
     * currentShare, so after next or previous the screen shows what the player actually opened.
     */
    private void refreshNowPlaying() {
        if (isRemote) {
            Drawable remoteAlbumArt = getResources().getDrawable(R.drawable.ic_empty_music2);
            mAlbumart.setImageDrawable(remoteAlbumArt);
            mSongArtView.setText(MinaApp.mediaItems.get(currentShareIndex).artist);
            mSongNameView.setText(MinaApp.mediaItems.get(currentShareIndex).title);

        }
        else {
            final Uri uri = MusicUtils.getAlbumArtUri(MusicPlayer.getAlbumId());
            Glide.with(this)
                    .load(uri.toString())
                    .apply(albumArtOptions)
                    .into(mAlbumart);
            mSongArtView.setText(MusicPlayer.getArtistName());
            mSongNameView.setText(MusicPlayer.getTrackName());
        }

    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
    }

    @Override
    public void onRestartLoader() {
        Logger.log(tag, "---restartLoader---");
    }

    @Override
    public void onPlaylistChanged() {
        Logger.log(tag, "---onPlaylistChanged---");
    }

    /**
     * Both update loops are removed before being posted again, so each track change leaves only
     * one pending copy of each; the duration is passed in whole seconds, for example 245000 ms
     * becomes 245.
     */
    @Override
    public void onMetaChanged() {
        isMetaChanged = true;
        Logger.log(tag, "---onMetaChanged---");
        handler.removeCallbacks(elapsedTimeRunnable);
        handler.postDelayed(elapsedTimeRunnable, 50L);
        if(progressRunnable != null) {
            mProgress.removeCallbacks(progressRunnable);
        }
        // progressRunnable is queued on the seek bar's own message queue, which is why it is
        // removed through mProgress rather than handler.
        mProgress.postDelayed(progressRunnable, 10L);
        mSongDurationView.setText(MusicUtils.formatDuration(this, (MusicPlayer.getDuration()/1000)));
        refreshNowPlaying();
    }

    /**
     * While sharing, the icon follows isSharePlaying instead of the local player, because local
     * playback is kept paused during a share; isPlaying is kept in step for the receiver.
     */
    @Override
    public void onPlayPauseChanged() {
        super.onPlayPauseChanged();
        Logger.log(tag, "---onPlayPauseChanged---mShareSwitch.isChecked():" + mShareSwitch.isChecked());
        if (mShareSwitch.isChecked()) {
            if (isSharePlaying) {
                playPauseDrawable.transformToPause(true);
                isPlaying = true;
            } else {
                playPauseDrawable.transformToPlay(true);
                isPlaying = false;
            }
        } else {
            if (MusicPlayer.isPlaying()) {
                Logger.log(tag, "---onPlayPauseChanged transformToPause---");
                playPauseDrawable.transformToPause(true);
                isPlaying = true;
            } else {
                Logger.log(tag, "---onPlayPauseChanged transformToPlay---");
                playPauseDrawable.transformToPlay(true);
                isPlaying = false;
            }
        }
    }

    /**
     * Only logs; the seek bar is driven by progressRunnable and by the broadcast receiver.
     */
    @Override
    public void onPositionChanged(long position) {
        super.onPositionChanged(position);
        Logger.log(tag, "---onPositionChanged---" + position);
        Logger.log(tag, "mCurrentShareIndex : " + (int) MusicPlayer.getDuration());
    }

    /**
     * A null service starts nothing; otherwise playback is set up on a new thread.
     */
    @Override
    public void onServiceConnected(TimberService service) {
        super.onServiceConnected(service);
        if(service != null) {
            new Thread(new Runnable() {
                public void run() {
                    startToPlayMusic();
                }
            }).start();
        }
    }

    @Override
    public void onServiceDisconnected(TimberService service) {
        super.onServiceDisconnected(service);
        if (service == null) {
            Logger.log(tag, "--serviceConnected--");
        }
    }

    /**
     * The move runs 200 ms later on a handler bound to the calling thread. The index wraps from
     * the last item to 0; with 5 items, index 4 becomes 0. While sharing, the new item's URL goes
     * to the remote side before the local player advances, and the local copy is then paused and
     * rewound so only the remote side plays. The broadcast receiver also calls this, with a null
     * view.
     */
    @OnClick(R.id.next)
    public void setNextView(View v) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentShareIndex >= MinaApp.mediaItems.size() - 1) {
                    currentShareIndex = 0;
                } else {
                    ++currentShareIndex;
                }
                currentShare = MinaApp.mediaItems.get(currentShareIndex);
                if (mShareSwitch.isChecked()) {
                    String fileUrl = "http://" + NetworkUtils.getWifiIpAddress(activity) + ":" + FileServer.PORT +
                            currentShare.path;
                    Logger.log(tag, "---next fileUrl:" + fileUrl);
                    shareManager.sendChatMessage((int) currentShare.shareId, "&MA", (short) 0, NetworkUtils.getWifiIpAddress(MusicShareActivity.this), fileUrl);
                }
                // The local player advances by its own queue, which startToPlayMusic opened in the
                // same order as MinaApp.mediaItems.
                MusicPlayer.next();
                if (mShareSwitch.isChecked()) {
                    if (MusicPlayer.isPlaying()) {
                        MusicPlayer.pause();
                        MusicPlayer.seek(0);
                    }
                }
            }
        }, 200);
    }

    /**
     * This mirrors next: after 200 ms the index wraps from 0 to the last item, so with 5 items 0
     * becomes 4. The local pause while sharing waits a further 2000 ms instead of running at once.
     */
    @OnClick(R.id.previous)
    public void setPreviousView(View v) {
        Logger.log(tag, "---setPreviousView---");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentShareIndex <= 0) {
                    currentShareIndex = MinaApp.mediaItems.size() - 1;
                } else {
                    --currentShareIndex;
                    Logger.log(tag, "---setPreviousView, mCurrentShareIndex:" + currentShareIndex);
                }
                currentShare = MinaApp.mediaItems.get(currentShareIndex);

                if (mShareSwitch.isChecked()) {
                    String fileUrl = "http://" + NetworkUtils.getWifiIpAddress(activity) + ":" + FileServer.PORT +
                            currentShare.path;
                    Logger.log(tag, "---previous fileUrl:" + fileUrl);
                    shareManager.sendChatMessage((int) currentShare.shareId, "&MA", (short) 0, NetworkUtils.getWifiIpAddress(MusicShareActivity.this), fileUrl);
                }
                MusicPlayer.previous(activity, true);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (mShareSwitch.isChecked()) {
                            if (MusicPlayer.isPlaying()) {
                                MusicPlayer.pause();
                                Logger.log(tag, "---setPreviousView music player:pause---");
                                MusicPlayer.seek(0);
                            }
                        }
                    }
                },2000);
            }
        }, 200);

    }

    /**
     * The not-ready snackbar does not stop the click. While sharing, an Enter key goes to the
     * remote side and isSharePlaying is flipped at once, without waiting for a reply. Otherwise
     * the call goes to MusicPlayer.pause.
     */
    @OnClick(R.id.playpausefloating)
    public void setPlayPauseFab(View v) {
        Logger.log(tag, "---play and pause click, mIsMetaChanged:" + isMetaChanged );
        if (!isMetaChanged) {
            Snackbar.make(v, R.string.playing_not_ready, Snackbar.LENGTH_SHORT).show();
        }
        if (mShareSwitch.isChecked()) {
            shareManager.sendKeyEnter();
            isSharePlaying = !isSharePlaying;
            if (isSharePlaying) {
                playPauseDrawable.transformToPause(true);
                isPlaying = true;
            } else {
                playPauseDrawable.transformToPlay(true);
                isPlaying = false;
            }
        } else {
            MusicPlayer.pause();
        }
    }

    private void setupListeners() {
        mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are forwarded. Progress set by code, from progressRunnable or
                // the receiver, has fromUser false, so it never loops back into a seek or a remote
                // message; the value is in milliseconds because the maximum is the duration in
                // milliseconds.
                if (fromUser) {
                    if (mShareSwitch.isChecked()){
                        shareManager.sendSeek(progress);
                    }
                    MusicPlayer.seek(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        mShareSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The local position is read before pausing, so the remote side starts where
                    // local playback stood, for example 83000 ms into the track.
                    int position = (int)MusicPlayer.getPosition();
                    Logger.log(tag, "---resume position:"+position);
                    if (MusicPlayer.isPlaying()){
                        MusicPlayer.pause();
                    }

                    String fileUrl = "http://" + NetworkUtils.getWifiIpAddress(activity) + ":" + FileServer.PORT +
                            currentShare.path;
                    Logger.log(tag, "---share fileUrl:" + fileUrl);

                    shareManager.sendMediaMessage((int) currentShare.shareId, "&MA", (short) 0, position, NetworkUtils.getWifiIpAddress(MusicShareActivity.this), fileUrl);
                    isSharePlaying = true;
                } else {
                    // Stopping the share sends sync, then stop. Local playback is not resumed; the
                    // player is left paused at its current position.
                    Logger.log(tag, "---stop sharing---");
                    shareManager.sendSync();
                    shareManager.sendStop();
                    isSharePlaying = false;

                    if (!MusicPlayer.isPlaying()) {
                        MusicPlayer.pause();
                        MusicPlayer.seek(MusicPlayer.getPosition());
                    }
                }
            }
        });
    }

    /**
     * The maximum is set before the position, so a longer track is not clamped. The runnable
     * posts itself again every 100 ms only while the player is playing, so it ends on pause and
     * only onMetaChanged starts it again.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            long pos = MusicPlayer.getPosition();
            mProgress.setMax((int) MusicPlayer.getDuration());
            mProgress.setProgress((int) pos);
            mElapsedTimeView.setText(MusicUtils.formatDuration(activity, (pos/1000)));
            if (MusicPlayer.isPlaying()) {
                mProgress.postDelayed(progressRunnable, 100L);
            }
        }
    };

    /**
     * Posts itself every 50 ms with no stop condition, so it keeps running until onDestroy removes
     * it; it and progressRunnable both write the elapsed-time label.
     */
    public Runnable elapsedTimeRunnable = new Runnable() {
        @Override
        public void run() {
            String pos = MusicUtils.formatDuration(activity, (MusicPlayer.getPosition()/1000));
            mElapsedTimeView.setText(pos);
            handler.postDelayed(this, 50L);
        }
    };

    /**
     * Both exist only between onStart and onStop.
     */
    private PlayStateReceiver receiver;
    private IntentFilter intentFilter;

    @Override
    protected void onDestroy() {
        // Sharing is ended and local playback paused while the bound views still exist, before the
        // base class tears down.
        releasePlayer();
        handler.removeCallbacks(elapsedTimeRunnable);
        super.onDestroy();
        Logger.log(tag,"---onDestroy---");
    }

    private void releasePlayer() {
        if (mShareSwitch.isChecked()){
            shareManager.sendSync();
            shareManager.sendStop();
            // The switch listener is taken off first, so unchecking does not send them again.
            mShareSwitch.setOnCheckedChangeListener(null);
            mShareSwitch.setChecked(false);
            isSharePlaying = false;
        }
        Logger.log(tag, "---release Player---");
        if (MusicPlayer.isPlaying()) {
            MusicPlayer.pause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerPlayStateReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterPlayStateReceiver();
    }

    private void registerPlayStateReceiver() {
        // A new receiver is built on each onStart and dropped on each onStop, so start and stop
        // pairs keep registration balanced; the null check makes a second unregister do nothing.
        receiver = new PlayStateReceiver();
        intentFilter = new IntentFilter("com.jalmezo.multimobile.play.state");
        registerReceiver(receiver, intentFilter);
    }

    private void unregisterPlayStateReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            intentFilter = null;
            receiver = null;
        }
    }
    /**
     * initViews sets it from the state it draws; the receiver animates only when the reported
     * state differs from this flag, so repeated broadcasts do not replay the animation.
     */
    private boolean isPlaying = true;

    /**
     * Applies the remote side's reported state: position and duration, in milliseconds, go into
     * the seek bar, and the local player is sought to the same position. playState is compared
     * with PlayStatus ordinals.
     */
    class PlayStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jalmezo.multimobile.play.state")) {
                int position = intent.getIntExtra("position", 0);
                int duration = intent.getIntExtra("duration", 0);
                String playUrl = intent.getStringExtra("playUrl");
                int playState = intent.getIntExtra("playState", 0);

                // Progress set here has fromUser false, so the seek bar listener sends nothing
                // back to the remote side.
                mProgress.setMax(duration);
                mProgress.setProgress(position);
                Logger.log(tag, "---MusicBroadcastReceiver playUrl:"+playUrl);
                MusicPlayer.seek(position);
                Logger.log(tag, "---playState---"+playState);
                if (playState == PlayStatus.PLAY_STATUS_PAUSE.ordinal()) {
                    if (isPlaying) {
                        playPauseDrawable.transformToPlay(true);
                        isPlaying = false;
                    }
                } else if (playState == PlayStatus.PLAY_STATUS_PLAY.ordinal()) {
                    if (!isPlaying) {
                        playPauseDrawable.transformToPause(true);
                        isPlaying = true;
                    }
                } else if (playState == PlayStatus.PLAY_STATE_END.ordinal()) {
                    // End of track advances only when a later item exists, so the end of the list
                    // does not wrap; with 5 items, index 3 moves on and index 4 stops.
                    if (currentShareIndex < MinaApp.mediaItems.size() - 1) {
                        setNextView(null);
                    }
                }
            }
        }
    }
}
