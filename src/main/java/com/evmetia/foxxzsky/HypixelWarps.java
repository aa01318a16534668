/*
 * A fixed catalog of Hypixel SkyBlock travel destinations. Each entry holds a display label, the
 * chat command that travels there, an icon glyph, an ARGB icon color and a grouping category.
 * Entries are looked up by exact command string.
 */
package com.evmetia.foxxzsky;

import java.util.List;

/**
 * A static holder only; the private constructor below blocks instances.
 */
public final class HypixelWarps {

    private HypixelWarps() {}

    /**
     * iconColor is an ARGB int, and every entry uses full alpha 0xFF. category is a plain display
     * string shared by consecutive entries.
     */
    public record Warp(String label, String command, String icon, int iconColor, String category) {}

    /**
     * List.of makes the list unmodifiable and keeps the declared order. Every command is unique,
     * so findByCommand has at most one match. Icons do repeat: "☠", "⚔", "❆" and "☾"
     * each appear twice. The last entry uses "visit" instead of "warp".
     */
    public static final List<Warp> ALL = List.of(
            // Hub
            new Warp("Castle",            "warp castle",        "♜", 0xFFAAAAAA, "Hub"),
            new Warp("Dark Auction",      "warp da",            "☾", 0xFF9966CC, "Hub"),
            new Warp("Museum",            "warp museum",        "⛨", 0xFFDDAA55, "Hub"),
            new Warp("Wizard Tower",      "warp wizard_tower",  "☄", 0xFF8866FF, "Hub"),
            new Warp("Bazaar",            "warp stonks",        "⚖", 0xFFFFDD55, "Hub"),
            new Warp("Taylor's Fashion Shop", "warp taylor",    "✂", 0xFFFF88CC, "Hub"),
            new Warp("Hub Crypts",        "warp crypt",         "☠", 0xFF888888, "Hub"),
            new Warp("Village",           "warp village",       "⛪", 0xFF88CC88, "Hub"),
            new Warp("Carnival",          "warp carnival",      "✹", 0xFFFF66AA, "Hub"),

            // Dwarven Mines
            new Warp("Dwarven Mines",     "warp dmines",        "⛏", 0xFFCC8844, "Dwarven Mines"),
            new Warp("The Forge",         "warp forge",         "♨", 0xFFFF6633, "Dwarven Mines"),
            new Warp("Glacite Tunnels",   "warp glacite",       "❆", 0xFF88DDFF, "Dwarven Mines"),
            new Warp("Dwarven Base Camp", "warp basecamp",      "⛺", 0xFFCCAA66, "Dwarven Mines"),
            new Warp("Crystal Nucleus",   "warp nucleus",       "✺", 0xFFFF55FF, "Dwarven Mines"),

            // Mining
            new Warp("Gold Mine",         "warp gold",          "⚫", 0xFFFFDD00, "Mining"),
            new Warp("Deep Caverns",      "warp deep",          "⚒", 0xFF5555AA, "Mining"),
            new Warp("Glowing Mushroom Cave", "warp glowing",   "✲", 0xFF66FFAA, "Mining"),

            // Spider's Den
            new Warp("Spider's Den",      "warp spider",        "♦", 0xFF448844, "Spider's Den"),
            new Warp("Spider Mound",      "warp top",           "⚑", 0xFF66AA66, "Spider's Den"),
            new Warp("Arachne's Sanctuary","warp arachne",      "✵", 0xFF882299, "Spider's Den"),

            // The Park
            new Warp("The Park",          "warp park",          "✿", 0xFF66DD66, "The Park"),
            new Warp("Jungle Island",     "warp jungle",        "♣", 0xFF22AA22, "The Park"),
            new Warp("Howling Cave",      "warp howling_cave",  "✷", 0xFF7777AA, "The Park"),

            // Farming
            new Warp("The Barn", "warp barn",  "♧", 0xFFDD8844, "Farming"),
            new Warp("Mushroom Desert",   "warp desert",        "❊", 0xFFCC6633, "Farming"),

            // Galatea
            new Warp("Galatea",           "warp galatea",       "☘", 0xFF55CC88, "Galatea"),
            new Warp("Murkwater Loch",    "warp murkwater",     "♆", 0xFF3399CC, "Galatea"),
            new Warp("Backwater Bayou",   "warp bayou",         "♢", 0xFF44AACC, "Galatea"),
            new Warp("Lotus Atoll",       "warp lotus",         "✾", 0xFF66CCEE, "Galatea"),
            new Warp("Trapper's Den",     "warp trapper",       "❁", 0xFF339977, "Galatea"),

            // Crimson Isle
            new Warp("Crimson Isle",      "warp crimson",       "⛩", 0xFFFF4433, "Crimson Isle"),
            new Warp("Kuudra Arena",      "warp kuudra",        "⚔", 0xFFFF2222, "Crimson Isle"),
            new Warp("Smoldering Tomb",   "warp smoldering_tomb","☠", 0xFF884400, "Crimson Isle"),

            // The End
            new Warp("The End",           "warp end",           "☽", 0xFF6633AA, "The End"),
            new Warp("Dragon's Nest",     "warp dragons",       "⚡", 0xFF9955DD, "The End"),
            new Warp("Void Sepulture",    "warp sepulture",     "☾", 0xFF442266, "The End"),

            // The Rift
            new Warp("The Rift",          "warp rift",          "❖", 0xFF44DDCC, "The Rift"),

            // Dungeons
            new Warp("Dungeon Hub",       "warp dungeon_hub",   "⚔", 0xFFFF5555, "Dungeons"),

            // Seasonal
            new Warp("Jerry's Workshop",  "warp jerry",         "❆", 0xFF66DDFF, "Seasonal"),

            // Misc
            new Warp("Portal Hub",        "visit portalhub",    "⚛", 0xFF55FFFF, "Misc")
    );

    /** Finds the warp with the given command, or null if none matches. */
    public static Warp findByCommand(String cmd) {
        // Linear scan with case-sensitive equals on the full command. "warp da" returns Dark
        // Auction, but "warp DA" or "/warp da" return null. A null cmd also gives null, since
        // equals(null) is false.
        for (Warp w : ALL) if (w.command().equals(cmd)) return w;
        // Returns null when no command matches, so callers must check before use.
        return null;
    }
}
