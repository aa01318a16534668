/*
 * Runs the keybind settings section that a host screen embeds: init lays out one row per
 * KeyMapping from FoxxzSkyClient, and render draws the labels at the row positions init recorded.
 * Clicking a bind button sets listeningFor, and the next click or key the host forwards to
 * mouseClicked or keyPressed becomes that binding. The key lookup is then rebuilt, the button
 * label is refreshed and every binding is saved through ModConfig. Reset buttons apply the default
 * key the same way right away, and the game options are saved when the panel is removed.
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

/** The "Keybinds" section of the settings popup: one row per keybind (label, "click to rebind"
 * button, reset-to-default button), plus the listening state that takes the next key press or
 * mouse click as the new binding. */
final class KeybindsPanel implements ConfigPanel {

    private static final int ROW_H = 20;
    private static final int GAP = 5;
    private static final int RESET_BTN_W = 18;
    private static final int BIND_BTN_MIN_W = 50;
    private static final int BIND_BTN_PADDING = 12;
    private static final int TITLE_H = 11;
    private static final int TITLE_GAP = 6;

    private static final int COL_TITLE = 0xFF808080;
    private static final int COL_DIVIDER = 0xFF2A2A2A;

    private Font font;
    private int contentLeft, contentRight;
    private int contentTop;

    /**
     * Row positions are indexed in the order of FoxxzSkyClient.getKeyBindings(); render relies on
     * that list being the same length it was at init.
     */
    private final List<Integer> keybindRowY = new ArrayList<>();
    private final Map<KeyMapping, StyledButton> bindButtons = new HashMap<>();
    /**
     * While this is non-null, the next mouse click or key press is taken as the new binding for
     * this mapping.
     */
    private KeyMapping listeningFor;

    @Override
    public void init(Font font, int contentLeft, int contentTop, int contentWidth, int sectionH, Consumer<AbstractWidget> addWidget) {
        this.font = font;
        this.contentLeft = contentLeft;
        this.contentRight = contentLeft + contentWidth;
        this.contentTop = contentTop;

        List<KeyMapping> keyBindings = FoxxzSkyClient.getKeyBindings();
        // Every bind button uses the width needed by the widest key name, with a 50 px minimum.
        // For example, a 60 px name gives max(50, 72) = 72 for all buttons, so they line up.
        int keybindBtnWidth = BIND_BTN_MIN_W;
        for (KeyMapping kb : keyBindings) {
            int textWidth = font.width(kb.getTranslatedKeyMessage());
            keybindBtnWidth = Math.max(keybindBtnWidth, textWidth + BIND_BTN_PADDING);
        }
        // The bind column ends GAP pixels before the 18 px reset button, which sits flush with
        // contentRight.
        int bindButtonX = contentRight - RESET_BTN_W - GAP - keybindBtnWidth;
        int resetButtonX = contentRight - RESET_BTN_W;

        // Clearing first means that running init again rebuilds the rows without keeping entries
        // from an earlier layout.
        bindButtons.clear();
        keybindRowY.clear();
        int y = contentTop + TITLE_H + TITLE_GAP;
        for (KeyMapping kb : keyBindings) {
            keybindRowY.add(y);

            StyledButton bindBtn = new StyledButton(bindButtonX, y, keybindBtnWidth, ROW_H,
                    kb.getTranslatedKeyMessage(), () -> startListening(kb));
            bindBtn.setHoverAccentColor(KeybindsSettingsScreen.ACCENT);
            bindButtons.put(kb, bindBtn);
            addWidget.accept(bindBtn);

            StyledButton resetBtn = new StyledButton(resetButtonX, y, RESET_BTN_W, ROW_H,
                    Component.literal("\u21BA"), () -> {
                // After setKey, resetMapping rebuilds the lookup from keys to mappings so the
                // restored default key takes effect.
                kb.setKey(kb.getDefaultKey());
                KeyMapping.resetMapping();
                bindButtons.get(kb).setMessage(kb.getTranslatedKeyMessage());
                ModConfig.saveKeyBindings(keyBindings);
            });
            resetBtn.setHoverAccentColor(KeybindsSettingsScreen.ACCENT);
            addWidget.accept(resetBtn);

            y += ROW_H + GAP;
        }
    }

    private void startListening(KeyMapping kb) {
        this.listeningFor = kb;
        bindButtons.get(kb).setMessage(Component.literal("> Press a key <").withStyle(s -> s.withColor(ColorUtil.tintWithWhite(KeybindsSettingsScreen.ACCENT, 0.5f))));
    }

    private void finishListening() {
        // The lookup is rebuilt on every call, but the label refresh and the save happen only when
        // a mapping was actually being listened for.
        KeyMapping.resetMapping();
        if (listeningFor != null) {
            bindButtons.get(listeningFor).setMessage(listeningFor.getTranslatedKeyMessage());
            listeningFor = null;
            ModConfig.saveKeyBindings(FoxxzSkyClient.getKeyBindings());
        }
    }

    @Override
    public void render(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        ctx.text(font, "Keybinds", contentLeft, contentTop, COL_TITLE);
        int dividerY = contentTop + TITLE_H;
        ctx.fill(contentLeft, dividerY - 1, contentRight, dividerY, COL_DIVIDER);

        List<KeyMapping> keyBindings = FoxxzSkyClient.getKeyBindings();
        for (int i = 0; i < keyBindings.size(); i++) {
            int rowY = keybindRowY.get(i);
            ctx.text(font, Component.translatable(keyBindings.get(i).getName()), contentLeft, rowY + (ROW_H - 9) / 2, ColorUtil.tintWithWhite(KeybindsSettingsScreen.ACCENT, 0.35f));
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        if (listeningFor != null) {
            // Any mouse button, the left one included, becomes the binding while listening;
            // returning true stops the click from reaching other widgets.
            listeningFor.setKey(InputConstants.Type.MOUSE.getOrCreate(click.button()));
            finishListening();
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent keyInput) {
        if (listeningFor != null) {
            // Escape clears the binding.
            if (keyInput.key() == InputConstants.KEY_ESCAPE) {
                listeningFor.setKey(InputConstants.UNKNOWN);
            } else {
                // Any key other than Escape is turned into an input key and bound directly.
                listeningFor.setKey(InputConstants.getKey(keyInput));
            }
            finishListening();
            return true;
        }
        return false;
    }

    @Override
    public void onRemoved() {
        // Key mappings are part of the game options, so saving the options here writes them to
        // disk as the section closes.
        Minecraft.getInstance().options.save();
    }
}
