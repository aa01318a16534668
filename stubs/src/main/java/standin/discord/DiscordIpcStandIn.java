/*
 * Stand-in for the Discord desktop client's local IPC endpoint, which cannot be had here. It
 * listens on the Unix socket discord-ipc-0 in $XDG_RUNTIME_DIR (else $TMPDIR, else /tmp), answers
 * each handshake (opcode 0) with a READY frame, and prints every SET_ACTIVITY it receives (opcode 1):
 * details, state and start time. Nothing is shown to anyone else.
 */
package standin.discord;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class DiscordIpcStandIn {
    private DiscordIpcStandIn() {}

    public static void main(String[] args) throws IOException {
        Path socket = Path.of(baseDir(), "discord-ipc-0");
        // A socket file left by an earlier run would stop the bind.
        Files.deleteIfExists(socket);
        try (ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX)) {
            server.bind(UnixDomainSocketAddress.of(socket));
            System.out.println("[discord] listening on " + socket);
            while (true) {
                try (SocketChannel client = server.accept()) {
                    serve(client);
                } catch (IOException e) {
                    System.out.println("[discord] client lost: " + e.getMessage());
                }
            }
        }
    }

    private static String baseDir() {
        for (String base : new String[] {System.getenv("XDG_RUNTIME_DIR"), System.getenv("TMPDIR")}) {
            if (base != null && !base.isBlank()) return base;
        }
        return "/tmp";
    }

    /** Frames until the client goes: an 8-byte little-endian header (opcode, length), then UTF-8 JSON. */
    private static void serve(SocketChannel client) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        while (readFully(client, header.clear())) {
            ByteBuffer body = ByteBuffer.allocate(header.getInt(4));
            if (!readFully(client, body)) break;
            JsonObject payload = JsonParser.parseString(new String(body.array(), StandardCharsets.UTF_8)).getAsJsonObject();
            int opcode = header.getInt(0);
            // Other opcodes, such as CLOSE (2) and PING (3), are ignored here; the real Discord
            // client closes on CLOSE and answers PING with PONG (4).
            if (opcode == 0) {
                System.out.println("[discord] handshake from application " + text(payload, "client_id"));
                JsonObject ready = new JsonObject();
                ready.addProperty("cmd", "DISPATCH");
                ready.addProperty("evt", "READY");
                // The real client's READY also carries a data object with user and config; this
                // one holds only cmd and evt.
                send(client, 1, ready);
            } else if (opcode == 1 && "SET_ACTIVITY".equals(text(payload, "cmd"))) {
                // No reply frame is sent for SET_ACTIVITY, whereas the real client answers each
                // command with a response echoing its nonce.
                JsonObject activity = payload.getAsJsonObject("args").getAsJsonObject("activity");
                JsonObject timestamps = activity.getAsJsonObject("timestamps");
                System.out.println("[discord] activity details=" + quoted(activity, "details")
                    + " state=" + quoted(activity, "state")
                    + " start=" + (timestamps == null ? "none" : text(timestamps, "start")));
            }
        }
        System.out.println("[discord] client left");
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null ? null : value.getAsString();
    }

    private static String quoted(JsonObject object, String key) {
        String value = text(object, key);
        return value == null ? "none" : "\"" + value + "\"";
    }

    private static boolean readFully(SocketChannel channel, ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) {
            if (channel.read(buffer) < 0) return false;
        }
        return true;
    }

    private static void send(SocketChannel channel, int opcode, JsonObject payload) throws IOException {
        byte[] json = payload.toString().getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(8 + json.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.putInt(opcode).putInt(json.length).put(json).flip();
        while (frame.hasRemaining()) channel.write(frame);
    }
}
