package com.jalmezo.multimobile.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalmezo.multimobile.Host;
import com.jalmezo.multimobile.app.GlobalServiceManager;
import com.jalmezo.multimobile.app.MinaApp;
import com.jalmezo.multimobile.d.message.KeyValuePacket;
import com.jalmezo.multimobile.d.message.SeekPacket;
import com.jalmezo.multimobile.device.service.ConnectionListener;
import com.jalmezo.multimobile.device.service.MultiService;
import com.jalmezo.multimobile.device.service.ServiceLauncher;
import com.jalmezo.multimobile.player.PreferenceStore;
import com.jalmezo.multimobile.util.network.NetworkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import tvbox.TvBox;

/** Finding the TV stand-in on this machine and talking to it through the app's service. */
@RunWith(RobolectricTestRunner.class)
public class TvConnectionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TvBox tv;

    @Before
    public void startTv() throws Exception {
        tv = new TvBox("Living Room");
        tv.start();
    }

    @After
    public void stopTv() throws Exception {
        tv.close();
    }

    /** Encodes a packet the way every sender in the app does. */
    public static byte[] bytes(com.jalmezo.multimobile.d.core.BasePacket packet) {
        byte[] data = new byte[packet.getPacketLength()];
        packet.encode(data);
        return data;
    }

    @Test
    public void startingTheAppBindsTheDeviceService() {
        assertTrue(app instanceof MinaApp);
        Host.idle();
        assertNotNull(GlobalServiceManager.service);
        assertFalse(GlobalServiceManager.service.isConnected());
    }

    @Test
    public void searchFindsTheTv() throws Exception {
        final BlockingQueue<String> found = new LinkedBlockingQueue<>();
        DeviceSearchThread search = new DeviceSearchThread() {
            @Override
            public void onSearchFailed() {
            }

            @Override
            public void onDeviceFound(String devIp, String devName) {
                found.add(devName.trim() + "@" + devIp);
            }
        };
        search.start();
        try {
            assertEquals("Living Room@127.0.0.1", found.poll(10, TimeUnit.SECONDS));
            assertEquals("Living Room", DeviceSearchThread.discoveredDevices
                    .get(NetworkUtils.ipToLong("127.0.0.1")).split("&")[0].trim());
        } finally {
            search.requestStop();
            search.join();
        }
    }

    @Test
    public void connectsSendsReceivesAndCloses() throws Exception {
        Host.idle();
        final List<Boolean> changes = new CopyOnWriteArrayList<>();
        MultiService service = GlobalServiceManager.service;
        service.setListener(new ConnectionListener() {
            @Override
            public void onConnectionChanged(boolean isConnected) {
                changes.add(isConnected);
            }
        });
        ServiceLauncher launcher = new ServiceLauncher(app);
        launcher.requestOpenDevice("127.0.0.1", "Living Room");
        Host.idleUntil(() -> changes.contains(true), 10000);

        assertTrue(service.isConnected());
        assertEquals("127.0.0.1", MultiService.ConnectionInfo.remoteIp);
        assertEquals("Living Room", MultiService.ConnectionInfo.remoteName);
        assertEquals("127.0.0.1", MultiService.ConnectionInfo.localName);
        assertEquals(Build.MODEL, MultiService.ConnectionInfo.localModel);
        assertEquals("127.0.0.1", PreferenceStore.getLastConnectedTvIp(app));
        assertEquals("Living Room", PreferenceStore.getLastConnectedTvName(app));
        Host.idleUntil(() -> "NEC".equals(app.getSharedPreferences("BasicInfo", Context.MODE_PRIVATE)
                .getString("irType", null)), 5000);

        launcher.requestSendPacket(bytes(new KeyValuePacket((short) 115)));
        assertEquals("key 115", tv.received.poll(5, TimeUnit.SECONDS));

        launcher.requestSendPacket(bytes(new SeekPacket(4321)));
        assertEquals("seek 4321", tv.received.poll(5, TimeUnit.SECONDS));
        Host.idleUntil(() -> lastPlayState() != null && lastPlayState().getIntExtra("position", 0) == 4321, 5000);

        // The app's own close is not reported: the listener hears only of the TV's side closing.
        service.closeDevice();
        Host.idleUntil(() -> !service.isConnected(), 5000);
        Host.idleFor(100);
        assertEquals(1, changes.size());
    }

    private Intent lastPlayState() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("com.jalmezo.multimobile.play.state".equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }
}
