/*
 * Discovers devices on the local network by sending a search request over UDP broadcast every 1.5
 * seconds and reading replies on a second thread. run does the sending, while the inner
 * ReceiveThread reads replies, records each device in the static discoveredDevices map keyed by
 * IP, and reports it through onDeviceFound. ReceiveThread also calls onSearchFailed after repeated
 * receive timeouts. Both threads share the socket and the volatile stopped flag, and requestStop
 * ends both loops, after which the socket is closed. A subclass supplies the two callbacks, which
 * run on these worker threads rather than the caller's.
 */
package com.jalmezo.multimobile.device;

import android.os.Build;
import android.util.LongSparseArray;

import com.jalmezo.multimobile.d.core.FieldSizes;
import com.jalmezo.multimobile.d.core.ByteUtils;
import com.jalmezo.multimobile.d.core.NetHeader;
import com.jalmezo.multimobile.d.message.DevSearchRequest;
import com.jalmezo.multimobile.util.network.NetworkUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * Broadcasts device search requests over UDP and collects the replies.
 **/

public abstract class DeviceSearchThread extends Thread {

    /**
     * Static, so results are shared by every instance and by MinaDeviceClient. Keys are IPs
     * converted to longs by NetworkUtils.ipToLong, and values are "name&ip". Each new instance
     * clears the map.
     */
    public static LongSparseArray<String> discoveredDevices = new LongSparseArray<>();
    private final String threadName = "TvDevSearchThread";
    private final int broadcastPort = 8000;
    private final int listenPort = 8009;
    /**
     * Datagrams longer than this are truncated when received.
     */
    private final int packetSize = 22;
    //1.5s
    private final int timeout = 1500;
    private DatagramSocket socket;
    /**
     * Written and read by several threads.
     */
    private volatile boolean stopped = false;
    /**
     * Counts receive timeouts since the last search reply. Only ReceiveThread touches it, and
     * packets that are not replies neither raise nor reset it.
     */
    private short timeoutCount = 0;
    private final short maxTimeouts = 5; // search fails after more than 5 timeouts (about 7.5s)
    private ReceiveThread receiveThread;

    protected DeviceSearchThread() {
        try {
            stopped = false;
            // If binding fails, socket stays null and run reports the search as failed.
            socket = new DatagramSocket(listenPort);
            socket.setBroadcast(true);
            // Each receive waits at most 1.5 s, which drives the timeout counting in ReceiveThread
            // and lets that loop see stopped.
            socket.setSoTimeout(timeout);
            discoveredDevices.clear();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request stopping the search thread.
     * This is an asynchronous function.
     */
    public void requestStop() {
        // Both loops see the flag only between steps: run after its current 1.5 s sleep and send,
        // and ReceiveThread after its current receive returns or times out.
        stopped = true;
    }

    @Override
    public void run() {
        super.run();
        if (socket == null) {
            onSearchFailed();
            return;
        }
        try {
            byte[] sendData = buildSearchPacket();

            // The destination defaults to the limited broadcast address on port 8000. The system
            // property multimobile.search.address can replace it, for example with a subnet
            // broadcast address.
            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, new InetSocketAddress(System.getProperty("multimobile.search.address", "255.255.255.255"), broadcastPort));

            // Replies are read on their own thread while this thread keeps sending requests.
            receiveThread = new ReceiveThread();
            receiveThread.start();

            while (!stopped) {
                try {
                    // Because the sleep comes first, the first request leaves 1.5 s after start.
                    // An interrupt is only logged and does not end the loop; only requestStop
                    // does.
                    sleep(timeout);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (socket != null) {
                    socket.send(sendPacket);
                }
            }
            // Either thread may close the socket when stopping. Setting the field to null makes
            // the other thread's later null checks skip it.
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public abstract void onSearchFailed();

    public abstract void onDeviceFound(String devIp, String devName);


    /**
     * Receive UDP replies from devices.
     *
     *
     */
    private class ReceiveThread extends Thread {

        @Override
        public void run() {
            super.run();
            while (!stopped) {
                try {
                    // A fresh buffer is allocated on each pass, so after a timeout it holds only
                    // zeros. isSearchReply then rejects it, and control falls to the timeout
                    // branch.
                    byte[] buf = new byte[packetSize];

                    DatagramPacket rcvPacket = new DatagramPacket(buf, buf.length);

                    boolean isTimeOut = false;

                    try {
                        if (socket != null) {
                            socket.receive(rcvPacket);
                        }
                    } catch (SocketTimeoutException e) {
                        isTimeOut = true;
                        timeoutCount++;
                    }

                    // Only packets whose message id is 0x0070 count as replies, and each one
                    // resets the timeout count.
                    if (isSearchReply(buf)) {
                        timeoutCount = 0;
                        String devIp = rcvPacket.getAddress().getHostAddress();

                        // Only the received length is passed on, so a short reply yields a short
                        // name rather than one padded with trailing zero bytes.
                        String devName = parsePayload(Arrays.copyOf(rcvPacket.getData(), rcvPacket.getLength()));

                        recordDevice(devIp, devName);
                        onDeviceFound(devIp, devName);

                    } else if (isTimeOut) { //timeout& correct search time > max time
                        // With the count above 5, the sixth timeout in a row without a reply
                        // reports failure, empties the device map and starts counting again.
                        // Listening continues until requestStop.
                        if (timeoutCount > maxTimeouts) {
                            onSearchFailed();
                            discoveredDevices.clear();
                            timeoutCount = 0;
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (socket != null) {
                socket.close();
                socket = null;
            }

        }
    }

    private String parsePayload(byte[] packetData) {
        // Payload is everything received after the header and a short field; a reply filling the
        // 22-byte buffer gives a name of at most 22 minus those bytes.
        byte[] payloadBytes = new byte[packetData.length - (NetHeader.getHeaderLength() + FieldSizes.getShortSize())];
        System.arraycopy(packetData, NetHeader.getHeaderLength() + FieldSizes.getShortSize(), payloadBytes, 0, payloadBytes.length);
        return new String(payloadBytes);
    }

    private void recordDevice(String devIp, String devName) {
        String info = discoveredDevices.get(NetworkUtils.ipToLong(devIp));
        if (info == null || info.equals("")) {
            discoveredDevices.put(NetworkUtils.ipToLong(devIp), devName + "&" + devIp);
        }
    }

    private boolean isSearchReply(byte[] buf) {
        byte[] messageIdBytes = new byte[FieldSizes.getShortSize()];
        // Reads the short-sized field that follows the first short of the header, that is, the
        // bytes from offset shortSize up to twice that.
        System.arraycopy(buf, FieldSizes.getShortSize(), messageIdBytes, 0, messageIdBytes.length);
        int messageId = ByteUtils.readShort(messageIdBytes);
        return messageId == 0x0070;
    }


    /**
     * Build data with necessary parameters.
     *
     * @return the encoded search request
     */
    private byte[] buildSearchPacket() {
        // The request carries this phone's type (MOBILE) and its Build.MODEL name. The buffer is
        // sized by the request's own packet length before the request is encoded into it.
        DeviceInfo info = new DeviceInfo();
        info.setType((short) DeviceType.MOBILE.ordinal());
        info.setDeviceName(Build.MODEL);
        DevSearchRequest searchRequest = new DevSearchRequest(info);
        byte[] sendData = new byte[searchRequest.getPacketLength()];
        searchRequest.encode(sendData);
        return sendData;
    }

}
