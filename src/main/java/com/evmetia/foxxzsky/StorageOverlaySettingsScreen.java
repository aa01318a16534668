/*
 * Shows the settings panel for the storage overlay, centered below the mod logo. It holds an
 * enable toggle, a column slider and a scrollbar toggle, and each one writes straight to ModConfig
 * when changed. init computes the panel geometry and saves the coordinates that extractRenderState
 * later uses to draw the backdrop, borders, title, divider and "Columns" label under the widgets.
 * While Firmament is installed, the enable toggle is locked with an explanatory tooltip.
 * updateDependentState greys out the slider and the scrollbar toggle whenever the overlay is
 * effectively off. Back and close both return to SettingsScreen.
 */
package com.evmetia.foxxzsky;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class StorageOverlaySettingsScreen extends Screen {
    public static final int ACCENT     = 0xFFFF6B5B;
    private static final int PANEL_W    = 230;
    private static final int ROW_H      = 20;
    private static final int GAP        = 5;
    private static final int INSET      = 11;
    private static final int CONTENT_GAP = 6;
    private static final int CLOSE_BTN_H = 20;
    private static final int CLOSE_BTN_W = 66;

    private static final int TITLE_H = 20;

    private static final int RESET_BTN_W = 18;

    private static final int COL_BG      = 0xCC161616;
    private static final int COL_BORDER  = 0xD9282828;
    private static final int COL_DIVIDER = 0xFF3D3D3D;
    private static final int COL_WHITE   = 0xFFFFFFFF;

    private static final String TT_ENABLED    = "Shows your storage contents as an overlay while inside a chest, backpack, etc.";
    private static final String TT_COLUMNS    = "Number of columns the storage overlay uses.";
    private static final String TT_SCROLLBAR  = "Shows a scrollbar on the right side of the overlay.";

    private int panelX, panelY, panelH;
    private int logoY;
    private int contentLeft, contentRight;

    private int columnsRowY;

    private StyledButton enabledToggle;
    private StyledButton scrollbarToggle;
    private StyledSlider columnsSlider;

    public StorageOverlaySettingsScreen() { super(Component.literal("FoxxzSky Storage Overlay")); }

    @Override
    protected void init() {
        // Three rows of 20 with two 5 px gaps give 70. panelH is then 20 + 6 + 70 + 11 + 20 + 11 =
        // 138.
        int contentHeight = (ROW_H + GAP) * 3 - GAP;
        panelH = TITLE_H + CONTENT_GAP + contentHeight + INSET + CLOSE_BTN_H + INSET;
        panelX = (this.width - PANEL_W) / 2;
        // The logo block is 47px tall with a 10px gap above the panel.
        int blockHeight = ModLogo.HEIGHT + ModLogo.GAP + panelH;
        // Centers the combined logo-plus-panel block vertically, then steps past the logo and its
        // gap to the panel's top edge.
        panelY = (this.height - blockHeight) / 2 + ModLogo.HEIGHT + ModLogo.GAP;
        logoY  = panelY - ModLogo.GAP - ModLogo.HEIGHT;
        contentLeft  = panelX + INSET;
        contentRight = panelX + PANEL_W - INSET;
        int contentWidth = contentRight - contentLeft;

        int y = panelY + TITLE_H + CONTENT_GAP;
        enabledToggle = new StyledButton(contentLeft, y, contentWidth, ROW_H,
                enabledToggleText(), this::doToggleEnabled);
        // This branch and the next are exact complements: a locked toggle gets the Firmament
        // tooltip, and an unlocked one gets the accent hover and the normal tooltip.
        if (ModConfig.isFirmamentInstalled()) {
            enabledToggle.active = false;
            enabledToggle.setTooltip(Tooltip.create(Component.literal(
                    "Automatically disabled: Firmament is installed and already provides its own storage overlay.")));
        }
        if (!ModConfig.isFirmamentInstalled()) {
            enabledToggle.setHoverAccentColor(ACCENT);
            enabledToggle.setTooltip(Tooltip.create(Component.literal(TT_ENABLED)));
        }
        addRenderableWidget(enabledToggle);
        y += ROW_H + GAP;

        columnsRowY = y;
        // The slider is right-aligned in the row, which leaves the left part free for the
        // "Columns" label that extractRenderState draws at columnsRowY + 5.
        int sliderW = 103;
        int sliderX = contentRight - sliderW;
        // Starts from the stored column count and writes every change through
        // ModConfig::setStorageOverlayColumns.
        columnsSlider = new StyledSlider(sliderX, y, sliderW, ROW_H,
                2, 4, 1,
                ModConfig.getStorageOverlayColumns(),
                v -> Component.literal(String.valueOf(v)),
                ModConfig::setStorageOverlayColumns);
        columnsSlider.setAccentColor(ACCENT);
        columnsSlider.setTooltip(Tooltip.create(Component.literal(TT_COLUMNS)));
        addRenderableWidget(columnsSlider);
        y += ROW_H + GAP;

        scrollbarToggle = new StyledButton(contentLeft, y, contentWidth, ROW_H,
                scrollbarToggleText(), this::doToggleScrollbar);
        scrollbarToggle.setHoverAccentColor(ACCENT);
        scrollbarToggle.setTooltip(Tooltip.create(Component.literal(TT_SCROLLBAR)));
        addRenderableWidget(scrollbarToggle);

        // This call must come after both columnsSlider and scrollbarToggle exist, because it sets
        // their active flags.
        updateDependentState();

        // The button is centered horizontally, with its bottom edge INSET above the panel's bottom
        // border.
        StyledButton backButton = new StyledButton(panelX + (PANEL_W - CLOSE_BTN_W) / 2, panelY + panelH - INSET - CLOSE_BTN_H,
                CLOSE_BTN_W, CLOSE_BTN_H, Component.literal("Back"), this::onClose);
        backButton.setHoverAccentColor(ACCENT);
        addRenderableWidget(backButton);
    }

    private void doToggleEnabled() {
        // The button is already inactive in this case, but the handler also refuses, so the
        // setting can't change while Firmament is present.
        if (ModConfig.isFirmamentInstalled()) return; // auto-disabled; toggle locked
        ModConfig.setStorageOverlayEnabled(!ModConfig.getStorageOverlayEnabled());
        enabledToggle.setMessage(enabledToggleText());
        updateDependentState();
    }

    private void updateDependentState() {
        // Uses the same condition as enabledToggleText, so the label and the enabled state of the
        // dependent widgets always agree.
        boolean on = !ModConfig.isFirmamentInstalled() && ModConfig.getStorageOverlayEnabled();
        columnsSlider.active = on;
        scrollbarToggle.active = on;
    }

    private Component enabledToggleText() {
        boolean on = !ModConfig.isFirmamentInstalled() && ModConfig.getStorageOverlayEnabled();
        return Component.literal((on ? "✦ " : "✧ ") + "Storage Overlay: " + (on ? "ON" : "OFF"))
                .withStyle(s -> s.withColor(on ? ColorUtil.tintWithWhite(ACCENT, 0.5f) : 0xFF666666));
    }

    private void doToggleScrollbar() {
        // Flips the stored setting, then rebuilds the label so it shows the new state.
        ModConfig.setStorageOverlayShowScrollbar(!ModConfig.getStorageOverlayShowScrollbar());
        scrollbarToggle.setMessage(scrollbarToggleText());
    }

    private Component scrollbarToggleText() {
        boolean on = ModConfig.getStorageOverlayShowScrollbar();
        return Component.literal((on ? "✦ " : "✧ ") + "Scrollbar: " + (on ? "ON" : "OFF"))
                .withStyle(s -> s.withColor(on ? ColorUtil.tintWithWhite(ACCENT, 0.5f) : 0xFF666666));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // Dims the whole game view behind the panel.
        ctx.fill(0, 0, this.width, this.height, 0xC0101010);

        ModLogo.draw(ctx, panelX + PANEL_W / 2, logoY);

        // Fills the panel background, then draws a 1 px border along the top, bottom, left and
        // right edges.
        ctx.fill(panelX,            panelY,             panelX + PANEL_W,     panelY + panelH,     COL_BG);
        ctx.fill(panelX,            panelY,             panelX + PANEL_W,     panelY + 1,          COL_BORDER);
        ctx.fill(panelX,            panelY + panelH-1,  panelX + PANEL_W,     panelY + panelH,     COL_BORDER);
        ctx.fill(panelX,            panelY,             panelX + 1,           panelY + panelH,     COL_BORDER);
        ctx.fill(panelX+PANEL_W-1,  panelY,             panelX + PANEL_W,     panelY + panelH,     COL_BORDER);

        // The §l prefix is Minecraft's bold formatting code.
        ctx.centeredText(font, "§lSTORAGE OVERLAY", panelX + PANEL_W/2, panelY + 8, ColorUtil.tintWithWhite(ACCENT, 0.9f));
        ctx.fill(panelX + INSET, panelY + TITLE_H, panelX + PANEL_W - INSET, panelY + TITLE_H + 1, COL_DIVIDER);

        ctx.text(font, "Columns", contentLeft, columnsRowY + 5, ColorUtil.tintWithWhite(ACCENT, 0.35f));

        // Widgets are drawn last, so they appear over the panel fills and labels.
        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    /**
     * The game keeps running while this screen is open.
     */
    @Override public boolean isPauseScreen() { return false; }

    @Override public void onClose() {
        // Both the Back button and closing the screen return to the main SettingsScreen instead of
        // leaving the menus.
        this.minecraft.setScreen(new SettingsScreen());
    }
}
