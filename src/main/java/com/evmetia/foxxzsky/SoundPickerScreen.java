/*
 * Shows the game's built-in "minecraft" sound events as a searchable, collapsible tree of top
 * groups, subgroups and leaf rows, and lets the user pick one. Picking a leaf passes its id to
 * ModConfig.addSoundFilter and opens a new ConfigScreen. init flattens the result of
 * buildTopGroups into `rows` once, then rebuildVisibleRows derives `visibleRows` from it using
 * either the search text or `collapsedKeys`. Drawing, scrolling and clicks all index into
 * `visibleRows`, and each frame stores the base index and fraction it drew with, so that a later
 * click maps to the row that was on screen. The package-visible static helpers run the same
 * id-splitting rules through classify for use outside the screen.
 */
package com.evmetia.foxxzsky;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class SoundPickerScreen extends Screen {

    /**
     * Header rows (top and sub) toggle collapse when clicked; LEAF rows carry a sound and select
     * it.
     */
    private enum RowKind { TOP_HEADER, SUB_HEADER, LEAF }

    /**
     * id is the full identifier string including its namespace; label is the humanized rest of the
     * path shown in the list.
     */
    private record SoundOption(String id, String label) {}

    /**
     * key is what collapsedKeys stores: a top header uses its display name, a sub header uses
     * "Top/Sub", so equal subgroup names under different top groups collapse independently. indent
     * is the pixel offset from contentLeft: 4 for top headers, 16 for sub headers, 12 for leaves
     * directly under a top group and 24 for leaves inside a subgroup. Leaves have a null key and
     * label.
     */
    private record ListRow(RowKind kind, String key, String label, SoundOption sound, int indent) {
        static ListRow topHeader(String name) { return new ListRow(RowKind.TOP_HEADER, name, name, null, 4); }
        static ListRow subHeader(String key, String label) { return new ListRow(RowKind.SUB_HEADER, key, label, null, 16); }
        static ListRow leaf(SoundOption sound, boolean underSubgroup) {
            return new ListRow(RowKind.LEAF, null, null, sound, underSubgroup ? 24 : 12);
        }
    }

    /**
     * direct holds leaves that belong to no subgroup; subGroups is keyed by humanized subgroup
     * name, and the TreeMap orders them by case-sensitive String order.
     */
    private static final class TopGroup {
        final List<SoundOption> direct = new ArrayList<>();
        final TreeMap<String, List<SoundOption>> subGroups = new TreeMap<>();
    }

    /**
     * Maps a path's first segment to its top group name; insertion order fixes the group order in
     * buildTopGroups, and any other first segment falls into OTHER_GROUP.
     */
    private static final Map<String, String> TOP_CATEGORY_NAMES = new LinkedHashMap<>();
    static {
        TOP_CATEGORY_NAMES.put("ambient", "Ambient");
        TOP_CATEGORY_NAMES.put("entity",  "Entities");
        TOP_CATEGORY_NAMES.put("block",   "Blocks");
    }
    private static final String OTHER_GROUP = "Other";

    /**
     * Keyed by top group display name, so a top header's key finds its prefix and prefix color
     * directly. All four names classify can return are present in both maps.
     */
    private static final Map<String, String> TOP_GROUP_PREFIX = new LinkedHashMap<>();
    private static final Map<String, Integer> TOP_GROUP_PREFIX_COLOR = new LinkedHashMap<>();
    static {
        TOP_GROUP_PREFIX.put("Ambient",  "\uD83C\uDF2B");   TOP_GROUP_PREFIX_COLOR.put("Ambient",  0xFF55FFFF);
        TOP_GROUP_PREFIX.put("Entities", "\u2620");          TOP_GROUP_PREFIX_COLOR.put("Entities", 0xFFFF5555);
        TOP_GROUP_PREFIX.put("Blocks",   "\uD83D\uDEE0");    TOP_GROUP_PREFIX_COLOR.put("Blocks",   0xFFFFFF55);
        TOP_GROUP_PREFIX.put(OTHER_GROUP, "\uD83D\uDCE6");    TOP_GROUP_PREFIX_COLOR.put(OTHER_GROUP, 0xFFAAAAAA);
    }

    private static final int PANEL_W = 340;
    private static final int ROW_H = 16;
    private static final int VISIBLE_ROWS = 13;
    /**
     * 13 rows of 16 px give a 208 px list window.
     */
    private static final int LIST_H = VISIBLE_ROWS * ROW_H;

    private static final int INSET = 11;
    private static final int CONTENT_GAP = 6;
    private static final int CLOSE_BTN_H = 20;
    private static final int CLOSE_BTN_MIN_W = 66;

    private static final int TOP_BAR_H = 26;
    private static final int LOGO_W = 70;
    private static final int LOGO_TITLE_GAP = 6;
    private static final int SEARCH_H = 16;
    private static final int SEARCH_GAP = 6;
    private static final int SCROLLBAR_GAP = 4;  // gap between list edge and scrollbar track
    private static final int SCROLLBAR_W = 3;
    /**
     * Moves both content edges 2 px to the left.
     */
    private static final int LIST_SHIFT = 2;

    /**
     * Colors are ARGB ints, so the high byte is alpha.
     */
    private static final int COL_BG          = 0xE6101010;
    private static final int COL_BORDER      = 0xD9282828;
    private static final int COL_DIVIDER     = 0xFF3D3D3D;
    private static final int COL_CATEGORY    = 0xFFAAAAAA;
    private static final int COL_SUBCATEGORY = 0xFF999999;
    private static final int COL_ROW_HOVER   = 0x40FFFFFF;
    private static final int COL_HEADER_BG   = 0xFF161616;
    private static final int COL_SUBHEADER_BG = 0xFF1C1C1C;
    private static final int COL_ROW_BG      = 0xFF292929;
    private static final int COL_ROW_BG_ALT  = 0xFF2E2E2E;
    private static final int COL_SOUND_ID    = 0xFF666666;

    /**
     * The whole tree flattened in display order; rebuilt on every init.
     */
    private final List<ListRow> rows = new ArrayList<>();
    /**
     * The subset of rows currently shown after search or collapse; every row index used for
     * drawing and clicking refers to this list.
     */
    private final List<ListRow> visibleRows = new ArrayList<>();
    /**
     * Header keys of collapsed groups. init does not clear this set, so collapse state survives a
     * re-init of the same screen instance.
     */
    private final Set<String> collapsedKeys = new HashSet<>();

    private int panelX, panelY, panelH;
    private int logoCenterX, logoY;
    private int titleTextX, titleTextY;
    private int contentLeft, contentRight, listY;

    private final SmoothScroll scroll = new SmoothScroll();
    /**
     * Scroll position split as the render pass last used it, so mouseClicked resolves a click
     * against exactly what was drawn.
     */
    private int cachedBaseIndex;
    private float cachedFraction;
    private boolean draggingScrollbar;

    private EditBox searchField;
    /**
     * Compared each frame with the search box text to detect edits.
     */
    private String lastQuery = "";

    /**
     * Keyed by the humanized subcategory key that subcategoryKeyFor returns, such as "Cave
     * Spider".
     */
    private static final Map<String, Integer> SUBCATEGORY_SLIDER_COLORS = new LinkedHashMap<>();
    static {
        SUBCATEGORY_SLIDER_COLORS.put("Creeper", 0xFF4CD964);
        SUBCATEGORY_SLIDER_COLORS.put("Zombie", 0xFF6B8E4E);
        SUBCATEGORY_SLIDER_COLORS.put("Husk", 0xFFD7B98E);
        SUBCATEGORY_SLIDER_COLORS.put("Drowned", 0xFF00A6A0);
        SUBCATEGORY_SLIDER_COLORS.put("Skeleton", 0xFFE0E0D1);
        SUBCATEGORY_SLIDER_COLORS.put("Stray", 0xFFB3E5FC);
        SUBCATEGORY_SLIDER_COLORS.put("Spider", 0xFF8B2E2E);
        SUBCATEGORY_SLIDER_COLORS.put("Cave Spider", 0xFF4A7A6B);
        SUBCATEGORY_SLIDER_COLORS.put("Slime", 0xFF8BC34A);
        SUBCATEGORY_SLIDER_COLORS.put("Silverfish", 0xFF9E9E9E);
        SUBCATEGORY_SLIDER_COLORS.put("Endermite", 0xFF9575CD);
        SUBCATEGORY_SLIDER_COLORS.put("Witch", 0xFF6A3D9A);
        SUBCATEGORY_SLIDER_COLORS.put("Phantom", 0xFF546E7A);
        SUBCATEGORY_SLIDER_COLORS.put("Enderman", 0xFFBA68C8);
        SUBCATEGORY_SLIDER_COLORS.put("Ender Dragon", 0xFF4A148C);
        SUBCATEGORY_SLIDER_COLORS.put("Ender Eye", 0xFF7C4DFF);
        SUBCATEGORY_SLIDER_COLORS.put("Shulker", 0xFF9C27B0);
        SUBCATEGORY_SLIDER_COLORS.put("Shulker Bullet", 0xFFAB47BC);
        SUBCATEGORY_SLIDER_COLORS.put("Blaze", 0xFFFF7043);
        SUBCATEGORY_SLIDER_COLORS.put("Magma Cube", 0xFFFF5722);
        SUBCATEGORY_SLIDER_COLORS.put("Ghast", 0xFFECEFF1);
        SUBCATEGORY_SLIDER_COLORS.put("Wither", 0xFF4A4A4A);
        SUBCATEGORY_SLIDER_COLORS.put("Wither Skeleton", 0xFF37474F);
        SUBCATEGORY_SLIDER_COLORS.put("Piglin", 0xFFFFAB91);
        SUBCATEGORY_SLIDER_COLORS.put("Piglin Brute", 0xFFBF6F4A);
        SUBCATEGORY_SLIDER_COLORS.put("Hoglin", 0xFFD08770);
        SUBCATEGORY_SLIDER_COLORS.put("Zoglin", 0xFFBCAAA4);
        SUBCATEGORY_SLIDER_COLORS.put("Strider", 0xFFFF8A50);
        SUBCATEGORY_SLIDER_COLORS.put("Evoker", 0xFF6D4C41);
        SUBCATEGORY_SLIDER_COLORS.put("Vindicator", 0xFF8D6E63);
        SUBCATEGORY_SLIDER_COLORS.put("Pillager", 0xFF7CB342);
        SUBCATEGORY_SLIDER_COLORS.put("Ravager", 0xFF5D4037);
        SUBCATEGORY_SLIDER_COLORS.put("Vex", 0xFF78909C);
        SUBCATEGORY_SLIDER_COLORS.put("Villager", 0xFFA1887F);
        SUBCATEGORY_SLIDER_COLORS.put("Wandering Trader", 0xFF5E7CE2);
        SUBCATEGORY_SLIDER_COLORS.put("Iron Golem", 0xFFB0BEC5);
        SUBCATEGORY_SLIDER_COLORS.put("Snow Golem", 0xFFE1F5FE);
        SUBCATEGORY_SLIDER_COLORS.put("Copper Golem", 0xFFB87333);
        SUBCATEGORY_SLIDER_COLORS.put("Pig", 0xFFF48FB1);
        SUBCATEGORY_SLIDER_COLORS.put("Cow", 0xFFBCA37F);
        SUBCATEGORY_SLIDER_COLORS.put("Sheep", 0xFFF5F5F5);
        SUBCATEGORY_SLIDER_COLORS.put("Chicken", 0xFFFFCDD2);
        SUBCATEGORY_SLIDER_COLORS.put("Wolf", 0xFF8D6E63);
        SUBCATEGORY_SLIDER_COLORS.put("Cat", 0xFFFFB74D);
        SUBCATEGORY_SLIDER_COLORS.put("Horse", 0xFF795548);
        SUBCATEGORY_SLIDER_COLORS.put("Donkey", 0xFF6D4C41);
        SUBCATEGORY_SLIDER_COLORS.put("Llama", 0xFFD7CCC8);
        SUBCATEGORY_SLIDER_COLORS.put("Camel", 0xFFD2B48C);
        SUBCATEGORY_SLIDER_COLORS.put("Bee", 0xFFFFEB3B);
        SUBCATEGORY_SLIDER_COLORS.put("Fox", 0xFFFF8A65);
        SUBCATEGORY_SLIDER_COLORS.put("Panda", 0xFF616161);
        SUBCATEGORY_SLIDER_COLORS.put("Turtle", 0xFF66BB6A);
        SUBCATEGORY_SLIDER_COLORS.put("Dolphin", 0xFF4FC3F7);
        SUBCATEGORY_SLIDER_COLORS.put("Axolotl", 0xFFF06292);
        SUBCATEGORY_SLIDER_COLORS.put("Frog", 0xFF8BC34A);
        SUBCATEGORY_SLIDER_COLORS.put("Tadpole", 0xFF827717);
        SUBCATEGORY_SLIDER_COLORS.put("Sniffer", 0xFF827717);
        SUBCATEGORY_SLIDER_COLORS.put("Armadillo", 0xFFA1887F);
        SUBCATEGORY_SLIDER_COLORS.put("Allay", 0xFF4FC3F7);
        SUBCATEGORY_SLIDER_COLORS.put("Parrot", 0xFFEF5350);
        SUBCATEGORY_SLIDER_COLORS.put("Squid", 0xFF5C6BC0);
        SUBCATEGORY_SLIDER_COLORS.put("Glow Squid", 0xFF4DD0E1);
        SUBCATEGORY_SLIDER_COLORS.put("Bat", 0xFF6D6875);
        SUBCATEGORY_SLIDER_COLORS.put("Guardian", 0xFF26C6DA);
        SUBCATEGORY_SLIDER_COLORS.put("Elder Guardian", 0xFF00838F);
        SUBCATEGORY_SLIDER_COLORS.put("Warden", 0xFF00695C);
        SUBCATEGORY_SLIDER_COLORS.put("Breeze", 0xFF80CBC4);
        SUBCATEGORY_SLIDER_COLORS.put("Anvil", 0xFF757575);
        SUBCATEGORY_SLIDER_COLORS.put("Note Block", 0xFF795548);
        SUBCATEGORY_SLIDER_COLORS.put("Chest", 0xFF8D6E63);
        SUBCATEGORY_SLIDER_COLORS.put("Ender Chest", 0xFF6A1B9A);
        SUBCATEGORY_SLIDER_COLORS.put("Fire", 0xFFFF7043);
        SUBCATEGORY_SLIDER_COLORS.put("Portal", 0xFF7E57C2);
        SUBCATEGORY_SLIDER_COLORS.put("Beacon", 0xFF4FC3F7);
        SUBCATEGORY_SLIDER_COLORS.put("Comparator", 0xFFE53935);
        SUBCATEGORY_SLIDER_COLORS.put("Amethyst Block", 0xFF9C6ADE);
        SUBCATEGORY_SLIDER_COLORS.put("Copper", 0xFFB87333);
        SUBCATEGORY_SLIDER_COLORS.put("Grass", 0xFF8BC34A);
    }

    /**
     * Sixteen colors used for keys with no curated entry, picked by hash.
     */
    private static final int[] FALLBACK_SLIDER_PALETTE = new int[]{
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF9575CD,
            0xFF7986CB, 0xFF64B5F6, 0xFF4FC3F7, 0xFF4DD0E1,
            0xFF4DB6AC, 0xFF81C784, 0xFFAED581, 0xFFDCE775,
            0xFFFFD54F, 0xFFFFB74D, 0xFFA1887F, 0xFF90A4AE
    };

    /**
     * Rank used by topGroupOrder: Ambient 0, Entities 1, Blocks 2, Other 3.
     */
    private static final List<String> TOP_GROUP_ORDER =
            List.of("Ambient", "Entities", "Blocks", OTHER_GROUP);

    public SoundPickerScreen() {
        super(Component.literal("FoxxzSky Choose Sound"));
    }

    @Override
    protected void init() {
        // init can run again on the same screen, for example after a window resize, so stale rows
        // are dropped first.
        rows.clear();
        LinkedHashMap<String, TopGroup> topGroups = buildTopGroups();

        for (Map.Entry<String, TopGroup> topEntry : topGroups.entrySet()) {
            String topName = topEntry.getKey();
            TopGroup group = topEntry.getValue();
            // Groups left with no sounds, for example when every sound of a group is filtered, get
            // no header at all.
            if (group.direct.isEmpty() && group.subGroups.isEmpty()) continue;

            // Each top group emits its header, then its direct leaves, then each subgroup header
            // followed by that subgroup's leaves.
            rows.add(ListRow.topHeader(topName));
            for (SoundOption option : group.direct) rows.add(ListRow.leaf(option, false));
            for (Map.Entry<String, List<SoundOption>> subEntry : group.subGroups.entrySet()) {
                rows.add(ListRow.subHeader(topName + "/" + subEntry.getKey(), subEntry.getKey()));
                for (SoundOption option : subEntry.getValue()) rows.add(ListRow.leaf(option, true));
            }
        }

        // The panel height is fixed and centered. With listY at panelY+54 the 208 px list ends at
        // panelY+262, and the back button spans panelY+273 to panelY+293, leaving 11 px to the
        // bottom edge.
        panelH = 304;
        panelX = (width - PANEL_W) / 2;
        panelY = (height - panelH) / 2;

        logoCenterX = panelX + 10 + LOGO_W / 2;
        // Integer math: 70*300/1366 = 15, so logoY = panelY + (26-15)/2 + 1 = panelY + 6.
        int logoH = (LOGO_W * 300) / 1366;
        logoY = panelY + (TOP_BAR_H - logoH) / 2 + 1;
        titleTextX = panelX + 10 + LOGO_W + LOGO_TITLE_GAP;
        titleTextY = panelY + (TOP_BAR_H - font.lineHeight) / 2 + 2;

        // contentLeft is panelX+9 and contentRight is panelX+327, giving rows 318 px of width.
        contentLeft = panelX + INSET - LIST_SHIFT;
        contentRight = panelX + PANEL_W - INSET - LIST_SHIFT;
        listY = panelY + TOP_BAR_H + CONTENT_GAP + SEARCH_H + SEARCH_GAP;

        // The search box sits between the top bar divider and the list: y = panelY+32, height 16,
        // then a 6 px gap before listY.
        searchField = new EditBox(font, contentLeft, panelY + TOP_BAR_H + CONTENT_GAP,
                contentRight - contentLeft, SEARCH_H, Component.empty());
        searchField.setMaxLength(48);
        searchField.setHint(Component.translatable("config.foxxzsky.warp_picker.search_hint")
                .withStyle(s -> s.withColor(0xFF555555)));
        addRenderableWidget(searchField);
        // The new box starts empty, so lastQuery is reset to match it, and the rebuild runs after
        // searchField is assigned so that it reads the new box.
        lastQuery = "";
        rebuildVisibleRows();

        Component backLabel = Component.translatable("config.foxxzsky.common.back");
        int closeBtnW = StyledButton.widthForText(font, backLabel, CLOSE_BTN_MIN_W);
        // Centered horizontally; its bottom edge is INSET above the panel's bottom border.
        addRenderableWidget(new StyledButton(
                panelX + (PANEL_W - closeBtnW) / 2,
                panelY + panelH - INSET - CLOSE_BTN_H,
                closeBtnW, CLOSE_BTN_H, backLabel, this::onClose));
    }

    private record Classification(String topName, String subKey, String leafLabel) {}

    /**
     * Strips the namespace, splits the path on dots and drops a known category word.
     * "minecraft:entity.creeper.primed" becomes top "Entities", sub "Creeper", leaf "Primed";
     * "ambient.cave" becomes Ambient with leaf "Cave" and no sub; "music.game" stays whole and
     * becomes Other, sub "Music", leaf "Game". Leaves with more than two remaining segments are
     * rejoined with dots before humanize, so their dots become spaces.
     */
    private static Classification classify(String soundId) {
        int colon = soundId.indexOf(':');
        String path = colon >= 0 ? soundId.substring(colon + 1) : soundId;
        String[] segments = path.split("\\.");

        String topName = TOP_CATEGORY_NAMES.getOrDefault(segments[0], OTHER_GROUP);
        String[] remaining = TOP_CATEGORY_NAMES.containsKey(segments[0])
                ? Arrays.copyOfRange(segments, 1, segments.length)
                : segments;
        // A path that is only a category word, such as "block", would leave nothing, so the full
        // segments are used and the leaf label becomes "Block".
        if (remaining.length == 0) remaining = segments;

        if (remaining.length <= 1) {
            return new Classification(topName, null, humanize(remaining.length == 1 ? remaining[0] : segments[0]));
        }

        String subKey = humanize(remaining[0]);
        String leafLabel = humanize(String.join(".", Arrays.copyOfRange(remaining, 1, remaining.length)));
        return new Classification(topName, subKey, leafLabel);
    }

    record DisplayInfo(String icon, int iconColor, String label) {}

    /**
     * The icon and its color come from the top group, and both lookups always find an entry
     * because classify only returns one of the four mapped names.
     */
    static DisplayInfo displayInfoFor(String soundId) {
        Classification c = classify(soundId);
        // A subgrouped sound is labelled "Sub Leaf", e.g. "Creeper Primed"; otherwise the leaf
        // label alone.
        String label = c.subKey() != null ? c.subKey() + " " + c.leafLabel() : c.leafLabel();
        return new DisplayInfo(
                TOP_GROUP_PREFIX.get(c.topName()),
                TOP_GROUP_PREFIX_COLOR.get(c.topName()),
                label);
    }

    /**
     * Curated colors win. Otherwise floorMod keeps the index in 0..15 even when hashCode is
     * negative, so the same key always gets the same palette color.
     */
    static int subcategorySliderColorFor(String soundId) {
        String key = subcategoryKeyFor(soundId);
        Integer curated = SUBCATEGORY_SLIDER_COLORS.get(key);
        if (curated != null) return curated;
        int index = Math.floorMod(key.hashCode(), FALLBACK_SLIDER_PALETTE.length);
        return FALLBACK_SLIDER_PALETTE[index];
    }

    /**
     * For a single-segment sound the leaf label is humanize(segment), which is the same key
     * buildTopGroups uses when it moves that sound into a matching subgroup, so both paths agree
     * on the subcategory.
     */
    static String subcategoryKeyFor(String soundId) {
        Classification c = classify(soundId);
        return c.subKey() != null ? c.subKey() : c.leafLabel();
    }

    static int topGroupOrder(String soundId) {
        int index = TOP_GROUP_ORDER.indexOf(classify(soundId).topName());
        // Names not in the list rank after all listed ones.
        return index >= 0 ? index : TOP_GROUP_ORDER.size();
    }

    /**
     * Holds a sound with at most one segment after the category word until every subgroup has been
     * created.
     */
    private record SoloEntry(TopGroup group, String segment, SoundOption option) {}

    private static LinkedHashMap<String, TopGroup> buildTopGroups() {
        LinkedHashMap<String, TopGroup> topGroups = new LinkedHashMap<>();
        // All four groups are inserted before any sound, so their order is fixed at Ambient,
        // Entities, Blocks, Other, whatever order the registry iterates in.
        for (String name : TOP_CATEGORY_NAMES.values()) topGroups.put(name, new TopGroup());
        topGroups.put(OTHER_GROUP, new TopGroup());

        List<SoloEntry> soloEntries = new ArrayList<>();
        for (Identifier id : BuiltInRegistries.SOUND_EVENT.keySet()) {
            // Sounds from other namespaces are never listed.
            if (!id.getNamespace().equals("minecraft")) continue;
            // Sounds for which ModConfig reports a filter are left out.
            if (ModConfig.isSoundFiltered(id.toString())) continue;

            String[] segments = id.getPath().split("\\.");
            String topName = TOP_CATEGORY_NAMES.get(segments[0]);
            String[] remaining;
            if (topName != null) {
                remaining = Arrays.copyOfRange(segments, 1, segments.length);
            } else {
                topName = OTHER_GROUP;
                remaining = segments;
            }
            TopGroup group = topGroups.get(topName);

            // Single-segment sounds are deferred because the subgroup they might join can be
            // created by a registry entry seen later.
            if (remaining.length <= 1) {
                String segment = remaining.length == 1 ? remaining[0] : segments[0];
                soloEntries.add(new SoloEntry(group, segment,
                        new SoundOption(id.toString(), humanize(segment))));
            } else {
                String subKey = humanize(remaining[0]);
                String label = humanize(String.join(".", Arrays.copyOfRange(remaining, 1, remaining.length)));
                group.subGroups.computeIfAbsent(subKey, k -> new ArrayList<>())
                        .add(new SoundOption(id.toString(), label));
            }
        }

        // Single-segment sounds join a matching subgroup if one exists
        for (SoloEntry solo : soloEntries) {
            // Subgroup keys were built with humanize(remaining[0]), so humanize(segment) matches
            // them. If both "block.anvil" and "block.anvil.land" exist, "Anvil" lands inside the
            // Anvil subgroup; otherwise it becomes a direct leaf of Blocks.
            List<SoundOption> existingSubgroup = solo.group().subGroups.get(humanize(solo.segment()));
            if (existingSubgroup != null) {
                existingSubgroup.add(solo.option());
            } else {
                solo.group().direct.add(solo.option());
            }
        }

        for (TopGroup group : topGroups.values()) {
            // Leaves sort case-insensitively by label after the solo entries join, so joined
            // sounds take their sorted place too.
            group.direct.sort((a, b) -> a.label().compareToIgnoreCase(b.label()));
            for (List<SoundOption> options : group.subGroups.values()) {
                options.sort((a, b) -> a.label().compareToIgnoreCase(b.label()));
            }
        }
        return topGroups;
    }

    /**
     * Splits on dots and underscores, skips empty parts from leading or doubled separators,
     * upper-cases only the first character and keeps the rest as is: "cave_spider.hurt" becomes
     * "Cave Spider Hurt". An empty input gives "".
     */
    static String humanize(String path) {
        String[] parts = path.split("[._]");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return sb.toString();
    }

    private void rebuildVisibleRows() {
        visibleRows.clear();
        // The query is trimmed and lower-cased; with no search box yet the collapse view is built.
        String query = searchField != null ? searchField.getValue().trim().toLowerCase(Locale.ROOT) : "";

        // Search mode ignores collapsedKeys. A header is emitted only just before the first
        // matching leaf beneath it, and only once, so groups without matches vanish entirely.
        if (!query.isEmpty()) {
            ListRow pendingTop = null, pendingSub = null;
            boolean topEmitted = false, subEmitted = false;
            for (ListRow row : rows) {
                switch (row.kind()) {
                    case TOP_HEADER -> {
                        // A new top header drops the previous pending subgroup, so the direct
                        // leaves of the next top group, which come before its subgroups, are never
                        // shown under an older subgroup header.
                        pendingTop = row; topEmitted = false;
                        pendingSub = null; subEmitted = false;
                    }
                    case SUB_HEADER -> {
                        pendingSub = row; subEmitted = false;
                    }
                    case LEAF -> {
                        // Matches against the label or the full id with namespace, both
                        // lower-cased: "primed" matches label "Primed", and "minecraft:" matches
                        // every row.
                        if (!row.sound().label().toLowerCase(Locale.ROOT).contains(query)
                                && !row.sound().id().toLowerCase(Locale.ROOT).contains(query)) continue;
                        if (!topEmitted && pendingTop != null) { visibleRows.add(pendingTop); topEmitted = true; }
                        if (!subEmitted && pendingSub != null) { visibleRows.add(pendingSub); subEmitted = true; }
                        visibleRows.add(row);
                    }
                }
            }
            clampScroll();
            return;
        }

        // Collapse mode: top headers always show, sub headers hide under a collapsed top, and
        // leaves hide when either their top group or their subgroup is collapsed.
        boolean topCollapsed = false, subCollapsed = false;
        for (ListRow row : rows) {
            switch (row.kind()) {
                case TOP_HEADER -> {
                    topCollapsed = collapsedKeys.contains(row.key());
                    // Reset so that a collapsed last subgroup of one top group does not hide the
                    // direct leaves of the next.
                    subCollapsed = false;
                    visibleRows.add(row);
                }
                case SUB_HEADER -> {
                    if (topCollapsed) continue;
                    subCollapsed = collapsedKeys.contains(row.key());
                    visibleRows.add(row);
                }
                case LEAF -> {
                    if (!topCollapsed && !subCollapsed) visibleRows.add(row);
                }
            }
        }
        clampScroll();
    }

    private void toggleGroup(String key) {
        // remove returns false when the key was absent, and then it is added, so each call flips
        // the group's state.
        if (!collapsedKeys.remove(key)) collapsedKeys.add(key);
        rebuildVisibleRows();
    }

    private void clampScroll() {
        // The scroll range is the total row height minus the window, floored at 0: 20 rows give
        // 320 - 208 = 112 px.
        scroll.setMax(Math.max(0, visibleRows.size() * ROW_H - LIST_H));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        String query = searchField.getValue();
        // The search box is polled each frame, and the list rebuilds only when its text has
        // changed.
        if (!query.equals(lastQuery)) {
            lastQuery = query;
            rebuildVisibleRows();
        }

        // The whole screen is dimmed, then the panel is filled and outlined with 1 px border
        // strips.
        ctx.fill(0, 0, width, height, 0xC0101010);
        ctx.fill(panelX, panelY, panelX + PANEL_W, panelY + panelH, COL_BG);
        ctx.fill(panelX, panelY, panelX + PANEL_W, panelY + 1, COL_BORDER);
        ctx.fill(panelX, panelY + panelH - 1, panelX + PANEL_W, panelY + panelH, COL_BORDER);
        ctx.fill(panelX, panelY, panelX + 1, panelY + panelH, COL_BORDER);
        ctx.fill(panelX + PANEL_W - 1, panelY, panelX + PANEL_W, panelY + panelH, COL_BORDER);

        ModLogo.draw(ctx, logoCenterX, logoY, LOGO_W);
        ctx.text(font, "- Choose Sound", titleTextX, titleTextY, COL_CATEGORY);

        ctx.fill(panelX, panelY + TOP_BAR_H, panelX + PANEL_W, panelY + TOP_BAR_H + 1, COL_DIVIDER);

        // The range is refreshed before tick so that a list that shrank since the last frame
        // limits this frame's position.
        scroll.setMax(Math.max(0, visibleRows.size() * ROW_H - LIST_H));
        scroll.tick();
        float scrollCurrent = scroll.getCurrent();
        // A scroll of 40 px gives baseIndex 2 and fraction 8: drawing starts at row 2, shifted up
        // 8 px.
        int baseIndex = (int) Math.floor(scrollCurrent / ROW_H);
        float fraction = scrollCurrent - baseIndex * ROW_H;
        cachedBaseIndex = baseIndex;
        cachedFraction = fraction;

        // The scissor clips the partly visible first and last rows. The loop draws VISIBLE_ROWS +
        // 1 rows because with a nonzero fraction 14 rows overlap the window.
        ctx.enableScissor(contentLeft, listY, contentRight, listY + LIST_H);
        boolean altRow = false;
        for (int i = 0; i <= VISIBLE_ROWS; i++) {
            int idx = baseIndex + i;
            // Guards against a negative scroll value producing negative indices.
            if (idx < 0) continue;
            if (idx >= visibleRows.size()) break;

            ListRow row = visibleRows.get(idx);
            int rowY = Math.round(listY - fraction + i * ROW_H);

            if (row.kind() != RowKind.LEAF) {
                boolean collapsed = collapsedKeys.contains(row.key());
                // Hover spans the full row width, and the hover color replaces the header
                // background instead of overlaying it.
                boolean hov = mouseX >= contentLeft && mouseX < contentRight
                        && mouseY >= rowY && mouseY < rowY + ROW_H;
                boolean isTop = row.kind() == RowKind.TOP_HEADER;

                int bg = hov ? COL_ROW_HOVER : (isTop ? COL_HEADER_BG : COL_SUBHEADER_BG);
                ctx.fill(contentLeft, rowY, contentRight, rowY + ROW_H, bg);
                ctx.fill(contentLeft, rowY + ROW_H - 1, contentRight, rowY + ROW_H, COL_BORDER);

                int headerX = contentLeft + row.indent();
                // Only top headers have a prefix, looked up by their key, which is the group
                // display name; the label moves right by the prefix width plus 3 px.
                String prefix = isTop ? TOP_GROUP_PREFIX.get(row.key()) : null;
                if (prefix != null) {
                    ctx.text(font, prefix, headerX, rowY + 4, TOP_GROUP_PREFIX_COLOR.get(row.key()));
                    headerX += font.width(prefix) + 3;
                }
                ctx.text(font, (collapsed ? "+ " : "- ") + row.label(),
                        headerX, rowY + 4, isTop ? COL_CATEGORY : COL_SUBCATEGORY);
                // Striping restarts after every header, so each group's first leaf uses
                // COL_ROW_BG.
                altRow = false;
            } else {
                SoundOption sound = row.sound();
                ctx.fill(contentLeft, rowY, contentRight, rowY + ROW_H, altRow ? COL_ROW_BG_ALT : COL_ROW_BG);
                altRow = !altRow;

                boolean hov = mouseX >= contentLeft && mouseX < contentRight
                        && mouseY >= rowY && mouseY < rowY + ROW_H;
                // The translucent hover fill is drawn over the stripe color.
                if (hov) ctx.fill(contentLeft, rowY, contentRight, rowY + ROW_H, COL_ROW_HOVER);

                int nameX = contentLeft + row.indent();
                ctx.text(font, sound.label(), nameX, rowY + 4, 0xFFDDDDDD);

                String rawId = sound.id();
                int colon = rawId.indexOf(':');
                // The id is shown without its namespace, in parentheses, right-aligned 6 px inside
                // contentRight.
                String idText = "(" + (colon >= 0 ? rawId.substring(colon + 1) : rawId) + ")";
                // Width left between the label's end plus 4 px and the right margin. With 10 px or
                // less the id is not drawn; otherwise a too-wide id is cut to fit and ends in
                // "...)".
                int idMaxW = (contentRight - 6) - (nameX + font.width(sound.label()) + 4);
                if (idMaxW > 10 && font.width(idText) > idMaxW) {
                    idText = font.plainSubstrByWidth(idText, idMaxW - font.width("...")) + "...)";
                }
                if (idMaxW > 10) {
                    ctx.text(font, idText, contentRight - 6 - font.width(idText), rowY + 4, COL_SOUND_ID);
                }
            }
        }
        ctx.disableScissor();

        // Shown when no sound made it into the tree.
        if (rows.isEmpty()) {
            ctx.centeredText(font, Component.translatable("config.foxxzsky.warp_picker.none_available"),
                    panelX + PANEL_W / 2, listY + LIST_H / 2 - font.lineHeight / 2, 0xFFAAAAAA);
        }

        if (visibleRows.size() > VISIBLE_ROWS) {
            // Thumb height is proportional to the visible share, at least 10 px. With 20 rows it
            // is 208*208/320 = 135, and frac maps the thumb top over the remaining 73 px.
            int barH = Math.max(10, LIST_H * LIST_H / (visibleRows.size() * ROW_H));
            float frac = scroll.getMax() <= 0 ? 0f : scroll.getCurrent() / scroll.getMax();
            int barY = listY + (int) ((LIST_H - barH) * frac);
            int trackX1 = contentRight + SCROLLBAR_GAP;
            int trackX2 = trackX1 + SCROLLBAR_W;
            ctx.fill(trackX1, listY, trackX2, listY + LIST_H, 0x30FFFFFF);
            ctx.fill(trackX1, barY, trackX2, barY + barH, 0xAAFFFFFF);
        }

        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Only wheel input over the list scrolls it; one notch moves 16 px, one row, and the sign
        // is flipped so that wheel up moves the list toward its start.
        if (mouseX >= contentLeft && mouseX < contentRight && mouseY >= listY && mouseY < listY + LIST_H) {
            scroll.scrollBy((float) (-verticalAmount * ROW_H));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    private void scrollToMouseY(double my) {
        // Maps the pointer's position within the list height linearly onto 0..max, so the top of
        // the track is the start and the bottom is the end.
        float frac = (float) ((my - listY) / LIST_H);
        scroll.snapTo(frac * scroll.getMax());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        double mx = click.x(), my = click.y();

        // The track lies right of contentRight and is only hit-tested while the scrollbar is
        // drawn.
        if (visibleRows.size() > VISIBLE_ROWS) {
            int trackX1 = contentRight + SCROLLBAR_GAP;
            int trackX2 = trackX1 + SCROLLBAR_W;
            if (mx >= trackX1 && mx < trackX2 && my >= listY && my < listY + LIST_H) {
                draggingScrollbar = true;
                scrollToMouseY(my);
                return true;
            }
        }

        if (mx >= contentLeft && mx < contentRight && my >= listY && my < listY + LIST_H) {
            // Uses the fraction from the last frame: with fraction 8, a click at listY+10 gives
            // floor(18/16) = 1, matching row baseIndex+1, which was drawn from listY+8 to
            // listY+24.
            int i = (int) Math.floor((my - listY + cachedFraction) / ROW_H);
            int idx = cachedBaseIndex + i;
            if (idx >= 0 && idx < visibleRows.size()) {
                ListRow row = visibleRows.get(idx);
                if (row.kind() != RowKind.LEAF) {
                    toggleGroup(row.key());
                } else {
                    // Picking a leaf passes its id to ModConfig and then opens a new ConfigScreen.
                    ModConfig.addSoundFilter(row.sound().id());
                    minecraft.setScreen(new ConfigScreen());
                }
                return true;
            }
        }
        return super.mouseClicked(click, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double deltaX, double deltaY) {
        // While dragging, the thumb follows the pointer even outside the track.
        if (draggingScrollbar) {
            scrollToMouseY(click.y());
            return true;
        }
        return super.mouseDragged(click, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Any release ends the drag and consumes the event.
        if (draggingScrollbar) {
            draggingScrollbar = false;
            return true;
        }
        return super.mouseReleased(click);
    }

    @Override
    public void onClose() {
        // Closing, including the back button, opens a new ConfigScreen and not the screen that was
        // shown before.
        minecraft.setScreen(new ConfigScreen());
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind this screen in singleplayer.
        return false;
    }
}
