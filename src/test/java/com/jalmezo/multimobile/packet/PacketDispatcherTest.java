/*
 * Feeds raw packets to PacketDispatcher and checks their effects: a play-state broadcast, or
 * values in the BasicInfo preferences. Each packet starts with a 2-byte total length and a 2-byte
 * type, big-endian as ByteBuffer writes by default, followed by that type's fields. Malformed
 * packets must leave both broadcasts and preferences untouched.
 */
package com.jalmezo.multimobile.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PacketDispatcherTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PacketDispatcher dispatcher = new PacketDispatcher(app);

    private SharedPreferences basicInfo() {
        return app.getSharedPreferences("BasicInfo", Context.MODE_PRIVATE);
    }

    /**
     * The body holds three strings back to back, and the three lengths say where each ends.
     * Lengths 3, 2 and 4 split "abcdeNEC1" into "abc", "de" and "NEC1".
     */
    private static byte[] basicInfoPacket(int platLen, int cusLen, int irLen, String body) {
        byte[] text = body.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(16 + text.length);
        b.putShort((short) b.capacity()).putShort((short) 24578).putInt(platLen).putInt(cusLen).putInt(irLen).put(text);
        return b.array();
    }

    @Test
    public void playStateBecomesBroadcast() {
        byte[] url = "http://10.0.0.2:8085/a.mp3".getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(16 + url.length);
        // Type 16386 carries three ints, read as play state, position and duration, then the URL
        // in the rest of the packet.
        b.putShort((short) b.capacity()).putShort((short) 16386).putInt(3).putInt(4500).putInt(90000).put(url);
        dispatcher.dispatch(b.array());

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent intent = sent.get(sent.size() - 1);
        assertEquals("com.jalmezo.multimobile.play.state", intent.getAction());
        assertEquals(3, intent.getIntExtra("playState", -1));
        assertEquals(4500, intent.getIntExtra("position", -1));
        assertEquals(90000, intent.getIntExtra("duration", -1));
        assertEquals("http://10.0.0.2:8085/a.mp3", intent.getStringExtra("playUrl"));
    }

    @Test
    public void basicInfoAndVolumeLandInPreferences() {
        dispatcher.dispatch(basicInfoPacket(3, 2, 4, "abcdeNEC1"));
        assertEquals("abc", basicInfo().getString("platform", null));
        assertEquals("de", basicInfo().getString("customer", null));
        assertEquals("NEC1", basicInfo().getString("irType", null));

        // Type 24577 carries one int, saved as vol; 8 bytes is the 4-byte header plus that int.
        dispatcher.dispatch(ByteBuffer.allocate(8).putShort((short) 8).putShort((short) 24577).putInt(42).array());
        assertEquals(42, basicInfo().getInt("vol", -1));
    }

    @Test
    public void malformedPacketsChangeNothing() {
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        dispatcher.dispatch(null);
        // 3 bytes, fewer than the 4-byte header.
        dispatcher.dispatch(new byte[]{0, 4, 0});
        // 12 bytes of the play-state type hold only 2 of its 3 ints.
        dispatcher.dispatch(ByteBuffer.allocate(12).putShort((short) 12).putShort((short) 16386).array());
        // 6 bytes of the volume type, without its 4-byte int.
        dispatcher.dispatch(ByteBuffer.allocate(6).putShort((short) 6).putShort((short) 24577).array());
        // 3 + 2 + 5 = 10 exceeds the 9-byte body.
        dispatcher.dispatch(basicInfoPacket(3, 2, 5, "abcdeNEC1"));
        dispatcher.dispatch(basicInfoPacket(-1, 2, 4, "abcdeNEC1"));
        // MAX_VALUE + MAX_VALUE wraps to -2 in int arithmetic, so this case covers a sum that
        // overflows.
        dispatcher.dispatch(basicInfoPacket(Integer.MAX_VALUE, Integer.MAX_VALUE, 2, "abcdeNEC1"));

        // None of the packets above may send a broadcast or leave anything in BasicInfo.
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
        assertNull(basicInfo().getString("platform", null));
        assertTrue(basicInfo().getAll().isEmpty());
    }
}
