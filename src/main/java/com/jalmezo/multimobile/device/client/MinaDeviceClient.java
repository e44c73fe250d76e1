/*
 * Manages one TCP connection to a device on port 8001 using Apache MINA. connect disposes any
 * earlier connector, builds a new one with a logging filter and a pass-through byte codec, and
 * blocks until the connect attempt ends. send writes raw bytes to the first connected session, and
 * disconnect closes every session and disposes the connector. Connection events go through a
 * single DevClientHandler shared by each connector. Device names are looked up in the map
 * DeviceSearchThread fills, so a search must have recorded the connected device before
 * getDeviceName is called.
 */
package com.jalmezo.multimobile.device.client;

import android.util.LongSparseArray;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderAdapter;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

import com.jalmezo.multimobile.device.DeviceSearchThread;
import com.jalmezo.multimobile.util.network.NetworkUtils;
import com.jalmezo.multimobile.logging.Logger;

public class MinaDeviceClient {
    private final String tag = "MinaDeviceClient";
    private final int port = 8001;
    private NioSocketConnector connector;
    private ConnectFuture connectFuture;
    private DevClientHandler handler;

    /**
     * This connector is replaced on the first connect. Until then, isConnected returns false and
     * send finds no session.
     */
    public MinaDeviceClient(DevClientListener listener) {
        connector = new NioSocketConnector();
        handler = new DevClientHandler(listener);
        connector.getFilterChain().addLast("logging", new LoggingFilter());
        connector.getFilterChain().addLast("codec_client", new ProtocolCodecFilter(new CodecFactory()));
        connector.setHandler(handler);
        connector.getSessionConfig().setTcpNoDelay(true);
    }

    public LongSparseArray<String> getDiscoveredDevices() {
        // Returns the static map itself, so callers see later search results and clears as they
        // happen.
        return DeviceSearchThread.discoveredDevices;
    }

    public void connect(String ip, String name) {
        Logger.log(tag, "---openDevConnect, devTvIp:" + ip + ",devName:" + name);
        Logger.log(tag, "---openDevConnect, devTvIp:" + ip + ",isDisposed:" + connector.isDisposed());

        // Builds a fresh connector each time because a disposed one cannot be reused; the one it
        // replaces is disposed first, so its I/O threads end.
        connector.dispose();
        connector = new NioSocketConnector();
        connector.getFilterChain().addLast("logging", new LoggingFilter());
        connector.getFilterChain().addLast("codec_client", new ProtocolCodecFilter(new CodecFactory()));
        connector.setHandler(handler);

        // The 8208-byte read buffer and the 10-second both-idle time apply only to sessions of
        // this new connector.
        connector.getSessionConfig().setReadBufferSize(8208);
        connector.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, 10);
        connectFuture = connector.connect(new InetSocketAddress(ip, port));
        Logger.log(tag, "---awaitUninterruptibly,wait to be connected---");
        // Blocks the calling thread until the connection succeeds or fails. Success is not checked
        // here; isConnected reports it.
        connectFuture.awaitUninterruptibly();
    }

    public void disconnect() {
        Logger.log(tag, "---closeDevConnect---");
        if (connector != null) {
            Logger.log(tag, "-- sessionCnt = " + connector.getManagedSessionCount());
            // close all ioSession
            Map<Long, IoSession> sessions = connector.getManagedSessions();
            Set<Long> keys = sessions.keySet();
            Logger.log(tag, "-- session size = " + keys.size());
            for (Long l : keys) {
                IoSession s = sessions.get(l);
                // closeNow closes the session at once, without waiting for queued writes to
                // finish.
                s.closeNow();
                Logger.log(tag, "---close session map ---");
            }
            // connector dispose
            connector.dispose();
            // Busy-waits until the connector reports that it is disposed before returning.
            while (true) {
                if (connector.isDisposed()) {
                    break;
                }
                if (connector.isDisposed()) {
                    Logger.log(tag, "---closeDevConnect:isDisposed---");
                    break;
                }
            }
        }
    }

    public boolean isConnected() {

        // Both this flag and the session check below must be true. With no managed sessions,
        // isBound stays false.
        boolean isConnected = connectFuture != null && connectFuture.isConnected();
        boolean isBound = false;
        Map<Long, IoSession> m = connector.getManagedSessions();
        Set<Long> keys = m.keySet();
        for (Long l : keys) {
            IoSession s = m.get(l);
            // Each pass overwrites isBound, so with several sessions the result is the state of
            // whichever one is iterated last.
            isBound = s.isConnected();
        }

        return isBound && isConnected;
    }

    public void send(byte[] data) {
        // use the first connected session
        IoSession session = null;

        // write data to device
        Map<Long, IoSession> m = connector.getManagedSessions();

        Set<Long> keys = m.keySet();
        Logger.log(tag, "-- session size = " + keys.size());
        for (Long l : keys) {
            IoSession s = m.get(l);
            // The first still-connected session found is used. If there is none, the data is
            // dropped after logging.
            if (s.isConnected()) {
                session = s;
                break;
            }
        }
        if (session != null) {
            Logger.log(tag, "---write data:IoBuffer.wrap = " + data.length);
            // Wrapping turns the byte array into an IoBuffer, which the Encoder passes on
            // unchanged.
            session.write(IoBuffer.wrap(data));
        } else {
            Logger.log(tag, "---No connected session to send pack data---");
        }
    }


    public String getConnectedIp() {
        return handler.getConnectedIp();
    }

    public String getDeviceName() {
        return DeviceSearchThread.discoveredDevices.get(NetworkUtils.ipToLong(getConnectedIp())).split("&")[0];
    }


    /**
     * CodecFactory
     */
    private class CodecFactory implements ProtocolCodecFactory {

        /**
         * One decoder and one encoder serve every session, and neither keeps state between calls.
         */
        private Decoder decoder;
        private Encoder encoder;

        CodecFactory() {
            decoder = new Decoder();
            encoder = new Encoder();
        }

        @Override
        public ProtocolDecoder getDecoder(IoSession session) throws Exception {
            return decoder;
        }

        @Override
        public ProtocolEncoder getEncoder(IoSession session) throws Exception {
            return encoder;
        }

    }

    /**
     * Decoder
     */
    private class Decoder extends ProtocolDecoderAdapter {

        @Override
        public void decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
            // There is no framing: each buffer MINA hands over becomes one byte[] of limit()
            // bytes. A device message may therefore arrive split across calls or joined with
            // others.
            int l = in.limit();
            byte[] msg = new byte[l];
            Logger.log(tag, "---IoBuffer in limit:" + l);
            in.get(msg);
            out.write(msg);
        }
    }

    /**
     * Encoder
     */
    private class Encoder extends ProtocolEncoderAdapter {
        @Override
        public void encode(IoSession session, Object message, ProtocolEncoderOutput out) {
            // Messages are written as given, so callers must pass an IoBuffer, as send does. flush
            // pushes the message out at once.
            out.write(message);
            out.flush();
        }
    }
}
