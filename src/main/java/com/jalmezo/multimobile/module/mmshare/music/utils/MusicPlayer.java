/*
 * Gives screens static access to the music service. bindToService wraps each caller's
 * ServiceConnection in its own connection, which sets the static service before it passes the
 * event on, and keeps the wrapper under the caller's connection so unbindFromService can find it.
 * The service reference is dropped when the last binding is removed. Each play control and getter
 * checks for a null service first and turns a RemoteException into no action or a default value.
 */
package com.jalmezo.multimobile.module.mmshare.music.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.jalmezo.multimobile.TimberService;
import com.jalmezo.multimobile.module.mmshare.music.utils.MusicUtils.PlayMode;

import java.util.HashMap;
import java.util.Map;

/**
 * Static front to the bound music service. Every call is safe while no service is bound: it then
 * does nothing and returns 0, false or null.
 */
public class MusicPlayer {
    /**
     * One shared reference for all bound screens, set by whichever binding connected last.
     */
    public static ITimberService service = null;
    /**
     * Maps each caller's connection to the wrapper actually registered with the system.
     */
    private static final Map<ServiceConnection, ServiceConnection> bindings = new HashMap<>();

    public static void bindToService(Context context, final ServiceConnection callback) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The reference is set before the callback runs, so the callback can use
                // MusicPlayer straight away.
                service = (ITimberService) binder;
                callback.onServiceConnected(name, binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The callback runs before the reference is cleared.
                callback.onServiceDisconnected(name);
                service = null;
            }
        };
        // The wrapper is recorded only when bindService succeeds, so a failed bind leaves nothing
        // to unbind.
        if (context.bindService(new Intent(context, TimberService.class), connection, Context.BIND_AUTO_CREATE)) {
            bindings.put(callback, connection);
        }
    }

    public static void unbindFromService(Context context, ServiceConnection callback) {
        // A callback that was never bound gives null, and nothing is unbound.
        ServiceConnection connection = bindings.remove(callback);
        if (connection != null) {
            context.unbindService(connection);
        }
        // While other screens are still bound, the shared reference stays in place.
        if (bindings.isEmpty()) {
            service = null;
        }
    }

    /**
     * Opens the queue of media store ids at position and starts playing.
     */
    public static void open(Context context, long[] list, int position, long sourceId, PlayMode mode,
                            boolean forceShuffle) {
        if (service == null) {
            return;
        }
        try {
            // open prepares the track synchronously, so play finds it ready; if loading failed,
            // play does nothing.
            service.open(list, position);
            service.play();
        } catch (RemoteException ignored) {
        }
    }

    public static void seek(long position) {
        try {
            if (service != null) {
                service.seek(position);
            }
        } catch (RemoteException ignored) {
        }
    }

    /**
     * The play/pause button's action: pauses while playing, plays while paused.
     */
    public static void pause() {
        try {
            if (service != null) {
                if (service.isPlaying()) {
                    service.pause();
                } else {
                    service.play();
                }
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void next() {
        try {
            if (service != null) {
                service.next();
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void previous(Context context, boolean force) {
        try {
            if (service != null) {
                // force is passed on to prev, where it skips the two-second restart rule.
                service.prev(force);
            }
        } catch (RemoteException ignored) {
        }
    }

    public static boolean isPlaying() {
        try {
            return service != null && service.isPlaying();
        } catch (RemoteException e) {
            return false;
        }
    }

    public static long getPosition() {
        try {
            return service == null ? 0 : service.position();
        } catch (RemoteException e) {
            return 0;
        }
    }

    public static long getDuration() {
        try {
            return service == null ? 0 : service.duration();
        } catch (RemoteException e) {
            return 0;
        }
    }

    public static String getTrackName() {
        try {
            return service == null ? null : service.getTrackName();
        } catch (RemoteException e) {
            return null;
        }
    }

    public static String getArtistName() {
        try {
            return service == null ? null : service.getArtistName();
        } catch (RemoteException e) {
            return null;
        }
    }

    public static long getAlbumId() {
        try {
            return service == null ? 0 : service.getAlbumId();
        } catch (RemoteException e) {
            return 0;
        }
    }
}
