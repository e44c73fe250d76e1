/*
 * Stand-in for the TV box (a device, not rebuilt here). It speaks the app's protocol: it answers
 * the UDP search on port 8000, accepts the app on TCP port 8001, prints every packet it receives,
 * fetches the URLs it is asked to play and reports a play state back.
 *
 *   java -cp target/classes tvbox.TvBox "Living Room TV"
 */
package tvbox;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

public class TvBox {
    /** Play states as the app numbers them (PlayStatus ordinals). */
    static final int PLAY = 1, STOP = 2, PAUSE = 3;
    /** The Linux input code of the Enter key, which toggles play and pause. */
    static final int KEY_ENTER = 28;

    private final String name;
    private final DatagramSocket searchSocket;
    private final ServerSocket controlSocket;
    private volatile OutputStream app;
    /** Every packet received from the app, decoded as printed; tests read it. */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /** Every URL fetched with its result; tests read it. */
    public final BlockingQueue<String> fetched = new LinkedBlockingQueue<>();
    /** How many app connections are open now; tests read it. */
    public final AtomicInteger connections = new AtomicInteger();
    private int state = STOP;
    private String url = "";
    private int position;
    private int duration;

    public TvBox(String name) throws IOException {
        this.name = name;
        searchSocket = new DatagramSocket(8000);
        controlSocket = new ServerSocket(8001);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        TvBox box = new TvBox(args.length > 0 ? args[0] : "TV Box");
        box.start();
        System.out.println("TV box '" + box.name + "': search on UDP 8000, control on TCP 8001");
        // The serving threads are daemons, so that tests that start a box end; run from here, the
        // box serves until the user ends it (Ctrl+C).
        Thread.currentThread().join();
    }

    public void start() {
        daemon(new Runnable() {
            public void run() {
                answerSearches();
            }
        });
        daemon(new Runnable() {
            public void run() {
                acceptApps();
            }
        });
    }

    public void close() throws IOException {
        searchSocket.close();
        controlSocket.close();
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "TvBox");
        thread.setDaemon(true);
        thread.start();
    }

    private void log(String line) {
        System.out.println("[tv] " + line);
    }

    private void answerSearches() {
        byte[] buf = new byte[256];
        while (!searchSocket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buf, buf.length);
                searchSocket.receive(request);
                ByteBuffer in = ByteBuffer.wrap(buf, 0, request.getLength());
                if (request.getLength() < 4 || in.getShort(2) != 64) {
                    continue;
                }
                log("search from " + request.getAddress().getHostAddress() + ":" + request.getPort());
                byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
                int nameLength = Math.min(nameBytes.length, 16);
                ByteBuffer reply = ByteBuffer.allocate(6 + nameLength);
                reply.putShort((short) reply.capacity()).putShort((short) 0x0070).putShort((short) 0).put(nameBytes, 0, nameLength);
                searchSocket.send(new DatagramPacket(reply.array(), reply.capacity(), request.getSocketAddress()));
            } catch (IOException e) {
                if (!searchSocket.isClosed()) {
                    log("search: " + e);
                }
            }
        }
    }

    private void acceptApps() {
        while (!controlSocket.isClosed()) {
            try {
                final Socket socket = controlSocket.accept();
                daemon(new Runnable() {
                    public void run() {
                        serve(socket);
                    }
                });
            } catch (IOException e) {
                if (!controlSocket.isClosed()) {
                    log("accept: " + e);
                }
            }
        }
    }

    private void serve(Socket socket) {
        log("app connected from " + socket.getInetAddress().getHostAddress());
        connections.incrementAndGet();
        try (Socket s = socket) {
            app = s.getOutputStream();
            byte[][] info = {"standin".getBytes(StandardCharsets.UTF_8), name.getBytes(StandardCharsets.UTF_8),
                    "NEC".getBytes(StandardCharsets.UTF_8)};
            ByteBuffer basic = ByteBuffer.allocate(16 + info[0].length + info[1].length + info[2].length);
            basic.putShort((short) basic.capacity()).putShort((short) 24578)
                    .putInt(info[0].length).putInt(info[1].length).putInt(info[2].length)
                    .put(info[0]).put(info[1]).put(info[2]);
            send(basic.array());
            // The app reads each chunk as one packet: a pause keeps the two apart.
            Thread.sleep(200);
            send(ByteBuffer.allocate(8).putShort((short) 8).putShort((short) 24577).putInt(15).array());

            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int length = in.readUnsignedShort();
                int type = in.readUnsignedShort();
                byte[] body = new byte[Math.max(0, length - 4)];
                in.readFully(body);
                handle(type, ByteBuffer.wrap(body));
            }
        } catch (IOException e) {
            log("app disconnected");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            connections.decrementAndGet();
        }
    }

    private synchronized void send(byte[] packet) throws IOException {
        app.write(packet);
        app.flush();
    }

    private void handle(int type, ByteBuffer body) throws IOException {
        String line;
        switch (type) {
            case 4099:
                int key = body.getShort(0);
                line = "key " + key;
                received.add(line);
                log(line);
                if (key == KEY_ENTER && (state == PLAY || state == PAUSE)) {
                    state = state == PLAY ? PAUSE : PLAY;
                    reportState();
                }
                return;
            case 4100:
                line = "mouse mode=" + body.get(0) + " x=" + body.getShort(1) + " y=" + body.getShort(3) + " z=" + body.getShort(5);
                break;
            case 4101:
                line = "config channel=" + body.getShort(0) + " brightness=" + body.getShort(2) + " contrast=" + body.getShort(4);
                break;
            case 4105:
                line = "get state";
                break;
            case 4106:
                line = "text " + (body.capacity() > 0 ? body.get(0) : 0);
                break;
            case 4107:
                line = "sensor x=" + body.getShort(0) + " y=" + body.getShort(2) + " w=" + body.getShort(4) + " h=" + body.getShort(6);
                break;
            case 4108:
                line = "init";
                break;
            case 4109:
                line = "sync";
                break;
            case 8193:
                line = "play " + media(body, 9, 41, 0);
                break;
            case 8194:
                line = "play control";
                break;
            case 8195:
                position = body.getInt(0);
                line = "seek " + position;
                break;
            case 8196:
                line = "stop";
                state = STOP;
                break;
            case 8197:
                line = "open file " + media(body, 13, 45, body.getInt(9));
                break;
            default:
                line = "type " + type + ", " + body.capacity() + " bytes";
        }
        received.add(line);
        log(line);
        if (type == 8193 || type == 8197) {
            fetch();
        }
        if (type == 8193 || type == 8197 || type == 8195 || type == 8196) {
            reportState();
        }
    }

    /** Reads a play or open-file request: media code, title and URL; the URL becomes current. */
    private String media(ByteBuffer body, int titleAt, int urlAt, int startPosition) {
        String code = new String(body.array(), 4, 3, StandardCharsets.UTF_8);
        String title = new String(body.array(), titleAt, 32, StandardCharsets.UTF_8).trim();
        url = new String(body.array(), urlAt, body.capacity() - urlAt, StandardCharsets.UTF_8);
        position = startPosition;
        state = PLAY;
        return "type=" + body.getInt(0) + " code=" + code + " title=" + title + " position=" + startPosition + " url=" + url;
    }

    private void fetch() {
        duration = 0;
        try {
            // A TV's player encodes a space in the address it fetches.
            HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int status = connection.getResponseCode();
            byte[] data = new byte[0];
            if (status == 200) {
                try (InputStream in = connection.getInputStream()) {
                    data = in.readAllBytes();
                }
                duration = durationOf(data);
            }
            String line = url + " -> HTTP " + status + ", " + data.length + " bytes, " + duration + " ms";
            fetched.add(line);
            log("fetched " + line);
        } catch (IOException e) {
            fetched.add(url + " -> " + e);
            log("fetch failed: " + e);
        }
    }

    /** The length of audio the JDK can read (WAV, AU, AIFF), in ms; 0 for anything else. */
    private static int durationOf(byte[] data) {
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(new java.io.ByteArrayInputStream(data));
            return (int) (format.getFrameLength() * 1000L / (long) format.getFormat().getFrameRate());
        } catch (Exception e) {
            return 0;
        }
    }

    private void reportState() throws IOException {
        byte[] urlBytes = url.getBytes(StandardCharsets.UTF_8);
        ByteBuffer packet = ByteBuffer.allocate(16 + urlBytes.length);
        packet.putShort((short) packet.capacity()).putShort((short) 16386)
                .putInt(state).putInt(position).putInt(duration).put(urlBytes);
        send(packet.array());
        log("reported state=" + state + " position=" + position + " duration=" + duration);
    }
}
