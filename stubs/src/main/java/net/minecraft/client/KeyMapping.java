/*
 * Stand-in for the game's key mapping: every mapping made joins the list of all mappings, and a
 * lookup from bound key to mappings is rebuilt by resetMapping. A press counts a click and holds
 * the mapping down until release.
 */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private static final Map<InputConstants.Key, List<KeyMapping>> BY_KEY = new HashMap<>();

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }

    private final String name;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        ALL.add(this);
        resetMapping();
    }

    public static List<KeyMapping> all() {
        return List.copyOf(ALL);
    }

    public static void resetMapping() {
        BY_KEY.clear();
        for (KeyMapping mapping : ALL) BY_KEY.computeIfAbsent(mapping.key, k -> new ArrayList<>()).add(mapping);
    }

    /** A press of the key: one click for each mapping bound to it. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : BY_KEY.getOrDefault(key, List.of())) mapping.clickCount++;
    }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : BY_KEY.getOrDefault(key, List.of())) mapping.down = down;
    }

    public String getName() { return name; }
    public InputConstants.Key getDefaultKey() { return defaultKey; }
    public InputConstants.Key getKey() { return key; }
    public void setKey(InputConstants.Key key) { this.key = key; }
    public boolean isDown() { return down; }
    public String saveString() { return key.getName(); }

    public Component getTranslatedKeyMessage() {
        return key.getDisplayName();
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
