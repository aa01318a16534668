/* Stand-in for the game's options: the render distance, and options.txt holding every key binding. */
package net.minecraft.client;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public class Options {
    private int renderDistance = 12;

    public int getEffectiveRenderDistance() {
        return renderDistance;
    }

    public void setRenderDistance(int chunks) {
        renderDistance = chunks;
    }

    public void save() {
        List<String> lines = new ArrayList<>();
        for (KeyMapping mapping : KeyMapping.all()) lines.add("key_" + mapping.getName() + ":" + mapping.saveString());
        try {
            Files.write(FabricLoader.getInstance().getGameDir().resolve("options.txt"), lines);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
