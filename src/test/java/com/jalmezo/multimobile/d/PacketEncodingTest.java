/*
 * Encodes each packet type into a buffer of its declared length and reads the fields back with
 * ByteBuffer, whose default order is big-endian. encode checks the shared header, a short length
 * at 0 and a short type at 2, and returns the buffer so each test can read its fields at fixed
 * offsets. The tests cover packets with only a header, short and int fields, one-byte text, media
 * packets with fixed-width code and title fields followed by a variable URL, and the search
 * request. They also check that codes and titles longer than their fields are cut and that shorter
 * ones leave the rest of the field zero.
 */
package com.jalmezo.multimobile.d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.jalmezo.multimobile.d.core.BasePacket;
import com.jalmezo.multimobile.d.message.DevSearchRequest;
import com.jalmezo.multimobile.d.message.GetStatePacket;
import com.jalmezo.multimobile.d.message.InitPacket;
import com.jalmezo.multimobile.d.message.KeyValuePacket;
import com.jalmezo.multimobile.d.message.OpenFilePacket;
import com.jalmezo.multimobile.d.message.ParamsPacket;
import com.jalmezo.multimobile.d.message.PingPacket;
import com.jalmezo.multimobile.d.message.PlayCtrlPacket;
import com.jalmezo.multimobile.d.message.PlayPacket;
import com.jalmezo.multimobile.d.message.RectPacket;
import com.jalmezo.multimobile.d.message.SeekPacket;
import com.jalmezo.multimobile.d.message.SyncPacket;
import com.jalmezo.multimobile.d.message.TextPacket;
import com.jalmezo.multimobile.device.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Each packet's bytes: header (length, type), then its fields big-endian at their offsets. */
@RunWith(RobolectricTestRunner.class)
public class PacketEncodingTest {

    /**
     * The array is sized from getPacketLength, and the assertion checks that this length is the
     * one expected before encode fills it.
     */
    private static ByteBuffer encode(BasePacket packet, int length, int type) {
        byte[] bytes = new byte[packet.getPacketLength()];
        assertEquals(length, bytes.length);
        packet.encode(bytes);
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // The length written in the header must equal the whole packet's size, header included.
        assertEquals(length, buffer.getShort(0));
        assertEquals(type, buffer.getShort(2));
        return buffer;
    }

    @Test
    public void headerOnlyPacketsCarryTheirType() {
        // Each of these encodes to 4 bytes, the header alone, so only the type tells them apart.
        encode(new InitPacket(), 4, 4108);
        encode(new PingPacket(), 4, 8196);
        encode(new PlayCtrlPacket(), 4, 8194);
        encode(new SyncPacket(), 4, 4109);
        encode(new GetStatePacket(), 4, 4105);
    }

    @Test
    public void keyPacketCarriesTheKeyAtOffsetFour() {
        // 6 bytes: the 4-byte header plus the short key value 401 at offset 4.
        assertEquals(401, encode(new KeyValuePacket((short) 401), 6, 4099).getShort(4));
    }

    @Test
    public void shortFieldPacketsWriteEveryField() {
        ParamsPacket params = new ParamsPacket();
        // 11 bytes: header, one byte at 4, then shorts at 5, 7 and 9, packed with no alignment
        // padding; -15 checks that signs are kept.
        params.setParams((byte) 0x0D, (short) -15, (short) 300, (short) 7);
        ByteBuffer p = encode(params, 11, 4100);
        assertEquals(0x0D, p.get(4));
        assertEquals(-15, p.getShort(5));
        assertEquals(300, p.getShort(7));
        assertEquals(7, p.getShort(9));

        // 12 bytes: header plus four shorts at 4, 6, 8 and 10.
        ByteBuffer r = encode(new RectPacket((short) 1, (short) -2, (short) 640, (short) 480), 12, 4107);
        assertEquals(1, r.getShort(4));
        assertEquals(-2, r.getShort(6));
        assertEquals(640, r.getShort(8));
        assertEquals(480, r.getShort(10));
    }

    @Test
    public void seekAndTextPackets() {
        // 8 bytes: header plus one int; big-endian order puts 0x01 at offset 4 and 0x04 at offset
        // 7.
        assertEquals(0x01020304, encode(new SeekPacket(0x01020304), 8, 8195).getInt(4));

        TextPacket text = new TextPacket();
        // A text packet is 5 bytes whatever the string, so only the first character's byte is
        // sent; an empty string leaves that byte 0.
        text.setText("xyz");
        assertEquals('x', encode(text, 5, 4106).get(4));
        TextPacket empty = new TextPacket();
        empty.setText("");
        assertEquals(0, encode(empty, 5, 4106).get(4));
    }

    @Test
    public void mediaPacketsLayOutCodeTitleAndExtra() {
        String url = "http://10.0.0.2:8085/a.mp3";
        byte[] urlBytes = url.getBytes(StandardCharsets.UTF_8);

        PlayPacket play = new PlayPacket(urlBytes.length);
        play.setPlayInfo(5, "&MA", (short) 9, "title", url);
        ByteBuffer p = encode(play, 45 + urlBytes.length, 8193);
        assertEquals(5, p.getInt(4));
        assertArrayEquals("&MA".getBytes(StandardCharsets.UTF_8), Arrays.copyOfRange(p.array(), 8, 11));
        assertEquals(9, p.getShort(11));
        assertEquals("title", new String(p.array(), 13, 5, StandardCharsets.UTF_8));
        // "title" fills bytes 13 to 17, so byte 18 being zero shows that the rest of the title
        // field is zero-filled.
        assertEquals(0, p.get(18));
        assertArrayEquals(urlBytes, Arrays.copyOfRange(p.array(), 45, p.capacity()));

        OpenFilePacket open = new OpenFilePacket(urlBytes.length);
        open.setFileInfo(7, "&MV", (short) 0, 123456, "10.0.0.2", url);
        // The open-file layout adds an int at 13, then a 32-byte name field from 17 to 49, then
        // the URL, so the fixed part is 49 bytes.
        ByteBuffer o = encode(open, 49 + urlBytes.length, 8197);
        assertEquals(7, o.getInt(4));
        assertArrayEquals("&MV".getBytes(StandardCharsets.UTF_8), Arrays.copyOfRange(o.array(), 8, 11));
        assertEquals(0, o.getShort(11));
        assertEquals(123456, o.getInt(13));
        assertEquals("10.0.0.2", new String(o.array(), 17, 8, StandardCharsets.UTF_8));
        assertArrayEquals(urlBytes, Arrays.copyOfRange(o.array(), 49, o.capacity()));
    }

    @Test
    public void longTitlesAndCodesAreCutToTheirFields() {
        String title = "客厅电视机播放的音乐标题"; // 12 characters, 36 UTF-8 bytes
        PlayPacket play = new PlayPacket(1);
        // "&MAX" is cut to the 3-byte code field, and the 1-byte URL "u" makes the packet 45 + 1 =
        // 46.
        play.setPlayInfo(5, "&MAX", (short) 9, title, "u");
        ByteBuffer p = encode(play, 46, 8193);
        assertEquals("&MA", new String(p.array(), 8, 3, StandardCharsets.UTF_8));
        assertEquals(9, p.getShort(11));
        // Each character is 3 UTF-8 bytes, so 10 characters take 30 bytes and an 11th would need
        // 33 of the 32; the title is cut at 10 whole characters.
        assertEquals(title.substring(0, 10), new String(p.array(), 13, 30, StandardCharsets.UTF_8));
        assertEquals('u', p.get(45));

        OpenFilePacket open = new OpenFilePacket(1);
        open.setFileInfo(7, "&MVX", (short) 0, 42, title, "u");
        ByteBuffer o = encode(open, 50, 8197);
        assertEquals(0, o.getShort(11));
        assertEquals(42, o.getInt(13));
        assertEquals(title.substring(0, 10), new String(o.array(), 17, 30, StandardCharsets.UTF_8));
    }

    @Test
    public void searchRequestCarriesTypeAndName() {
        DeviceInfo info = new DeviceInfo();
        info.setDeviceName("Phone");
        // 11 bytes: header, the short 1 at 4, then the 5 bytes of "Phone", so the length grows
        // with the device name.
        ByteBuffer b = encode(new DevSearchRequest(info), 11, 64);
        assertEquals(1, b.getShort(4));
        assertEquals("Phone", new String(b.array(), 6, 5, StandardCharsets.UTF_8));
    }
}
