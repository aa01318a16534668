/*
 * Stand-in for the game's options: the render distance, and options.txt holding every key binding
 * and the player's own resource packs (resourcePacks, bottom to top).
 */
package net.minecraft.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

import net.fabricmc.loader.api.FabricLoader;

public class Options {
    private static final Gson GSON = new Gson();

    private int renderDistance = 12;
    public List<String> resourcePacks = new ArrayList<>();

    public Options() {
        Path file = FabricLoader.getInstance().getGameDir().resolve("options.txt");
        try {
            if (Files.isRegularFile(file)) {
                // Only the resourcePacks line is read back; saved key bindings are not restored on
                // load, unlike the game, which applies its key_ lines.
                for (String line : Files.readAllLines(file)) {
                    if (line.startsWith("resourcePacks:")) resourcePacks = new ArrayList<>(List.of(GSON.fromJson(line.substring(14), String[].class)));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getEffectiveRenderDistance() {
        return renderDistance;
    }

    public void save() {
        List<String> lines = new ArrayList<>();
        lines.add("resourcePacks:" + GSON.toJson(resourcePacks));
        for (KeyMapping mapping : KeyMapping.all()) lines.add("key_" + mapping.getName() + ":" + mapping.saveString());
        try {
            Files.write(FabricLoader.getInstance().getGameDir().resolve("options.txt"), lines);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
