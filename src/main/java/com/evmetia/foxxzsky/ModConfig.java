/*
 * Holds the mod's client settings as static fields, with getters and with setters that clamp or
 * wrap their input, and persists them as one pretty-printed JSON file in the loader's config
 * directory. Most setters call save(), which copies every field into a fresh ConfigData and
 * rewrites the whole file. load() reads the file back and keeps the current value of any key that
 * is absent. Before that it moves an older-named file into place, converts legacy keys and runs
 * one-shot default migrations tracked by key. If the file has no keybinding section, it pulls
 * keybinding entries from options.txt. Values set before load() runs are replaced by whatever the
 * file holds.
 */
package com.evmetia.foxxzsky;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static-only holder: the private constructor below prevents instances, so all state lives in the
 * static fields and every caller shares the same values.
 */
public final class ModConfig {

    /**
     * Logger named after the mod id, not after this class; load, save, file-move and migration
     * messages all go here.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("foxxzsky");
    /**
     * The same Gson instance both reads and writes ConfigData, so the JSON keys are the ConfigData
     * field names; pretty printing writes one key per line, which keeps the file editable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Resolved once when the class initialises; load() and save() both use it, so changing it also
     * changes where existing settings are looked for.
     */
    private static final Path CONFIG_PATH =
        FabricLoader.getInstance().getConfigDir().resolve("foxxzsky.json");
    /**
     * Older file name, only read by load(), which moves it onto CONFIG_PATH when no file exists
     * there yet.
     */
    private static final Path LEGACY_CONFIG_PATH =
        FabricLoader.getInstance().getConfigDir().resolve("skyblockkeys.json");

    // Akzentfarbe, zugleich Standardfarbe markierter Spieler.
    public static final int ACCENT_COLOR = 0xFFC065;

    // Spieler die farbig hervorgehoben werden sollen (lowercase gespeichert)
    private static final Set<String> GLOWING_NAMES = ConcurrentHashMap.newKeySet();
    // Pro-Spieler-Farben, RGB als 0xRRGGBB. Nur explizit
    // gesetzte Farben sind enthalten; Standard ist ACCENT_COLOR.
    private static final Map<String, Integer> PLAYER_COLORS = new ConcurrentHashMap<>();

    // Geräusche die gefiltert werden sollen, mit Lautstärke 0.0–1.0.
    // Standard für neue Filter ist 0.0 (Stumm).
    private static final Map<String, Float> SOUND_FILTERS =
        Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * Used by addSoundFilter as the first volume of a new entry, so adding a filter mutes that
     * sound until setSoundFilterVolume raises it.
     */
    public static final float SOUND_FILTER_DEFAULT_VOLUME = 0.0f;

    // Wird einmalig gesetzt, sobald das Settings-Menü geöffnet wurde.
    private static volatile boolean hasOpenedSettingsOnce = false;
    // Zuletzt gesehene Mod-Version.
    private static volatile String lastSeenModVersion = null;

    // --- @-Mentions im Chat ---
    private static volatile boolean mentionsEnabled = true;
    // Standard: Name wird fettgedruckt.
    private static volatile boolean mentionBoldName = true;
    /**
     * An index into MENTION_VOLUME_LEVELS, not a volume itself; getMentionVolume() maps it, so the
     * default 2 gives 1.0f.
     */
    private static volatile int mentionVolumeLevel = 2; // Standard Hoch
    /**
     * Positions match MENTION_VOLUME_LABELS one to one, and this array's length is the modulus
     * used by setMentionVolumeLevel and load(), so a new level also needs a label at the same
     * position.
     */
    private static final float[] MENTION_VOLUME_LEVELS = {0.3f, 0.6f, 1.0f};
    /**
     * Display text only; its length is not used for wrapping, so it must stay as long as
     * MENTION_VOLUME_LEVELS or the UI and the stored index drift apart.
     */
    public static final String[] MENTION_VOLUME_LABELS = {"Low", "Medium", "High"};
    // Standard: Orb.
    private static volatile int mentionSoundIndex = 2;
    /**
     * Its length (three) is the modulus for mentionSoundIndex in the setter and in load(), so the
     * default index 2 selects "Orb", the last entry.
     */
    public static final String[] MENTION_SOUND_LABELS = {"Pling", "Crystal", "Orb"};

    // --- Inventory Slots HUD ---
    private static volatile boolean inventoryHudEnabled = false;
    /**
     * Kept within 0.0..1.0 by setInventoryHudOpacity and by load(), both through Mth.clamp.
     */
    private static volatile float inventoryHudOpacity = 0.5f;
    // Position als Bruchteil der Bildschirmgröße statt fester Pixel-Offsets –
    // so bleibt die Lage unabhängig von GUI-Skalierung oder Auflösung.
    private static volatile float inventoryHudOffsetXFraction = 0.48893228f;
    /**
     * These fractions are measured from the corner or edge chosen by inventoryHudAnchorIndex. The
     * setter stores them without clamping, so negative values or values above 1 are kept as given.
     */
    private static volatile float inventoryHudOffsetYFraction = 0.09095919f;
    // Ursprungs-Ecke, von der aus die gespeicherten Offsets zählen -
    // 0 = Top Left, 1 = Top Right, 2 = Bottom Left, 3 = Bottom Right (Default),
    // 4 = Mitte oben, 5 = Mitte unten, 6 = Mitte links, 7 = Mitte rechts,
    // 8 = Mitte.
    private static volatile int inventoryHudAnchorIndex = 3;
    // Groesse in Prozent (zusaetzlicher Skalierungsfaktor), ersetzt die alte
    // 2-Stufen-Voreinstellung.
    private static volatile int inventoryHudSizePercent = 110;
    /**
     * Lower bound of the size-percent clamp shared by the inventory, holding-item and combo HUDs;
     * the scale getters divide by 100, so 50 gives a scale of 0.5.
     */
    public static final int HUD_SIZE_MIN_PERCENT = 50;
    /**
     * Upper bound of the same clamp; 150 gives a scale of 1.5, and a stored 200 is cut back to 150
     * both in the setters and in load().
     */
    public static final int HUD_SIZE_MAX_PERCENT = 150;
    // Schrittweite (Prozentpunkte) fuer die Groessen-Eingabe.
    public static final int HUD_SIZE_STEP_PERCENT = 5;
    // Bounce-Animation des HUDs.
    private static volatile boolean inventoryHudBounceEnabled = true;

    // --- Holding Item HUD ---
    private static volatile boolean holdingItemHudEnabled = false;
    // Position als Bruchteil des Bildschirms, gleiches Muster wie Inventory Slots HUD.
    private static volatile float holdingItemHudOffsetXFraction = 0.381901f;
    /**
     * The default here is below zero, so offsets may point in either direction from the anchor;
     * nothing in this class limits their sign.
     */
    private static volatile float holdingItemHudOffsetYFraction = -0.082546376f;
    // Ursprungs-Ecke, gleiches Schema wie inventoryHudAnchorIndex (0-8).
    private static volatile int holdingItemHudAnchorIndex = 3;
    /**
     * The nine labels follow the numbering in the inventoryHudAnchorIndex comment. Every anchor
     * setter, and load(), wraps its index modulo this length. statsHudInsets has one slot per
     * label, so adding or removing a label changes all of these.
     */
    public static final String[] ANCHOR_LABELS = {
        "Top Left", "Top Right",
        "Bottom Left", "Bottom Right",
        "Top Mid", "Bottom Mid",
        "Left Mid", "Right Mid",
        "Center"
    };
    /**
     * Clamped to 0.0..1.0 by its setter and by load().
     */
    private static volatile float holdingItemHudOpacity = 0.5f;
    // Freie Prozent-Eingabe statt feste Groessen-Stufen - wirkt als zusaetzlicher
    // Skalierungsfaktor, gleiches Muster wie inventoryHudSizePercent.
    private static volatile int holdingItemHudSizePercent = 100;

    // --- Combo-Hits-HUD ---
    private static volatile boolean killComboHudEnabled = false;
    // Position als Bruchteil des Bildschirms, gleiches Muster wie die anderen HUDs.
    private static volatile float killComboHudOffsetXFraction = -0.4921875f;
    /**
     * Default kill-combo position, read against killComboHudAnchorIndex (6, "Left Mid"), unlike
     * the holding-item HUD, which counts from Bottom Right.
     */
    private static volatile float killComboHudOffsetYFraction = 0.00069444446f;
    // Ursprungs-Ecke, gleiches Schema wie holdingItemHudAnchorIndex (0-8).
    private static volatile int killComboHudAnchorIndex = 6;
    /**
     * Clamped to 0.0..1.0 by its setter and by load(), the same as the other HUD opacities.
     */
    private static volatile float killComboHudOpacity = 0.5f;
    /**
     * Shares the 50..150 bounds; the default 105 gives a scale of 1.05 through
     * getKillComboHudScale().
     */
    private static volatile int killComboHudSizePercent = 105;
    /**
     * Only controls whether the combo HUD draws a backdrop; its shape is the separate flag below.
     */
    private static volatile boolean killComboHudBackgroundEnabled = true;
    // Form des Hintergrunds: eckig (false) oder abgerundet (true).
    private static volatile boolean killComboHudBackgroundRounded = false;

    // --- TPS-HUD ---
    private static volatile boolean tpsHudEnabled = false;
    // Ursprungs-Ecke, gleiches Schema wie holdingItemHudAnchorIndex (0-8).
    private static volatile int tpsHudAnchorIndex = 4; // "Top Mid"

    // --- FPS-HUD ---
    private static volatile boolean fpsHudEnabled = false;
    // Ursprungs-Ecke, gleiches Schema wie holdingItemHudAnchorIndex (0-8).
    // Standard Top Right.
    private static volatile int fpsHudAnchorIndex = 1;

    // Zusaetzliche Frametime-Anzeige - standardmaessig ausgeblendet.
    private static volatile boolean fpsShowFrametimeEnabled = false;

    // --- Memory HUD ---
    private static volatile boolean memoryHudEnabled = false;
    // Ursprungs-Ecke, gleiches Schema wie holdingItemHudAnchorIndex (0-8).
    // Standard Top Right.
    private static volatile int memoryHudAnchorIndex = 1;

    // Zusaetzliche Max-Anzeige - standardmaessig ausgeblendet.
    private static volatile boolean memoryShowMaxEnabled = false;

    // --- Ping HUD ---
    private static volatile boolean pingHudEnabled = false;
    // Ursprungs-Ecke, gleiches Schema wie holdingItemHudAnchorIndex (0-8).
    // Standard Top Right.
    private static volatile int pingHudAnchorIndex = 1;

    // --- Time HUD ---
    private static volatile boolean timeHudEnabled = false;
    // Ursprungs-Ecke, gleiches Schema wie holdingItemHudAnchorIndex (0-8).
    // Standard Bottom Left.
    private static volatile int timeHudAnchorIndex = 2;
    // false = 24-Stunden (Standard), true = 12-Stunden.
    private static volatile boolean time12HourEnabled = false;

    // --- Stats-Anzeige: Rand-Abstand je Anker-Position (Index wie ANCHOR_LABELS) ---
    public static final int STATS_HUD_INSET_MIN = 2;
    /**
     * Upper bound of the inset clamp, applied both by setStatsHudInset and when insets are read
     * from the file.
     */
    public static final int STATS_HUD_INSET_MAX = 40;
    /**
     * One margin per anchor position, indexed like ANCHOR_LABELS, so all stats displays placed at
     * the same anchor share one inset. Elements are changed in place; save() copies the nine slots
     * by explicit index, so a different length also needs that line changed.
     */
    private static final int[] statsHudInsets = {6, 6, 6, 6, 6, 6, 6, 6, 6};

    /**
     * Plain mutable record of one user-defined key binding; Gson fills and writes its public
     * fields directly as elements of ConfigData.customKeybinds, and nothing in this class
     * validates them.
     */
    public static final class CustomKeybindData {
        public String id;
        public String command;
        // translation key einer Belegung aus InputConstants (z.B.
        // "key.keyboard.r").
        public String keyTranslationKey;
        /**
         * Stored and saved as given; no method in this class reads it.
         */
        public boolean doubleTapEnabled;
    }
    /**
     * Replaced as a whole list by setCustomKeybinds and load(). Getters hand out a new list that
     * holds the same element objects, so editing an element's fields changes the stored entry
     * without a save().
     */
    private static volatile List<CustomKeybindData> customKeybinds = new ArrayList<>();

    // Maximale Anzahl nutzerdefinierter Warp-Befehle
    public static final int CUSTOM_WARPS_MAX = 5;
    // Standardmäßig bleibt die Liste komplett leer - alles wird manuell hinzugefügt.
    private static final List<String> DEFAULT_CUSTOM_WARPS = List.of();
    /**
     * Starts as an empty mutable copy of DEFAULT_CUSTOM_WARPS; the setter and load() replace the
     * reference rather than editing this list.
     */
    private static volatile List<String> customWarpCommands = new ArrayList<>(DEFAULT_CUSTOM_WARPS);

    // --- Stats-Anzeige (TPS/FPS/Ping/Memory/Time) – Hintergrund, gilt für alle
    // Stats-Anzeigen einheitlich ---
    private static volatile boolean statsHudBackgroundEnabled = true;
    /**
     * Shared by every stats display; clamped to 0.0..1.0 by its setter and by load().
     */
    private static volatile float statsHudBackgroundOpacity = 0.5f;
    /**
     * Shape of the shared stats backdrop; false is square corners, true is rounded.
     */
    private static volatile boolean statsHudBackgroundRounded = false;

    // --- Storage Overlay ---
    private static volatile boolean storageOverlayEnabled = true;
    /**
     * Lower bound for storageOverlayColumns, applied by the setter and by load().
     */
    public static final int STORAGE_OVERLAY_COLUMNS_MIN = 2;
    /**
     * Upper bound for the column count; for example a stored 6 is read back as 4.
     */
    public static final int STORAGE_OVERLAY_COLUMNS_MAX = 4;
    // Anzahl der Spalten im Storage-Overlay.
    private static volatile int storageOverlayColumns = 3;
    // Scrollbar-Anzeige - standardmaessig aus.
    private static volatile boolean storageOverlayShowScrollbar = false;

    // --- Performance-Optimierungen ---
    private static volatile boolean playerCullingEnabled = false;
    /**
     * Switch for the render-distance reduction; the percentage below is kept even while this is
     * off.
     */
    private static volatile boolean renderDistanceEnabled = false;
    /**
     * Lower bound of the render-distance percentage clamp.
     */
    public static final int RENDER_DISTANCE_PERCENT_MIN = 50;
    /**
     * Upper bound; 100 means no reduction from the percentage side.
     */
    public static final int RENDER_DISTANCE_PERCENT_MAX = 100;
    /**
     * Clamped to 50..100 by setRenderDistancePercent and by load().
     */
    private static volatile int renderDistancePercent = 75; // Standard 75 %
    /**
     * Switch for the layer culling; its block distance is stored separately below.
     */
    private static volatile boolean layerCullingEnabled = false;
    /**
     * Lower bound of the layer-culling distance in blocks.
     */
    public static final int LAYER_CULLING_DISTANCE_MIN = 8;
    /**
     * Upper bound of that distance; for example 40 is clamped to 32.
     */
    public static final int LAYER_CULLING_DISTANCE_MAX = 32;
    /**
     * Clamped to 8..32 by setLayerCullingDistance and by load().
     */
    private static volatile int layerCullingDistance = 12; // Standard-Blockreichweite der Layer-Culling-Optimierung

    // --- Chat Animations ---
    private static volatile boolean chatAnimationEnabled = false;
    // false = langsamer (210ms), true = schneller (90ms). Standard: langsam.
    private static volatile boolean chatAnimationFast = false;
    /**
     * Returned by getChatAnimationDurationMs() while chatAnimationFast is false.
     */
    private static final int CHAT_ANIMATION_DURATION_NORMAL_MS = 210;
    /**
     * Returned by getChatAnimationDurationMs() while chatAnimationFast is true.
     */
    private static final int CHAT_ANIMATION_DURATION_FAST_MS = 90;
    // Eigene Dauer für die Eingabefeld-Animation.
    private static final int CHAT_INPUT_ANIMATION_DURATION_NORMAL_MS = 230;
    /**
     * Fast-mode counterpart of the input-field duration, picked by
     * getChatInputAnimationDurationMs() when chatAnimationFast is true.
     */
    private static final int CHAT_INPUT_ANIMATION_DURATION_FAST_MS = 100;

    // --- Message Hider ---
    private static volatile boolean hideStashMessagesEnabled = false;
    /**
     * Independent switch; each message kind here is saved and loaded under its own key.
     */
    private static volatile boolean hideProfileMessageEnabled = false;
    /**
     * Saved under hideProfileMessageEnabled, separate from the profile-id flag below.
     */
    private static volatile boolean hideProfileIdMessageEnabled = false;
    /**
     * Loaded in load() together with the entity-filter flags, but saved in the same way as the
     * other message flags.
     */
    private static volatile boolean hideEquipmentMessageEnabled = false;

    // --- Discord Rich Presence ---
    private static volatile boolean discordRpcEnabled = true;
    /**
     * Grouped with the rich-presence settings but read and written on its own; it does not depend
     * on discordRpcEnabled.
     */
    private static volatile boolean serverPackLowPriorityEnabled = false;
    /**
     * Clamped to 5..60 seconds by its setter and by load().
     */
    private static volatile int discordRpcUpdateIntervalSeconds = 15;
    // Inhalt der beiden Presence-Zeilen, Index in DISCORD_RPC_LINE_LABELS.
    private static volatile int discordRpcLine1 = 0; // Purse
    /**
     * Like discordRpcLine1, an index into DISCORD_RPC_LINE_LABELS, so 2 selects "Location" and 0
     * selects "Purse".
     */
    private static volatile int discordRpcLine2 = 2; // Location
    /**
     * Lower bound of the update-interval clamp, in seconds.
     */
    public static final int DISCORD_RPC_INTERVAL_MIN_SECONDS = 5;
    /**
     * Upper bound of the same clamp; a stored 90 is read back as 60.
     */
    public static final int DISCORD_RPC_INTERVAL_MAX_SECONDS = 60;
    public static final int DISCORD_RPC_INTERVAL_STEP_SECONDS = 5;
    /**
     * Choices for both presence lines; the last entry must remain "Off", because
     * DISCORD_RPC_LINE_OFF_INDEX is derived from the length.
     */
    public static final String[] DISCORD_RPC_LINE_LABELS = {
        "Purse", "Profile", "Location", "Server ID", "Bits", "Off"
    };
    /**
     * Computed from the array length, so it follows the last label: with six labels it is 5. The
     * line setters skip their swap for this index, so both lines may be "Off" at once.
     */
    public static final int DISCORD_RPC_LINE_OFF_INDEX = DISCORD_RPC_LINE_LABELS.length - 1;

    // --- Bessere Chat-Nachrichten ---
    private static volatile boolean betterSacrificeMessagesEnabled = true;
    /**
     * On by default, like betterSacrificeMessagesEnabled; load() overwrites it only when the key
     * is present.
     */
    private static volatile boolean betterRareDropMessagesEnabled = true;

    // --- Entity-Filter ---
    private static volatile boolean hideArmorEnabled = false;
    /**
     * Entity-filter switch; saved and loaded like the other booleans, with no extra logic here.
     */
    private static volatile boolean hideSkullsEnabled = false;
    /**
     * Independent of the other two hide flags; each is stored under its own key.
     */
    private static volatile boolean hideOwnEnabled = false;
    /**
     * On by default; the two distances below are stored whether or not this is on.
     */
    private static volatile boolean nametagOptimizationsEnabled = true;
    public static final int NAMETAG_OPTIMIZATION_DISTANCE_STEP = 8;
    /**
     * Lower bound for nametagDistance, shared by the setter and by both load paths (new and old
     * key).
     */
    public static final int NAMETAG_DISTANCE_MIN = 16;
    /**
     * Upper bound for nametagDistance; for example 120 is clamped to 96.
     */
    public static final int NAMETAG_DISTANCE_MAX = 96;
    /**
     * Default 48, inside the 16..96 range.
     */
    private static volatile int nametagDistance = 48;
    /**
     * Lower bound of the vertical nametag distance, also used as its default below.
     */
    public static final int NAMETAG_VERTICAL_DISTANCE_MIN = 24;
    /**
     * Upper bound of the vertical distance clamp.
     */
    public static final int NAMETAG_VERTICAL_DISTANCE_MAX = 64;
    /**
     * Starts at its minimum, 24, and is changed only through the clamped setter or load().
     */
    private static volatile int nametagVerticalDistance = NAMETAG_VERTICAL_DISTANCE_MIN;

    /**
     * Blocks instantiation; every member is static.
     */
    private ModConfig() {}

    /** Fügt einen Spielernamen hinzu. Liefert true zurück, wenn hinzugefügt wurde. */
    public static boolean add(String playerName) {
        // Names are lowercased with Locale.ROOT, so lookups ignore case and do not depend on the
        // default locale. Set.add returns false for a name already present in any case, and then
        // nothing is saved.
        boolean added = GLOWING_NAMES.add(playerName.toLowerCase(Locale.ROOT));
        // The file is rewritten only when the set actually changed.
        if (added) save();
        // The same true/false that Set.add reported, so callers can tell a new name from a
        // duplicate.
        return added;
    }

    /** Entfernt einen Spielernamen. Liefert true zurück, wenn entfernt wurde. */
    public static boolean remove(String playerName) {
        // The same lowercase key serves both GLOWING_NAMES and PLAYER_COLORS, which is what lets
        // one remove clear both.
        String key = playerName.toLowerCase(Locale.ROOT);
        // A name that is not marked leaves both collections untouched and causes no save.
        boolean removed = GLOWING_NAMES.remove(key);
        if (removed) {
            // The colour goes together with the name, so adding the player again starts at
            // ACCENT_COLOR instead of the old colour.
            PLAYER_COLORS.remove(key);
            // One save covers both removals.
            save();
        }
        return removed;
    }

    /** Entfernt alle hinzugefügten Spielernamen und alle zugehörigen Farben. */
    public static void clear() {
        // Clears names first, then colours, and saves even when both were already empty.
        GLOWING_NAMES.clear();
        PLAYER_COLORS.clear();
        // Writes the file on every call, whether or not anything was removed.
        save();
    }

    /**
     * Case-insensitive, through the same Locale.ROOT lowercasing used when names are added.
     */
    public static boolean isMarked(String playerName) {
        // Membership is checked on the concurrent set directly, without copying it.
        return GLOWING_NAMES.contains(playerName.toLowerCase(Locale.ROOT));
    }

    /**
     * An unmodifiable view over the live concurrent set, not a copy: callers see later additions
     * and removals but cannot change the set through it.
     */
    public static Set<String> getMarkedNames() {
        return Collections.unmodifiableSet(GLOWING_NAMES);
    }

    /** Liefert die Anzeigefarbe (RGB) eines Spielers, Standard {@link #ACCENT_COLOR}. */
    public static int getPlayerColor(String playerName) {
        // Colours are keyed by the lowercased name, so "Steve" and "steve" share one entry.
        Integer color = PLAYER_COLORS.get(playerName.toLowerCase(Locale.ROOT));
        // No stored entry means ACCENT_COLOR is returned, which is why default colours are never
        // written to PLAYER_COLORS.
        return color != null ? color : ACCENT_COLOR;
    }

    /** True, wenn für den Spieler explizit eine Farbe gesetzt wurde (nicht Standard). */
    public static boolean hasCustomPlayerColor(String playerName) {
        // True only for an entry set through setPlayerColor or read from the file; a colour that
        // happens to equal ACCENT_COLOR still counts as custom.
        return PLAYER_COLORS.containsKey(playerName.toLowerCase(Locale.ROOT));
    }

    /** Setzt die Anzeigefarbe eines Spielers (RGB, 0xRRGGBB). */
    public static void setPlayerColor(String playerName, int rgb) {
        // Masking keeps the low 24 bits and drops any alpha byte; for example 0x80FF0000 is stored
        // as 0xFF0000. A colour can be set for a name that is not marked.
        PLAYER_COLORS.put(playerName.toLowerCase(Locale.ROOT), rgb & 0xFFFFFF);
        // Saves on every call, even when the colour did not change.
        save();
    }

    /** Setzt die Farbe eines Spielers zurück auf die Standardfarbe. */
    public static void resetPlayerColor(String playerName) {
        // Map.remove returns null when there was no entry, so resetting a player with the default
        // colour writes nothing.
        if (PLAYER_COLORS.remove(playerName.toLowerCase(Locale.ROOT)) != null) save();
    }

    /** Paar aus Geräusch-Id und seiner aktuellen Lautstärke (0.0–1.0). */
    public record SoundFilterEntry(String soundId, float volume) {}

    /**
     * Check and insert happen together under the map's own lock, so two callers cannot both add
     * the same id. A duplicate returns false and keeps its current volume.
     */
    public static boolean addSoundFilter(String soundId) {
        // The lock object is the synchronized map itself, the same monitor its individual methods
        // use internally.
        synchronized (SOUND_FILTERS) {
            if (SOUND_FILTERS.containsKey(soundId)) return false;
            SOUND_FILTERS.put(soundId, SOUND_FILTER_DEFAULT_VOLUME);
        }
        // Saving happens outside the block; save() takes the same lock again only while it copies
        // the map.
        save();
        return true;
    }

    /**
     * A single remove on the synchronized map is atomic by itself; the file is written only when
     * an entry existed.
     */
    public static void removeSoundFilter(String soundId) {
        if (SOUND_FILTERS.remove(soundId) != null) save();
    }

    /** Setzt die Lautstärke eines bereits vorhandenen Filters (0.0 = Stumm .. 1.0 = Voll). */
    public static void setSoundFilterVolume(String soundId, float volume) {
        // replace changes only existing keys, so an unknown id stays unfiltered and nothing is
        // saved. The volume is clamped first; for example 1.7 is stored as 1.0 and -0.2 as 0.0.
        if (SOUND_FILTERS.replace(soundId, Mth.clamp(volume, 0.0f, 1.0f)) != null) save();
    }

    /**
     * Membership only; a filter at volume 1.0 still counts as filtered.
     */
    public static boolean isSoundFiltered(String soundId) {
        return SOUND_FILTERS.containsKey(soundId);
    }

    /** Liefert die Lautstärke eines Filters oder null, wenn das Geräusch nicht gefiltert ist. */
    public static Float getSoundFilterVolume(String soundId) {
        // Returns the boxed value; unboxing the result for an unfiltered sound throws a
        // NullPointerException.
        return SOUND_FILTERS.get(soundId);
    }

    /**
     * Iterating a synchronized map needs a manual lock on the map, so the snapshot is built inside
     * the block. The list follows insertion order from the LinkedHashMap.
     */
    public static List<SoundFilterEntry> getSoundFilters() {
        synchronized (SOUND_FILTERS) {
            List<SoundFilterEntry> list = new ArrayList<>(SOUND_FILTERS.size());
            for (Map.Entry<String, Float> e : SOUND_FILTERS.entrySet()) {
                list.add(new SoundFilterEntry(e.getKey(), e.getValue()));
            }
            return list;
        }
    }

    /**
     * Reports the one-way flag set by setHasOpenedSettingsOnce or read by load().
     */
    public static boolean hasOpenedSettingsOnce() {
        return hasOpenedSettingsOnce;
    }

    /**
     * One-way: there is no way to clear the flag here, and only the first call that flips it
     * writes the file.
     */
    public static void setHasOpenedSettingsOnce() {
        if (!hasOpenedSettingsOnce) {
            hasOpenedSettingsOnce = true;
            save();
        }
    }

    /**
     * Null until set or loaded. load() also uses its absence in the file to decide whether to
     * discard the whole file.
     */
    public static String getLastSeenModVersion() {
        return lastSeenModVersion;
    }

    /**
     * Saves on every call, even when the version is unchanged.
     */
    public static void setLastSeenModVersion(String version) {
        lastSeenModVersion = version;
        save();
    }

    // --- @-Mentions Getter/Setter ---

    public static boolean isMentionsEnabled() { return mentionsEnabled; }
    /**
     * Like most setters, writes the whole config file synchronously on each call.
     */
    public static void setMentionsEnabled(boolean enabled) { mentionsEnabled = enabled; save(); }

    public static boolean isMentionBoldName() { return mentionBoldName; }
    public static void setMentionBoldName(boolean bold) { mentionBoldName = bold; save(); }

    public static int getMentionVolumeLevel() { return mentionVolumeLevel; }
    /**
     * Wraps any int into 0..2: ((level % 3) + 3) % 3. For example -1 becomes 2 and 4 becomes 1;
     * the added length makes negative remainders positive.
     */
    public static void setMentionVolumeLevel(int level) { mentionVolumeLevel = (level % MENTION_VOLUME_LEVELS.length + MENTION_VOLUME_LEVELS.length) % MENTION_VOLUME_LEVELS.length; save(); }
    /**
     * No bounds check here; it relies on the setter and load() having wrapped the index.
     */
    public static float getMentionVolume() { return MENTION_VOLUME_LEVELS[mentionVolumeLevel]; }

    public static int getMentionSoundIndex() { return mentionSoundIndex; }
    /**
     * Same wrapping with three labels: 5 becomes 2, -2 becomes 1.
     */
    public static void setMentionSoundIndex(int index) { mentionSoundIndex = (index % MENTION_SOUND_LABELS.length + MENTION_SOUND_LABELS.length) % MENTION_SOUND_LABELS.length; save(); }

    // --- Inventory Slots HUD Getter/Setter ---

    public static boolean isInventoryHudEnabled() { return inventoryHudEnabled; }
    /**
     * The setting takes effect in memory at once; save() only persists it.
     */
    public static void setInventoryHudEnabled(boolean enabled) { inventoryHudEnabled = enabled; save(); }

    public static int getInventoryHudSizePercent() { return inventoryHudSizePercent; }
    /**
     * Clamped to 50..150 before storing; for example 200 is stored as 150.
     */
    public static void setInventoryHudSizePercent(int percent) {
        inventoryHudSizePercent = Mth.clamp(percent, HUD_SIZE_MIN_PERCENT, HUD_SIZE_MAX_PERCENT);
        save();
    }
    /**
     * Percent to factor: the default 110 gives 1.1f.
     */
    public static float getInventoryHudScale() { return inventoryHudSizePercent / 100.0f; }

    public static boolean isInventoryHudBounceEnabled() { return inventoryHudBounceEnabled; }
    /**
     * Plain toggle; saved immediately.
     */
    public static void setInventoryHudBounceEnabled(boolean enabled) { inventoryHudBounceEnabled = enabled; save(); }

    // --- Holding Item HUD Getter/Setter ---

    public static boolean isHoldingItemHudEnabled() { return holdingItemHudEnabled; }
    /**
     * Plain toggle; its position and size are kept while the HUD is off.
     */
    public static void setHoldingItemHudEnabled(boolean enabled) { holdingItemHudEnabled = enabled; save(); }

    /**
     * Fractions measured from the anchor in holdingItemHudAnchorIndex.
     */
    public static float getHoldingItemHudOffsetXFraction() { return holdingItemHudOffsetXFraction; }
    public static float getHoldingItemHudOffsetYFraction() { return holdingItemHudOffsetYFraction; }
    /**
     * Both axes are stored together, unclamped, followed by a single save.
     */
    public static void setHoldingItemHudOffset(float offsetXFraction, float offsetYFraction) {
        holdingItemHudOffsetXFraction = offsetXFraction;
        holdingItemHudOffsetYFraction = offsetYFraction;
        save();
    }

    public static int getHoldingItemHudAnchorIndex() { return holdingItemHudAnchorIndex; }
    /**
     * Wraps modulo nine like the other anchor setters: 9 becomes 0 and -1 becomes 8.
     */
    public static void setHoldingItemHudAnchorIndex(int index) {
        holdingItemHudAnchorIndex = (index % ANCHOR_LABELS.length + ANCHOR_LABELS.length) % ANCHOR_LABELS.length;
        save();
    }

    /**
     * Value kept in 0.0..1.0 by the setter below and by load().
     */
    public static float getHoldingItemHudOpacity() { return holdingItemHudOpacity; }
    /**
     * Clamped before storing; for example 1.3 is stored as 1.0.
     */
    public static void setHoldingItemHudOpacity(float opacity) {
        holdingItemHudOpacity = Mth.clamp(opacity, 0.0f, 1.0f);
        save();
    }

    /**
     * Stored as a percentage; getHoldingItemHudScale turns it into a factor.
     */
    public static int getHoldingItemHudSizePercent() { return holdingItemHudSizePercent; }
    /**
     * Same 50..150 clamp as the other HUD sizes.
     */
    public static void setHoldingItemHudSizePercent(int percent) {
        holdingItemHudSizePercent = Mth.clamp(percent, HUD_SIZE_MIN_PERCENT, HUD_SIZE_MAX_PERCENT);
        save();
    }
    /**
     * The default 100 gives 1.0f.
     */
    public static float getHoldingItemHudScale() { return holdingItemHudSizePercent / 100.0f; }

    // --- Combo-Hits-HUD Getter/Setter ---

    public static boolean isKillComboHudEnabled() { return killComboHudEnabled; }
    /**
     * Plain toggle; position, anchor and background settings are kept while it is off.
     */
    public static void setKillComboHudEnabled(boolean enabled) { killComboHudEnabled = enabled; save(); }

    /**
     * Fractions counted from the anchor in killComboHudAnchorIndex.
     */
    public static float getKillComboHudOffsetXFraction() { return killComboHudOffsetXFraction; }
    public static float getKillComboHudOffsetYFraction() { return killComboHudOffsetYFraction; }
    /**
     * Unclamped, like the other offset setters, with one save for both axes.
     */
    public static void setKillComboHudOffset(float offsetXFraction, float offsetYFraction) {
        killComboHudOffsetXFraction = offsetXFraction;
        killComboHudOffsetYFraction = offsetYFraction;
        save();
    }

    public static int getKillComboHudAnchorIndex() { return killComboHudAnchorIndex; }
    /**
     * Wraps modulo nine; for example 15 becomes 6, "Left Mid".
     */
    public static void setKillComboHudAnchorIndex(int index) {
        killComboHudAnchorIndex = (index % ANCHOR_LABELS.length + ANCHOR_LABELS.length) % ANCHOR_LABELS.length;
        save();
    }

    public static float getKillComboHudOpacity() { return killComboHudOpacity; }
    /**
     * Clamped to 0.0..1.0.
     */
    public static void setKillComboHudOpacity(float opacity) {
        killComboHudOpacity = Mth.clamp(opacity, 0.0f, 1.0f);
        save();
    }

    public static int getKillComboHudSizePercent() { return killComboHudSizePercent; }
    /**
     * Clamped to 50..150.
     */
    public static void setKillComboHudSizePercent(int percent) {
        killComboHudSizePercent = Mth.clamp(percent, HUD_SIZE_MIN_PERCENT, HUD_SIZE_MAX_PERCENT);
        save();
    }
    /**
     * The default 105 gives 1.05f.
     */
    public static float getKillComboHudScale() { return killComboHudSizePercent / 100.0f; }

    public static boolean isKillComboHudBackgroundEnabled() { return killComboHudBackgroundEnabled; }
    /**
     * The backdrop switch; its shape is read separately through isKillComboHudBackgroundRounded.
     */
    public static void setKillComboHudBackgroundEnabled(boolean enabled) { killComboHudBackgroundEnabled = enabled; save(); }

    public static boolean isKillComboHudBackgroundRounded() { return killComboHudBackgroundRounded; }
    /**
     * false is square, true is rounded, as in the field comment.
     */
    public static void setKillComboHudBackgroundRounded(boolean rounded) { killComboHudBackgroundRounded = rounded; save(); }

    // --- TPS-HUD Getter/Setter ---

    public static boolean isTpsHudEnabled() { return tpsHudEnabled; }
    /**
     * Plain toggle for the TPS display.
     */
    public static void setTpsHudEnabled(boolean enabled) { tpsHudEnabled = enabled; save(); }

    public static int getTpsHudAnchorIndex() { return tpsHudAnchorIndex; }
    /**
     * Wraps modulo nine; the chosen index also selects the statsHudInsets slot that the TPS
     * display's margin comes from.
     */
    public static void setTpsHudAnchorIndex(int index) {
        tpsHudAnchorIndex = (index % ANCHOR_LABELS.length + ANCHOR_LABELS.length) % ANCHOR_LABELS.length;
        save();
    }

    // --- FPS-HUD Getter/Setter ---

    public static boolean isFpsHudEnabled() { return fpsHudEnabled; }
    /**
     * Plain toggle for the FPS display.
     */
    public static void setFpsHudEnabled(boolean enabled) { fpsHudEnabled = enabled; save(); }

    public static int getFpsHudAnchorIndex() { return fpsHudAnchorIndex; }
    /**
     * Wraps modulo nine; the default 1 is "Top Right", which it shares with the memory and ping
     * displays.
     */
    public static void setFpsHudAnchorIndex(int index) {
        fpsHudAnchorIndex = (index % ANCHOR_LABELS.length + ANCHOR_LABELS.length) % ANCHOR_LABELS.length;
        save();
    }

    public static boolean isFpsShowFrametimeEnabled() { return fpsShowFrametimeEnabled; }
    /**
     * Extra frametime readout; stored regardless of whether the FPS display is on.
     */
    public static void setFpsShowFrametimeEnabled(boolean enabled) { fpsShowFrametimeEnabled = enabled; save(); }

    // --- Memory HUD Getter/Setter ---

    public static boolean isMemoryHudEnabled() { return memoryHudEnabled; }
    /**
     * Plain toggle for the memory display.
     */
    public static void setMemoryHudEnabled(boolean enabled) { memoryHudEnabled = enabled; save(); }

    public static int getMemoryHudAnchorIndex() { return memoryHudAnchorIndex; }
    /**
     * Same modulo-nine wrapping as the other anchors.
     */
    public static void setMemoryHudAnchorIndex(int index) {
        memoryHudAnchorIndex = (index % ANCHOR_LABELS.length + ANCHOR_LABELS.length) % ANCHOR_LABELS.length;
        save();
    }

    public static boolean isMemoryShowMaxEnabled() { return memoryShowMaxEnabled; }
    /**
     * Extra max readout, stored independently of memoryHudEnabled.
     */
    public static void setMemoryShowMaxEnabled(boolean enabled) { memoryShowMaxEnabled = enabled; save(); }

    // --- Ping HUD Getter/Setter ---

    public static boolean isPingHudEnabled() { return pingHudEnabled; }
    /**
     * Plain toggle for the ping display.
     */
    public static void setPingHudEnabled(boolean enabled) { pingHudEnabled = enabled; save(); }

    public static int getPingHudAnchorIndex() { return pingHudAnchorIndex; }
    /**
     * Same modulo-nine wrapping.
     */
    public static void setPingHudAnchorIndex(int index) {
        pingHudAnchorIndex = (index % ANCHOR_LABELS.length + ANCHOR_LABELS.length) % ANCHOR_LABELS.length;
        save();
    }

    // --- Time HUD Getter/Setter ---

    public static boolean isTimeHudEnabled() { return timeHudEnabled; }
    /**
     * Plain toggle for the clock display.
     */
    public static void setTimeHudEnabled(boolean enabled) { timeHudEnabled = enabled; save(); }

    public static int getTimeHudAnchorIndex() { return timeHudAnchorIndex; }
    /**
     * Same modulo-nine wrapping; the default 2 is "Bottom Left".
     */
    public static void setTimeHudAnchorIndex(int index) {
        timeHudAnchorIndex = (index % ANCHOR_LABELS.length + ANCHOR_LABELS.length) % ANCHOR_LABELS.length;
        save();
    }

    public static boolean isTime12HourEnabled() { return time12HourEnabled; }
    /**
     * false means a 24-hour clock, true a 12-hour clock.
     */
    public static void setTime12HourEnabled(boolean enabled) { time12HourEnabled = enabled; save(); }

    // --- Stats-Anzeige Hintergrund/Rand-Abstand Getter/Setter ---

    public static int getStatsHudInset(int anchorIndex) {
        // Out-of-range indices are clamped rather than wrapped: -3 reads slot 0 and 12 reads slot
        // 8, unlike the anchor setters, which wrap.
        return statsHudInsets[Mth.clamp(anchorIndex, 0, statsHudInsets.length - 1)];
    }
    public static void setStatsHudInset(int anchorIndex, int inset) {
        // Both the slot and the value are clamped; for example setStatsHudInset(4, 50) stores 40
        // in the "Top Mid" slot. The array is changed in place before the save.
        statsHudInsets[Mth.clamp(anchorIndex, 0, statsHudInsets.length - 1)] = Mth.clamp(inset, STATS_HUD_INSET_MIN, STATS_HUD_INSET_MAX);
        save();
    }

    public static boolean isStatsHudBackgroundEnabled() { return statsHudBackgroundEnabled; }
    /**
     * One flag for all stats displays, not one per display.
     */
    public static void setStatsHudBackgroundEnabled(boolean enabled) { statsHudBackgroundEnabled = enabled; save(); }

    public static float getStatsHudBackgroundOpacity() { return statsHudBackgroundOpacity; }
    /**
     * Clamped to 0.0..1.0.
     */
    public static void setStatsHudBackgroundOpacity(float opacity) {
        statsHudBackgroundOpacity = Mth.clamp(opacity, 0.0f, 1.0f);
        save();
    }

    public static boolean isStatsHudBackgroundRounded() { return statsHudBackgroundRounded; }
    /**
     * Shape of the shared stats backdrop.
     */
    public static void setStatsHudBackgroundRounded(boolean rounded) { statsHudBackgroundRounded = rounded; save(); }

    /**
     * Default on. The only default migration also sets this field to true once for existing files.
     */
    public static boolean getStorageOverlayEnabled() { return storageOverlayEnabled; }
    /**
     * A false set here persists, and the migration does not run again once its key is recorded.
     */
    public static void setStorageOverlayEnabled(boolean enabled) { storageOverlayEnabled = enabled; save(); }

    public static int getStorageOverlayColumns() { return storageOverlayColumns; }
    /**
     * Clamped to 2..4; for example 1 becomes 2.
     */
    public static void setStorageOverlayColumns(int columns) {
        storageOverlayColumns = Mth.clamp(columns, STORAGE_OVERLAY_COLUMNS_MIN, STORAGE_OVERLAY_COLUMNS_MAX);
        save();
    }

    public static boolean getStorageOverlayShowScrollbar() { return storageOverlayShowScrollbar; }
    /**
     * Plain toggle, saved immediately.
     */
    public static void setStorageOverlayShowScrollbar(boolean show) { storageOverlayShowScrollbar = show; save(); }

    // --- Player Culling Getter/Setter ---

    public static boolean isPlayerCullingEnabled() { return playerCullingEnabled; }
    /**
     * Plain toggle, independent of the render-distance and layer-culling switches.
     */
    public static void setPlayerCullingEnabled(boolean enabled) { playerCullingEnabled = enabled; save(); }

    public static boolean isRenderDistanceEnabled() { return renderDistanceEnabled; }
    public static void setRenderDistanceEnabled(boolean enabled) { renderDistanceEnabled = enabled; save(); }

    public static int getRenderDistancePercent() { return renderDistancePercent; }
    public static void setRenderDistancePercent(int percent) {
        // Clamped to 50..100.
        renderDistancePercent = Mth.clamp(percent, RENDER_DISTANCE_PERCENT_MIN, RENDER_DISTANCE_PERCENT_MAX);
        save();
    }

    // --- Layer Culling Getter/Setter ---

    public static boolean isLayerCullingEnabled() { return layerCullingEnabled; }
    public static void setLayerCullingEnabled(boolean enabled) { layerCullingEnabled = enabled; save(); }

    public static int getLayerCullingDistance() { return layerCullingDistance; }
    public static void setLayerCullingDistance(int blocks) {
        // Clamped to 8..32 blocks.
        layerCullingDistance = Mth.clamp(blocks, LAYER_CULLING_DISTANCE_MIN, LAYER_CULLING_DISTANCE_MAX);
        save();
    }

    // --- Chat Animation Getter/Setter ---

    public static boolean isChatAnimationEnabled() { return chatAnimationEnabled; }
    /**
     * Enables the animations; the speed flag below is kept even while they are off.
     */
    public static void setChatAnimationEnabled(boolean enabled) { chatAnimationEnabled = enabled; save(); }

    public static boolean isChatAnimationFast() { return chatAnimationFast; }
    /**
     * Changes both duration getters below at once.
     */
    public static void setChatAnimationFast(boolean fast) { chatAnimationFast = fast; save(); }

    /** Dauer (ms) der Chat-Historien-Animation – abhängig von {@code chatAnimationFast}. */
    public static int getChatAnimationDurationMs() {
        // Either 90 or 210 ms, with nothing in between.
        return chatAnimationFast ? CHAT_ANIMATION_DURATION_FAST_MS : CHAT_ANIMATION_DURATION_NORMAL_MS;
    }

    /** Dauer (ms) der Eingabefeld-Animation – abhängig von {@code chatAnimationFast}. */
    public static int getChatInputAnimationDurationMs() {
        // Either 100 or 230 ms, picked by the same flag as the history animation.
        return chatAnimationFast ? CHAT_INPUT_ANIMATION_DURATION_FAST_MS : CHAT_INPUT_ANIMATION_DURATION_NORMAL_MS;
    }

    // --- Message Hider Getter/Setter ---

    public static boolean isHideStashMessagesEnabled() { return hideStashMessagesEnabled; }
    /**
     * Plain toggle, saved immediately.
     */
    public static void setHideStashMessagesEnabled(boolean enabled) { hideStashMessagesEnabled = enabled; save(); }

    public static boolean isHideProfileMessageEnabled() { return hideProfileMessageEnabled; }
    public static void setHideProfileMessageEnabled(boolean enabled) { hideProfileMessageEnabled = enabled; save(); }

    public static boolean isHideProfileIdMessageEnabled() { return hideProfileIdMessageEnabled; }
    /**
     * Independent of hideProfileMessageEnabled; each has its own key.
     */
    public static void setHideProfileIdMessageEnabled(boolean enabled) { hideProfileIdMessageEnabled = enabled; save(); }

    // --- Discord Rich Presence Getter/Setter ---

    public static boolean isDiscordRpcEnabled() { return discordRpcEnabled; }
    /**
     * Plain toggle; the interval and line choices are kept while it is off.
     */
    public static void setDiscordRpcEnabled(boolean enabled) { discordRpcEnabled = enabled; save(); }

    public static boolean isServerPackLowPriorityEnabled() { return serverPackLowPriorityEnabled; }
    /**
     * Saved alongside the presence settings but not affected by discordRpcEnabled.
     */
    public static void setServerPackLowPriorityEnabled(boolean enabled) { serverPackLowPriorityEnabled = enabled; save(); }

    public static int getDiscordRpcUpdateIntervalSeconds() { return discordRpcUpdateIntervalSeconds; }
    public static void setDiscordRpcUpdateIntervalSeconds(int seconds) {
        // Clamped to 5..60 seconds; for example 2 becomes 5.
        discordRpcUpdateIntervalSeconds = Mth.clamp(seconds, DISCORD_RPC_INTERVAL_MIN_SECONDS, DISCORD_RPC_INTERVAL_MAX_SECONDS);
        save();
    }

    public static int getDiscordRpcLine1() { return discordRpcLine1; }
    public static void setDiscordRpcLine1(int index) {
        // Hält die andere Zeile bereits den neuen Index, werden die Zeilen
        // getauscht, statt beide auf denselben Wert zu setzen (außer bei "Off").
        if (index == discordRpcLine2 && index != DISCORD_RPC_LINE_OFF_INDEX) discordRpcLine2 = discordRpcLine1;
        discordRpcLine1 = index;
        // One save covers both lines, including a swapped value.
        save();
    }

    public static int getDiscordRpcLine2() { return discordRpcLine2; }
    public static void setDiscordRpcLine2(int index) {
        // Gleiches Tausch-Verhalten wie setDiscordRpcLine1.
        if (index == discordRpcLine1 && index != DISCORD_RPC_LINE_OFF_INDEX) discordRpcLine1 = discordRpcLine2;
        // Mirror of the line-1 logic; for example line1=0, line2=2, setting line2 to 0 gives
        // line1=2 and line2=0.
        discordRpcLine2 = index;
        save();
    }

    public static boolean isHideEquipmentMessageEnabled() { return hideEquipmentMessageEnabled; }
    /**
     * Plain toggle, saved immediately.
     */
    public static void setHideEquipmentMessageEnabled(boolean enabled) { hideEquipmentMessageEnabled = enabled; save(); }

    public static boolean isBetterSacrificeMessagesEnabled() { return betterSacrificeMessagesEnabled; }
    /**
     * Plain toggle, saved immediately.
     */
    public static void setBetterSacrificeMessagesEnabled(boolean enabled) { betterSacrificeMessagesEnabled = enabled; save(); }

    public static boolean isBetterRareDropMessagesEnabled() { return betterRareDropMessagesEnabled; }
    public static void setBetterRareDropMessagesEnabled(boolean enabled) { betterRareDropMessagesEnabled = enabled; save(); }

    // --- Entity/Armor/HUD Filters Getter/Setter ---

    public static boolean isHideArmorEnabled() { return hideArmorEnabled; }
    /**
     * Plain toggle; each entity filter has its own key.
     */
    public static void setHideArmorEnabled(boolean enabled) { hideArmorEnabled = enabled; save(); }

    public static boolean isHideSkullsEnabled() { return hideSkullsEnabled; }
    public static void setHideSkullsEnabled(boolean enabled) { hideSkullsEnabled = enabled; save(); }

    public static boolean isHideOwnEnabled() { return hideOwnEnabled; }
    public static void setHideOwnEnabled(boolean enabled) { hideOwnEnabled = enabled; save(); }

    public static boolean isNametagOptimizationsEnabled() { return nametagOptimizationsEnabled; }
    /**
     * Enables the optimisations; both distance values stay stored while it is off.
     */
    public static void setNametagOptimizationsEnabled(boolean enabled) { nametagOptimizationsEnabled = enabled; save(); }

    public static int getNametagDistance() { return nametagDistance; }
    public static void setNametagDistance(int blocks) {
        // Clamped to 16..96 blocks.
        nametagDistance = Mth.clamp(blocks, NAMETAG_DISTANCE_MIN, NAMETAG_DISTANCE_MAX);
        save();
    }

    public static int getNametagVerticalDistance() { return nametagVerticalDistance; }
    public static void setNametagVerticalDistance(int blocks) {
        // Clamped to 24..64 blocks.
        nametagVerticalDistance = Mth.clamp(blocks, NAMETAG_VERTICAL_DISTANCE_MIN, NAMETAG_VERTICAL_DISTANCE_MAX);
        save();
    }

    // --- Nicht in der Config gespeichert ---

    /** Ob Firmament installiert ist. */
    public static boolean isFirmamentInstalled() {
        // Asked of the loader on each call and never written to the config file.
        return FabricLoader.getInstance().isModLoaded("firmament");
    }

    // --- Getter/Setter für den Rest des UIs ---

    public static float getInventoryHudOpacity() { return inventoryHudOpacity; }
    public static void setInventoryHudOpacity(float opacity) {
        // Clamped to 0.0..1.0.
        inventoryHudOpacity = Mth.clamp(opacity, 0.0f, 1.0f);
        save();
    }

    public static float getInventoryHudOffsetXFraction() { return inventoryHudOffsetXFraction; }
    public static float getInventoryHudOffsetYFraction() { return inventoryHudOffsetYFraction; }

    /** Setzt die Position als Bruchteil der Bildschirmgröße. */
    public static void setInventoryHudOffset(float offsetXFraction, float offsetYFraction) {
        // Stored unclamped, so positions outside the screen are kept.
        inventoryHudOffsetXFraction = offsetXFraction;
        inventoryHudOffsetYFraction = offsetYFraction;
        save();
    }

    public static int getInventoryHudAnchorIndex() { return inventoryHudAnchorIndex; }
    public static void setInventoryHudAnchorIndex(int index) {
        // Wraps modulo nine, like every other anchor setter.
        inventoryHudAnchorIndex = (index % ANCHOR_LABELS.length + ANCHOR_LABELS.length) % ANCHOR_LABELS.length;
        save();
    }

    // --- Custom Warp Commands Getter/Setter ---

    /** Liefert eine Kopie der Warp-Befehle (höchstens {@link #CUSTOM_WARPS_MAX}). */
    public static List<String> getCustomWarpCommands() {
        // A new list each call, so callers may sort or edit it without touching the stored
        // commands.
        return new ArrayList<>(customWarpCommands);
    }

    /** Setzt die Warp-Befehle – auf {@link #CUSTOM_WARPS_MAX} begrenzt. */
    public static void setCustomWarpCommands(List<String> commands) {
        // Only the first five are kept: a list of seven stores its first five. The sub-list is
        // copied into a new ArrayList, so later changes to the caller's list have no effect.
        customWarpCommands = new ArrayList<>(commands.subList(0, Math.min(commands.size(), CUSTOM_WARPS_MAX)));
        save();
    }

    /** Setzt die Warp-Befehle auf die (leere) Standardliste zurück. */
    public static void resetCustomWarpCommands() {
        // Goes through the setter, so the now-empty list is also written to the file.
        setCustomWarpCommands(DEFAULT_CUSTOM_WARPS);
    }

    // --- Key Bindings ---
    // Eigene Tastenbelegungen werden in foxxzsky.json gespeichert, als
    // `KeyMapping#getName() -> KeyMapping#saveString()`.

    private static final Map<String, String> keyBindOverrides = new ConcurrentHashMap<>();

    /** Wendet gespeicherte Belegungen auf die übergebenen KeyMappings an. */
    public static void applyKeyBindings(List<KeyMapping> keyBindings) {
        // Mappings without a saved entry keep their current key. Saved strings are turned into
        // keys by InputConstants.getKey.
        for (KeyMapping kb : keyBindings) {
            // Entries are keyed by KeyMapping#getName(), the same key saveKeyBindings uses and the
            // same one the options.txt migration produces.
            String saved = keyBindOverrides.get(kb.getName());
            if (saved != null) {
                kb.setKey(InputConstants.getKey(saved));
            }
        }
        // Rebuilds the game's key-to-mapping lookup, so the changed keys take effect for input
        // handling.
        KeyMapping.resetMapping();
    }

    /** Übernimmt die aktuellen Belegungen der KeyMappings und speichert sie. */
    public static void saveKeyBindings(List<KeyMapping> keyBindings) {
        // Records the current key of every mapping passed in, changed or not; entries for mappings
        // not passed in remain in the map.
        for (KeyMapping kb : keyBindings) {
            keyBindOverrides.put(kb.getName(), kb.saveString());
        }
        // A single save after all mappings are recorded.
        save();
    }

    // --- Custom Keybinds Getter/Setter ---

    public static List<CustomKeybindData> getCustomKeybinds() {
        // Shallow copy: a new list, but the same CustomKeybindData objects.
        return new ArrayList<>(customKeybinds);
    }

    public static void setCustomKeybinds(List<CustomKeybindData> data) {
        // Copies the caller's list so later additions or removals there have no effect; the
        // element objects are shared.
        customKeybinds = new ArrayList<>(data);
        save();
    }

    /**
     * Keys bereits angewandter Default-Migrationen aus {@link #DEFAULT_MIGRATIONS};
     * verhindert, dass sie erneut greifen.
     */
    private static final Set<String> appliedDefaultMigrations = ConcurrentHashMap.newKeySet();

    // Einmalige Änderungen an Standardwerten für bestehende Configs.
    private static final List<Map.Entry<String, Runnable>> DEFAULT_MIGRATIONS = List.of(
        Map.entry("storageOverlayEnabled_1.1.3", () -> storageOverlayEnabled = true)
    );

    /**
     * Runs each listed migration whose key is not yet recorded.
     */
    private static void applyDefaultMigrations() {
        for (Map.Entry<String, Runnable> migration : DEFAULT_MIGRATIONS) {
            // Set.add returns true only for an unseen key, so each migration runs at most once per
            // recorded set, even when this method is called repeatedly.
            if (appliedDefaultMigrations.add(migration.getKey())) {
                // Runs after load() has copied the file's values, so the migration overrides what
                // the file said, for example forcing storageOverlayEnabled back to true once.
                migration.getValue().run();
                // The key reaches the file only with the next save().
                LOGGER.info("Default-Migration '{}' angewendet.", migration.getKey());
            }
        }
    }

    /**
     * Lädt die Konfiguration aus der JSON-Datei. Eine fehlende Datei wird ignoriert.
     * Eine ggf. vorhandene alte "skyblockkeys.json" wird vorher auf den neuen Namen
     * migriert.
     */
    public static void load() {
        // The move happens only when the new file is missing, so an existing current file is never
        // overwritten by the old one.
        if (!Files.exists(CONFIG_PATH) && Files.exists(LEGACY_CONFIG_PATH)) {
            try {
                // Without options Files.move fails if the target exists; the check above rules
                // that out, apart from a race.
                Files.move(LEGACY_CONFIG_PATH, CONFIG_PATH);
                LOGGER.info("skyblockkeys.json wurde zu foxxzsky.json migriert.");
            } catch (IOException e) {
                // On failure the method continues, and the checks below treat the config as
                // missing or read whatever exists.
                LOGGER.warn("Konnte skyblockkeys.json nicht zu foxxzsky.json migrieren", e);
            }
        }
        // Fresh install: every migration is marked as applied, because the built-in defaults are
        // already current. Nothing is written until the first setter saves.
        if (!Files.exists(CONFIG_PATH)) {
            for (Map.Entry<String, Runnable> migration : DEFAULT_MIGRATIONS) {
                appliedDefaultMigrations.add(migration.getKey());
            }
            return;
        }
        // UTF-8 reader closed by try-with-resources, also when parsing throws.
        try (Reader reader = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
            // Gson returns null for an empty file, and parse errors throw before any field here is
            // assigned.
            ConfigData data = GSON.fromJson(reader, ConfigData.class);
            // An empty file leaves all defaults, and records no migrations as applied.
            if (data == null) return;

            // Ohne "lastSeenModVersion" stammt die Config von vor den HUD-Reworks;
            // ihr Inhalt wird nicht übernommen, es bleiben die Standardwerte.
            if (data.lastSeenModVersion == null) {
                // The file is not rewritten here; the next save() from any setter replaces its
                // contents with the current defaults.
                LOGGER.info("foxxzsky.json ohne Versions-Eintrag gefunden (Config von vor den HUD-Reworks) - wird auf die aktuellen Defaults zurückgesetzt.");
                // Marking the migrations as applied keeps them from running against these fresh
                // defaults later.
                for (Map.Entry<String, Runnable> migration : DEFAULT_MIGRATIONS) {
                    appliedDefaultMigrations.add(migration.getKey());
                }
                return;
            }

            // Cleared before filling, so names missing from the file do not survive from an
            // earlier load.
            GLOWING_NAMES.clear();
            if (data.players != null) {
                for (String name : data.players) {
                    // Lowercased again, so hand-edited names in mixed case still match isMarked.
                    GLOWING_NAMES.add(name.toLowerCase(Locale.ROOT));
                }
            }

            // Boxed values: a missing key stays null and the in-memory flag is kept.
            if (data.hasOpenedSettingsOnce != null) {
                hasOpenedSettingsOnce = data.hasOpenedSettingsOnce;
            }
            if (data.lastSeenModVersion != null) {
                lastSeenModVersion = data.lastSeenModVersion;
            }

            // Colours are also fully replaced, not merged.
            PLAYER_COLORS.clear();
            if (data.playerColors != null) {
                for (Map.Entry<String, String> e : data.playerColors.entrySet()) {
                    try {
                        // Parsed as hexadecimal: "FFC065" becomes 0xFFC065. Eight-digit values
                        // above 7FFFFFFF overflow int, throw, and are skipped like any other bad
                        // entry; the mask drops an alpha byte.
                        PLAYER_COLORS.put(e.getKey().toLowerCase(Locale.ROOT),
                                Integer.parseInt(e.getValue(), 16) & 0xFFFFFF);
                    } catch (NumberFormatException ignored) {
                        // Logs the bad entry and goes on with the next one instead of aborting the
                        // load.
                        LOGGER.warn("Ungültige playerColors-Farbe in foxxzsky.json für {} ({})", e.getKey(), e.getValue());
                    }
                }
            }

            // Replaced wholesale; insertion order follows the order Gson read the keys in.
            SOUND_FILTERS.clear();
            if (data.soundFilters != null) {
                // Volumes are taken as stored, without the 0..1 clamp that setSoundFilterVolume
                // applies.
                SOUND_FILTERS.putAll(data.soundFilters);
            }

            // --- @-Mentions laden ---
            if (data.mentionsEnabled != null) {
                mentionsEnabled = data.mentionsEnabled;
            }
            if (data.mentionBoldName != null) {
                mentionBoldName = data.mentionBoldName;
            }
            if (data.mentionVolumeLevel != null) {
                int lvl = data.mentionVolumeLevel;
                // Wrapped like the setter; a hand-edited 7 becomes 1.
                mentionVolumeLevel = ((lvl % MENTION_VOLUME_LEVELS.length) + MENTION_VOLUME_LEVELS.length) % MENTION_VOLUME_LEVELS.length;
            }
            if (data.mentionSoundIndex != null) {
                int idx = data.mentionSoundIndex;
                // Same wrapping over three sound labels.
                mentionSoundIndex = ((idx % MENTION_SOUND_LABELS.length) + MENTION_SOUND_LABELS.length) % MENTION_SOUND_LABELS.length;
            }

            // --- Inventory Slots HUD laden ---
            if (data.inventoryHudEnabled != null) {
                // Loaded per key; a missing key keeps the current value.
                inventoryHudEnabled = data.inventoryHudEnabled;
            }
            if (data.inventoryHudOpacity != null) {
                // Clamped on read, so a hand-edited 2.0 becomes 1.0.
                inventoryHudOpacity = Mth.clamp(data.inventoryHudOpacity, 0.0f, 1.0f);
            }
            if (data.inventoryHudOffsetXFraction != null) {
                // The fraction key wins. Only when it is missing does the old pixel offset get
                // converted.
                inventoryHudOffsetXFraction = data.inventoryHudOffsetXFraction;
            } else if (data.inventoryHudOffsetX != null) {
                // Converted with the current GUI width; for example 240 pixels on a 480-wide GUI
                // gives 0.5.
                inventoryHudOffsetXFraction = legacyPixelsToFractionX(data.inventoryHudOffsetX);
            }
            if (data.inventoryHudOffsetYFraction != null) {
                // Same preference for the Y axis: fraction first, pixels second.
                inventoryHudOffsetYFraction = data.inventoryHudOffsetYFraction;
            } else if (data.inventoryHudOffsetY != null) {
                // Converted with the current GUI height.
                inventoryHudOffsetYFraction = legacyPixelsToFractionY(data.inventoryHudOffsetY);
            }
            if (data.inventoryHudAnchorIndex != null) {
                int idx = data.inventoryHudAnchorIndex;
                // Wrapped modulo nine, as in the setter.
                inventoryHudAnchorIndex = ((idx % ANCHOR_LABELS.length) + ANCHOR_LABELS.length) % ANCHOR_LABELS.length;
            }
            // Alte Konfigurationen speichern noch den Index der 2-Stufen-Auswahl der
            // Voreinstellung, statt eines direkten Prozentwerts.
            if (data.inventoryHudSizePercent != null) {
                // The percentage key wins over the old size index and is clamped to 50..150.
                inventoryHudSizePercent = Mth.clamp(data.inventoryHudSizePercent, HUD_SIZE_MIN_PERCENT, HUD_SIZE_MAX_PERCENT);
            } else if (data.inventoryHudSizeIndex != null) {
                // Index 0 maps to 95 percent; any other index maps to 85.
                inventoryHudSizePercent = (data.inventoryHudSizeIndex == 0) ? 95 : 85;
            }
            if (data.inventoryHudBounceEnabled != null) {
                // Loaded per key, like the other toggles.
                inventoryHudBounceEnabled = data.inventoryHudBounceEnabled;
            }

            // --- Holding Item HUD laden ---
            if (data.holdingItemHudEnabled != null) {
                holdingItemHudEnabled = data.holdingItemHudEnabled;
            }
            if (data.holdingItemHudOffsetXFraction != null) {
                // Fraction first, as for the inventory HUD.
                holdingItemHudOffsetXFraction = data.holdingItemHudOffsetXFraction;
            } else if (data.holdingItemHudOffsetX != null) {
                // Legacy pixel offset converted with the current GUI width.
                holdingItemHudOffsetXFraction = legacyPixelsToFractionX(data.holdingItemHudOffsetX);
            }
            if (data.holdingItemHudOffsetYFraction != null) {
                holdingItemHudOffsetYFraction = data.holdingItemHudOffsetYFraction;
            } else if (data.holdingItemHudOffsetY != null) {
                // Legacy pixel offset converted with the current GUI height.
                holdingItemHudOffsetYFraction = legacyPixelsToFractionY(data.holdingItemHudOffsetY);
            }
            if (data.holdingItemHudAnchorIndex != null) {
                int idx = data.holdingItemHudAnchorIndex;
                // Wrapped modulo nine.
                holdingItemHudAnchorIndex = ((idx % ANCHOR_LABELS.length) + ANCHOR_LABELS.length) % ANCHOR_LABELS.length;
            }
            if (data.holdingItemHudOpacity != null) {
                // Clamped to 0.0..1.0.
                holdingItemHudOpacity = Mth.clamp(data.holdingItemHudOpacity, 0.0f, 1.0f);
            }
            // Alte Konfigurationen speichern noch einen Groessen-Index (0/1), statt
            // eines direkten Prozentwerts.
            if (data.holdingItemHudSizePercent != null) {
                // The percentage key wins and is clamped.
                holdingItemHudSizePercent = Mth.clamp(data.holdingItemHudSizePercent, HUD_SIZE_MIN_PERCENT, HUD_SIZE_MAX_PERCENT);
            } else if (data.holdingItemHudSizeIndex != null) {
                // Index 0 maps to 100 percent; any other index maps to 80.
                holdingItemHudSizePercent = (data.holdingItemHudSizeIndex == 0) ? 100 : 80;
            }

            // --- Combo-Hits-HUD laden ---
            if (data.killComboHudEnabled != null) {
                killComboHudEnabled = data.killComboHudEnabled;
            }
            if (data.killComboHudOffsetXFraction != null) {
                // No legacy pixel fallback here; a missing key keeps the current value.
                killComboHudOffsetXFraction = data.killComboHudOffsetXFraction;
            }
            if (data.killComboHudOffsetYFraction != null) {
                killComboHudOffsetYFraction = data.killComboHudOffsetYFraction;
            }
            if (data.killComboHudAnchorIndex != null) {
                int idx = data.killComboHudAnchorIndex;
                // Wrapped modulo nine.
                killComboHudAnchorIndex = ((idx % ANCHOR_LABELS.length) + ANCHOR_LABELS.length) % ANCHOR_LABELS.length;
            }
            if (data.killComboHudOpacity != null) {
                // Clamped to 0.0..1.0.
                killComboHudOpacity = Mth.clamp(data.killComboHudOpacity, 0.0f, 1.0f);
            }
            if (data.killComboHudSizePercent != null) {
                // Clamped to 50..150.
                killComboHudSizePercent = Mth.clamp(data.killComboHudSizePercent, HUD_SIZE_MIN_PERCENT, HUD_SIZE_MAX_PERCENT);
            }
            if (data.killComboHudBackgroundEnabled != null) {
                killComboHudBackgroundEnabled = data.killComboHudBackgroundEnabled;
            }
            if (data.killComboHudBackgroundRounded != null) {
                killComboHudBackgroundRounded = data.killComboHudBackgroundRounded;
            }

            // --- TPS-HUD laden ---
            if (data.tpsHudEnabled != null) {
                tpsHudEnabled = data.tpsHudEnabled;
            }
            if (data.tpsHudAnchorIndex != null) {
                int idx = data.tpsHudAnchorIndex;
                // Wrapped modulo nine; the legacy inset branch below recomputes this same value
                // from the file.
                tpsHudAnchorIndex = ((idx % ANCHOR_LABELS.length) + ANCHOR_LABELS.length) % ANCHOR_LABELS.length;
            }

            // --- FPS-HUD laden ---
            if (data.fpsHudEnabled != null) {
                fpsHudEnabled = data.fpsHudEnabled;
            }
            if (data.fpsHudAnchorIndex != null) {
                int idx = data.fpsHudAnchorIndex;
                // Wrapped modulo nine.
                fpsHudAnchorIndex = ((idx % ANCHOR_LABELS.length) + ANCHOR_LABELS.length) % ANCHOR_LABELS.length;
            }
            if (data.fpsShowFrametimeEnabled != null) {
                fpsShowFrametimeEnabled = data.fpsShowFrametimeEnabled;
            }

            // --- Memory HUD laden ---
            if (data.memoryHudEnabled != null) {
                memoryHudEnabled = data.memoryHudEnabled;
            }
            if (data.memoryHudAnchorIndex != null) {
                int idx = data.memoryHudAnchorIndex;
                // Wrapped modulo nine.
                memoryHudAnchorIndex = ((idx % ANCHOR_LABELS.length) + ANCHOR_LABELS.length) % ANCHOR_LABELS.length;
            }
            if (data.memoryShowMaxEnabled != null) {
                memoryShowMaxEnabled = data.memoryShowMaxEnabled;
            }

            // --- Ping HUD laden ---
            if (data.pingHudEnabled != null) {
                pingHudEnabled = data.pingHudEnabled;
            }
            if (data.pingHudAnchorIndex != null) {
                int idx = data.pingHudAnchorIndex;
                // Wrapped modulo nine.
                pingHudAnchorIndex = ((idx % ANCHOR_LABELS.length) + ANCHOR_LABELS.length) % ANCHOR_LABELS.length;
            }

            // --- Time HUD laden ---
            if (data.timeHudEnabled != null) {
                timeHudEnabled = data.timeHudEnabled;
            }
            if (data.timeHudAnchorIndex != null) {
                int idx = data.timeHudAnchorIndex;
                // Wrapped modulo nine.
                timeHudAnchorIndex = ((idx % ANCHOR_LABELS.length) + ANCHOR_LABELS.length) % ANCHOR_LABELS.length;
            }
            if (data.time12HourEnabled != null) {
                time12HourEnabled = data.time12HourEnabled;
            }

            // --- Stats-Anzeige Hintergrund/Rand-Abstand laden ---
            // Ältere Konfigurationen kennen nur einen Rand-Abstand für das TPS-HUD
            // (tpsHudInset), der auf dessen Anker-Position übertragen wird.
            if (data.statsHudInsets != null && data.statsHudInsets.length == statsHudInsets.length) {
                // Runs only when the stored array has exactly nine entries; null entries keep
                // their current inset, and an array of another length falls through to the
                // tpsHudInset branch.
                for (int i = 0; i < statsHudInsets.length; i++) {
                    if (data.statsHudInsets[i] != null) {
                        // Each slot is clamped to 2..40 separately.
                        statsHudInsets[i] = Mth.clamp(data.statsHudInsets[i], STATS_HUD_INSET_MIN, STATS_HUD_INSET_MAX);
                    }
                }
            } else if (data.tpsHudInset != null) {
                // Uses the file's TPS anchor, wrapped, or the current field if none was stored;
                // for example a stored anchor 13 selects slot 4.
                int legacyAnchor = data.tpsHudAnchorIndex != null
                    ? ((data.tpsHudAnchorIndex % ANCHOR_LABELS.length) + ANCHOR_LABELS.length) % ANCHOR_LABELS.length
                    : tpsHudAnchorIndex;
                // Only that one slot receives the legacy value, clamped; for example 50 becomes
                // 40. The other slots keep their defaults.
                statsHudInsets[legacyAnchor] = Mth.clamp(data.tpsHudInset, STATS_HUD_INSET_MIN, STATS_HUD_INSET_MAX);
            }
            if (data.statsHudBackgroundEnabled != null) {
                // The shared key wins over the older TPS-only flag.
                statsHudBackgroundEnabled = data.statsHudBackgroundEnabled;
            } else if (data.tpsHudBackgroundEnabled != null) {
                // The older TPS backdrop flag now sets the shared backdrop for all stats displays.
                statsHudBackgroundEnabled = data.tpsHudBackgroundEnabled;
            }
            if (data.statsHudBackgroundOpacity != null) {
                // Clamped to 0.0..1.0.
                statsHudBackgroundOpacity = Mth.clamp(data.statsHudBackgroundOpacity, 0.0f, 1.0f);
            }
            if (data.statsHudBackgroundRounded != null) {
                statsHudBackgroundRounded = data.statsHudBackgroundRounded;
            }

            if (data.storageOverlayEnabled != null) {
                storageOverlayEnabled = data.storageOverlayEnabled;
            }
            if (data.storageOverlayColumns != null) {
                // Clamped to 2..4.
                storageOverlayColumns = Mth.clamp(data.storageOverlayColumns,
                    STORAGE_OVERLAY_COLUMNS_MIN, STORAGE_OVERLAY_COLUMNS_MAX);
            }
            if (data.storageOverlayShowScrollbar != null) {
                storageOverlayShowScrollbar = data.storageOverlayShowScrollbar;
            }

            // --- Player Culling laden ---
            if (data.playerCullingEnabled != null) {
                playerCullingEnabled = data.playerCullingEnabled;
            }
            if (data.renderDistanceEnabled != null) {
                renderDistanceEnabled = data.renderDistanceEnabled;
            }
            if (data.renderDistancePercent != null) {
                // Clamped to 50..100.
                renderDistancePercent = Mth.clamp(data.renderDistancePercent,
                    RENDER_DISTANCE_PERCENT_MIN, RENDER_DISTANCE_PERCENT_MAX);
            }
            if (data.layerCullingEnabled != null) {
                layerCullingEnabled = data.layerCullingEnabled;
            }
            if (data.layerCullingDistance != null) {
                // Clamped to 8..32.
                layerCullingDistance = Mth.clamp(data.layerCullingDistance,
                    LAYER_CULLING_DISTANCE_MIN, LAYER_CULLING_DISTANCE_MAX);
            }

            // --- Chat Animations laden ---
            if (data.chatAnimationEnabled != null) {
                chatAnimationEnabled = data.chatAnimationEnabled;
            }
            if (data.chatAnimationFast != null) {
                chatAnimationFast = data.chatAnimationFast;
            }

            // --- Message Hider laden ---
            if (data.hideStashMessagesEnabled != null) {
                hideStashMessagesEnabled = data.hideStashMessagesEnabled;
            }
            if (data.hideProfileMessageEnabled != null) {
                hideProfileMessageEnabled = data.hideProfileMessageEnabled;
            }
            if (data.hideProfileIdMessageEnabled != null) {
                hideProfileIdMessageEnabled = data.hideProfileIdMessageEnabled;
            }

            // --- Discord Rich Presence laden ---
            if (data.discordRpcEnabled != null) {
                discordRpcEnabled = data.discordRpcEnabled;
            }
            if (data.serverPackLowPriorityEnabled != null) {
                serverPackLowPriorityEnabled = data.serverPackLowPriorityEnabled;
            }
            if (data.discordRpcUpdateIntervalSeconds != null) {
                discordRpcUpdateIntervalSeconds = Mth.clamp(
                    data.discordRpcUpdateIntervalSeconds, DISCORD_RPC_INTERVAL_MIN_SECONDS, DISCORD_RPC_INTERVAL_MAX_SECONDS);
            }
            if (data.discordRpcLine1 != null) {
                // Read as stored; the swap logic of the setters does not run here, so equal or
                // out-of-range indices from the file are kept.
                discordRpcLine1 = data.discordRpcLine1;
            }
            if (data.discordRpcLine2 != null) {
                discordRpcLine2 = data.discordRpcLine2;
            }

            // --- Entity/Armor/HUD Filters laden ---
            if (data.hideEquipmentMessageEnabled != null) {
                hideEquipmentMessageEnabled = data.hideEquipmentMessageEnabled;
            }

            if (data.betterSacrificeMessagesEnabled != null) {
                betterSacrificeMessagesEnabled = data.betterSacrificeMessagesEnabled;
            }

            if (data.betterRareDropMessagesEnabled != null) {
                betterRareDropMessagesEnabled = data.betterRareDropMessagesEnabled;
            }

            if (data.hideArmorEnabled != null) {
                hideArmorEnabled = data.hideArmorEnabled;
            }
            if (data.hideSkullsEnabled != null) {
                hideSkullsEnabled = data.hideSkullsEnabled;
            }
            if (data.hideOwnEnabled != null) {
                hideOwnEnabled = data.hideOwnEnabled;
            }
            if (data.nametagOptimizationsEnabled != null) {
                nametagOptimizationsEnabled = data.nametagOptimizationsEnabled;
            }
            // Ältere Configs speichern die Werte unter nametagPlayerDistance bzw.
            // nametagPlayerVerticalDistance; diese werden 1:1 übernommen.
            if (data.nametagDistance != null) {
                // The current key wins; the old nametagPlayerDistance is read only when it is
                // missing.
                nametagDistance = Mth.clamp(data.nametagDistance, NAMETAG_DISTANCE_MIN, NAMETAG_DISTANCE_MAX);
            } else if (data.nametagPlayerDistance != null) {
                // The old value is clamped to the same 16..96 range.
                nametagDistance = Mth.clamp(data.nametagPlayerDistance, NAMETAG_DISTANCE_MIN, NAMETAG_DISTANCE_MAX);
            }
            if (data.nametagVerticalDistance != null) {
                // Same preference for the vertical distance, clamped to 24..64.
                nametagVerticalDistance = Mth.clamp(data.nametagVerticalDistance, NAMETAG_VERTICAL_DISTANCE_MIN, NAMETAG_VERTICAL_DISTANCE_MAX);
            } else if (data.nametagPlayerVerticalDistance != null) {
                nametagVerticalDistance = Mth.clamp(data.nametagPlayerVerticalDistance, NAMETAG_VERTICAL_DISTANCE_MIN, NAMETAG_VERTICAL_DISTANCE_MAX);
            }

            // --- Custom Warp Commands laden ---
            if (data.customWarpCommands != null) {
                // Trimmed to the first five, the same limit the setter applies.
                customWarpCommands = new ArrayList<>(data.customWarpCommands.subList(0,
                    Math.min(data.customWarpCommands.size(), CUSTOM_WARPS_MAX)));
            }

            // --- Custom Keybinds laden ---
            if (data.customKeybinds != null) {
                // Entries come back exactly as Gson built them, without checks on their fields.
                customKeybinds = new ArrayList<>(data.customKeybinds);
            }

            // --- Default-Migrationen laden + nachziehen ---
            appliedDefaultMigrations.clear();
            // The recorded keys are restored before migrating, so only keys missing from the file
            // run; an older file without this list runs every migration once.
            if (data.appliedDefaultMigrations != null) {
                appliedDefaultMigrations.addAll(data.appliedDefaultMigrations);
            }
            // Called after all settings are loaded, so a migration's value beats the file's value.
            applyDefaultMigrations();

            // --- Keybindings laden (mit Datei-Migration aus options.txt) ---
            keyBindOverrides.clear();
            // A present but empty section still counts as present, so options.txt is read only
            // when the key is missing entirely.
            if (data.keyBindings != null) {
                keyBindOverrides.putAll(data.keyBindings);
            } else {
                // Noch keine eigene Sektion: vorhandene FoxxzSky-Einträge aus der
                // `options.txt` übernehmen und sofort in die Config schreiben.
                migrateKeyBindingsFromOptionsTxt();
                // Writes the imported bindings and everything else at once, so the next load takes
                // the branch above.
                save();
            }
        } catch (IOException | JsonParseException e) {
            // Catches both read and parse failures; since fromJson throws before any assignment,
            // settings keep their prior values in that case.
            LOGGER.warn("Konnte skyblockkeys.json nicht laden", e);
        }
    }

    /**
     * Liest `key_key.foxxzsky.*`-Einträge aus der Vanilla-`options.txt` und übernimmt
     * sie in die eigenen Tastenbelegungen.
     */
    private static void migrateKeyBindingsFromOptionsTxt() {
        // options.txt is looked up in the game directory, not in the config directory.
        Path optionsPath = FabricLoader.getInstance().getGameDir().resolve("options.txt");
        // No file means nothing to import, and load() then saves an empty binding map.
        if (!Files.exists(optionsPath)) return;
        try {
            for (String line : Files.readAllLines(optionsPath, StandardCharsets.UTF_8)) {
                // Splits on the first colon only: "key_key.foxxzsky.example:key.keyboard.r" gives
                // the key part "key_key.foxxzsky.example" and the value "key.keyboard.r".
                int colon = line.indexOf(':');
                // Lines without a colon are skipped.
                if (colon < 0) continue;
                String key = line.substring(0, colon);
                // Only entries with this prefix are imported; every other option is ignored.
                if (!key.startsWith("key_key.foxxzsky.")) continue;
                // Stripping "key_" leaves the name KeyMapping#getName() returns, so
                // applyKeyBindings can match it.
                keyBindOverrides.put(key.substring("key_".length()), line.substring(colon + 1));
            }
        } catch (IOException e) {
            // A read error is only logged; entries already put before the failure stay in the map.
            LOGGER.warn("Konnte Keybinds nicht aus options.txt migrieren", e);
        }
    }

    // Alte Konfigurationen speichern Positionen noch als Pixel-Offset statt des
    // heutigen Bruchteil-Formats; umgerechnet mit der aktuellen GUI-Größe.
    private static float legacyPixelsToFractionX(int pixels) {
        // Uses the scaled GUI size at the moment load() runs, so the result depends on the window
        // and GUI scale at that time.
        int width = Minecraft.getInstance().getWindow().getGuiScaledWidth();
        // A width of zero gives 0.0 instead of dividing by zero.
        return width > 0 ? (float) pixels / width : 0.0f;
    }

    private static float legacyPixelsToFractionY(int pixels) {
        // Same conversion for the vertical axis.
        int height = Minecraft.getInstance().getWindow().getGuiScaledHeight();
        // A height of zero gives 0.0.
        return height > 0 ? (float) pixels / height : 0.0f;
    }

    /**
     * Full snapshot: each call writes every setting, not just the one that changed. IO errors are
     * logged and not thrown, so a failed write leaves the in-memory value changed and the setter
     * returns normally.
     */
    private static void save() {
        try {
            // Creates the config directory if it is missing; an existing directory is not an
            // error.
            Files.createDirectories(CONFIG_PATH.getParent());
            ConfigData data = new ConfigData();
            // A copy of the concurrent set; the order in the file follows the set's iteration
            // order.
            data.players = new ArrayList<>(GLOWING_NAMES);
            data.hasOpenedSettingsOnce = hasOpenedSettingsOnce;
            data.lastSeenModVersion = lastSeenModVersion;
            // Colours are written as hex strings rather than numbers, matching the hex parse in
            // load().
            data.playerColors = new HashMap<>();
            for (Map.Entry<String, Integer> e : PLAYER_COLORS.entrySet()) {
                // "%06X" zero-pads to six uppercase digits: 0x00FF00 becomes "00FF00", which
                // parseInt(..., 16) reads back unchanged.
                data.playerColors.put(e.getKey(), String.format("%06X", e.getValue()));
            }
            data.mentionsEnabled = mentionsEnabled;
            data.mentionBoldName = mentionBoldName;
            data.mentionVolumeLevel = mentionVolumeLevel;
            data.mentionSoundIndex = mentionSoundIndex;
            data.inventoryHudEnabled = inventoryHudEnabled;
            data.inventoryHudOpacity = inventoryHudOpacity;
            data.inventoryHudOffsetXFraction = inventoryHudOffsetXFraction;
            data.inventoryHudOffsetYFraction = inventoryHudOffsetYFraction;
            data.inventoryHudAnchorIndex = inventoryHudAnchorIndex;
            data.inventoryHudSizePercent = inventoryHudSizePercent;
            data.inventoryHudBounceEnabled = inventoryHudBounceEnabled;
            data.holdingItemHudEnabled = holdingItemHudEnabled;
            data.holdingItemHudOffsetXFraction = holdingItemHudOffsetXFraction;
            data.holdingItemHudOffsetYFraction = holdingItemHudOffsetYFraction;
            data.holdingItemHudAnchorIndex = holdingItemHudAnchorIndex;
            data.holdingItemHudOpacity = holdingItemHudOpacity;
            data.holdingItemHudSizePercent = holdingItemHudSizePercent;
            data.killComboHudEnabled = killComboHudEnabled;
            data.killComboHudOffsetXFraction = killComboHudOffsetXFraction;
            data.killComboHudOffsetYFraction = killComboHudOffsetYFraction;
            data.killComboHudAnchorIndex = killComboHudAnchorIndex;
            data.killComboHudOpacity = killComboHudOpacity;
            data.killComboHudSizePercent = killComboHudSizePercent;
            data.killComboHudBackgroundEnabled = killComboHudBackgroundEnabled;
            data.killComboHudBackgroundRounded = killComboHudBackgroundRounded;
            data.tpsHudEnabled = tpsHudEnabled;
            data.tpsHudAnchorIndex = tpsHudAnchorIndex;
            data.fpsHudEnabled = fpsHudEnabled;
            data.fpsHudAnchorIndex = fpsHudAnchorIndex;
            data.fpsShowFrametimeEnabled = fpsShowFrametimeEnabled;
            data.memoryHudEnabled = memoryHudEnabled;
            data.memoryHudAnchorIndex = memoryHudAnchorIndex;
            data.memoryShowMaxEnabled = memoryShowMaxEnabled;
            data.pingHudEnabled = pingHudEnabled;
            data.pingHudAnchorIndex = pingHudAnchorIndex;
            data.timeHudEnabled = timeHudEnabled;
            data.timeHudAnchorIndex = timeHudAnchorIndex;
            data.time12HourEnabled = time12HourEnabled;
            // The nine slots are copied by explicit index into a boxed array; this line must match
            // the length of statsHudInsets.
            data.statsHudInsets = new Integer[]{statsHudInsets[0], statsHudInsets[1], statsHudInsets[2], statsHudInsets[3], statsHudInsets[4], statsHudInsets[5], statsHudInsets[6], statsHudInsets[7], statsHudInsets[8]};
            data.statsHudBackgroundEnabled = statsHudBackgroundEnabled;
            data.statsHudBackgroundOpacity = statsHudBackgroundOpacity;
            data.statsHudBackgroundRounded = statsHudBackgroundRounded;
            data.storageOverlayEnabled = storageOverlayEnabled;
            data.storageOverlayColumns = storageOverlayColumns;
            data.storageOverlayShowScrollbar = storageOverlayShowScrollbar;
            data.playerCullingEnabled = playerCullingEnabled;
            data.renderDistanceEnabled = renderDistanceEnabled;
            data.renderDistancePercent = renderDistancePercent;
            data.layerCullingEnabled = layerCullingEnabled;
            data.layerCullingDistance = layerCullingDistance;
            data.chatAnimationEnabled = chatAnimationEnabled;
            data.chatAnimationFast = chatAnimationFast;
            data.hideStashMessagesEnabled = hideStashMessagesEnabled;
            data.hideProfileMessageEnabled = hideProfileMessageEnabled;
            data.hideProfileIdMessageEnabled = hideProfileIdMessageEnabled;
            data.discordRpcEnabled = discordRpcEnabled;
            data.serverPackLowPriorityEnabled = serverPackLowPriorityEnabled;
            data.discordRpcUpdateIntervalSeconds = discordRpcUpdateIntervalSeconds;
            data.discordRpcLine1 = discordRpcLine1;
            data.discordRpcLine2 = discordRpcLine2;
            data.hideEquipmentMessageEnabled = hideEquipmentMessageEnabled;
            data.betterSacrificeMessagesEnabled = betterSacrificeMessagesEnabled;
            data.betterRareDropMessagesEnabled = betterRareDropMessagesEnabled;
            data.hideArmorEnabled = hideArmorEnabled;
            data.hideSkullsEnabled = hideSkullsEnabled;
            data.hideOwnEnabled = hideOwnEnabled;
            data.nametagOptimizationsEnabled = nametagOptimizationsEnabled;
            data.nametagDistance = nametagDistance;
            data.nametagVerticalDistance = nametagVerticalDistance;
            data.customWarpCommands = new ArrayList<>(customWarpCommands);
            // The map is copied under its own lock so a concurrent add or remove cannot break the
            // iteration; LinkedHashMap keeps the insertion order.
            synchronized (SOUND_FILTERS) {
                data.soundFilters = new LinkedHashMap<>(SOUND_FILTERS);
            }
            data.customKeybinds = new ArrayList<>(customKeybinds);
            // Persisting the applied keys is what keeps a migration from running again on the next
            // load.
            data.appliedDefaultMigrations = new ArrayList<>(appliedDefaultMigrations);
            // Written from the map at save time, which also includes bindings imported from
            // options.txt.
            data.keyBindings = new HashMap<>(keyBindOverrides);
            // newBufferedWriter truncates any existing file before writing; try-with-resources
            // flushes and closes it.
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH, StandardCharsets.UTF_8)) {
                GSON.toJson(data, writer);
            }
        } catch (IOException e) {
            // Only logged, so callers cannot tell that the file is out of date.
            LOGGER.warn("Konnte skyblockkeys.json nicht speichern", e);
        }
    }

    /** DTO für die JSON-Serialisierung. */
    private static class ConfigData {
        /**
         * Every field uses a boxed type, so a key missing from the JSON stays null, which load()
         * treats as "keep the current value". Field names are the JSON keys.
         */
        List<String> players;
        Boolean hasOpenedSettingsOnce;
        String lastSeenModVersion;
        Map<String, String> playerColors;
        Boolean mentionsEnabled;
        Boolean mentionBoldName;
        Integer mentionVolumeLevel;
        Integer mentionSoundIndex;
        Boolean inventoryHudEnabled;
        Float inventoryHudOpacity;
        /**
         * Legacy pixel offsets: read by load() but never written by save(), so they drop out of
         * the file at the next save.
         */
        Integer inventoryHudOffsetX;
        Integer inventoryHudOffsetY;
        Float inventoryHudOffsetXFraction;
        Float inventoryHudOffsetYFraction;
        Integer inventoryHudAnchorIndex;
        /**
         * Legacy size index, read only when inventoryHudSizePercent is missing, and never written.
         */
        Integer inventoryHudSizeIndex;
        Integer inventoryHudSizePercent;
        Boolean inventoryHudBounceEnabled;
        Boolean holdingItemHudEnabled;
        /**
         * Legacy pixel offset for the holding-item HUD, read-only like the inventory ones.
         */
        Integer holdingItemHudOffsetX;
        Integer holdingItemHudOffsetY;
        Float holdingItemHudOffsetXFraction;
        Float holdingItemHudOffsetYFraction;
        Integer holdingItemHudAnchorIndex;
        Float holdingItemHudOpacity;
        /**
         * Legacy size index for the holding-item HUD, read-only.
         */
        Integer holdingItemHudSizeIndex;
        Integer holdingItemHudSizePercent;
        Boolean killComboHudEnabled;
        Float killComboHudOffsetXFraction;
        Float killComboHudOffsetYFraction;
        Integer killComboHudAnchorIndex;
        Float killComboHudOpacity;
        Integer killComboHudSizePercent;
        Boolean killComboHudBackgroundEnabled;
        Boolean killComboHudBackgroundRounded;
        Boolean tpsHudEnabled;
        Integer tpsHudAnchorIndex;
        /**
         * Legacy single TPS inset, moved into statsHudInsets on load and never written again.
         */
        Integer tpsHudInset;
        /**
         * Legacy TPS backdrop flag, used only when statsHudBackgroundEnabled is missing.
         */
        Boolean tpsHudBackgroundEnabled;
        Boolean fpsHudEnabled;
        Integer fpsHudAnchorIndex;
        Boolean fpsShowFrametimeEnabled;
        Boolean memoryHudEnabled;
        Integer memoryHudAnchorIndex;
        Boolean memoryShowMaxEnabled;
        Boolean pingHudEnabled;
        Integer pingHudAnchorIndex;
        Boolean timeHudEnabled;
        Integer timeHudAnchorIndex;
        Boolean time12HourEnabled;
        /**
         * Boxed elements, so individual slots may be null in a hand-edited file and are then
         * skipped.
         */
        Integer[] statsHudInsets;
        Boolean statsHudBackgroundEnabled;
        Float statsHudBackgroundOpacity;
        Boolean statsHudBackgroundRounded;
        Boolean storageOverlayEnabled;
        Integer storageOverlayColumns;
        Boolean storageOverlayShowScrollbar;
        Boolean playerCullingEnabled;
        Boolean renderDistanceEnabled;
        Integer renderDistancePercent;
        Boolean layerCullingEnabled;
        Integer layerCullingDistance;
        Boolean chatAnimationEnabled;
        Boolean chatAnimationFast;
        Boolean hideStashMessagesEnabled;
        Boolean hideProfileMessageEnabled;
        Boolean hideProfileIdMessageEnabled;
        Boolean discordRpcEnabled;
        Boolean serverPackLowPriorityEnabled;
        Integer discordRpcUpdateIntervalSeconds;
        Integer discordRpcLine1;
        Integer discordRpcLine2;
        Boolean hideEquipmentMessageEnabled;
        Boolean betterSacrificeMessagesEnabled;
        Boolean betterRareDropMessagesEnabled;
        Boolean hideArmorEnabled;
        Boolean hideSkullsEnabled;
        Boolean hideOwnEnabled;
        Boolean nametagOptimizationsEnabled;
        Integer nametagDistance;
        Integer nametagVerticalDistance;
        // Ältere Namen von nametagDistance/nametagVerticalDistance - beim Laden
        // übernommen, falls die neuen Felder fehlen.
        Integer nametagPlayerDistance;
        /**
         * Read-only old key; save() writes only nametagVerticalDistance.
         */
        Integer nametagPlayerVerticalDistance;

        /**
         * Trimmed to five entries on load.
         */
        List<String> customWarpCommands;
        /**
         * Volumes saved as plain floats, keyed by sound id.
         */
        Map<String, Float> soundFilters;
        // Translation-Key (KeyMapping#getName()) -> KeyMapping#saveString() der
        // zugewiesenen Taste.
        Map<String, String> keyBindings;
        /**
         * Serialised through the public fields of CustomKeybindData.
         */
        List<CustomKeybindData> customKeybinds;
        /** Keys aus {@link #DEFAULT_MIGRATIONS}, die in dieser Config bereits angewendet wurden. */
        List<String> appliedDefaultMigrations;

    }
}
