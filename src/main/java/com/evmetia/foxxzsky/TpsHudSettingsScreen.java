/*
 * Shows a centered settings panel below a logo, with four controls for the TPS counter (on/off,
 * background, inset slider, corner cycler) and a Back button. init computes every position from
 * the screen size and the layout constants, creates the widgets and saves the row y that
 * extractRenderState needs for the Inset label. Each button handler writes the new setting to
 * ModConfig and then rebuilds its own label from ModConfig. Turning the counter off makes the
 * three dependent controls inactive, and closing returns to SettingsScreen.
 */
package com.evmetia.foxxzsky;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class TpsHudSettingsScreen extends Screen {

    /**
     * Used as the hover accent for every control and as the base color for the title and the Inset
     * label.
     */
    public static final int ACCENT = 0xFFFFE066;

    private static final int PANEL_W     = 230;
    private static final int ROW_H       = 20;
    private static final int GAP         = 5;
    private static final int INSET       = 11;
    private static final int CONTENT_GAP = 6;
    private static final int CLOSE_BTN_H = 20;
    private static final int CLOSE_BTN_W = 66;
    private static final int TITLE_H     = 20;
    private static final int RESET_BTN_W = 18;

    private static final int COL_BG      = 0xCC161616;
    private static final int COL_BORDER  = 0xD9282828;
    private static final int COL_DIVIDER = 0xFF3D3D3D;

    private static final String TT_TOGGLE     = "Shows an estimated server TPS counter on screen.";
    private static final String TT_BACKGROUND = "Shows a dark background box behind the TPS text.";
    private static final String TT_INSET      = "Distance from the screen edge in pixels.";
    private static final String TT_ANCHOR     = "Which corner of the screen the TPS counter is shown in.";

    /**
     * Set in init and read while rendering, so init must run before the first frame.
     */
    private int panelX, panelY, panelH, logoY, contentLeft, contentRight;
    private int insetRowY;

    private StyledButton toggleButton;
    private StyledButton anchorButton;
    private StyledButton backgroundToggleButton;
    private StyledSlider insetSlider;

    public TpsHudSettingsScreen() {
        super(Component.literal("FoxxzSky TPS Display"));
    }

    @Override
    protected void init() {
        // Four rows with three gaps between them: 4 × 20 + 3 × 5 = 95.
        int contentHeight = 4 * ROW_H + 3 * GAP;
        // Title, content gap, rows, inset, Back button, inset: 20 + 6 + 95 + 11 + 20 + 11 = 163.
        panelH = TITLE_H + CONTENT_GAP + contentHeight + INSET + CLOSE_BTN_H + INSET;

        panelX = (this.width - PANEL_W) / 2;
        // logo is 47px tall with a 10px gap above the panel
        int blockHeight = ModLogo.HEIGHT + ModLogo.GAP + panelH;
        // Centers logo, gap and panel as one block and places the panel below the logo; logoY then
        // works back to the block's top.
        panelY = (this.height - blockHeight) / 2 + ModLogo.HEIGHT + ModLogo.GAP;
        logoY  = panelY - ModLogo.GAP - ModLogo.HEIGHT;

        contentLeft  = panelX + INSET;
        contentRight = panelX + PANEL_W - INSET;
        // 230 − 2 × 11 = 208 px wide.
        int contentWidth = contentRight - contentLeft;

        int y = panelY + TITLE_H + CONTENT_GAP;

        toggleButton = new StyledButton(contentLeft, y, contentWidth, ROW_H, toggleText(), this::doToggle);
        toggleButton.setHoverAccentColor(ACCENT);
        toggleButton.setTooltip(Tooltip.create(Component.literal(TT_TOGGLE)));
        addRenderableWidget(toggleButton);
        y += ROW_H + GAP;

        backgroundToggleButton = new StyledButton(contentLeft, y, contentWidth, ROW_H, backgroundToggleText(), this::doToggleBackground);
        backgroundToggleButton.setHoverAccentColor(ACCENT);
        backgroundToggleButton.setTooltip(Tooltip.create(Component.literal(TT_BACKGROUND)));
        addRenderableWidget(backgroundToggleButton);
        y += ROW_H + GAP;

        // Saved so the Inset label can be drawn on the same row, left of the slider.
        insetRowY = y;
        int sliderW = 103;
        // Right-aligned in the content area, leaving the left side free for the label.
        int sliderX = contentRight - sliderW;
        insetSlider = new StyledSlider(
            sliderX, y, sliderW, ROW_H,
            2, 40, 1,
            ModConfig.getStatsHudInset(ModConfig.getTpsHudAnchorIndex()),
            inset -> Component.literal(inset + "px"),
            inset -> ModConfig.setStatsHudInset(ModConfig.getTpsHudAnchorIndex(), inset)
        );
        insetSlider.setAccentColor(ACCENT);
        insetSlider.setTooltip(Tooltip.create(Component.literal(TT_INSET)));
        addRenderableWidget(insetSlider);
        y += ROW_H + GAP;

        anchorButton = new StyledButton(contentLeft, y, contentWidth, ROW_H, anchorText(), this::doCycleAnchor);
        anchorButton.setHoverAccentColor(ACCENT);
        anchorButton.setTooltip(Tooltip.create(Component.literal(TT_ANCHOR)));
        addRenderableWidget(anchorButton);

        // Must come after all three dependent widgets exist, because it sets their active flags.
        updateDependentState();

        StyledButton backButton = new StyledButton(
            panelX + (PANEL_W - CLOSE_BTN_W) / 2,
            panelY + panelH - INSET - CLOSE_BTN_H,
            CLOSE_BTN_W, CLOSE_BTN_H, Component.literal("Back"), this::onClose);
        backButton.setHoverAccentColor(ACCENT);
        addRenderableWidget(backButton);
    }

    private void doToggle() {
        // Flips the stored flag first so that toggleText and updateDependentState read the new
        // value.
        ModConfig.setTpsHudEnabled(!ModConfig.isTpsHudEnabled());
        toggleButton.setMessage(toggleText());
        updateDependentState();
    }

    private void updateDependentState() {
        boolean on = ModConfig.isTpsHudEnabled();
        // Inactive widgets show no hover state and draw their disabled look.
        backgroundToggleButton.active = on;
        insetSlider.active            = on;
        anchorButton.active           = on;
    }

    private Component toggleText() {
        boolean on = ModConfig.isTpsHudEnabled();
        // The star glyph, the word and the color all come from the same current flag.
        return Component.literal((on ? "✦ " : "✧ ") + "TPS Display: " + (on ? "ON" : "OFF"))
            .withStyle(s -> s.withColor(on ? ColorUtil.tintWithWhite(ACCENT, 0.5f) : 0xFF666666));
    }

    private void doCycleAnchor() {
        // Passes index + 1, so any wrap back to the first corner is up to ModConfig; anchorText
        // then indexes ANCHOR_LABELS with whatever the getter returns.
        ModConfig.setTpsHudAnchorIndex(ModConfig.getTpsHudAnchorIndex() + 1);
        anchorButton.setMessage(anchorText());
    }

    private Component anchorText() {
        String label = ModConfig.ANCHOR_LABELS[ModConfig.getTpsHudAnchorIndex()];
        return Component.literal("Position: " + label);
    }

    private void doToggleBackground() {
        ModConfig.setStatsHudBackgroundEnabled(!ModConfig.isStatsHudBackgroundEnabled());
        backgroundToggleButton.setMessage(backgroundToggleText());
    }

    private Component backgroundToggleText() {
        boolean on = ModConfig.isStatsHudBackgroundEnabled();
        return Component.literal((on ? "✦ " : "✧ ") + "Background: " + (on ? "ON" : "OFF"))
            .withStyle(s -> s.withColor(on ? ColorUtil.tintWithWhite(ACCENT, 0.5f) : 0xFF666666));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // The backdrop is drawn first, then the logo and panel, and super last so that the widgets
        // sit on top.
        ctx.fill(0, 0, this.width, this.height, 0xC0101010);

        int accent = ACCENT;

        ModLogo.draw(ctx, panelX + PANEL_W / 2, logoY);

        ctx.fill(panelX, panelY, panelX + PANEL_W, panelY + panelH, COL_BG);
        ctx.fill(panelX, panelY,              panelX + PANEL_W, panelY + 1,          COL_BORDER);
        ctx.fill(panelX, panelY + panelH - 1, panelX + PANEL_W, panelY + panelH,     COL_BORDER);
        ctx.fill(panelX,             panelY, panelX + 1, panelY + panelH, COL_BORDER);
        ctx.fill(panelX + PANEL_W - 1, panelY, panelX + PANEL_W, panelY + panelH, COL_BORDER);

        // The §l code makes the title bold.
        ctx.centeredText(this.font, "§lTPS DISPLAY", panelX + PANEL_W / 2, panelY + 8, ColorUtil.tintWithWhite(accent, 0.9f));
        ctx.fill(panelX + INSET, panelY + TITLE_H, panelX + PANEL_W - INSET, panelY + TITLE_H + 1, COL_DIVIDER);

        ctx.text(this.font, "Inset", contentLeft, insetRowY + 5, ColorUtil.tintWithWhite(accent, 0.35f));

        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    @Override
    public void onClose() {
        // Goes back to SettingsScreen rather than leaving the menus.
        this.minecraft.setScreen(new SettingsScreen());
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a singleplayer world running while this screen is open.
        return false;
    }
}
