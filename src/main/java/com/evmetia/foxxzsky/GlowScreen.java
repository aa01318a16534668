/*
 * Shows a fixed-size Player Glow panel with a logo above it, an add-player row, a five-row window
 * onto the case-insensitively sorted marked names, and a Back button. The five color fields are
 * tied to the window through scrollIndex, the whole-row offset into the sorted list. Field r
 * belongs to name scrollIndex + r. Any change to scrollIndex or to the name set must be followed
 * by clampScroll and then syncColorFields so each field shows its own row's color. Each frame, the
 * draw pass calls updateColorFieldLive for every visible row, which writes typed colors back
 * through ModConfig.
 */
package com.evmetia.foxxzsky;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Standalone Player Glow screen: add marked players, recolor them through
 * inline hex fields and remove them. Back and Escape return to the
 * {@link ConfigScreen}.
 */
public class GlowScreen extends Screen {

    /**
     * Also used by GlowPanel as the Add button's hover accent.
     */
    public static final int ACCENT = 0xFFCC66FF;

    /** Panel width (px). */
    private static final int PANEL_W = 250;
    private static final int PANEL_H = 223;
    private static final int ROW_H = 20;

    /** List rows shown before scrolling kicks in. */
    private static final int LIST_ROWS = 5;
    /**
     * 100 px, used as the scissor height, the wheel hit-area height and the scrollbar track
     * height.
     */
    private static final int LIST_H = LIST_ROWS * ROW_H;

    /** Inset from the panel's edges to its content. */
    private static final int INSET = 11;
    private static final int CONTENT_GAP = 6;
    private static final int GAP = 6;

    // Colors
    private static final int COL_BG = 0xCC161616;
    private static final int COL_BORDER = 0xD9282828;
    private static final int COL_DIVIDER = 0xFF3D3D3D;
    private static final int COL_ROW_HOVER = 0x40FFFFFF;
    private static final int COL_ROW_BG = 0xFF292929;
    private static final int COL_ROW_BG_ALT = 0xFF2E2E2E;
    private static final int COL_RM_BG = 0x40FF4444;
    private static final int COL_RM_BG_HOV = 0x80FF4444;
    private static final int COL_REMOVE = 0xFFFF6666;
    private static final int COL_WHITE = 0xFFFFFFFF;
    private static final int COL_GRAY = 0xFFAAAAAA;
    private static final int COL_DARK_GRAY = 0xFF666666;
    private static final int COL_ERROR = 0xFFFF5555;

    /** Width of the inline hex color text field. */
    private static final int HEX_FIELD_W = 55;
    private static final int SCROLLBAR_GAP = 4;
    private static final int SCROLLBAR_W = 3;
    private static final int LIST_SHIFT = 2;

    /**
     * Set in init; listY is contentTop + 46, which is panelY + 81.
     */
    private int panelX, panelY, listY;

    /** Edges of the panel's content area (panelX + INSET). */
    private int contentLeft, contentRight;
    /** Horizontal list edges, recomputed each resize. */
    private int listLeft, listRight;
    /** Top of the content section, recomputed each resize. */
    private int contentTop;
    /**
     * Shared by drawing and click hit-testing, so the drawn remove box and its clickable area
     * always match.
     */
    private int rmBoxLeft, rmBoxRight, hexFieldLeft, hexFieldRight;
    /** Scrollbar drag state. */
    private boolean draggingScrollbar;
    /** Logo vertical position, above the panel top. */
    private int logoY;

    private EditBox playerNameField;

    /** One EditBox per visible row for recoloring marked players inline. */
    private final EditBox[] colorFields = new EditBox[LIST_ROWS];

    /** Last hex value applied per row, so we only re-apply on change. */
    private final String[] lastAppliedHex = new String[LIST_ROWS];


    /**
     * The title passed here is the Screen title, not the panel heading drawn in
     * extractRenderState.
     */
    public GlowScreen() {
        super(Component.literal("FoxxzSky Player Glow"));
    }

    @Override
    protected void init() {
        // The logo band and the panel are centered together as one block, and the panel sits 57 px
        // below the block's top. Example: with a height of 400, blockH is 280, panelY is 60 + 57 =
        // 117 and logoY is 60.
        this.panelX = (this.width - PANEL_W) / 2;
        int blockH  = PANEL_H + 47 + 10;
        this.panelY = (this.height - blockH) / 2
                + 47 + 10;
        this.logoY = this.panelY - 10 - 47;

        this.contentLeft = panelX + INSET;
        this.contentRight = panelX + PANEL_W - INSET;
        int cw = contentRight - contentLeft;

        this.listLeft = contentLeft - LIST_SHIFT;
        this.listRight = contentRight - LIST_SHIFT;

        int headerH = 24;
        int body    = 152;
        // With headerH 24 and INSET 11, contentTop is panelY + 35, so the divider at panelY + 24
        // sits above all content.
        this.contentTop   = panelY + headerH + INSET;
        int contentBottom = contentTop + body;
        // contentTop is panelY + 35, so backTop is panelY + 198 and the 20px Back button ends at
        // panelY + 218, inside the 223px panel.
        int backTop       = contentBottom + INSET;

        // 5-row list — fixed so there's no auto-grow.
        this.listY = contentTop + 46;

        // Add-player input row
        int addBtnW = 47;
        // cw is 250 - 22 = 228, so the name field is 175 px wide and the 47 px Add button starts
        // at contentLeft + 181.
        int fieldW = cw - GAP - addBtnW;
        this.playerNameField = new EditBox(this.font, contentLeft, contentTop + 10, fieldW, ROW_H, Component.empty());
        this.playerNameField.setMaxLength(32);
        this.playerNameField.setHint(Component.literal("Player name...").withStyle(s -> s.withColor(0xFF555555)));
        this.addRenderableWidget(playerNameField);
        this.addRenderableWidget(new StyledButton(contentLeft + fieldW + GAP, contentTop + 10,
                addBtnW, ROW_H, Component.literal("Add"), this::doAdd));

        // Per-row: hex color input + [❌] remove button.
        this.rmBoxRight = listRight - GAP;
        // Worked from listRight = panelX + 237: the remove box spans panelX + 214 to 231 and the
        // hex field spans panelX + 153 to 208.
        this.rmBoxLeft = rmBoxRight - 17;
        // Hex color field sits just left of the remove box.
        this.hexFieldRight = rmBoxLeft - GAP;
        this.hexFieldLeft = hexFieldRight - HEX_FIELD_W;
        for (int r = 0; r < LIST_ROWS; r++) {
            int ry = listY + r * ROW_H;
            EditBox cf = new EditBox(this.font, hexFieldLeft, ry, HEX_FIELD_W, ROW_H, Component.empty());
            // Seven characters fit a "#" plus six hex digits.
            cf.setMaxLength(7);
            colorFields[r] = cf;
            this.addRenderableWidget(cf);
        }
        // Filled right away so the fields show stored colors on the first frame.
        syncColorFields();

        // Back
        this.addRenderableWidget(new StyledButton(panelX + (PANEL_W - 62) / 2, backTop, 62, 20,
                Component.literal("Back"),
                this::onClose));
    }

    /**
     * A blank or duplicate name leaves the typed text in place and only sets errorMessage. On
     * success, a new name can sort into the visible window and shift which name each row holds, so
     * the fields are re-synced.
     */
    private void doAdd() {
        String name = playerNameField.getValue().trim();
        if (name.isEmpty()) {
            this.errorMessage = "Please enter a player name.";
            return;
        }
        if (ModConfig.add(name)) {
            this.errorMessage = null;
            playerNameField.setValue("");
            this.clampScroll();
            syncColorFields();
        } else {
            this.errorMessage = "\"" + name + "\" is already marked.";
        }
    }

    /**
     * Overwrites every field, even a focused one, with its row's stored color as six upper-case
     * hex digits. It records that value in lastAppliedHex so updateColorFieldLive sees no change
     * and does not save it again. Hidden rows get null, which stops the empty-field branch from
     * resetting anyone's color.
     */
    private void syncColorFields() {
        List<String> names = sortedNames();
        for (int r = 0; r < LIST_ROWS; r++) {
            int slot = scrollIndex + r;
            EditBox cf = colorFields[r];
            if (slot < names.size()) {
                cf.visible = true;
                cf.active = true;
                String name = names.get(slot);
                int color = ModConfig.getPlayerColor(name);
                String hex = String.format("%06X", color);
                cf.setValue("#" + hex);
                lastAppliedHex[r] = hex;
            } else {
                cf.visible = false;
                cf.active = false;
                cf.setValue("");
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
        // Called from the draw loop once per visible row, so it runs every frame, not only on
        // keystrokes. Example: "#ff8800" parses to 0xFF8800 and tints the text 0xFFFF8800, but it
        // matches lastAppliedHex "FF8800" ignoring case, so nothing is saved. "#12" only tints the
        // text. "#zz" throws NumberFormatException and shows the error color.
        EditBox cf = colorFields[row];
        String val = cf.getValue();
        if (!val.startsWith("#")) {
            val = "#" + val;
            cf.setValue(val);
        }
        String hex = val.substring(1);
        if (hex.length() > 6) {
            hex = hex.substring(0, 6);
            cf.setValue("#" + hex);
        }

        if (hex.isEmpty()) {
            cf.setTextColor(COL_GRAY);
            // After one reset the row is marked "" so later frames with the field still empty do
            // not reset again. A null marker, meaning a hidden row, skips the reset entirely.
            if (lastAppliedHex[row] != null && !lastAppliedHex[row].isEmpty()) {
                ModConfig.resetPlayerColor(name);
                lastAppliedHex[row] = "";
            }
            return;
        }

        try {
            // The mask keeps only the low 24 bits, and opaque alpha is added just for the text
            // tint.
            int rgb = Integer.parseInt(hex, 16) & 0xFFFFFF;
            int argb = 0xFF000000 | rgb;
            cf.setTextColor(argb);
            if (hex.length() == 6 && !hex.equalsIgnoreCase(lastAppliedHex[row])) {
                ModConfig.setPlayerColor(name, rgb);
                lastAppliedHex[row] = hex;
            }
        } catch (NumberFormatException e) {
            cf.setTextColor(COL_ERROR);
        }
    }

    /**
     * The highest valid first row is count minus five. Example: 8 names allow scrollIndex 0 to 3,
     * and 3 or fewer names force 0.
     */
    private void clampScroll() {
        int max = Math.max(0, ModConfig.getMarkedNames().size() - LIST_ROWS);
        scrollIndex = Math.max(0, Math.min(scrollIndex, max));
    }

    /**
     * Sorted afresh from a copy on every call, so drawing, clicks and field syncing all map slots
     * to the same names while the set is unchanged.
     */
    private List<String> sortedNames() {
        List<String> names = new ArrayList<>(ModConfig.getMarkedNames());
        names.sort(String::compareToIgnoreCase);
        return names;
    }

    // ── Rendering ────────────────────────────────────────────────────────────

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mx, int my, float delta) {
        // Dims the whole screen behind the panel.
        ctx.fill(0, 0, this.width, this.height, 0xC0101010);

        int accent = ACCENT;

        ModLogo.draw(ctx, panelX + PANEL_W / 2, logoY);

        // ── Panel background ──
        ctx.fill(panelX, panelY, panelX + PANEL_W, panelY + PANEL_H, COL_BG);

        int bx1 = panelX;
        int bx2 = panelX + PANEL_W;
        int by1 = panelY;
        int by2 = panelY + PANEL_H;
        // The four fills draw a 1 px border just inside each panel edge.
        ctx.fill(bx1, by1, bx2, by1 + 1, COL_BORDER);
        ctx.fill(bx1, by2 - 1, bx2, by2, COL_BORDER);
        ctx.fill(bx1, by1, bx1 + 1, by2, COL_BORDER);
        ctx.fill(bx2 - 1, by1, bx2, by2, COL_BORDER);

        // "§l" is the Minecraft formatting code for bold.
        ctx.centeredText(this.font, "§lPLAYER GLOW",
                panelX + PANEL_W / 2, panelY + 10, ColorUtil.tintWithWhite(accent, 0.9f));
        ctx.fill(contentLeft, panelY + 24,
                contentRight, panelY + 25, COL_DIVIDER);

        // Headers (each sits directly above its widgets)
        ctx.text(this.font, "Add Player", contentLeft, contentTop, COL_DARK_GRAY);

        ctx.text(this.font, "Marked Players", contentLeft, contentTop + 35, COL_DARK_GRAY);

        // List content
        List<String> names = sortedNames();
        // Clips row fills and text to the list rectangle.
        ctx.enableScissor(listLeft, listY, listRight, listY + LIST_H);
        for (int r = 0; r < LIST_ROWS; r++) {
            int slot = scrollIndex + r;
            // Slots only increase with r, so the first missing name ends the loop.
            if (slot >= names.size()) break;
            String name = names.get(slot);
            int ry = listY + r * ROW_H;

            // Row bg — subtle stripes
            int rowBg = slot % 2 == 0 ? COL_ROW_BG : COL_ROW_BG_ALT;
            // Stripes follow the slot, not the screen row, so a name keeps its stripe shade as the
            // list scrolls.
            ctx.fill(listLeft, ry, listRight, ry + ROW_H, rowBg);

            // Row hover highlight
            boolean hov = mx >= listLeft && mx < listRight
                    && my >= ry && my < ry + ROW_H;
            if (hov) ctx.fill(listLeft, ry, listRight, ry + ROW_H, COL_ROW_HOVER);

            // Player name rendered in accent color
            ctx.text(this.font, name, listLeft + 4, ry + (ROW_H - 8) / 2,
                    ColorUtil.tintWithWhite(accent, 0.35f));

            // Apply any color typed into this row's hex field
            updateColorFieldLive(r, name);

            // [❌] remove button drawn as rects, not a widget
            int rbTop = ry + 3;
            // The box is inset 3 px top and bottom, the same range mouseClicked tests.
            int rbBot = ry + ROW_H - 3;
            boolean btHov = mx >= rmBoxLeft && mx < rmBoxRight
                    && my >= rbTop && my < rbBot;
            ctx.fill(rmBoxLeft, rbTop, rmBoxRight, rbBot,
                    btHov ? COL_RM_BG_HOV : COL_RM_BG);
            ctx.centeredText(this.font, "❌",
                    (rmBoxLeft + rmBoxRight) / 2,
                    ry + (ROW_H - 8) / 2, COL_REMOVE);
        }
        ctx.disableScissor();

        if (names.isEmpty()) {
            // Centered in the empty list area.
            ctx.centeredText(this.font, "No players marked.",
                    panelX + PANEL_W / 2, listY + LIST_H / 2 - 4, COL_GRAY);
        }

        // Scrollbar (only when more entries than fit) — outside the 2px inset
        if (names.size() > LIST_ROWS) {
            // The thumb is proportional to the visible share, with at least 10 px. Example: 8
            // names give 100 * 5 / 8 = 62 px, and scrollIndex 3 of max 3 gives frac 1, placing the
            // thumb at listY + 38.
            int barH = Math.max(10, LIST_H * LIST_ROWS / names.size());
            float frac = (float) scrollIndex / (names.size() - LIST_ROWS);
            int barY = listY + (int) ((LIST_H - barH) * frac);
            int trackX1 = listRight + SCROLLBAR_GAP;
            int trackX2 = trackX1 + SCROLLBAR_W;
            ctx.fill(trackX1, listY, trackX2, listY + LIST_H, 0x30FFFFFF);
            ctx.fill(trackX1, barY, trackX2, barY + barH, 0xAAFFFFFF);
        }

        // Inline error (placed below list)
        if (errorMessage != null) {
            // The list ends at contentTop + 146, so the message sits just below it.
            ctx.centeredText(this.font, errorMessage, panelX + PANEL_W / 2, contentTop + 154,
                    COL_ERROR);
        }

        // Widgets are drawn after this, so the EditBoxes and buttons appear over the row
        // backgrounds.
        super.extractRenderState(ctx, mx, my, delta);
    }

    // ── Scrolling ────────────────────────────────────────────────────────────

    private int scrollIndex = 0;

    /** Error message shown beneath the list when the last Add click couldn't be honored. */
    private String errorMessage = null;

    @Override
    public boolean mouseScrolled(double mx, double my, double hAmt, double vAmt) {
        if (mx >= listLeft && mx < listRight && my >= listY && my < listY + LIST_H) {
            // Moves exactly one row per wheel event whatever its magnitude; a positive vAmt (wheel
            // up) lowers the index.
            scrollIndex -= (int) Math.signum(vAmt);
            clampScroll();
            syncColorFields();
            return true;
        }
        return super.mouseScrolled(mx, my, hAmt, vAmt);
    }

    /**
     * Maps the pointer's position on the track to a row offset. Example: with 8 names, max is 3,
     * and y = listY + 50 gives frac 0.5, which rounds 1.5 to 2. A drag above or below the track
     * gives an out-of-range index that clampScroll pulls back.
     */
    private void scrollToMouseY(double my) {
        int max = Math.max(0, sortedNames().size() - LIST_ROWS);
        float frac = (float) ((my - listY) / LIST_H);
        scrollIndex = Math.round(frac * max);
        clampScroll();
        syncColorFields();
    }

    // ── Input ────────────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        // Double clicks skip the scrollbar and remove handling and go straight to the widgets.
        if (!doubleClick) {
            double mx = click.x();
            double my = click.y();
            List<String> names = sortedNames();

            if (names.size() > LIST_ROWS) {
                int trackX1 = listRight + SCROLLBAR_GAP;
                int trackX2 = trackX1 + SCROLLBAR_W;
                if (mx >= trackX1 && mx < trackX2 && my >= listY && my < listY + LIST_H) {
                    draggingScrollbar = true;
                    scrollToMouseY(my);
                    return true;
                }
            }

            for (int r = 0; r < LIST_ROWS; r++) {
                int slot = scrollIndex + r;
                if (slot >= names.size()) break;
                int ry = listY + r * ROW_H;
                // Rows are fixed inside the list, so no extra bounds check against the list edges
                // is needed.
                if (mx >= rmBoxLeft && mx < rmBoxRight && my >= ry + 3 && my < ry + ROW_H - 3) {
                    ModConfig.remove(names.get(slot));
                    // Removing can lower the maximum offset. Example: 6 names at scrollIndex 1
                    // drop to 5, which forces index 0.
                    clampScroll();
                    syncColorFields();
                    return true;
                }
            }
        }
        // Clicks not handled here reach the EditBoxes and buttons.
        return super.mouseClicked(click, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double dx, double dy) {
        if (draggingScrollbar) {
            scrollToMouseY(click.y());
            return true;
        }
        return super.mouseDragged(click, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Ends a drag only if one started on the track; other releases pass through.
        if (draggingScrollbar) { draggingScrollbar = false; return true; }
        return super.mouseReleased(click);
    }

    @Override
    public boolean keyPressed(KeyEvent keyInput) {
        int key = keyInput.key();
        // Enter adds only while the name field has focus; otherwise the key falls through.
        if (key == 257 /* ENTER */ || key == 335 /* KP ENTER */) {
            if (playerNameField.isFocused()) { doAdd(); return true; }
        }
        // Escape goes through onClose so it returns to ConfigScreen rather than closing all
        // screens.
        if (key == InputConstants.KEY_ESCAPE) { this.onClose(); return true; }
        return super.keyPressed(keyInput);
    }

    @Override
    public void onClose() {
        // A fresh ConfigScreen is built each time this screen closes.
        minecraft.setScreen(new ConfigScreen());
    }

    /**
     * Returning false leaves a single-player game running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
