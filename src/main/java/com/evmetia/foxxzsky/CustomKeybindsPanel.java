/*
 * Provides a settings panel for managing command shortcuts: the user types a command, adds it as
 * an entry, binds a key or mouse button to it, toggles its "2x" double-tap option, or removes it,
 * all in a scrollable list. init computes every pixel coordinate once, and render and the mouse
 * handlers all reuse those coordinates. render reads the smoothed scroll position and caches which
 * entry is at the top and its pixel offset, so mouseClicked hit-tests the same rows that were last
 * drawn. listeningForId is the shared listening state: doAdd or a bind-button click sets it, and
 * the next mouse click or key press passes that input to bindListening.
 */
package com.evmetia.foxxzsky;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

final class CustomKeybindsPanel implements ConfigPanel {

    /**
     * Row height in pixels, shared by the command field, the add button and every list row; the
     * list height is always a whole multiple of it.
     */
    private static final int ROW_H              = 20;
    /**
     * The list keeps at least this many rows even when the panel is shorter, so a small panel
     * makes the list run past its given height.
     */
    private static final int MIN_LIST_ROWS      = 5;
    private static final int BIND_BTN_W         = 68;
    private static final int CHECKBOX_W         = 16;
    private static final int GAP                = 6;
    private static final int SCROLLBAR_GAP      = 4;
    private static final int SCROLLBAR_W        = 3;
    /**
     * The list is shifted left of the content area by this amount on both edges.
     */
    private static final int LIST_SHIFT         = 2;

    /**
     * Colours are ARGB, so the first byte is alpha.
     */
    private static final int COL_ROW_HOVER   = 0x40FFFFFF;
    private static final int COL_ROW_DIVIDER = 0xFF2A2A2A;
    private static final int COL_RM_BG       = 0x40FF4444;
    private static final int COL_RM_BG_HOV   = 0x80FF4444;
    private static final int COL_REMOVE      = 0xFFFF6666;
    private static final int COL_BIND_BG     = 0x30FFFFFF;
    private static final int COL_WHITE       = 0xFFFFFFFF;
    private static final int COL_GRAY        = 0xFFAAAAAA;
    private static final int COL_DARK_GRAY   = 0xFF666666;
    private static final int COL_ERROR       = 0xFFFF5555;

    private Font font;

    private int contentLeft;
    private int contentRight;
    private int contentTop;

    private int listLeft;
    private int listRight;
    private int listY;
    private int listRows;
    private int listH;

    private int rmBoxLeft;
    private int rmBoxRight;
    private int bindBtnLeft;
    private int bindBtnRight;
    private int checkboxLeft;
    private int checkboxRight;

    private boolean draggingScrollbar;

    private EditBox commandField;

    private final SmoothScroll scroll = new SmoothScroll();

    /**
     * Scroll state from the last render, used by mouseClicked so its hit-testing lines up with
     * what is on screen.
     */
    private int cachedBaseIndex;
    private float cachedFraction;

    /**
     * Shown under the list while non-null; a successful add clears it.
     */
    private String errorMessage = null;

    /** ID of the entry currently listening for a key press, or null. */
    private String listeningForId;

    @Override
    public void init(Font font, int x, int y, int w, int h, Consumer<AbstractWidget> addWidget) {
        this.font = font;
        this.contentLeft = x;
        this.contentRight = x + w;
        this.contentTop = y;

        // Worked example: y=0 and h=200 give listY=46, 200-46-20=134 pixels free,
        // listRows=max(5,6)=6 and listH=120.
        this.listLeft = contentLeft - LIST_SHIFT;
        this.listRight = contentRight - LIST_SHIFT;
        this.listY = contentTop + 46;
        // One row height is held back below the list, where the error message is drawn.
        int availableForList = h - (listY - contentTop) - ROW_H;
        this.listRows = Math.max(MIN_LIST_ROWS, availableForList / ROW_H);
        this.listH = listRows * ROW_H;

        Component addLabel = Component.literal("+")
                .withStyle(s -> s.withBold(true));
        int addBtnW = 22;
        // The command field fills the width left beside the add button, for example w=300 gives
        // 300-6-22=272.
        int fieldW = (contentRight - contentLeft) - GAP - addBtnW;
        int fieldY = contentTop + 10;

        commandField = new EditBox(font, contentLeft, fieldY, fieldW, ROW_H, Component.empty());
        commandField.setMaxLength(64);
        commandField.setHint(Component.translatable("config.foxxzsky.shortcuts.command_hint")
                .withStyle(s -> s.withColor(0xFF555555)));
        addWidget.accept(commandField);

        StyledButton addButton = new StyledButton(contentLeft + fieldW + GAP, fieldY, addBtnW, ROW_H,
                addLabel, this::doAdd);
        addButton.setHoverAccentColor(CustomKeybindsScreen.ACCENT);
        addWidget.accept(addButton);

        // Row controls are placed from the right edge leftward: remove box, bind button, then
        // checkbox, each separated by GAP. With listRight=298 the remove box spans 275..292, the
        // bind button 201..269 and the checkbox 179..195.
        this.rmBoxRight = listRight - GAP;
        this.rmBoxLeft = rmBoxRight - ROW_H + 3;
        this.bindBtnRight = rmBoxLeft - GAP;
        this.bindBtnLeft = bindBtnRight - BIND_BTN_W;
        this.checkboxRight = bindBtnLeft - GAP;
        this.checkboxLeft = checkboxRight - CHECKBOX_W;
    }

    private void doAdd() {
        // Surrounding whitespace and one leading slash are removed before the empty check, so an
        // input of "/" alone is rejected as empty.
        String command = commandField.getValue().trim();
        if (command.startsWith("/")) {
            command = command.substring(1);
        }
        if (command.isEmpty()) {
            errorMessage = Component.translatable("config.foxxzsky.shortcuts.error_empty_command").getString();
            return;
        }
        errorMessage = null;
        commandField.setValue("");
        // The new entry goes straight into listening mode, so the user's next key or mouse press
        // becomes its binding.
        var entry = FoxxzSkyClient.addCustomKeybind(command);
        listeningForId = entry.id();

        // The scroll range is updated at once and snapped to its end instead of waiting for the
        // next render. For example, 8 entries with listH=120 give a max of 160-120=40.
        float newMax = Math.max(0, FoxxzSkyClient.getCustomKeybindEntries().size() * ROW_H - listH);
        scroll.setMax(newMax);
        scroll.snapTo(newMax);
    }

    /** Binds the listening key to the entry being listened to. */
    private void bindListening(InputConstants.Key key) {
        // Only the entry whose id matches is changed; if none matches, no key is set, but the
        // mappings are still reset, saved, and listening ends.
        for (var entry : FoxxzSkyClient.getCustomKeybindEntries()) {
            if (entry.id().equals(listeningForId)) {
                entry.keyBinding().setKey(key);
                break;
            }
        }
        // Rebuilds the key-to-mapping lookup so that the changed key takes effect.
        KeyMapping.resetMapping();
        FoxxzSkyClient.persistCustomKeybinds();
        listeningForId = null;
    }

    @Override
    public void render(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        ctx.text(font, Component.translatable("config.foxxzsky.shortcuts.add_command"), contentLeft, contentTop, COL_DARK_GRAY);
        ctx.text(font, Component.translatable("config.foxxzsky.shortcuts.keybinds_header"), contentLeft, contentTop + 35, COL_DARK_GRAY);

        int checkboxCenterX = (checkboxLeft + checkboxRight) / 2;
        ctx.centeredText(font, "2x", checkboxCenterX, contentTop + 35, COL_DARK_GRAY);

        List<FoxxzSkyClient.CustomKeybindEntry> entries = FoxxzSkyClient.getCustomKeybindEntries();

        // The range is recomputed every frame because entries can be added or removed between
        // frames; with fewer entries than rows it is 0.
        float maxPixels = Math.max(0, entries.size() * ROW_H - listH);
        scroll.setMax(maxPixels);
        scroll.tick();
        float current = scroll.getCurrent();
        // Splits the pixel offset into a first entry and an offset within that row; current=45
        // gives baseIndex=2 and fraction=5, so entry 2 is drawn 5 pixels above listY.
        int baseIndex = (int) Math.floor(current / ROW_H);
        float fraction = current - baseIndex * ROW_H;
        cachedBaseIndex = baseIndex;
        cachedFraction = fraction;

        ctx.enableScissor(listLeft, listY, listRight, listY + listH);

        // Runs listRows+1 times because a fractional offset leaves a partial row showing at the
        // bottom; the scissor clips what spills outside the list.
        for (int i = 0; i <= listRows; i++) {
            int idx = baseIndex + i;
            // Negative indices are skipped in case the scroll position is below zero.
            if (idx < 0) {
                continue;
            }
            if (idx >= entries.size()) {
                break;
            }
            var entry = entries.get(idx);

            int rowY = Math.round(listY - fraction + i * ROW_H);

            boolean rowHov = mouseX >= listLeft && mouseX < listRight
                    && mouseY >= rowY && mouseY < rowY + ROW_H;
            if (rowHov) {
                ctx.fill(listLeft, rowY, listRight, rowY + ROW_H, COL_ROW_HOVER);
            }
            ctx.fill(listLeft, rowY + ROW_H - 1, listRight, rowY + ROW_H, COL_ROW_DIVIDER);

            String cmdText = "/" + entry.command();
            // The command text may use the space up to one GAP before the checkbox; longer text is
            // cut to fit with a trailing ellipsis.
            int cmdMaxW = (checkboxLeft - GAP) - (listLeft + 4);
            if (font.width(cmdText) > cmdMaxW) {
                cmdText = font.plainSubstrByWidth(cmdText, cmdMaxW - font.width("...")) + "...";
            }
            ctx.text(font, cmdText, listLeft + 4, rowY + (ROW_H - 8) / 2, ColorUtil.tintWithWhite(CustomKeybindsScreen.ACCENT, 0.35f));

            int cbY1 = rowY + 3;
            int cbY2 = rowY + ROW_H - 3;
            boolean cbHov = mouseX >= checkboxLeft && mouseX < checkboxRight
                    && mouseY >= cbY1 && mouseY < cbY2;
            ctx.fill(checkboxLeft, cbY1, checkboxRight, cbY2, cbHov ? 0x40FFFFFF : 0x30FFFFFF);
            if (entry.doubleTapEnabled()) {
                ctx.centeredText(font, "§l✔", (checkboxLeft + checkboxRight) / 2, rowY + (ROW_H - 8) / 2,
                        ColorUtil.tintWithWhite(CustomKeybindsScreen.ACCENT, 0.5f));
            }

            // Bind button — between the checkbox and the remove box
            boolean isListening = entry.id().equals(listeningForId);
            boolean bindHov = mouseX >= bindBtnLeft && mouseX < bindBtnRight
                    && mouseY >= rowY + 2 && mouseY < rowY + ROW_H - 2;
            // A listening row uses the same highlight as a hovered one, so it stays lit while the
            // pointer is elsewhere.
            ctx.fill(bindBtnLeft, rowY + 2, bindBtnRight, rowY + ROW_H - 2,
                    isListening ? 0x40FFFFFF : (bindHov ? 0x40FFFFFF : COL_BIND_BG));
            Component bindLabel;
            if (isListening) {
                bindLabel = Component.literal("> Press <")
                        .withStyle(s -> s.withColor(ColorUtil.tintWithWhite(CustomKeybindsScreen.ACCENT, 0.5f)));
            } else {
                String boundKeyText = entry.keyBinding().getTranslatedKeyMessage().getString();
                int bindMaxW = (bindBtnRight - bindBtnLeft) - 4;
                if (font.width(boundKeyText) > bindMaxW) {
                    boundKeyText = font.plainSubstrByWidth(boundKeyText, bindMaxW - font.width("...")) + "...";
                }
                bindLabel = Component.literal(boundKeyText);
            }
            ctx.centeredText(font, bindLabel, (bindBtnLeft + bindBtnRight) / 2, rowY + (ROW_H - 8) / 2, COL_WHITE);

            int rmY1 = rowY + 3;
            int rmY2 = rowY + ROW_H - 3;
            boolean rmHov = mouseX >= rmBoxLeft && mouseX < rmBoxRight
                    && mouseY >= rmY1 && mouseY < rmY2;
            ctx.fill(rmBoxLeft, rmY1, rmBoxRight, rmY2, rmHov ? COL_RM_BG_HOV : COL_RM_BG);
            ctx.centeredText(font, "❌", (rmBoxLeft + rmBoxRight) / 2, rowY + (ROW_H - 8) / 2, COL_REMOVE);
        }

        ctx.disableScissor();

        if (entries.isEmpty()) {
            ctx.centeredText(font, Component.translatable("config.foxxzsky.shortcuts.none_yet"), (contentLeft + contentRight) / 2,
                    listY + listH / 2 - 4, COL_GRAY);
        }

        // The scrollbar appears only when the entries overflow. The thumb size is proportional,
        // with a 10-pixel minimum: listH=120, 6 rows and 12 entries give 60. Its position follows
        // current/max.
        if (entries.size() > listRows) {
            int barH = Math.max(10, listH * listRows / entries.size());
            float frac = scroll.getMax() <= 0f ? 0f : scroll.getCurrent() / scroll.getMax();
            int barY = listY + (int) ((listH - barH) * frac);
            int trackX1 = listRight + SCROLLBAR_GAP;
            int trackX2 = trackX1 + SCROLLBAR_W;
            ctx.fill(trackX1, listY, trackX2, listY + listH, 0x30FFFFFF);
            ctx.fill(trackX1, barY, trackX2, barY + barH, 0xAAFFFFFF);
        }

        if (errorMessage != null) {
            ctx.centeredText(font, errorMessage, (contentLeft + contentRight) / 2, listY + listH + 8, COL_ERROR);
        }
    }

    private void scrollToMouseY(double my) {
        // Maps the pointer's height within the list onto the scroll range, so the top edge gives 0
        // and the bottom edge gives the maximum.
        float frac = (float) ((my - listY) / listH);
        scroll.snapTo(frac * scroll.getMax());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (mouseX >= listLeft && mouseX < listRight && mouseY >= listY && mouseY < listY + listH) {
            // Each wheel step moves one row; a positive vertical amount scrolls toward the top.
            scroll.scrollBy((float) (-verticalAmount * ROW_H));
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        // If listening for a key, mouse click binds that button
        if (listeningForId != null) {
            bindListening(InputConstants.Type.MOUSE.getOrCreate(click.button()));
            return true;
        }

        double mx = click.x(), my = click.y();
        List<FoxxzSkyClient.CustomKeybindEntry> entries = FoxxzSkyClient.getCustomKeybindEntries();

        if (entries.size() > listRows) {
            int trackX1 = listRight + SCROLLBAR_GAP;
            int trackX2 = trackX1 + SCROLLBAR_W;
            if (mx >= trackX1 && mx < trackX2 && my >= listY && my < listY + listH) {
                draggingScrollbar = true;
                scrollToMouseY(my);
                return true;
            }
        }

        // Rows scrolled partly out are hit only where they show inside the list.
        if (my < listY || my >= listY + listH) {
            return false;
        }
        // Uses the offsets cached by the last render rather than the current scroll value. Each
        // branch returns at once, so the loop never continues after an entry has been removed.
        for (int i = 0; i <= listRows; i++) {
            int idx = cachedBaseIndex + i;
            if (idx < 0) {
                continue;
            }
            if (idx >= entries.size()) {
                break;
            }
            var entry = entries.get(idx);
            int rowY = Math.round(listY - cachedFraction + i * ROW_H);

            if (mx >= rmBoxLeft && mx < rmBoxRight && my >= rowY + 3 && my < rowY + ROW_H - 3) {
                FoxxzSkyClient.removeCustomKeybind(entry.id());
                return true;
            }
            if (mx >= bindBtnLeft && mx < bindBtnRight && my >= rowY + 2 && my < rowY + ROW_H - 2) {
                listeningForId = entry.id();
                return true;
            }
            if (mx >= checkboxLeft && mx < checkboxRight && my >= rowY + 3 && my < rowY + ROW_H - 3) {
                FoxxzSkyClient.setCustomKeybindDoubleTap(entry.id(), !entry.doubleTapEnabled());
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double deltaX, double deltaY) {
        // Keeps following the pointer while the button is held, after a press on the track started
        // the drag.
        if (draggingScrollbar) {
            scrollToMouseY(click.y());
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Ends a scrollbar drag and consumes the release; other releases pass through.
        if (draggingScrollbar) {
            draggingScrollbar = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent keyInput) {
        // While listening, every key press is consumed, so no other handler sees it.
        if (listeningForId != null) {
            // Escape clears the bind (sets to UNKNOWN), anything else binds that key
            if (keyInput.key() == InputConstants.KEY_ESCAPE) {
                bindListening(InputConstants.UNKNOWN);
            } else {
                bindListening(InputConstants.getKey(keyInput));
            }
            return true;
        }
        return false;
    }

}
