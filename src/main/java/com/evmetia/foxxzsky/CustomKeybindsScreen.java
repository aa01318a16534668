/*
 * Shows a centered panel under the mod logo where the user adds chat commands, binds each one to a
 * key or mouse button, toggles its double-tap flag and removes it. The entries live in
 * FoxxzSkyClient, and this screen keeps only layout coordinates, the scroll position and which
 * entry is waiting for input. init computes every bound once, and extractRenderState, the mouse
 * handlers and keyPressed all test against those same fields, so a layout change made there moves
 * drawing and hit-testing together. Adding an entry, or clicking its key button, sets
 * listeningForId, and the next key or mouse press becomes that entry's binding and is saved.
 */
package com.evmetia.foxxzsky;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class CustomKeybindsScreen extends Screen {
    /**
     * Public accent colour, used for button hovers and tinted toward white by different amounts:
     * 0.9 for the title, 0.5 for the checkmark and the listening prompt, and 0.35 for command
     * text.
     */
    public static final int ACCENT = 0xFF77AAFF;
    private static final int PANEL_W = 250;
    private static final int PANEL_H = 223;
    private static final int ROW_H = 20;
    private static final int LIST_ROWS = 5;
    /**
     * The scissor box, the scrollbar track and the wheel hit area all use this 100-pixel height.
     */
    private static final int LIST_H = ROW_H * LIST_ROWS; // 100

    private static final int BIND_BTN_W = 68;
    private static final int CHECKBOX_W = 16;
    private static final int INSET = 11; // left/right padding
    private static final int CONTENT_GAP = 6;

    private static final int GAP = 6; // uniform gap between rows and between columns

    /**
     * The track starts 4 pixels right of listRight and is 3 wide, so with listRight at panelX +
     * 237 it spans panelX + 241 to panelX + 244, inside the 250-wide panel.
     */
    private static final int SCROLLBAR_GAP = 4;
    private static final int SCROLLBAR_W = 3;

    // The scrollable list shifts slightly left within its panel (x offset).
    private static final int LIST_SHIFT = 2;

    /**
     * ARGB values, where the top byte is alpha, so 0xCC gives a translucent panel background.
     */
    private static final int COL_BG           = 0xCC161616;
    private static final int COL_BORDER       = 0xD9282828;
    private static final int COL_DIVIDER      = 0xFF3D3D3D;
    private static final int COL_ROW_HOVER    = 0x40FFFFFF;
    private static final int COL_ROW_BG       = 0xFF292929;
    private static final int COL_ROW_BG_ALT   = 0xFF2E2E2E;
    private static final int COL_RM_BG        = 0x40FF4444;
    private static final int COL_RM_BG_HOV    = 0x80FF4444;
    private static final int COL_REMOVE       = 0xFFFF6666;
    private static final int COL_BIND_BG      = 0x30FFFFFF;
    private static final int COL_WHITE        = 0xFFFFFFFF;
    private static final int COL_GRAY         = 0xFFAAAAAA;
    private static final int COL_DARK_GRAY    = 0xFF666666;
    private static final int COL_ERROR        = 0xFFFF5555;

    private int panelX, panelY;
    /**
     * Top of the first list row, set to contentTop + 46 in init.
     */
    private int listY;

    // Content column bounds — all derived from panelX so they always match
    private int contentLeft, contentRight;
    private int listLeft, listRight;
    private int contentTop;
    private int logoY;

    /**
     * Index of the entry shown in the top row, kept between 0 and size - 5 by clampScroll.
     */
    private int scrollIndex = 0;
    private EditBox commandField;
    /**
     * Null hides the message. An empty add sets it, and the next successful add clears it.
     */
    private String errorMessage = null;
    /**
     * True from a press on the scrollbar track until the mouse is released. While it is true,
     * drags move the list.
     */
    private boolean draggingScrollbar = false;

    // Column x-ranges (computed in init, used in render/hit-test)
    private int rmBoxLeft, rmBoxRight;
    private int bindBtnLeft, bindBtnRight;
    private int checkboxLeft, checkboxRight;

    /**
     * Id of the entry whose next key or mouse press becomes its binding, or null when nothing is
     * listening.
     */
    private String listeningForId = null;

    public CustomKeybindsScreen() {
        super(Component.literal("FoxxzSky Shortcuts"));
    }

    @Override
    protected void init() {
        // The logo (47), a 10-pixel gap and the 223-pixel panel form a 280-pixel block centered
        // vertically. With height 480, panelY is 100 + 57 = 157 and logoY is 100.
        panelX = (this.width - PANEL_W) / 2;
        int logoH = 47;
        int gap = 10;
        int blockH = logoH + gap + PANEL_H;
        panelY = (this.height - blockH) / 2 + logoH + gap;
        logoY  = panelY - gap - logoH;

        // All content sized symmetric: INSET from each panel edge.
        contentLeft  = panelX + INSET;
        contentRight = panelX + PANEL_W - INSET;
        // Always 250 - 2 * 11 = 228 pixels.
        int contentW = contentRight - contentLeft;

        // Scrollable list is shifted LIST_SHIFT to the left on both sides.
        listLeft  = contentLeft  - LIST_SHIFT;
        listRight = contentRight - LIST_SHIFT;

        // Add Command section: title row + divider at DIVIDER_Y, then GAP, then content
        final int DIVIDER_Y = 24;
        final int CONTENT_H = 152;
        // The content starts at panelY + 30, which is GAP below the divider drawn at panelY + 24.
        contentTop = panelY + DIVIDER_Y + GAP;

        // With CONTENT_H 152 and INSET 11, the Back button sits at panelY + 193, so its 20-pixel
        // height ends 10 pixels above the panel bottom.
        int backY = contentTop + CONTENT_H + INSET; // INSET below content
        // Leaves room for the Add row at contentTop + 10 and the column headers at contentTop + 35
        // before the list rows start.
        listY     = contentTop + 46;

        // Row 1: [Add Command field] GAP [Add button]
        int addBtnW  = 47;
        // 228 - 6 - 47 = 175, so the Add button placed at contentLeft + 181 ends exactly at
        // contentRight.
        int fieldW   = contentW - GAP - addBtnW;
        commandField = new EditBox(
                this.font,
                contentLeft, contentTop + 10, fieldW, 20,
                Component.empty()
        );
        commandField.setMaxLength(64);
        commandField.setHint(Component.literal("Command (e.g. hub)...")
                .withStyle(s -> s.withColor(0xFF555555)));
        addRenderableWidget(commandField);

        StyledButton addBtn = new StyledButton(
                contentLeft + fieldW + GAP, contentTop + 10, addBtnW, 20,
                Component.literal("Add"),
                this::doAdd
        );
        addBtn.setHoverAccentColor(ACCENT);
        this.addRenderableWidget(addBtn);

        // Column layout (right to left, GAP between every column; padding = GAP from right edge)
        rmBoxRight    = listRight - GAP;
        // Each column is measured from its right neighbour. With listRight at panelX + 237, the
        // remove box spans 214 to 231, the key button 140 to 208 and the checkbox 118 to 134, all
        // counted from panelX.
        rmBoxLeft     = rmBoxRight - 17;
        bindBtnRight  = rmBoxLeft  - GAP;
        bindBtnLeft   = bindBtnRight - BIND_BTN_W;
        checkboxRight = bindBtnLeft  - GAP;
        checkboxLeft  = checkboxRight - CHECKBOX_W;

        // Centered, because (250 - 62) / 2 = 94 pixels from panelX.
        StyledButton backBtn = new StyledButton(
                panelX + (PANEL_W - 62) / 2, backY, 62, 20,
                Component.literal("Back"),
                this::onClose
        );
        backBtn.setHoverAccentColor(ACCENT);
        this.addRenderableWidget(backBtn);
    }

    /**
     * Trims the input, drops one leading slash and asks FoxxzSkyClient to create the entry. It
     * then starts listening for that entry at once, so the user's next key or mouse press binds
     * it.
     */
    private void doAdd() {
        String cmd = commandField.getValue().trim();
        if (cmd.startsWith("/")) cmd = cmd.substring(1);
        // On empty input (or a lone slash) the field keeps its text and nothing is added.
        if (cmd.isEmpty()) { errorMessage = "Please enter a command."; return; }
        errorMessage = null;
        // The field is cleared only after the input passes the empty check.
        commandField.setValue("");
        FoxxzSkyClient.CustomKeybindEntry entry = FoxxzSkyClient.addCustomKeybind(cmd);
        listeningForId = entry.id();
        // Jumps to the last page, which is size - 5, or 0 when there are five or fewer entries.
        int maxScroll = Math.max(0, FoxxzSkyClient.getCustomKeybindEntries().size() - LIST_ROWS);
        scrollIndex = maxScroll;
    }

    /**
     * Needed after removals and drags. With 7 entries the largest valid index is 2, and a drag
     * above the track gives a negative index, which becomes 0.
     */
    private void clampScroll() {
        int maxScroll = Math.max(0, FoxxzSkyClient.getCustomKeybindEntries().size() - LIST_ROWS);
        scrollIndex = Math.max(0, Math.min(scrollIndex, maxScroll));
    }

    /**
     * Sets the key on the entry whose id matches listeningForId. If no entry matches, no key
     * changes, but the mapping reset and the save still run and listening ends.
     */
    private void bindListening(InputConstants.Key key) {
        for (FoxxzSkyClient.CustomKeybindEntry e : FoxxzSkyClient.getCustomKeybindEntries()) {
            if (e.id().equals(listeningForId)) { e.keyBinding().setKey(key); break; }
        }
        // KeyMapping.resetMapping rebuilds the game's lookup from keys to mappings, so the new key
        // takes effect right away.
        KeyMapping.resetMapping();
        FoxxzSkyClient.persistCustomKeybinds();
        listeningForId = null;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // Dims the whole screen first so everything after draws over it. super runs last, so the
        // widgets appear on top of the panel.
        ctx.fill(0, 0, this.width, this.height, 0xC0101010);
        int accent = ACCENT;

        ModLogo.draw(ctx, panelX + PANEL_W / 2, logoY);

        // Panel background, then four 1-pixel border strips along its edges.
        ctx.fill(panelX, panelY, panelX + PANEL_W, panelY + PANEL_H, COL_BG);
        ctx.fill(panelX, panelY, panelX + PANEL_W, panelY + 1, COL_BORDER);
        ctx.fill(panelX, panelY + PANEL_H - 1, panelX + PANEL_W, panelY + PANEL_H, COL_BORDER);
        ctx.fill(panelX, panelY, panelX + 1, panelY + PANEL_H, COL_BORDER);
        ctx.fill(panelX + PANEL_W - 1, panelY, panelX + PANEL_W, panelY + PANEL_H, COL_BORDER);
        ctx.centeredText(this.font, "§lSHORTCUTS", panelX + PANEL_W / 2, panelY + 10, ColorUtil.tintWithWhite(accent, 0.9f));
        // Same y as DIVIDER_Y in init, so contentTop stays GAP below this line.
        ctx.fill(contentLeft, panelY + 24, contentRight, panelY + 25, COL_DIVIDER);

        // Section title: Add Command (title above the Add button row)
        ctx.text(this.font, "Add Command", contentLeft, contentTop, COL_DARK_GRAY);

        // Column headers — Keybinds starts at content left
        int headerY = contentTop + 35;
        ctx.text(this.font, "Keybinds", contentLeft, headerY, COL_DARK_GRAY);
        // "2x" header centered over the checkbox column (same center as checkbox)
        ctx.centeredText(this.font, "2x", (checkboxLeft + checkboxRight) / 2, headerY, COL_DARK_GRAY);

        // Scrollable list — content starts at listLeft/listRight, right-aligned columns
        List<FoxxzSkyClient.CustomKeybindEntry> entries = FoxxzSkyClient.getCustomKeybindEntries();
        // Row drawing is clipped to the five-row list box.
        ctx.enableScissor(listLeft, listY, listRight, listY + LIST_H);
        for (int i = 0; i < LIST_ROWS; i++) {
            int entryIdx = scrollIndex + i;
            if (entryIdx >= entries.size()) break;
            FoxxzSkyClient.CustomKeybindEntry e = entries.get(entryIdx);
            int ry = listY + i * ROW_H;
            // The stripe colour follows the entry index rather than the row, so stripes stay with
            // their entries while scrolling.
            int rowColor = (entryIdx % 2 == 0) ? COL_ROW_BG : COL_ROW_BG_ALT;
            ctx.fill(listLeft, ry, listRight, ry + ROW_H, rowColor);

            boolean rowHov = mouseX >= listLeft && mouseX < listRight && mouseY >= ry && mouseY < ry + ROW_H;
            // A translucent overlay on top of the stripe, so the hovered row stays striped but
            // lighter.
            if (rowHov) ctx.fill(listLeft, ry, listRight, ry + ROW_H, COL_ROW_HOVER);

            // Column 1: /cmd — left aligned, vertically centered
            String cmdText = "/" + e.command();
            // Command text may run up to GAP before the checkbox. With the column bounds above
            // that is 118 - 6 - 13 = 99 pixels, and longer text is cut to 99 minus the width of
            // "..." before the dots are appended.
            int maxCmdW = checkboxLeft - GAP - (listLeft + 4);
            if (font.width(cmdText) > maxCmdW)
                cmdText = font.plainSubstrByWidth(cmdText, maxCmdW - font.width("...")) + "...";
            // (20 - 8) / 2 gives a 6-pixel offset, which every column uses for its text in the
            // row.
            ctx.text(this.font, cmdText, listLeft + 4, ry + (ROW_H - 8) / 2, ColorUtil.tintWithWhite(accent, 0.35f));

            // Column 2: double-tap checkbox (sits GAP from right edge)
            int cbY1 = ry + 3, cbY2 = ry + ROW_H - 3;
            // The box is inset 3 pixels at the top and bottom, and mouseClicked uses the same
            // insets, so the hover shade and the clickable area match.
            boolean cbHov = mouseX >= checkboxLeft && mouseX < checkboxRight && mouseY >= cbY1 && mouseY < cbY2;
            ctx.fill(checkboxLeft, cbY1, checkboxRight, cbY2, cbHov ? 0x40FFFFFF : 0x30FFFFFF);
            if (e.doubleTapEnabled()) ctx.centeredText(this.font, "§l✔", (checkboxLeft + checkboxRight) / 2, ry + (ROW_H - 8) / 2, ColorUtil.tintWithWhite(accent, 0.5f));

            // Column 3: keybind button (sits GAP from checkbox)
            boolean isListening = e.id().equals(listeningForId);
            // The bind hit area is inset 2 pixels vertically, which also matches mouseClicked.
            boolean bindHov = mouseX >= bindBtnLeft && mouseX < bindBtnRight && mouseY >= ry + 2 && mouseY < ry + ROW_H - 2;
            // The listening row keeps the lighter shade even when the mouse is elsewhere.
            ctx.fill(bindBtnLeft, ry + 2, bindBtnRight, ry + ROW_H - 2,
                    isListening ? 0x40FFFFFF : bindHov ? 0x40FFFFFF : COL_BIND_BG);
            Component bindLabel;
            if (isListening) {
                bindLabel = Component.literal("> Press <").withStyle(s -> s.withColor(ColorUtil.tintWithWhite(accent, 0.5f)));
            } else {
                String boundKeyText = e.keyBinding().getTranslatedKeyMessage().getString();
                // 68 - 4 = 64 pixels for the key name, truncated with dots like the command
                // column.
                int maxBindTextW = bindBtnRight - bindBtnLeft - 4;
                if (font.width(boundKeyText) > maxBindTextW) boundKeyText = font.plainSubstrByWidth(boundKeyText, maxBindTextW - font.width("...")) + "...";
                bindLabel = Component.literal(boundKeyText);
            }
            ctx.centeredText(this.font, bindLabel, (bindBtnLeft + bindBtnRight) / 2, ry + (ROW_H - 8) / 2, COL_WHITE);

            // Column 4: remove (sits GAP from keybind)
            int rmY1 = ry + 3, rmY2 = ry + ROW_H - 3;
            // Hover and click both use a 3-pixel inset, as the checkbox does.
            boolean rmHov = mouseX >= rmBoxLeft && mouseX < rmBoxRight && mouseY >= rmY1 && mouseY < rmY2;
            ctx.fill(rmBoxLeft, rmY1, rmBoxRight, rmY2, rmHov ? COL_RM_BG_HOV : COL_RM_BG);
            ctx.centeredText(this.font, "❌", (rmBoxLeft + rmBoxRight) / 2, ry + (ROW_H - 8) / 2, COL_REMOVE);
        }
        ctx.disableScissor();

        // Empty state
        if (entries.isEmpty()) {
            // Drawn after the scissor ends, 4 pixels above the middle of the list box.
            ctx.centeredText(this.font, "No custom keybinds yet.", panelX + PANEL_W / 2, listY + LIST_H / 2 - 4, COL_GRAY);
        }

        // Scrollbar
        if (entries.size() > LIST_ROWS) {
            // The scrollbar appears only when there are more than five entries, that is, when
            // scrolling is possible.
            int trackX1 = listRight + SCROLLBAR_GAP;
            int trackX2 = trackX1 + SCROLLBAR_W;
            // The thumb height is proportional to the visible share, with a minimum of 10. With 8
            // entries it is 100 * 5 / 8 = 62.
            int thumbH  = Math.max(10, LIST_H * LIST_ROWS / entries.size());
            // In that example the thumb travels the remaining 38 pixels as scrollIndex goes from 0
            // to 3. The divisor is never zero inside this branch.
            int thumbY  = listY + (int) ((LIST_H - thumbH) * ((float) scrollIndex / (entries.size() - LIST_ROWS)));
            ctx.fill(trackX1, listY,  trackX2, listY + LIST_H, 0x30FFFFFF);
            ctx.fill(trackX1, thumbY, trackX2, thumbY + thumbH, 0xAAFFFFFF);
        }

        // Error message — in the gap above the Back button
        if (errorMessage != null) {
            // contentTop + 154 lies below the content and above the Back button at contentTop +
            // 163.
            int errY = contentTop + 154;
            ctx.centeredText(this.font, errorMessage, panelX + PANEL_W / 2, errY, COL_ERROR);
        }

        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double hAmt, double vAmt) {
        // Only the list box handles the wheel. Elsewhere the event goes to the default handling.
        if (mouseX >= listLeft && mouseX < listRight && mouseY >= listY && mouseY < listY + LIST_H) {
            // signum makes each wheel event move exactly one row, whatever its size. A positive
            // amount (scrolling up) moves toward the top.
            scrollIndex -= (int) Math.signum(vAmt);
            clampScroll();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, hAmt, vAmt);
    }

    /**
     * Maps the pointer's place in the track to an index. With 8 entries, a pointer halfway down
     * gives round(0.5 * 3) = 2. Points outside the track during a drag are clamped.
     */
    private void scrollToMouseY(double my) {
        int maxScroll = Math.max(0, FoxxzSkyClient.getCustomKeybindEntries().size() - LIST_ROWS);
        float frac = (float) ((my - listY) / LIST_H);
        scrollIndex = Math.round(frac * maxScroll);
        clampScroll();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        // While listening, any mouse button becomes the binding, including a left click over a
        // widget, and the click is consumed.
        if (listeningForId != null) {
            bindListening(InputConstants.Type.MOUSE.getOrCreate(click.button()));
            return true;
        }

        double mx = click.x(), my = click.y();
        List<FoxxzSkyClient.CustomKeybindEntry> entries = FoxxzSkyClient.getCustomKeybindEntries();

        // Scrollbar click/drag start
        if (entries.size() > LIST_ROWS) {
            // A press on the track starts a drag and jumps the list to that point at once.
            int trackX1 = listRight + SCROLLBAR_GAP;
            int trackX2 = trackX1 + SCROLLBAR_W;
            if (mx >= trackX1 && mx < trackX2 && my >= listY && my < listY + LIST_H) {
                draggingScrollbar = true;
                scrollToMouseY(my);
                return true;
            }
        }

        // Rows are hit-tested at the same positions used for drawing. The three boxes do not
        // overlap, so at most one matches.
        for (int i = 0; i < LIST_ROWS; i++) {
            int entryIdx = scrollIndex + i;
            if (entryIdx >= entries.size()) break;
            FoxxzSkyClient.CustomKeybindEntry e = entries.get(entryIdx);
            int ry = listY + i * ROW_H;

            if (mx >= rmBoxLeft && mx < rmBoxRight && my >= ry + 3 && my < ry + ROW_H - 3) {
                // Removing from the last page can leave scrollIndex past the new maximum, so it is
                // clamped.
                FoxxzSkyClient.removeCustomKeybind(e.id());
                clampScroll();
                return true;
            }
            if (mx >= bindBtnLeft && mx < bindBtnRight && my >= ry + 2 && my < ry + ROW_H - 2) {
                // Listening starts here, and the next key or mouse press goes to bindListening.
                listeningForId = e.id();
                return true;
            }
            if (mx >= checkboxLeft && mx < checkboxRight && my >= ry + 3 && my < ry + ROW_H - 3) {
                // Stores the flipped double-tap flag through FoxxzSkyClient.
                FoxxzSkyClient.setCustomKeybindDoubleTap(e.id(), !e.doubleTapEnabled());
                return true;
            }
        }
        // Clicks outside the list and scrollbar go to the widgets: the command field, Add and
        // Back.
        return super.mouseClicked(click, false);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double deltaX, double deltaY) {
        // Follows the pointer only while a track press is active.
        if (draggingScrollbar) { scrollToMouseY(click.y()); return true; }
        return super.mouseDragged(click, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Ends the drag and consumes the release that ended it.
        if (draggingScrollbar) { draggingScrollbar = false; return true; }
        return super.mouseReleased(click);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Every key is consumed while listening, so the screen's default key handling does not
        // run. Escape sets the binding to UNKNOWN instead of binding that key.
        if (listeningForId != null) {
            if (event.key() == InputConstants.KEY_ESCAPE) {
                bindListening(InputConstants.UNKNOWN);
            } else {
                bindListening(InputConstants.getKey(event));
            }
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        // Closing opens a new ConfigScreen, not whatever screen opened this one.
        this.minecraft.setScreen(new ConfigScreen());
    }

    /**
     * The game keeps running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
