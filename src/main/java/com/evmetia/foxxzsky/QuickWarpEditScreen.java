/*
 * Editing screen for up to five extra warp commands stored through ModConfig. The in-memory slot
 * list holds the commands, with null marking an empty slot. init lays out one row per slot: a warp
 * button that opens WarpPickerScreen for that slot, or a darkened add button if the slot is empty.
 * Filled rows also get up, down and remove glyphs; these are not widgets, so extractRenderState
 * draws them and mouseClicked hit-tests them against the same coordinates. Every change compacts
 * the slots or swaps two of them, writes the non-null commands back to ModConfig and calls
 * rebuildWidgets, which runs init again. Closing the screen returns to QuickWarpScreen.
 */
package com.evmetia.foxxzsky;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class QuickWarpEditScreen extends Screen {

    private static final int PANEL_W = 230;
    private static final int ROW_H = 20; private static final int GAP = 5;
    private static final int INSET = 11;
    private static final int CONTENT_GAP = 6;
    private static final int GROUP_GAP = 6; private static final int SECTION_LABEL_H = 10;
    private static final int CLOSE_BTN_H = 20;
    private static final int TOP_BAR_H = 26;
    private static final int LOGO_W = 70;
    private static final int LOGO_TITLE_GAP = 6;
    private static final int SMALL_BTN_W = 18;
    private static final float ICON_SCALE = 1.4f;

    private static final int COL_BG      = 0xE6101010;
    private static final int COL_BORDER  = 0xD9282828;
    private static final int COL_DIVIDER = 0xFF3D3D3D;
    private static final int COL_CATEGORY = 0xFF666666;
    private static final int COL_ARROW        = 0xFFDDDDDD;
    private static final int COL_ARROW_UP_HOVER   = 0xFF99FF99;
    private static final int COL_ARROW_DOWN_HOVER = 0xFFFF9999;
    private static final int COL_ARROW_DISABLED   = 0xFF555555;
    private static final int COL_REMOVE       = 0xFFFF6666;
    private static final int COL_REMOVE_HOVER = 0xFFFF9999;

    /**
     * Layout positions computed in init and reused by rendering and click handling, so all three
     * stay consistent only if init has run since the last resize.
     */
    private int panelX, panelY, panelH;
    private int logoCenterX, logoY;
    private int titleTextX, titleTextY;
    private int contentLeft, contentRight;
    private int upBtnX, downBtnX, removeBtnX;

    /**
     * After init this list holds at least five entries, with filled entries kept ahead of empty
     * ones by compactSlots; only indices 0 to 4 get rows.
     */
    private final List<String> slots = new ArrayList<>();

    public QuickWarpEditScreen() {
        super(Component.literal("FoxxzSky Edit Extra Warps"));
    }

    @Override
    protected void init() {
        // The list is loaded from config only while it is empty, so when rebuildWidgets runs init
        // again, the in-memory slots are kept rather than reread.
        if (slots.isEmpty()) slots.addAll(ModConfig.getCustomWarpCommands());
        while (slots.size() < 5) slots.add(null);

        final int slotCount = 5;
        // 10 + 6 + 5 * 20 + 4 * 5 = 136 px of content, giving panelH = 26 + 6 + 136 + 11 + 20 + 11
        // = 210.
        final int contentH = SECTION_LABEL_H + GROUP_GAP
            + slotCount * ROW_H + (slotCount - 1) * GAP;
        panelH = TOP_BAR_H + CONTENT_GAP + contentH + INSET + CLOSE_BTN_H + INSET;
        panelX = (this.width - PANEL_W) / 2;
        panelY = (this.height - panelH) / 2;

        logoCenterX = panelX + 10 + LOGO_W / 2;
        // Centers a 15 px tall logo in the 26 px top bar: (26 - 15) / 2 + 1 = 6.
        logoY = panelY + (TOP_BAR_H - 15) / 2 + 1;
        titleTextX = panelX + 10 + LOGO_W + LOGO_TITLE_GAP;
        titleTextY = panelY + (TOP_BAR_H - font.lineHeight) / 2 + 2;

        contentLeft  = panelX + INSET;
        contentRight = panelX + PANEL_W - INSET;
        final int contentW = contentRight - contentLeft;

        // The three small buttons are packed right to left with GAP between them, and the main
        // button takes what is left. With contentW 208, mainBtnW = 208 - 3 * 18 - 3 * 5 = 139.
        removeBtnX = contentRight - SMALL_BTN_W;
        downBtnX   = removeBtnX - GAP - SMALL_BTN_W;
        upBtnX     = downBtnX   - GAP - SMALL_BTN_W;
        final int mainBtnW = upBtnX - GAP - contentLeft;

        for (int i = 0; i < slotCount; i++) {
            final int slotIdx  = i;
            final String cmd   = slots.get(slotIdx);
            // A stored command that findByCommand cannot resolve gets the same add button as an
            // empty slot.
            final HypixelWarps.Warp warp = cmd != null ? HypixelWarps.findByCommand(cmd) : null;
            final int y        = rowY(slotIdx);

            if (warp == null) {
                final StyledButton add = new StyledButton(
                    contentLeft, y, contentW, ROW_H,
                    Component.translatable("config.foxxzsky.quickwarp_edit.add_warp"),
                    () -> minecraft.setScreen(new WarpPickerScreen(this, slotIdx)));
                add.setDarkened(true);
                addRenderableWidget(add);
            } else {
                final StyledButton btn = new StyledButton(
                    contentLeft, y, mainBtnW, ROW_H,
                    Component.literal(warp.label()),
                    () -> minecraft.setScreen(new WarpPickerScreen(this, slotIdx)));
                btn.setIcon(Component.literal(warp.icon()), StyledButton.Align.LEFT,
                    warp.iconColor());
                btn.setHoverAccentColor(warp.iconColor());
                addRenderableWidget(btn);
            }
        }

        final Component resetLabel = Component.translatable("config.foxxzsky.common.reset");
        final Component backLabel = Component.translatable("config.foxxzsky.common.back");
        // Reset and back share the wider of their two label widths, with a minimum of 90, and are
        // centered as a pair.
        final int navBtnW = Math.max(
            StyledButton.widthForText(font, resetLabel, 90),
            StyledButton.widthForText(font, backLabel, 90));
        final int navBtnY = panelY + panelH - INSET - CLOSE_BTN_H;
        final int navTotalW = navBtnW * 2 + GAP;
        final int resetBtnX = panelX + (PANEL_W - navTotalW) / 2;
        final int backBtnX  = resetBtnX + navBtnW + GAP;
        addRenderableWidget(new StyledButton(resetBtnX, navBtnY, navBtnW,
            CLOSE_BTN_H, resetLabel, this::doReset));
        addRenderableWidget(new StyledButton(backBtnX, navBtnY, navBtnW,
            CLOSE_BTN_H, backLabel, this::onClose));
    }

    /**
     * Each row starts 25 px below the previous one; row 0 starts 48 px below panelY (26 + 6 + 10 +
     * 6).
     */
    private int rowY(int slotIdx) {
        return panelY + TOP_BAR_H + CONTENT_GAP
            + SECTION_LABEL_H + GROUP_GAP
            + slotIdx * (ROW_H + GAP);
    }

    /**
     * Because the slots are compacted, a command picked for an empty slot moves up to the first
     * free position. For example, [a, null, null, null, null] with setSlot(3, "b") becomes [a, b,
     * null, null, null].
     */
    void setSlot(int idx, String cmd) {
        slots.set(idx, cmd);
        compactSlots();
        persist();
        rebuildWidgets();
    }

    private void compactSlots() {
        final List<String> compacted = new ArrayList<>();
        for (final String s : slots) if (s != null) compacted.add(s);
        while (compacted.size() < 5) compacted.add(null);
        slots.clear();
        slots.addAll(compacted);
    }

    /**
     * Returns the non-null commands of every slot except exceptIdx, in slot order.
     */
    List<String> usedCommandsExcluding(int exceptIdx) {
        final List<String> used = new ArrayList<>();
        for (int i = 0; i < slots.size(); i++)
            if (i != exceptIdx && slots.get(i) != null) used.add(slots.get(i));
        return used;
    }

    /**
     * Swaps two slots and ignores a target outside the list; the down handler only calls this when
     * the next slot is filled, so a command is never swapped into the empty tail.
     */
    private void moveSlot(int idx, int dir) {
        final int target = idx + dir;
        if (target < 0 || target >= slots.size()) return;
        final String tmp = slots.get(idx);
        slots.set(idx, slots.get(target));
        slots.set(target, tmp);
        persist(); rebuildWidgets();
    }

    /**
     * Compacting after the clear shifts later commands up, so the filled slots stay contiguous
     * from index 0.
     */
    private void removeSlot(int idx) {
        slots.set(idx, null);
        compactSlots();
        persist(); rebuildWidgets();
    }

    /**
     * ModConfig already holds the restored list, so the slots are reloaded from it and nothing is
     * persisted here.
     */
    private void doReset() {
        ModConfig.resetCustomWarpCommands();
        slots.clear();
        slots.addAll(ModConfig.getCustomWarpCommands());
        rebuildWidgets();
    }

    /**
     * Only non-null commands are written, so the stored list has no gaps and its order follows the
     * slots.
     */
    private void persist() {
        final List<String> nonNull = new ArrayList<>();
        for (final String s : slots) if (s != null) nonNull.add(s);
        ModConfig.setCustomWarpCommands(nonNull);
    }

    /**
     * Draws a glyph scaled by 1.4 and centered in an 18 by 20 cell. For example, a glyph 6 px wide
     * becomes round(8.4) = 8 wide, giving dx = x + 5; a line height of 9 becomes round(12.6) = 13,
     * giving dy = y + 3.
     */
    private void drawActionIcon(GuiGraphicsExtractor ctx, String glyph, int x, int y, int color) {
        final int gw = Math.round(font.width(glyph)    * ICON_SCALE);
        final int gh = Math.round(font.lineHeight       * ICON_SCALE);
        final int dx = x + (SMALL_BTN_W - gw) / 2;
        final int dy = y + (ROW_H       - gh) / 2;
        // The push and pop confine the translate and scale to this one glyph.
        ctx.pose().pushMatrix();
        ctx.pose().translate(dx, dy);
        ctx.pose().scale(ICON_SCALE, ICON_SCALE);
        ctx.text(font, glyph, 0, 0, color);
        ctx.pose().popMatrix();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {

        ctx.fill(0, 0, this.width, this.height, 0xC0101010);
        ctx.fill(panelX, panelY, panelX + PANEL_W, panelY + panelH, COL_BG);
        ctx.fill(panelX,           panelY,           panelX + PANEL_W, panelY + 1,         COL_BORDER);
        ctx.fill(panelX,           panelY + panelH - 1, panelX + PANEL_W, panelY + panelH, COL_BORDER);
        ctx.fill(panelX,           panelY,           panelX + 1,         panelY + panelH, COL_BORDER);
        ctx.fill(panelX + PANEL_W - 1, panelY, panelX + PANEL_W, panelY + panelH,         COL_BORDER);

        ModLogo.draw(ctx, logoCenterX, logoY, LOGO_W);
        ctx.text(font, "- Edit Extra Warps", titleTextX, titleTextY, COL_CATEGORY);
        ctx.fill(panelX, panelY + TOP_BAR_H, panelX + PANEL_W, panelY + TOP_BAR_H + 1, COL_DIVIDER);

        ctx.text(font,
            Component.translatable(
                "config.foxxzsky.quickwarp_edit.header",
                5),
            contentLeft, panelY + TOP_BAR_H + CONTENT_GAP + GROUP_GAP, COL_CATEGORY);

        // The backdrop and header are drawn before super so the widgets paint over them; the
        // action glyphs are drawn afterwards so they appear on top.
        super.extractRenderState(ctx, mouseX, mouseY, delta);

        // Only filled rows get controls. Up is disabled on the first row; down is disabled when
        // the next slot is empty, which after compaction is the last filled row.
        for (int i = 0; i < 5; i++) {
            if (slots.get(i) == null) continue;
            final int y = rowY(i);

            final boolean canUp   = i > 0;
            final boolean hovUp   = canUp   && mouseX >= upBtnX   && mouseX < upBtnX   + SMALL_BTN_W
                                            && mouseY >= y && mouseY < y + ROW_H;
            drawActionIcon(ctx, "▲", upBtnX,   y, !canUp   ? COL_ARROW_DISABLED :
                                                hovUp   ? COL_ARROW_UP_HOVER   : COL_ARROW);

            final boolean canDown = i < 4 && slots.get(i + 1) != null;
            final boolean hovDown = canDown && mouseX >= downBtnX && mouseX < downBtnX + SMALL_BTN_W
                                            && mouseY >= y && mouseY < y + ROW_H;
            drawActionIcon(ctx, "▼", downBtnX, y, !canDown ? COL_ARROW_DISABLED :
                                                hovDown ? COL_ARROW_DOWN_HOVER  : COL_ARROW);

            final boolean hovRm = mouseX >= removeBtnX && mouseX < removeBtnX + SMALL_BTN_W
                            && mouseY >= y && mouseY < y + ROW_H;
            drawActionIcon(ctx, "✕", removeBtnX, y, hovRm ? COL_REMOVE_HOVER : COL_REMOVE);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean consumed) {
        final double mx = click.x(), my = click.y();
        for (int i = 0; i < 5; i++) {
            if (slots.get(i) == null) continue;
            final int y = rowY(i);
            if (my < y || my >= y + ROW_H) continue;
            // The hit boxes match the drawn cells exactly; a click on a disabled arrow still
            // returns true, so it is consumed without moving anything.
            if (mx >= upBtnX   && mx < upBtnX   + SMALL_BTN_W) { if (i > 0) moveSlot(i, -1);              return true; }
            if (mx >= downBtnX && mx < downBtnX + SMALL_BTN_W) {
                if (i < 4 && slots.get(i + 1) != null) moveSlot(i, 1);
                return true;
            }
            if (mx >= removeBtnX && mx < removeBtnX + SMALL_BTN_W) { removeSlot(i);                      return true; }
        }
        // Clicks outside every control cell go to the regular widgets.
        return super.mouseClicked(click, consumed);
    }

    @Override
    public void onClose() {
        // Opens a new QuickWarpScreen, whose init reads the custom warps from config again.
        minecraft.setScreen(new QuickWarpScreen());
    }

    /**
     * Returning false leaves the game running behind the screen.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
