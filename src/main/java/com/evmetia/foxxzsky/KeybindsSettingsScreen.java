/*
 * Builds a panel of rebindable key mappings, drawn below the mod logo. Each mapping gets a bind
 * button and a reset button, and the panel ends with a Back button. Clicking a bind button puts
 * the screen into a listening state, and the next key or mouse press is assigned to that mapping.
 * The button label is then refreshed and every mapping is saved through ModConfig. init computes
 * the layout fields and the y position of each row, which extractRenderState reuses, so rendering
 * assumes the mapping list keeps the same order and size as at init.
 */
package com.evmetia.foxxzsky;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class KeybindsSettingsScreen extends Screen {

    /**
     * Used as the hover accent for every button here and, tinted toward white, for the title, the
     * row labels and the listening prompt.
     */
    public static final int ACCENT = 0xFF999999;

    private static final int PANEL_W = 230;
    private static final int ROW_H = 20;
    private static final int GAP = 5;
    private static final int INSET = 11;
    private static final int CONTENT_GAP = 6;
    private static final int CLOSE_BTN_H = 20;
    private static final int CLOSE_BTN_W = 66;
    private static final int TITLE_H = 20;
    private static final int RESET_BTN_W = 18;
    private static final int BIND_BTN_MIN_W = 50;
    private static final int BIND_BTN_PADDING = 12;

    private static final int COL_BG = 0xCC161616;
    private static final int COL_BORDER = 0xD9282828;
    private static final int COL_DIVIDER = 0xFF3D3D3D;
    private static final int COL_WHITE = 0xFFFFFFFF;

    /**
     * Layout values are computed in init and read by extractRenderState, so they stay valid only
     * until the next init.
     */
    private int panelX, panelY, panelH;
    private int logoY;
    private int contentLeft, contentRight;
    private int bindBtnX, bindBtnW;
    /**
     * Holds one y per mapping, in the same order as FoxxzSkyClient.getKeyBindings(), so row i of
     * the render loop lines up with its buttons.
     */
    private final List<Integer> keybindRowY = new ArrayList<>();

    /**
     * Lets startListening, finishListening and each reset action find the label button of a
     * mapping to relabel it; it is rebuilt on every init.
     */
    private final Map<KeyMapping, StyledButton> bindButtons = new HashMap<>();
    /**
     * Holds the mapping waiting for input, or null when nothing is waiting; while it is set,
     * mouseClicked and keyPressed take input before any widget does.
     */
    private KeyMapping listeningFor = null;

    public KeybindsSettingsScreen() {
        super(Component.literal("FoxxzSky Keybinds"));
    }

    @Override
    protected void init() {
        List<KeyMapping> keyBindings = FoxxzSkyClient.getKeyBindings();

        bindBtnW = BIND_BTN_MIN_W;

        for (KeyMapping kb : keyBindings) {
            // The bind column is as wide as the widest current key label plus padding, with a
            // floor of 50; for example, a 60 px label makes it 72.
            bindBtnW = Math.max(bindBtnW, font.width(kb.getTranslatedKeyMessage()) + BIND_BTN_PADDING);
        }

        // n rows take n heights plus n-1 gaps; for example, 3 mappings take 3*20 + 2*5 = 70.
        int keybindsHeight = keyBindings.size() * ROW_H + (keyBindings.size() - 1) * GAP;
        // With 3 mappings this gives 20 + 6 + 70 + 11 + 20 + 11 = 138.
        panelH = TITLE_H + CONTENT_GAP + keybindsHeight + INSET + CLOSE_BTN_H + INSET;

        panelX = (width - PANEL_W) / 2;

        // Logo height (47) plus the 10px gap between logo and panel
        int blockHeight = 47 + 10 + panelH;

        // Centers the logo and panel together, then drops the panel 57 px below the logo top; for
        // a height of 300 and panelH 138 the block is 195, so logoY = 52 and panelY = 109.
        panelY = (height - blockHeight) / 2 + 47 + 10;
        logoY = panelY - 10 - 47;

        contentLeft = panelX + INSET;
        contentRight = panelX + PANEL_W - INSET;

        // Buttons are right-aligned: reset sits flush with contentRight, and the bind button sits
        // GAP to its left.
        int resetBtnX = contentRight - RESET_BTN_W;
        bindBtnX = resetBtnX - GAP - bindBtnW;

        int y = panelY + TITLE_H + CONTENT_GAP;

        // init runs again when the window is resized, so stale buttons and row positions must go
        // before the rows are rebuilt.
        bindButtons.clear();
        keybindRowY.clear();
        for (KeyMapping kb : keyBindings) {
            keybindRowY.add(y);
            StyledButton bindBtn = new StyledButton(bindBtnX, y, bindBtnW, ROW_H,
                    kb.getTranslatedKeyMessage(), () -> startListening(kb));
            bindBtn.setHoverAccentColor(ACCENT);
            bindButtons.put(kb, bindBtn);
            addRenderableWidget(bindBtn);

            // Restores the default key, then calls KeyMapping.resetMapping so the key lookup sees
            // the change before the label is refreshed and all mappings are saved.
            StyledButton resetBtn = new StyledButton(resetBtnX, y, RESET_BTN_W, ROW_H, Component.literal("↺"), () -> {
                kb.setKey(kb.getDefaultKey());
                KeyMapping.resetMapping();
                bindButtons.get(kb).setMessage(kb.getTranslatedKeyMessage());
                ModConfig.saveKeyBindings(keyBindings);
            });
            resetBtn.setHoverAccentColor(ACCENT);
            addRenderableWidget(resetBtn);

            y += ROW_H + GAP;
        }

        // Centered horizontally, with its bottom INSET above the panel's bottom edge.
        StyledButton closeBtn = new StyledButton(panelX + (PANEL_W - CLOSE_BTN_W) / 2, panelY + panelH - INSET - CLOSE_BTN_H,
                CLOSE_BTN_W, CLOSE_BTN_H, Component.literal("Back"), this::onClose);
        closeBtn.setHoverAccentColor(ACCENT);
        addRenderableWidget(closeBtn);
    }

    /**
     * Only swaps the label for a prompt; the actual binding happens in mouseClicked or keyPressed,
     * followed by finishListening.
     */
    private void startListening(KeyMapping kb) {
        listeningFor = kb;
        bindButtons.get(kb).setMessage(
                Component.literal("> Press a key <")
                        .withStyle(s -> s.withColor(ColorUtil.tintWithWhite(ACCENT, 0.50f))));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // Dims the whole screen behind the panel.
        ctx.fill(0, 0, width, height, 0xC0101010);

        int accent = ACCENT;

        ModLogo.draw(ctx, panelX + PANEL_W / 2, logoY);

        // Fills the panel, then draws four 1 px edges over it as the border.
        ctx.fill(panelX, panelY, panelX + PANEL_W, panelY + panelH, COL_BG);
        ctx.fill(panelX, panelY, panelX + PANEL_W, panelY + 1, COL_BORDER);
        ctx.fill(panelX, panelY + panelH - 1, panelX + PANEL_W, panelY + panelH, COL_BORDER);
        ctx.fill(panelX, panelY, panelX + 1, panelY + panelH, COL_BORDER);
        ctx.fill(panelX + PANEL_W - 1, panelY, panelX + PANEL_W, panelY + panelH, COL_BORDER);

        ctx.centeredText(font, "§lKEYBINDS", panelX + PANEL_W / 2, panelY + 8, ColorUtil.tintWithWhite(accent, 0.9f));
        ctx.fill(panelX + INSET, panelY + TITLE_H, panelX + PANEL_W - INSET, panelY + TITLE_H + 1, COL_DIVIDER);

        List<KeyMapping> keyBindings = FoxxzSkyClient.getKeyBindings();
        for (int i = 0; i < keyBindings.size(); i++) {
            // Reads the row y saved by init for the same index, so the label lines up with that
            // row's buttons.
            int ry = keybindRowY.get(i);
            KeyMapping kb = keyBindings.get(i);
            ctx.text(font, Component.translatable(kb.getName()), contentLeft, ry + 5,
                    ColorUtil.tintWithWhite(accent, 0.35f));
        }

        // Runs last so the buttons draw over the panel background.
        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        // While listening, any mouse button becomes the binding, including a left click on another
        // button, and the event is consumed so no widget reacts.
        if (listeningFor != null) {
            listeningFor.setKey(InputConstants.Type.MOUSE.getOrCreate(click.button()));
            finishListening();
            return true;
        }
        return super.mouseClicked(click, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent keyInput) {
        if (listeningFor != null) {
            // Escape unbinds the mapping instead of closing the screen.
            if (keyInput.key() == InputConstants.KEY_ESCAPE) {
                listeningFor.setKey(InputConstants.UNKNOWN);
            } else {
                // Any other key is bound as pressed.
                listeningFor.setKey(InputConstants.getKey(keyInput));
            }
            finishListening();
            return true;
        }
        return super.keyPressed(keyInput);
    }

    private void finishListening() {
        // Rebuilds the key lookup first, so the new binding takes effect before the label is
        // refreshed and the mappings are saved.
        KeyMapping.resetMapping();
        if (listeningFor != null) {
            bindButtons.get(listeningFor).setMessage(listeningFor.getTranslatedKeyMessage());
            listeningFor = null;
            ModConfig.saveKeyBindings(FoxxzSkyClient.getKeyBindings());
        }
    }

    @Override
    public void removed() {
        // Saves the game options whenever this screen is left.
        minecraft.options.save();
    }

    @Override
    public void onClose() {
        // Always returns to the main ConfigScreen, whatever screen opened this one.
        minecraft.setScreen(new ConfigScreen());
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }
}
