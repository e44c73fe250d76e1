/*
 * Receives MINA session events for the device connection and turns them into DevClientListener
 * calls. Session creation reports the local and remote IPs as connected, and each decoded message
 * is passed on as bytes. Input close or an I/O exception reports a disconnect, while other events
 * are only logged. The handler keeps the remote IP of the most recently created session for
 * MinaDeviceClient to read.
 */
package com.jalmezo.multimobile.device.client;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

import com.jalmezo.multimobile.logging.Logger;

public class DevClientHandler extends IoHandlerAdapter {

    private final String tag = "DevClientHandler";
    private DevClientListener listener;
    /**
     * Set in sessionCreated. One handler serves every connector MinaDeviceClient builds, so this
     * holds the latest session's remote address and stays set after that session closes.
     */
    private String connectedIp;

    DevClientHandler(DevClientListener listener) {
        this.listener = listener;
    }

    String getConnectedIp() {
        return connectedIp;
    }

    @Override
    public void sessionCreated(IoSession session) throws Exception {
        super.sessionCreated(session);
        Logger.log(tag, "---sessionCreated, session ID:" + session.getId());
        // These casts assume a TCP socket session, whose addresses are InetSocketAddress
        // instances.
        InetSocketAddress remote = (InetSocketAddress) session.getRemoteAddress();
        InetAddress ia = remote.getAddress();
        connectedIp = ia.getHostAddress();

        Logger.log(tag, "---sessionCreated, curConnectTvIp:" + connectedIp);
        InetSocketAddress local = (InetSocketAddress) session.getLocalAddress();
        String localIp = local.getAddress().getHostAddress();
        // Arguments go local address first, then remote, matching the listener's mobileIp and
        // devIp parameters.
        listener.onConnected(localIp, connectedIp);
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {
        super.sessionOpened(session);
        Logger.log(tag, "---sessionOpened, curConnectTvIp:" + connectedIp);
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        super.sessionClosed(session);
        Logger.log(tag, "---sessionClosed, curConnectTvIp:" + connectedIp);
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
        super.sessionIdle(session, status);
        // Idle events follow the 10-second both-idle time that MinaDeviceClient.connect sets, and
        // here they are only logged.
        Logger.log(tag, "---sessionIdle---status:" + status.toString());
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        super.exceptionCaught(session, cause);
        cause.printStackTrace();
        Logger.log(tag, "---exceptionCaught:cause " + cause.toString());
        // An I/O error (a reset, say) closes the session with no input-closed event.
        if (cause instanceof IOException) {
            listener.onDisconnected("", connectedIp);
        }
    }


    @Override
    public void messageReceived(IoSession session, Object message) throws Exception {
        super.messageReceived(session, message);
        if (message instanceof IoBuffer) {
            Logger.log(tag, "---messageReceived, data size, message is IoBuffer, not SimpleBuffer--");
        }
        // The client's codec decoder emits byte arrays, so decoded messages arrive here as byte[].
        byte[] data = (byte[]) message;

        Logger.log(tag, "---messageReceived, data size = " + data.length);
        listener.onDataReceived(data);
    }

    @Override
    public void messageSent(IoSession session, Object message) throws Exception {
        super.messageSent(session, message);
        Logger.log(tag, "---messageSent:message =  " + message);
    }


    @Override
    public void inputClosed(IoSession session) throws Exception {
        super.inputClosed(session);
        Logger.log(tag, "---inputClosed---");
        // Disconnect is signalled on input close and on an I/O error, not in sessionClosed (a
        // local close), and passes an empty local IP.
        listener.onDisconnected("", connectedIp);
    }
}
