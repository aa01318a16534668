/*
 * Stand-in for the mod loader: reads every fabric.mod.json on the class path. The game directory is
 * the working directory unless the system property "gameDir" or a --gameDir argument names another.
 */
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class StandInLoader implements FabricLoader {
    private static StandInLoader instance;

    /** One fabric.mod.json: its id, version, client entrypoints and mixin configs. */
    public record Mod(String id, String version, List<String> clientEntrypoints, List<String> mixinConfigs)
            implements ModContainer, ModMetadata, net.fabricmc.loader.api.Version {
        @Override public ModMetadata getMetadata() { return this; }
        @Override public net.fabricmc.loader.api.Version getVersion() { return this; }
        @Override public String getFriendlyString() { return version; }
    }

    private final Map<String, Mod> mods = new LinkedHashMap<>();

    public static synchronized StandInLoader get() {
        if (instance == null) instance = new StandInLoader();
        return instance;
    }

    private StandInLoader() {
        try {
            Enumeration<URL> urls = StandInLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                    List<String> client = new ArrayList<>();
                    JsonObject entrypoints = json.getAsJsonObject("entrypoints");
                    // Only client entrypoints are kept, and an object entry yields just its value
                    // field, so an entrypoint's adapter is ignored; the real loader also reads
                    // main and server entrypoints and honours the adapter.
                    if (entrypoints != null && entrypoints.has("client")) client.addAll(strings(entrypoints.getAsJsonArray("client")));
                    List<String> mixins = json.has("mixins") ? strings(json.getAsJsonArray("mixins")) : List.of();
                    String id = json.get("id").getAsString();
                    mods.putIfAbsent(id, new Mod(id, json.get("version").getAsString(), client, mixins));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read fabric.mod.json", e);
        }
    }

    private static List<String> strings(JsonArray array) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : array) out.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
        return out;
    }

    public Iterable<String> modIds() {
        return mods.keySet();
    }

    public Iterable<Mod> mods() {
        return mods.values();
    }

    @Override
    public Path getGameDir() {
        // The game directory comes from the gameDir system property, or the working directory when
        // it is unset; the real loader takes it from the launch.
        return Path.of(System.getProperty("gameDir", "")).toAbsolutePath();
    }

    @Override
    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    @Override
    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }
}
