/*
 * Downloads the resource pack the server most recently offered and saves it as a zip in the game
 * directory's resourcepacks folder. ServerResourcePackMixin stores each offer in lastPack, and
 * saveLastServerPack reads that snapshot and posts a starting notice. It then fetches the URL on a
 * background thread, checks for a 2xx status and, when a hash was given, compares the body's SHA-1
 * with it. Only then does it write the file. The final success or failure notice goes back through
 * the client's executor, so the notice callback runs on the game thread.
 */
package com.evmetia.foxxzsky;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class ResourcePackManager {

    /** Most recent resource pack offered by the server. */
    public record PendingPack(UUID id, String url, String hash) {}

    /**
     * Set by ServerResourcePackMixin on each offer and cleared on leaving the server.
     * Read by saveLastServerPack, which copies it to a local first so the download works on one
     * consistent pack even if a new offer replaces this field meanwhile.
     */
    public static volatile PendingPack lastPack;

    private ResourcePackManager() {}

    /**
     * The file name takes the first 8 characters of the UUID string, which is its first hex group:
     * 123e4567-e89b-... gives server_pack_123e4567.zip. Two packs whose ids share that prefix map
     * to the same file, and Files.write replaces the existing one.
     */
    public static void saveLastServerPack(Consumer<Component> notice) {
        PendingPack pack = lastPack;
        if (pack == null) {
            notice.accept(Component.literal("No server resource pack received since the last join.").withStyle(ChatFormatting.RED));
            return;
        }
        String name = "server_pack_" + pack.id().toString().substring(0, 8);
        Path targetDir = FabricLoader.getInstance().getGameDir().resolve("resourcepacks");
        Path target = targetDir.resolve(name + ".zip");
        notice.accept(Component.literal("Downloading server pack to resourcepacks/" + name + ".zip ..."));

        // Runs on the common fork-join pool, so the blocking HTTP send never holds up the caller.
        CompletableFuture.runAsync(() -> {
            try {
                Files.createDirectories(targetDir);
                HttpClient client = HttpClient.newHttpClient();
                HttpRequest request = HttpRequest.newBuilder(URI.create(pack.url())).GET().build();
                HttpResponse<byte[]> response = client.send(request, HttpResponse.BodyHandlers.ofByteArray());
                // Integer division keeps only the hundreds digit, so 200–299 pass while 304 or 404
                // throw and end up in the catch below.
                if (response.statusCode() / 100 != 2) {
                    throw new IOException("HTTP " + response.statusCode());
                }
                byte[] body = response.body();
                // A null or blank hash skips verification. Otherwise case is ignored, because
                // HexFormat.of() produces lowercase hex.
                if (pack.hash() != null && !pack.hash().isBlank()) {
                    String actual = sha1Hex(body);
                    if (!actual.equalsIgnoreCase(pack.hash())) {
                        throw new IOException("Hash mismatch (expected " + pack.hash() + ", got " + actual + ")");
                    }
                }
                Files.write(target, body);
                Minecraft.getInstance().execute(() ->
                        notice.accept(Component.literal("Saved server pack: resourcepacks/" + target.getFileName()).withStyle(ChatFormatting.GREEN)));
            } catch (Exception e) {
                Minecraft.getInstance().execute(() ->
                        notice.accept(Component.literal("Failed to save server pack: " + e.getMessage()).withStyle(ChatFormatting.RED)));
            }
        });
    }

    /**
     * Returns 40 lowercase hex characters. SHA-1 is required on every Java platform, so the
     * checked exception is only wrapped.
     */
    private static String sha1Hex(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            return HexFormat.of().formatHex(digest.digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
