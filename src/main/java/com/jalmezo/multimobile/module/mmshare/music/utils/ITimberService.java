/*
 * The calls that TimberService.ServiceStub carries out and MusicPlayer makes. Each call declares
 * RemoteException as an AIDL call would, although the in-process stub never throws it.
 */
package com.jalmezo.multimobile.module.mmshare.music.utils;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The music service's binder interface, in the shape an AIDL interface has; TimberService's binder
 * implements it.
 */
public interface ITimberService extends IInterface {
    /**
     * list holds media store ids; position is an index into it.
     */
    void open(long[] list, int position) throws RemoteException;

    void openFile(String path) throws RemoteException;

    void play() throws RemoteException;

    void pause() throws RemoteException;

    void stop() throws RemoteException;

    void next() throws RemoteException;

    /**
     * In TimberService, forcePrevious skips the rule that restarts a track past two seconds.
     */
    void prev(boolean forcePrevious) throws RemoteException;

    /**
     * Milliseconds; the result is the requested position, or 0 when nothing is prepared.
     */
    long seek(long position) throws RemoteException;

    long position() throws RemoteException;

    long duration() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    String getTrackName() throws RemoteException;

    String getArtistName() throws RemoteException;

    long getAlbumId() throws RemoteException;
}
