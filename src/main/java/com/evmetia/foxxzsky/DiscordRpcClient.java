/*
 * Publishes the game's Rich Presence activity to a running Discord client over its local IPC
 * socket or named pipe. ensureStarted launches one daemon thread that calls connect every 15
 * seconds while the game runs and no connection is up. connect opens the first reachable pipe,
 * sends the opcode-0 handshake, discards the reply, then stores the transport and sets connected.
 * updateActivity records the latest details, state and start time in volatile fields and sends
 * them only when connected, so connect can replay them after a reconnect. A failed send clears
 * connected, which leaves recovery to the loop.
 */
package com.evmetia.foxxzsky;

import com.google.gson.JsonObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Minecraft;

/**
 * Minimal Discord Rich Presence client that speaks Discord's local IPC protocol
 * directly. Uses only JDK APIs (SocketChannel for Unix domain sockets,
 * java.io.RandomAccessFile for Windows named pipes) plus Gson.
 * A background loop reconnects if the Discord client closes or restarts
 * while the game is still running.
 */
public final class DiscordRpcClient {
    private static final String CLIENT_ID = "YOUR_DISCORD_APPLICATION_ID";
    private static final String LARGE_IMAGE_KEY = "minecraft_foxxzsky";
    private static final String LARGE_IMAGE_TEXT = "FoxxzSky";
    /**
     * The wait between connection checks, and also the wait while Minecraft.getInstance() is still
     * null.
     */
    private static final long RECONNECT_DELAY_MS = 15_000L;
    /**
     * Pipe suffixes 0 to 9 inclusive are tried.
     */
    private static final int MAX_PIPE_INDEX = 9;

    private static volatile boolean started = false;
    /**
     * Assigned in connect before connected becomes true.
     */
    private static volatile Transport transport;
    private static final AtomicBoolean connected = new AtomicBoolean(false);

    /**
     * The latest activity requested through updateActivity, kept so that connect can send it again
     * after a reconnect.
     */
    private static volatile String pendingDetails;
    private static volatile String pendingState;
    private static volatile long pendingStartEpochSeconds;
    private static volatile boolean hasPendingActivity = false;

    private DiscordRpcClient() {
    }

    /** Starts a daemon thread that connects (and reconnects) to the local Discord client. */
    public static void ensureStarted() {
        // Double-checked: the unlocked read skips the lock once started, and the second check
        // inside the lock keeps two racing callers from starting two threads.
        if (started) {
            return;
        }
        synchronized (DiscordRpcClient.class) {
            if (started) {
                return;
            }
            started = true;
            Thread t = new Thread(DiscordRpcClient::runLoop, "foxxzsky-discord-rpc");
            // A daemon thread does not keep the JVM alive at exit.
            t.setDaemon(true);
            t.start();
        }
    }

    /**
     * Runs until the client stops running or the thread is interrupted. The first attempt happens
     * as soon as a client instance exists. After that the loop checks every 15 seconds and leaves
     * a live connection alone.
     */
    private static void runLoop() {
        Minecraft client = Minecraft.getInstance();
        while (client == null || client.isRunning()) {
            if (client == null) {
                try {
                    Thread.sleep(RECONNECT_DELAY_MS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag before the thread ends.
                    Thread.currentThread().interrupt();
                    return;
                }
                client = Minecraft.getInstance();
                continue;
            }

            if (!connected.get()) {
                try {
                    connect();
                } catch (Exception ignored) {
                    // Discord client isn't running or not reachable yet — keep retrying quietly.
                }
            }

            try {
                Thread.sleep(RECONNECT_DELAY_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Returns without connecting when no pipe opens, and the loop tries again next round.
     */
    private static void connect() throws IOException {
        Transport t = openTransport();
        if (t == null) {
            return;
        }

        JsonObject handshake = new JsonObject();
        handshake.addProperty("v", 1);
        handshake.addProperty("client_id", CLIENT_ID);
        try {
            // The handshake goes out as opcode 0 with protocol version 1 and the application id.
            sendFrame(t, 0, handshake);
            // Read and discard the handshake READY response so the socket buffer stays drained.
            readFrame(t);
        } catch (IOException e) {
            // The pipe is closed so it is not left half open, and the loop swallows the rethrown
            // error.
            t.close();
            throw e;
        }

        // The transport is stored before connected is set, so a caller that sees connected true
        // finds a transport.
        transport = t;
        connected.set(true);

        // Re-apply whatever activity was last requested (e.g. reconnect after Discord restart).
        if (hasPendingActivity) {
            sendActivity(t, pendingDetails, pendingState, pendingStartEpochSeconds);
        }
    }

    /**
     * Values are stored even while disconnected, so the next successful connect sends them. A null
     * details or state is left out of the activity.
     */
    public static void updateActivity(String details, String state, long startEpochSeconds) {
        pendingDetails = details;
        pendingState = state;
        pendingStartEpochSeconds = startEpochSeconds;
        hasPendingActivity = true;

        Transport t = transport;
        if (t == null || !connected.get()) {
            return;
        }
        sendActivity(t, details, state, startEpochSeconds);
    }

    /**
     * Builds a SET_ACTIVITY request holding the game's pid, the activity with its start timestamp
     * and image assets, and a fresh random nonce for each call, then sends it as opcode 1.
     */
    private static void sendActivity(Transport t, String details, String state, long startEpochSeconds) {
        try {
            JsonObject timestamps = new JsonObject();
            timestamps.addProperty("start", startEpochSeconds);

            JsonObject assets = new JsonObject();
            assets.addProperty("large_image", LARGE_IMAGE_KEY);
            assets.addProperty("large_text", LARGE_IMAGE_TEXT);

            JsonObject activity = new JsonObject();
            if (details != null) {
                activity.addProperty("details", details);
            }
            if (state != null) {
                activity.addProperty("state", state);
            }
            activity.add("timestamps", timestamps);
            activity.add("assets", assets);

            JsonObject args = new JsonObject();
            args.addProperty("pid", ProcessHandle.current().pid());
            args.add("activity", activity);

            JsonObject payload = new JsonObject();
            payload.addProperty("cmd", "SET_ACTIVITY");
            payload.add("args", args);
            payload.addProperty("nonce", UUID.randomUUID().toString());

            sendFrame(t, 1, payload);
        } catch (IOException e) {
            // Socket likely died out from under us; the reconnect loop will pick it up.
            connected.set(false);
            // The transport is closed, but the field still refers to it, and updateActivity skips
            // it because connected is now false.
            try {
                t.close();
            } catch (IOException ignored) {
                // It is dropped either way.
            }
        }
    }

    /**
     * The header is two little-endian ints, opcode then body length. A 120-byte body under opcode
     * 1 gives the ints 1 and 120, followed by the JSON. Synchronized, so frames from the game
     * thread and the loop thread do not interleave.
     */
    private static synchronized void sendFrame(Transport t, int opcode, JsonObject payload) throws IOException {
        // Being static synchronized, this method locks DiscordRpcClient.class, the same monitor as
        // the block in ensureStarted.
        byte[] json = payload.toString().getBytes(StandardCharsets.UTF_8);
        ByteBuffer header = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        header.putInt(opcode);
        header.putInt(json.length);
        t.write(header.array());
        t.write(json);
    }

    /**
     * Reads one reply frame and discards it. Bytes 4 to 7 of the header give the body length to
     * consume, and a header shorter than 8 bytes means the stream ended, which is reported as an
     * IOException.
     */
    private static void readFrame(Transport t) throws IOException {
        byte[] header = new byte[8];
        int read = t.readFully(header);
        if (read < 8) {
            throw new IOException("Discord IPC: unerwartetes Verbindungsende beim Handshake");
        }
        int length = ByteBuffer.wrap(header, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        if (length > 0) {
            byte[] body = new byte[length];
            t.readFully(body);
        }
    }

    /**
     * Returns the first pipe that opens, or null when none does. Windows tries the named pipes
     * discord-ipc-0 to discord-ipc-9. Any other system tries the same names under XDG_RUNTIME_DIR,
     * then TMPDIR, then /tmp, skipping variables that are unset or blank.
     */
    private static Transport openTransport() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (os.contains("win")) {
            for (int i = 0; i <= MAX_PIPE_INDEX; i++) {
                try {
                    return new WindowsPipeTransport("\\\\.\\pipe\\discord-ipc-" + i);
                } catch (IOException ignored) {
                    // Pipe doesn't exist yet for this index; try the next one.
                }
            }
            return null;
        }

        String[] baseDirs = {
                System.getenv("XDG_RUNTIME_DIR"),
                System.getenv("TMPDIR"),
                "/tmp"
        };
        for (String base : baseDirs) {
            if (base == null || base.isBlank()) {
                continue;
            }
            for (int i = 0; i <= MAX_PIPE_INDEX; i++) {
                Path socket = Path.of(base, "discord-ipc-" + i);
                try {
                    return new UnixTransport(socket);
                } catch (IOException ignored) {
                    // Socket path doesn't exist for this index; try the next one.
                }
            }
        }
        return null;
    }

    /**
     * readFully returns how many bytes were actually read, which can be below buf.length when the
     * stream ends.
     */
    private interface Transport extends Closeable {
        void write(byte[] data) throws IOException;
        int readFully(byte[] buf) throws IOException;
    }

    private static final class UnixTransport implements Transport {
        private final SocketChannel channel;

        /**
         * Connecting throws an IOException when no socket listens at the path, and openTransport
         * treats that as a signal to try the next name.
         */
        UnixTransport(Path socketPath) throws IOException {
            channel = SocketChannel.open(StandardProtocolFamily.UNIX);
            channel.connect(UnixDomainSocketAddress.of(socketPath));
        }

        @Override
        public void write(byte[] data) throws IOException {
            channel.write(ByteBuffer.wrap(data));
        }

        @Override
        public int readFully(byte[] buf) throws IOException {
            // Repeats reads until the buffer is full or the channel reports end of stream (-1). In
            // the second case the short total is returned.
            ByteBuffer bb = ByteBuffer.wrap(buf);
            int total = 0;
            while (bb.hasRemaining()) {
                int n = channel.read(bb);
                if (n < 0) {
                    break;
                }
                total += n;
            }
            return total;
        }

        @Override
        public void close() throws IOException {
            channel.close();
        }
    }

    /**
     * Opens the named pipe as a read-write file.
     */
    private static final class WindowsPipeTransport implements Transport {
        private final RandomAccessFile file;

        WindowsPipeTransport(String pipePath) throws IOException {
            file = new RandomAccessFile(pipePath, "rw");
        }

        @Override
        public void write(byte[] data) throws IOException {
            file.write(data);
        }

        @Override
        public int readFully(byte[] buf) throws IOException {
            // RandomAccessFile.readFully either fills buf or throws EOFException, so the returned
            // count is always buf.length.
            file.readFully(buf);
            return buf.length;
        }

        @Override
        public void close() throws IOException {
            file.close();
        }
    }
}
