/*
 * Checks the settings' Save Server Pack action and the Low Priority Server Pack toggle. A loopback
 * HTTP server started before the tests serves a small zip. Each test rejoins, pushes a resource
 * pack packet that points at this server straight into the client connection, then scrolls the
 * settings to the Save row, clicks it and polls frames until a notice is drawn. The test then
 * checks the notice's text and colour and the file under resourcepacks.
 */
package com.evmetia.foxxzsky;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.protocol.common.ClientboundResourcePackPushPacket;

class ServerResourcePackTest extends ModSession {
    /**
     * ARGB values compared with the colour the notice is drawn in.
     */
    private static final int GREEN = 0xFF55FF55;
    private static final int RED = 0xFFFF5555;
    /**
     * Built once; the served body and the pushed hash both come from these bytes, so they match.
     */
    private static final byte[] PACK = zip();
    private static HttpServer server;

    @BeforeAll
    static void serve() throws IOException {
        // Port 0 lets the system pick a free port, which push reads back from getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/pack.zip", exchange -> {
            // The content length is the exact byte count of the pack.
            exchange.sendResponseHeaders(200, PACK.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(PACK);
            }
        });
        server.start();
    }

    @AfterAll
    static void stopServing() {
        server.stop(0);
    }

    @Test
    void aPushedPackIsSavedWithTheServedBytesAndAGreenNotice() throws Exception {
        // A random id for each test keeps saved file names apart; the name uses its first 8
        // characters.
        UUID id = UUID.randomUUID();
        joinAndOpenSettings();
        push(id, "/pack.zip", sha1(PACK));

        GuiGraphicsExtractor.Drawn notice = save();

        assertEquals("Saved server pack: resourcepacks/server_pack_" + id.toString().substring(0, 8) + ".zip", notice.text());
        assertEquals(GREEN, notice.color());
        assertArrayEquals(PACK, Files.readAllBytes(packFile(id)));
    }

    @Test
    void aWrongHashOrAFailedDownloadSavesNothingAndLeavingForgetsTheOffer() {
        UUID id = UUID.randomUUID();
        joinAndOpenSettings();
        // Forty zeros have the length of a SHA-1 hex digest but are not the pack's hash.
        push(id, "/pack.zip", "0".repeat(40));
        GuiGraphicsExtractor.Drawn notice = save();
        assertTrue(notice.text().startsWith("Failed to save server pack: Hash mismatch"), notice.text());
        assertEquals(RED, notice.color());
        assertFalse(Files.exists(packFile(id)));

        UUID missing = UUID.randomUUID();
        // No context serves "/missing.zip", so the HTTP server answers 404.
        push(missing, "/missing.zip", "");
        assertEquals("Failed to save server pack: HTTP 404", save().text());
        assertFalse(Files.exists(packFile(missing)));

        // Leaving forgets the pushed offer, so after rejoining Save reports that none was
        // received.
        run("leave");
        joinAndOpenSettings();
        notice = save();
        assertEquals("No server resource pack received since the last join.", notice.text());
        assertEquals(RED, notice.color());
    }

    @Test
    void lowPriorityPutsTheServerPackBelowThePlayersOwnPacks() {
        UUID id = UUID.randomUUID();
        // A player pack is selected first so the server pack's position next to it can be checked.
        client.getResourcePackRepository().setSelected(List.of("file/Own.zip"));
        joinAndOpenSettings();
        push(id, "/pack.zip", sha1(PACK));
        assertEquals(List.of("file/Own.zip", "server/" + id), client.getResourcePackRepository().getSelectedIds());

        // After the toggle, the same pack pushed again comes before the player's pack in the list,
        // which the test treats as below it.
        clickRightOf("Low Priority Server Pack");
        push(id, "/pack.zip", sha1(PACK));
        assertEquals(List.of("server/" + id, "file/Own.zip"), client.getResourcePackRepository().getSelectedIds());
    }

    private static void joinAndOpenSettings() {
        run("join");
        if (client.screen != null) run("key key.keyboard.escape");
        run("key key.foxxzsky.settings", "tick");
    }

    private static void push(UUID id, String path, String hash) {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        // The packet handler is called directly, as if the server had sent the packet.
        client.getConnection().handleResourcePackPush(new ClientboundResourcePackPushPacket(id, url, hash));
    }

    private static Path packFile(UUID id) {
        return GAME_DIR.resolve("resourcepacks/server_pack_" + id.toString().substring(0, 8) + ".zip");
    }

    /** Scrolls the settings down to the Save row, clicks Save and waits for the notice that ends it. */
    private static GuiGraphicsExtractor.Drawn save() {
        GuiGraphicsExtractor.Drawn group = text("Resource Packs");
        // Scrolls 10 notches down with the mouse just right of the Resource Packs heading.
        client.screen.mouseScrolled(group.x() + 10, group.y(), 0, -10);
        int y = Integer.MIN_VALUE;
        for (int frame = 0; frame < 200; frame++) {
            int at = drawn().stream().filter(d -> d.text().equals("Save Server Pack")).mapToInt(GuiGraphicsExtractor.Drawn::y).findFirst().orElse(Integer.MIN_VALUE);
            // The smooth scroll takes several frames, so the loop waits until the Save row has the
            // same y in two frames running, for up to 200 frames of 20 ms; MIN_VALUE means not
            // drawn and never counts as settled.
            if (at != Integer.MIN_VALUE && at == y) break;
            y = at;
            pause();
        }
        clickRightOf("Save Server Pack");
        // Ticks and redraws until a Saved, Failed or No server notice appears, for up to 250
        // rounds of 20 ms.
        for (int i = 0; i < 250; i++) {
            run("tick");
            var notice = drawn().stream()
                .filter(d -> d.text().startsWith("Saved") || d.text().startsWith("Failed") || d.text().startsWith("No server"))
                .findFirst();
            if (notice.isPresent()) return notice.get();
            pause();
        }
        throw new AssertionError("no notice after Save");
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A minimal pack: a zip holding only pack.mcmeta.
     */
    private static byte[] zip() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("pack.mcmeta"));
            zip.write("{\"pack\":{\"pack_format\":1,\"description\":\"Server\"}}".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static String sha1(byte[] data) {
        try {
            // Lower-case hex of the SHA-1 digest, the form pushed with the packet.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
