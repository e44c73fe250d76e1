/*
 * A base for the music screens. It binds the music service through MusicPlayer from onCreate to
 * onDestroy, and listens for the service's broadcasts from onStart to onStop. Each broadcast and
 * each binding change is passed to an empty hook, which subclasses override to refresh their
 * views.
 */
package com.jalmezo.multimobile.module.mmshare.music;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

import com.jalmezo.multimobile.TimberService;
import com.jalmezo.multimobile.module.mmshare.music.utils.MusicPlayer;

/**
 * Binds the music service through MusicPlayer while the screen lives, and hands the service's
 * broadcasts, while started, to the callbacks below.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * The service instance taken from the local binder; null before the binding connects and after
     * it is lost.
     */
    private TimberService service;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast works only because the binder is the in-process ServiceStub itself.
            service = ((TimberService.ServiceStub) binder).getService();
            BaseActivity.this.onServiceConnected(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The hook still receives the old instance; the field is cleared after it.
            BaseActivity.this.onServiceDisconnected(service);
            service = null;
        }
    };

    private final BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TimberService.META_CHANGED.equals(action)) {
                onMetaChanged();
            } else if (TimberService.PLAYSTATE_CHANGED.equals(action)) {
                onPlayPauseChanged();
            } else if (TimberService.POSITION_CHANGED.equals(action)) {
                // A missing extra reads as 0.
                onPositionChanged(intent.getLongExtra("position", 0));
            } else if (TimberService.QUEUE_CHANGED.equals(action)) {
                // A queue change calls both hooks, in this order.
                onPlaylistChanged();
                onRestartLoader();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MusicPlayer keys its bindings by this connection object, so the same object must be
        // passed again to unbind in onDestroy.
        MusicPlayer.bindToService(this, connection);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(TimberService.META_CHANGED);
        filter.addAction(TimberService.PLAYSTATE_CHANGED);
        filter.addAction(TimberService.POSITION_CHANGED);
        filter.addAction(TimberService.QUEUE_CHANGED);
        registerReceiver(playbackReceiver, filter);
    }

    @Override
    protected void onStop() {
        // This pairs with the registration in onStart; broadcasts that arrive while the screen is
        // stopped are missed.
        unregisterReceiver(playbackReceiver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        MusicPlayer.unbindFromService(this, connection);
        super.onDestroy();
    }

    public void onServiceConnected(TimberService service) {
    }

    public void onServiceDisconnected(TimberService service) {
    }

    public void onMetaChanged() {
    }

    public void onPlayPauseChanged() {
    }

    public void onPositionChanged(long position) {
    }

    public void onPlaylistChanged() {
    }

    public void onRestartLoader() {
    }
}
