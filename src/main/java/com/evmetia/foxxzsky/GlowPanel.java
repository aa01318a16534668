package com.evmetia.foxxzsky;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The Player Glow panel — a flat list of marked player names. Each row has
 * an inline hex color field so you can give individual players their own
 * glow color.
 *
 * <p>Layout, top to bottom: an "Add Player" input row with an Add button,
 * then the scrollable list of marked names, each with an inline hex color
 * field and a remove ❌ button flush against the right edge. Persists changes
 * through {@link ModConfig}.
 */
final class GlowPanel implements ConfigPanel {

    private static final int ROW_H = 20;
    private static final int MIN_LIST_ROWS = 5;  // minimum visible rows
    private static final int GAP = 6;

    /** Scrollbar gap between list and track. */
    private static final int SCROLLBAR_GAP = 4;
    private static final int SCROLLBAR_W = 3;

    /** How far to pull the list content inward from the panel's edges. */
    private static final int LIST_SHIFT = 2;
    /** Width of the inline hex color text field for recolor. */
    private static final int HEX_FIELD_W = 55;

    // Colors
    private static final int COL_ROW_HOVER = 0x40FFFFFF;
    private static final int COL_ROW_DIVIDER = 0xFF2A2A2A;
    private static final int COL_RM_BG = 0x40FF4444;
    private static final int COL_RM_BG_HOV = 0x80FF4444;
    private static final int COL_REMOVE = 0xFFFF6666;
    private static final int COL_GRAY = 0xFFAAAAAA;
    private static final int COL_DARK_GRAY = 0xFF666666;
    private static final int COL_ERROR = 0xFFFF5555;

    /** Font reference cached from init() for rendering in render(). */
    private Font font;

    // Layout fields calculated in init()
    private int contentLeft, contentRight, contentTop;
    private int listLeft, listRight, listY, listRows, listH;
    private int rmBoxLeft, rmBoxRight, hexFieldLeft, hexFieldRight;
    private boolean draggingScrollbar;

    // Widgets
    private EditBox playerNameField;
    private EditBox[] colorFields; // one per visible row for recoloring marked players

    /** Tracks the last hex value we applied per row, so we only re-apply on change. */
    private String[] lastAppliedHex;

    private final SmoothScroll scroll = new SmoothScroll();

    /** Cached scroll state from the most recent layoutList() call, used by render(). */
    private int cachedBaseIndex;
    private float cachedFraction;

    /** Shown beneath the list when the last Add click couldn't be honored. */
    private String errorMessage = null;

    @Override
    public void init(Font font, int x, int y, int w, int h, Consumer<AbstractWidget> addWidget) {
        this.font = font;
        this.contentLeft = x;
        this.contentRight = x + w;
        this.contentTop = y;
        this.listLeft = contentLeft - LIST_SHIFT;
        this.listRight = contentRight - LIST_SHIFT;

        // Layout: header text at 0, add-field at 10, list label at 35, then list at 46
        this.listY = contentTop + 46;
        // One row's height under the list is held back for the inline error text. The list still
        // gets at least MIN_LIST_ROWS rows even if that overflows h.
        int availableForList = h - (listY - contentTop) - ROW_H;
        this.listRows = Math.max(MIN_LIST_ROWS, availableForList / ROW_H);
        this.listH = listRows * ROW_H;

        // Add-player input row
        Component addLabel = Component.literal("+")
                .withStyle(s -> s.withBold(true));
        int addBtnW = 22;
        int fieldW = (contentRight - contentLeft) - GAP - addBtnW;
        playerNameField = new EditBox(font, contentLeft, contentTop + 10, fieldW, ROW_H, Component.empty());
        playerNameField.setMaxLength(32);
        playerNameField.setHint(
                Component.translatable("config.foxxzsky.glow.name_hint")
                        .withStyle(s -> s.withColor(0xFF555555)));
        addWidget.accept(playerNameField);
        StyledButton addButton = new StyledButton(contentLeft + fieldW + GAP, contentTop + 10,
                addBtnW, ROW_H, addLabel, this::doAdd);
        addButton.setHoverAccentColor(GlowScreen.ACCENT);
        addWidget.accept(addButton);

        // Per-row remove box and hex field, right-aligned in each row
        this.rmBoxRight = listRight - GAP;
        this.rmBoxLeft = rmBoxRight - 17;
        this.hexFieldRight = rmBoxLeft - GAP;
        this.hexFieldLeft = hexFieldRight - HEX_FIELD_W;

        // Create hex text fields for the visible rows (overlaying list items)
        colorFields = new EditBox[listRows + 1];
        lastAppliedHex = new String[listRows + 1];
        for (int i = 0; i < colorFields.length; i++) {
            int cy = listY + i * ROW_H;
            EditBox f = new EditBox(font, hexFieldLeft, cy, HEX_FIELD_W, ROW_H, Component.empty());
            f.setMaxLength(7);
            colorFields[i] = f;
            addWidget.accept(f);
        }

        // Initial layout pass to sync state, offsets, and color fields
        layoutList();
    }

    /**
     * Lays out the list rows and syncs the color fields. Called every frame
     * from {@link #render}, because the smooth-scroll animation may have just
     * advanced the scroll position, and the {@link SmoothScroll} is the single
     * source of truth for that state.
     */
    private void layoutList() {
        List<String> names = sortedNames();
        // Scroll range in pixels, never negative. For example, 8 names with 5 rows gives 160 - 100
        // = 60, and 3 names gives 0.
        float maxPixels = Math.max(0, names.size() * ROW_H - listH);
        scroll.setMax(maxPixels);
        // Ticked once per frame here, so render() must call layoutList() exactly once per frame.
        scroll.tick();

        float current = scroll.getCurrent();
        // Splits the pixel offset into a first row and a sub-row offset in [0, ROW_H). For
        // example, current = 45 gives base 2 and frac 5.
        int baseIdx = (int) Math.floor(current / ROW_H);
        float frac = current - baseIdx * ROW_H;

        this.cachedBaseIndex = baseIdx;
        this.cachedFraction = frac;

        for (int r = 0; r < colorFields.length; r++) {
            int slot = baseIdx + r;
            EditBox cf = colorFields[r];
            int cfY = Math.round(listY - frac + r * ROW_H);
            cf.setY(cfY);

            boolean inList = slot >= 0 && slot < names.size();
            // A field shows only when its whole row lies inside the list. Rows cut by the top or
            // bottom edge during scrolling hide their field.
            boolean onScreen = cfY >= listY && cfY + ROW_H <= listY + listH;
            if (inList && onScreen) {
                cf.visible = true;
                cf.active = true;
                // Don't overwrite a field the user is currently editing
                if (!cf.isFocused()) {
                    String name = names.get(slot);
                    int color = ModConfig.getPlayerColor(name);
                    // Stored color as six uppercase hex digits, e.g. 0x00FF00 becomes "00FF00",
                    // matching what updateColorFieldLive compares against.
                    String hex = String.format("%06X", color);
                    cf.setValue("#" + hex);
                    lastAppliedHex[r] = hex;
                }
            } else {
                cf.visible = false;
                cf.active = false;
                cf.setValue("");
                // Null, unlike "", means there is no applied color to undo. render() still passes
                // an emptied edge row to updateColorFieldLive, and the null keeps it from
                // resetting that player's color.
                lastAppliedHex[r] = null;
            }
        }
    }

    /**
     * Live recolor on keystroke: tints the field text with the typed color
     * and saves the color as soon as a full 6-digit hex value is entered.
     * An empty field resets the player's color.
     */
    private void updateColorFieldLive(int row, String name) {
        EditBox cf = colorFields[row];
        String val = cf.getValue();
        // The '#' is put back if the user deletes it, so the field always reads "#" plus digits.
        if (!val.startsWith("#")) {
            val = "#" + val;
            cf.setValue(val);
        }
        String hex = val.substring(1);
        // Only six digits are kept. The 7-character limit allows for the '#', but a value typed
        // without one can reach seven digits.
        if (hex.length() > 6) {
            hex = hex.substring(0, 6);
            cf.setValue("#" + hex);
        }

        if (hex.isEmpty()) {
            cf.setTextColor(COL_GRAY);
            // Resets only once per clearing: "" marks the reset as done, so later frames with the
            // field still empty do nothing.
            if (lastAppliedHex[row] != null && !lastAppliedHex[row].isEmpty()) {
                ModConfig.resetPlayerColor(name);
                lastAppliedHex[row] = "";
            }
            return;
        }

        try {
            // At most six hex digits, so the parse fits in an int. A partial value such as "F0"
            // only tints the text (0x0000F0) and is not saved.
            int rgb = Integer.parseInt(hex, 16) & 0xFFFFFF;
            int argb = 0xFF000000 | rgb;
            cf.setTextColor(argb);

            // Only apply when we have a full 6-digit color
            if (hex.length() == 6 && !hex.equalsIgnoreCase(lastAppliedHex[row])) {
                ModConfig.setPlayerColor(name, rgb);
                lastAppliedHex[row] = hex;
            }
        } catch (NumberFormatException e) {
            // Any non-hex character tints the field red and saves nothing until the text parses.
            cf.setTextColor(COL_ERROR);
        }
    }

    // ── Actions ──────────────────────────────────────────────────────────────

    private void doAdd() {
        String name = playerNameField.getValue().trim();
        if (name.isEmpty()) {
            this.errorMessage = Component.translatable("config.foxxzsky.glow.error_empty_name").getString();
            return;
        }
        // A false result is shown as "already marked", and the typed name stays in the field for
        // editing.
        if (ModConfig.add(name)) {
            this.errorMessage = null;
            playerNameField.setValue("");
            // List layout is recalculated every frame in render()
        } else {
            this.errorMessage = Component.translatable("config.foxxzsky.glow.error_already_marked", name).getString();
        }
    }

    private List<String> sortedNames() {
        List<String> names = new ArrayList<>(ModConfig.getMarkedNames());
        // Row slots index this case-insensitive order. layoutList, render and mouseClicked each
        // rebuild it, so they all must sort the same way.
        names.sort(String::compareToIgnoreCase);
        return names;
    }

    // ── Rendering ────────────────────────────────────────────────────────────

    @Override
    public void render(GuiGraphicsExtractor ctx, int mx, int my, float delta) {
        // Recalculate list offsets every frame so scroll animates smoothly
        layoutList();

        List<String> names = sortedNames();

        // Headers (each panel draws its own so they sit directly above their widgets)
        ctx.text(font, Component.translatable("config.foxxzsky.glow.add_player"),
                contentLeft, contentTop, COL_DARK_GRAY);
        ctx.text(font, Component.translatable("config.foxxzsky.glow.marked_players"),
                contentLeft, contentTop + 35, COL_DARK_GRAY);

        // Scissor-clipped list content
        ctx.enableScissor(listLeft, listY, listRight, listY + listH);
        for (int r = 0; r < colorFields.length; r++) {
            int slot = cachedBaseIndex + r;
            if (slot < 0 || slot >= names.size()) continue;
            String playerName = names.get(slot);
            int ry = Math.round(listY - cachedFraction + r * ROW_H);

            // Row hover highlight
            boolean hov = mx >= listLeft && mx < listRight
                    && my >= ry && my < ry + ROW_H;
            if (hov) ctx.fill(listLeft, ry, listRight, ry + ROW_H, COL_ROW_HOVER);

            // Row divider
            ctx.fill(listLeft, ry + ROW_H - 1, listRight, ry + ROW_H, COL_ROW_DIVIDER);

            // Player name rendered in their chosen color
            int rgb = ModConfig.getPlayerColor(playerName);
            int nameColor = 0xFF000000 | rgb;
            ctx.text(font, playerName, listLeft + 4, ry + (ROW_H - 8) / 2, nameColor);

            // Apply any color typed into this row's hex field
            updateColorFieldLive(r, playerName);

            // [❌] remove button drawn as rects
            int rbTop = ry + 3;
            int rbBot = ry + ROW_H - 3;
            boolean btHov = mx >= rmBoxLeft && mx < rmBoxRight
                    && my >= rbTop && my < rbBot;
            ctx.fill(rmBoxLeft, rbTop, rmBoxRight, rbBot, btHov ? COL_RM_BG_HOV : COL_RM_BG);
            ctx.centeredText(font, "❌",
                    (rmBoxLeft + rmBoxRight) / 2,
                    ry + (ROW_H - 8) / 2, COL_REMOVE);
        }
        ctx.disableScissor();

        if (names.isEmpty()) {
            ctx.centeredText(font, Component.translatable("config.foxxzsky.glow.none_marked"),
                    (contentLeft + contentRight) / 2, listY + listH / 2 - 4, COL_GRAY);
        }

        // Scrollbar (only when more entries than fit) — drawn in its own gap
        // outside the list's 2px inset.
        if (names.size() > listRows) {
            // Thumb height is proportional to the visible share, at least 10px. For example, listH
            // 100, 5 rows and 20 names give 25.
            int barH = Math.max(10, listH * listRows / names.size());
            // Guards the divide when nothing can scroll.
            float frac = scroll.getMax() <= 0 ? 0f : scroll.getCurrent() / scroll.getMax();
            int barY = listY + (int) ((listH - barH) * frac);
            int trackX1 = listRight + SCROLLBAR_GAP;
            int trackX2 = trackX1 + SCROLLBAR_W;
            ctx.fill(trackX1, listY, trackX2, listY + listH, 0x30FFFFFF);
            ctx.fill(trackX1, barY, trackX2, barY + barH, 0xAAFFFFFF);
        }

        // Inline error (placed below list)
        if (errorMessage != null) {
            ctx.centeredText(font, errorMessage, (contentLeft + contentRight) / 2, listY + listH + 8, COL_ERROR);
        }
    }

    // ── Scrolling ────────────────────────────────────────────────────────────

    private void scrollToMouseY(double my) {
        // 0 at the list top and 1 at its bottom. Dragging past the track gives values outside that
        // range.
        float frac = (float) ((my - listY) / listH);
        scroll.snapTo(frac * scroll.getMax());
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double hAmt, double vAmt) {
        if (mx >= listLeft && mx < listRight && my >= listY && my < listY + listH) {
            // One wheel notch moves one row. A positive vAmt scrolls toward the top.
            scroll.scrollBy((float) (-vAmt * ROW_H));
            return true;
        }
        return false;
    }

    // ── Input ────────────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        double mx = click.x();
        double my = click.y();
        List<String> names = sortedNames();

        // Scrollbar drag start
        if (names.size() > listRows) {
            int trackX1 = listRight + SCROLLBAR_GAP;
            int trackX2 = trackX1 + SCROLLBAR_W;
            // The track is checked before the remove boxes, so a click on the track never removes
            // a player.
            if (mx >= trackX1 && mx < trackX2 && my >= listY && my < listY + listH) {
                draggingScrollbar = true;
                scrollToMouseY(my);
                return true;
            }
        }

        // Remove button
        for (int r = 0; r < colorFields.length; r++) {
            int slot = cachedBaseIndex + r;
            if (slot < 0 || slot >= names.size()) continue;
            // Uses the values cached by the last render, so the hit test matches the row positions
            // drawn.
            int ry = Math.round(listY - cachedFraction + r * ROW_H);
            if (mx >= rmBoxLeft && mx < rmBoxRight && my >= ry + 3 && my < ry + ROW_H - 3
                    && my >= listY && my < listY + listH) {
                // No resync is needed, because the next layoutList() recomputes the scroll range
                // and the field contents.
                ModConfig.remove(names.get(slot));
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double dx, double dy) {
        if (draggingScrollbar) {
            scrollToMouseY(click.y());
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        if (draggingScrollbar) {
            draggingScrollbar = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent keyInput) {
        // Enter adds the typed name (others fall to widgets)
        int key = keyInput.key();
        // GLFW key codes for Enter and keypad Enter. Adding happens only while the name field has
        // focus.
        if ((key == 257 /* ENTER */ || key == 335 /* KP ENTER */) && playerNameField.isFocused()) {
            doAdd();
            return true;
        }
        return false;
    }
}
