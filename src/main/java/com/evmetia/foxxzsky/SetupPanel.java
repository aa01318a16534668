/*
 * Provides the quick-setup content for a ConfigScreen category: five feature toggles and two
 * keybind buttons. init must run before render and the input handlers, because it records the
 * font, the column edges and each row's y position. Toggle rows are created from ConfigRow and
 * tracked in two index-aligned lists that render walks with the same row step. Clicking a keybind
 * button sets listeningFor. The next mouse click or key press routed to mouseClicked or keyPressed
 * becomes that binding. finishListening then resets the mapping table, restores the button label
 * and saves both bindings through ModConfig.
 */
package com.evmetia.foxxzsky;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Quick-setup panel: feature toggles plus the settings and tooltip-expand keybinds. */
final class SetupPanel implements ConfigPanel {

    // -- layout constants --
    private static final int TOGGLE_ROW_H = 18;
    private static final int TOGGLE_ROW_GAP = 4;
    private static final int TOGGLE_ROW_STEP = TOGGLE_ROW_H + TOGGLE_ROW_GAP; // 22 px advance per row
    private static final int COL_ROW_LABEL = 0xFFCCCCCC;                      // label color for toggle rows
    private static final int GROUP_GAP = 10;   // vertical gap between toggle group and keybind group
    private static final int ROW_H = 20;
    private static final int GAP = 5;
    private static final int BIND_BTN_MIN_W = 50;
    private static final int BIND_BTN_PADDING = 12;
    private static final int COL_WHITE = 0xFFFFFFFF;

    /** Warning icon shown next to rows flagged with an aspect-ratio warning. */
    private static final int COL_WARNING = 0xFFFFAA55;
    private static final Component WARNING_ICON = Component.literal("⚠").withStyle(s -> s.withColor(COL_WARNING));
    private static final int WARNING_ICON_GAP = 4;    // px between label end and icon

    // -- layout (set in init) --
    private Font font;
    private int contentLeft;
    private int contentRight;
    private int togglesTopY;

    // -- toggles --
    private record Entry(ConfigRow row, int accent, boolean aspectWarning) {
        /**
         * Shorthand for rows that carry no aspect-ratio warning.
         */
        Entry(ConfigRow row, int accent) { this(row, accent, false); }
    }
    /**
     * toggleEntries and toggleWidgets are index-aligned; render pairs entry i with widget i.
     */
    private final List<Entry> toggleEntries = new ArrayList<>();
    private final List<AbstractWidget> toggleWidgets = new ArrayList<>();

    // -- keybinds --
    private int bindBtnX;
    private int bindBtnW;
    private int settingsBindRowY;
    private int expandBindRowY;
    private final Map<KeyMapping, StyledButton> bindButtons = new HashMap<>();
    /**
     * Null when idle. Otherwise it holds the mapping that the next key or mouse press will be
     * bound to.
     */
    private KeyMapping listeningFor = null;

    @Override
    public void init(Font font, int x, int y, int w, int h, Consumer<AbstractWidget> addWidget) {
        this.font = font;
        contentLeft = x;
        contentRight = x + w;

        // --- toggles group ---
        toggleEntries.clear();
        toggleWidgets.clear();
        togglesTopY = y;

        // Captured once per init. When true, the Storage Overlay row always reads as off, and
        // toggling it changes nothing.
        boolean firmament = ModConfig.isFirmamentInstalled();
        // Rows flagged with aspectWarning get a warning icon next to their label.
        toggleEntries.add(new Entry(ConfigRow.toggle(Component.literal("Mentions"), Component.translatable("config.foxxzsky.mentions.mentions.tooltip"), ModConfig::isMentionsEnabled, () -> ModConfig.setMentionsEnabled(!ModConfig.isMentionsEnabled())), 0xFFFFC065));
        toggleEntries.add(new Entry(ConfigRow.toggle(Component.literal("Inventory HUD"), Component.translatable("config.foxxzsky.inventory_hud.inventory_hud.tooltip"), ModConfig::isInventoryHudEnabled, () -> ModConfig.setInventoryHudEnabled(!ModConfig.isInventoryHudEnabled())), 0xFF6ECB63, true));
        toggleEntries.add(new Entry(ConfigRow.toggle(Component.literal("Tooltip HUD"), Component.translatable("config.foxxzsky.tooltip_hud.tooltip_hud.tooltip"), ModConfig::isHoldingItemHudEnabled, () -> ModConfig.setHoldingItemHudEnabled(!ModConfig.isHoldingItemHudEnabled())), 0xFF55DDCC, true));
        toggleEntries.add(new Entry(ConfigRow.toggle(Component.literal("Storage Overlay"), firmament ? Component.translatable("config.foxxzsky.storage_overlay.storage_overlay.tooltip_firmament") : Component.translatable("config.foxxzsky.storage_overlay.storage_overlay.tooltip"), () -> !firmament && ModConfig.getStorageOverlayEnabled(), () -> { if (!firmament) ModConfig.setStorageOverlayEnabled(!ModConfig.getStorageOverlayEnabled()); }), 0xFFFF6B5B));
        toggleEntries.add(new Entry(ConfigRow.toggle(Component.literal("TPS Display"), Component.translatable("config.foxxzsky.tps_display.tps_display.tooltip"), ModConfig::isTpsHudEnabled, () -> ModConfig.setTpsHudEnabled(!ModConfig.isTpsHudEnabled())), 0xFFFFE066));

        int rowY = togglesTopY;
        for (Entry e : toggleEntries) {
            // Only the first widget returned is added to the screen and tracked; any others are
            // dropped.
            List<AbstractWidget> ws = e.row().createWidgets(contentRight, rowY, TOGGLE_ROW_H, e.accent());
            AbstractWidget sw = ws.get(0);
            addWidget.accept(sw);
            toggleWidgets.add(sw);
            // Five rows at 22 px each end at togglesTopY + 110, and GROUP_GAP below moves the
            // keybinds to + 120.
            rowY += TOGGLE_ROW_STEP;
        }

        // --- keybinds group ---
        rowY += GROUP_GAP;

        KeyMapping settingsKb = FoxxzSkyClient.getSettingsKeyBinding();
        KeyMapping expandKb = FoxxzSkyClient.getExpandHoldingItemHudKeyBinding();
        // Both buttons share one width: the larger key label plus 12, but at least 50. Labels 30
        // and 45 px wide give max(50, 57) = 57. Both buttons are right-aligned at contentRight.
        bindBtnW = Math.max(BIND_BTN_MIN_W, Math.max(font.width(settingsKb.getTranslatedKeyMessage()) + BIND_BTN_PADDING,
                font.width(expandKb.getTranslatedKeyMessage()) + BIND_BTN_PADDING));
        bindBtnX = contentRight - bindBtnW;

        bindButtons.clear();
        settingsBindRowY = rowY;
        StyledButton settingsBindBtn = new StyledButton(bindBtnX, rowY, bindBtnW, ROW_H,
                settingsKb.getTranslatedKeyMessage(), () -> startListening(settingsKb));
        bindButtons.put(settingsKb, settingsBindBtn);
        addWidget.accept(settingsBindBtn);
        // The second bind row starts 25 px below the first.
        rowY += ROW_H + GAP;

        expandBindRowY = rowY;
        StyledButton expandBindBtn = new StyledButton(bindBtnX, rowY, bindBtnW, ROW_H,
                expandKb.getTranslatedKeyMessage(), () -> startListening(expandKb));
        bindButtons.put(expandKb, expandBindBtn);
        addWidget.accept(expandBindBtn);
    }

    /**
     * kb must be one of the two mappings registered in init, since its button is looked up in
     * bindButtons.
     */
    private void startListening(KeyMapping kb) {
        listeningFor = kb;
        bindButtons.get(kb).setMessage(Component.literal("> Press a key <").withStyle(s -> s.withColor(0xFFFFC065)));
    }

    private void finishListening() {
        // Rebuilds the key lookup table after setKey so the new key takes effect. The label and
        // save steps run only if a capture was active.
        KeyMapping.resetMapping();
        if (listeningFor != null) {
            bindButtons.get(listeningFor).setMessage(listeningFor.getTranslatedKeyMessage());
            ModConfig.saveKeyBindings(List.of(FoxxzSkyClient.getSettingsKeyBinding(), FoxxzSkyClient.getExpandHoldingItemHudKeyBinding()));
            listeningFor = null;
        }
    }

    @Override
    public void render(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // Walks the rows with the same 22-px step as init, so each label lines up with its widget.
        // The +5 offset drops the text inside the 18-px row.
        int rowY = togglesTopY;
        for (int i = 0; i < toggleEntries.size(); i++) {
            Entry e = toggleEntries.get(i);
            AbstractWidget w = toggleWidgets.get(i);
            // The refresher is optional. When present, it updates the widget's state with the
            // row's accent each frame.
            if (e.row().refresher != null) e.row().refresher.refresh(w, e.accent());
            ctx.text(font, e.row().label, contentLeft, rowY + 5, COL_ROW_LABEL);
            if (e.aspectWarning()) {
                int iconX = contentLeft + font.width(e.row().label) + WARNING_ICON_GAP;
                int iconW = font.width(WARNING_ICON);
                ctx.text(font, WARNING_ICON, iconX, rowY + 5, COL_WHITE);
                // The tooltip shows only while the pointer is over the icon's width and within the
                // row's full height.
                if (mouseX >= iconX && mouseX < iconX + iconW && mouseY >= rowY && mouseY < rowY + TOGGLE_ROW_H) {
                    ctx.setTooltipForNextFrame(Component.translatable("config.foxxzsky.setup.aspect_warning"), mouseX, mouseY);
                }
            }
            rowY += TOGGLE_ROW_STEP;
        }

        KeyMapping settingsKb = FoxxzSkyClient.getSettingsKeyBinding();
        KeyMapping expandKb = FoxxzSkyClient.getExpandHoldingItemHudKeyBinding();
        // (20 − 9) / 2 = 5 centers 9-px-tall text in the 20-px row.
        ctx.text(font, Component.translatable(settingsKb.getName()), contentLeft, settingsBindRowY + (ROW_H - 9) / 2, COL_WHITE);
        ctx.text(font, Component.translatable(expandKb.getName()), contentLeft, expandBindRowY + (ROW_H - 9) / 2, COL_WHITE);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        if (listeningFor != null) {
            // While listening, whatever mouse button is pressed becomes the binding, and the click
            // is reported as handled.
            listeningFor.setKey(InputConstants.Type.MOUSE.getOrCreate(click.button()));
            finishListening();
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent keyInput) {
        if (listeningFor != null) {
            // Escape clears the binding
            if (keyInput.key() == InputConstants.KEY_ESCAPE) {
                listeningFor.setKey(InputConstants.UNKNOWN);
            } else {
                // Any key other than Escape is bound as pressed.
                listeningFor.setKey(InputConstants.getKey(keyInput));
            }
            finishListening();
            return true;
        }
        // Returning false when idle leaves the key for the caller to handle.
        return false;
    }

    @Override
    public void onRemoved() {
        // Persist key bindings.
        Minecraft.getInstance().options.save();
    }
}
