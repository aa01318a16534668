/*
 * Builds a centred settings panel of on/off buttons and sliders under a logo header, each backed
 * by a ModConfig getter and setter. init works out the geometry from the constants and creates
 * every widget from the stored config, so a reopened screen shows the current state. Each toggle
 * handler flips its flag, relabels its button and works out again which sliders are active. The
 * Player Distance and nametag toggles both feed updateNametagPlayerSliderState, which alone sets
 * the player nametag slider's state and tooltip. extractRenderState paints the backdrop and frame
 * before the widgets, and closing always returns to SettingsScreen.
 */
package com.evmetia.foxxzsky;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class OptimizationsScreen extends Screen {
    /**
     * Opaque ARGB accent used for hover outlines, slider fills, toggle labels and the title; the
     * labels and the title tint it toward white rather than use it as is.
     */
    public static final int ACCENT = 0xFF4FC3F7;

    /**
     * Layout sizes in GUI pixels; init derives the panel height and every row position from these,
     * so changing ROW_H or a gap moves all rows and the Back button together.
     */
    private static final int PANEL_W = 280;
    private static final int ROW_H = 20;
    private static final int GAP = 5;
    private static final int GROUP_GAP = 10;
    private static final int INSET = 11;
    private static final int CONTENT_GAP = 6;
    private static final int CLOSE_BTN_H = 20;
    private static final int CLOSE_BTN_W = 66;
    private static final int TITLE_H = 20;
    private static final int RESET_BTN_W = 18;

    /**
     * ARGB colours; alpha bytes below FF let the dimmed world show faintly through the panel and
     * its border.
     */
    private static final int COL_BG = 0xCC161616;
    private static final int COL_BORDER = 0xD9282828;
    private static final int COL_DIVIDER = 0xFF3D3D3D;

    /**
     * Geometry set each time init runs and read again by extractRenderState, so the drawn frame
     * stays aligned with the widgets.
     */
    private int panelX, panelY, panelH, logoY;
    private int contentLeft, contentRight;

    private StyledButton playerCullingToggle;
    private StyledButton renderDistanceToggle;
    private StyledButton layerCullingToggle;
    private StyledButton hideArmorToggle;
    private StyledButton nametagOptToggle;
    private StyledSlider renderDistSlider;
    private StyledSlider layerDistSlider;
    private StyledSlider nametagPlayerSlider;
    private StyledSlider nametagOtherSlider;

    public OptimizationsScreen() {
        super(Component.literal("FoxxzSky Optimizations"));
    }

    @Override
    protected void init() {
        // Five rows separated by group gaps (player culling, render distance, layer culling,
        // hide armor, nametag toggle), then the paired nametag sliders right below the toggle.
        int contentHeight = 4 * (ROW_H + GROUP_GAP)
                + ROW_H + GAP + ROW_H;

        // Worked out: contentHeight is 4 × 30 + 20 + 5 + 20 = 165, so panelH is 20 + 6 + 165 + 11
        // + 20 + 11 = 233.
        panelH = TITLE_H + CONTENT_GAP + contentHeight + INSET + CLOSE_BTN_H + INSET;

        // Center the logo header and the panel as one block; the panel sits below the header.
        final int vShift = ModLogo.HEIGHT + ModLogo.GAP;
        panelX = (this.width - PANEL_W) / 2;
        // Half the leftover height goes above the header-plus-panel block, then vShift pushes the
        // panel down so the header fits above it; integer division drops a pixel on odd
        // remainders.
        panelY = (this.height - (vShift + panelH)) / 2 + vShift;

        // Equals panelY - vShift, the top of that centred block.
        logoY = panelY - ModLogo.GAP - ModLogo.HEIGHT;

        contentLeft = panelX + INSET;
        contentRight = panelX + PANEL_W - INSET;
        // With PANEL_W 280 and INSET 11 on each side this is 258.
        int contentWidth = contentRight - contentLeft;

        int sliderW = 103;
        int sliderGap = 5;
        int sliderX = contentRight - sliderW;
        // Rows that hold a slider split the width: the toggle gets 258 - 103 - 5 = 150, and the
        // slider is right-aligned to contentRight.
        int toggleW = contentWidth - sliderW - sliderGap;

        // The first row starts below the title strip and the divider drawn at panelY + TITLE_H.
        int y = panelY + TITLE_H + CONTENT_GAP;

        // Full-width row; the method reference runs against this screen's fields, which are all
        // assigned before any click can happen.
        playerCullingToggle = new StyledButton(contentLeft, y, contentWidth, ROW_H, playerCullingToggleText(), this::doTogglePlayerCulling);
        playerCullingToggle.setHoverAccentColor(ACCENT);
        playerCullingToggle.setTooltip(Tooltip.create(Component.literal(TT_PLAYER_CULLING)));
        addRenderableWidget(playerCullingToggle);
        // Each advance adds ROW_H plus a gap; these steps must match the contentHeight sum above,
        // or the last row overlaps the Back button.
        y += ROW_H + GROUP_GAP;

        renderDistanceToggle = new StyledButton(contentLeft, y, toggleW, ROW_H, renderDistanceToggleText(), this::doToggleRenderDistance);
        renderDistanceToggle.setHoverAccentColor(ACCENT);
        renderDistanceToggle.setTooltip(Tooltip.create(Component.literal(TT_RENDER_DISTANCE_TOGGLE)));
        addRenderableWidget(renderDistanceToggle);

        // Starts from the stored percentage, labels the value with a percent sign and hands each
        // new value to ModConfig's setter.
        renderDistSlider = new StyledSlider(sliderX, y, sliderW, ROW_H, 50, 100, 5, ModConfig.getRenderDistancePercent(), value -> Component.literal(value + "%"), ModConfig::setRenderDistancePercent);
        renderDistSlider.setAccentColor(ACCENT);
        renderDistSlider.setTooltip(Tooltip.create(Component.literal(TT_RENDER_DISTANCE_SLIDER)));
        addRenderableWidget(renderDistSlider);
        y += ROW_H + GROUP_GAP;

        layerCullingToggle = new StyledButton(contentLeft, y, toggleW, ROW_H, layerCullingToggleText(), this::doToggleLayerCulling);
        layerCullingToggle.setHoverAccentColor(ACCENT);
        layerCullingToggle.setTooltip(Tooltip.create(Component.literal(TT_LAYER_CULLING_TOGGLE)));
        addRenderableWidget(layerCullingToggle);

        // Same pattern as the percentage slider, labelled in metres and fed from the stored layer
        // culling distance.
        layerDistSlider = new StyledSlider(sliderX, y, sliderW, ROW_H, 8, 32, 1, ModConfig.getLayerCullingDistance(), value -> Component.literal(value + "m"), ModConfig::setLayerCullingDistance);
        layerDistSlider.setAccentColor(ACCENT);
        layerDistSlider.setTooltip(Tooltip.create(Component.literal(TT_LAYER_CULLING_SLIDER)));
        addRenderableWidget(layerDistSlider);
        y += ROW_H + GROUP_GAP;

        hideArmorToggle = new StyledButton(contentLeft, y, contentWidth, ROW_H, hideArmorToggleText(), this::doToggleHideArmor);
        hideArmorToggle.setHoverAccentColor(ACCENT);
        hideArmorToggle.setTooltip(Tooltip.create(Component.literal(TT_HIDE_ARMOR)));
        addRenderableWidget(hideArmorToggle);
        y += ROW_H + GROUP_GAP;

        // Toggle on its own row, the two distance sliders paired together on the next row.
        nametagOptToggle = new StyledButton(contentLeft, y, contentWidth, ROW_H, nametagOptToggleText(), this::doToggleNametagOpt);
        nametagOptToggle.setHoverAccentColor(ACCENT);
        nametagOptToggle.setTooltip(Tooltip.create(Component.literal(TT_NAMETAG_TOGGLE)));
        addRenderableWidget(nametagOptToggle);
        // Only the small GAP here, so the slider pair reads as part of the nametag toggle's group.
        y += ROW_H + GAP;

        int sliderPairGap = 5;
        // (258 - 5) / 2 truncates to 126, so the pair spans 257 pixels and ends one pixel short of
        // contentRight.
        int sliderPairW = (contentWidth - sliderPairGap) / 2;
        nametagPlayerSlider = new StyledSlider(contentLeft, y, sliderPairW, ROW_H, 16, 96, 8, ModConfig.getNametagDistance(), value -> Component.literal("Player " + value + "m"), ModConfig::setNametagDistance);
        nametagPlayerSlider.setAccentColor(ACCENT);
        addRenderableWidget(nametagPlayerSlider);
        // Must run after nametagPlayerSlider is assigned, because it writes that field's active
        // flag and tooltip; that is also why no tooltip is set just above.
        updateNametagPlayerSliderState();

        nametagOtherSlider = new StyledSlider(contentLeft + sliderPairW + sliderPairGap, y, sliderPairW, ROW_H, 16, 96, 8, ModConfig.getNametagDistance(), value -> Component.literal("Other " + value + "m"), ModConfig::setNametagDistance);
        nametagOtherSlider.setAccentColor(ACCENT);
        nametagOtherSlider.setTooltip(Tooltip.create(Component.literal(TT_NAMETAG_OTHER_SLIDER)));
        addRenderableWidget(nametagOtherSlider);
        // Active flags come from the stored config, so disabled options open greyed out; the
        // handlers below keep them in sync afterwards.
        nametagOtherSlider.active = ModConfig.isNametagOptimizationsEnabled();

        renderDistSlider.active = ModConfig.isRenderDistanceEnabled();
        layerDistSlider.active = ModConfig.isLayerCullingEnabled();

        // Centred horizontally (panelX + 140 - 33) and sitting INSET above the panel's bottom
        // edge, which puts it at panelY + 202 with the numbers above.
        StyledButton closeBtn = new StyledButton(panelX + PANEL_W / 2 - CLOSE_BTN_W / 2, panelY + panelH - INSET - CLOSE_BTN_H, CLOSE_BTN_W, CLOSE_BTN_H, Component.literal("Back"), this::onClose);
        closeBtn.setHoverAccentColor(ACCENT);
        addRenderableWidget(closeBtn);
    }

    /**
     * Flip first, then rebuild the label: playerCullingToggleText reads the config again, so the
     * opposite order would show the old state.
     */
    private void doTogglePlayerCulling() {
        ModConfig.setPlayerCullingEnabled(!ModConfig.isPlayerCullingEnabled());
        playerCullingToggle.setMessage(playerCullingToggleText());
    }

    /**
     * Label style shared by all toggles: a filled star and the accent tinted halfway toward white
     * when on, a hollow star and flat grey when off.
     */
    private Component playerCullingToggleText() {
        boolean on = ModConfig.isPlayerCullingEnabled();
        return Component.literal((on ? "✦ " : "✧ ") + "Player Culling: " + (on ? "ON" : "OFF"))
                .withStyle(s -> s.withColor(on ? ColorUtil.tintWithWhite(ACCENT, 0.5f) : 0xFF666666));
    }

    /**
     * Besides its own slider, this flag decides whether the player nametag slider is overridden,
     * so that slider's state is worked out again too.
     */
    private void doToggleRenderDistance() {
        ModConfig.setRenderDistanceEnabled(!ModConfig.isRenderDistanceEnabled());
        renderDistanceToggle.setMessage(renderDistanceToggleText());
        renderDistSlider.active = ModConfig.isRenderDistanceEnabled();
        updateNametagPlayerSliderState();
    }

    // While Player Distance is on it overrides the player nametag distance, so the
    // player slider is disabled and its tooltip notes the override.
    private void updateNametagPlayerSliderState() {
        boolean overridden = ModConfig.isRenderDistanceEnabled();
        // The master toggle also disables the slider; the tooltip only reflects the override.
        boolean masterOn = ModConfig.isNametagOptimizationsEnabled();
        // For example, master on with Player Distance on gives false; only master on with Player
        // Distance off leaves the slider usable.
        nametagPlayerSlider.active = masterOn && !overridden;

        // When overridden, the base text, a newline and the warning coloured COL_OVERRIDE_WARNING
        // are joined into one tooltip.
        Component tooltip = overridden
                ? Component.literal(TT_NAMETAG_PLAYER_SLIDER + "\n")
                        .append(Component.literal(TT_NAMETAG_PLAYER_OVERRIDDEN)
                                .withStyle(s -> s.withColor(COL_OVERRIDE_WARNING)))
                : Component.literal(TT_NAMETAG_PLAYER_SLIDER);
        nametagPlayerSlider.setTooltip(Tooltip.create(tooltip));
    }

    private Component renderDistanceToggleText() {
        boolean on = ModConfig.isRenderDistanceEnabled();
        return Component.literal((on ? "✦ " : "✧ ") + "Player Distance: " + (on ? "ON" : "OFF"))
                .withStyle(s -> s.withColor(on ? ColorUtil.tintWithWhite(ACCENT, 0.5f) : 0xFF666666));
    }

    /**
     * The distance slider is usable only while layer culling is on.
     */
    private void doToggleLayerCulling() {
        ModConfig.setLayerCullingEnabled(!ModConfig.isLayerCullingEnabled());
        layerCullingToggle.setMessage(layerCullingToggleText());
        layerDistSlider.active = ModConfig.isLayerCullingEnabled();
    }

    private Component layerCullingToggleText() {
        boolean on = ModConfig.isLayerCullingEnabled();
        return Component.literal((on ? "✦ " : "✧ ") + "Layer Culling: " + (on ? "ON" : "OFF"))
                .withStyle(s -> s.withColor(on ? ColorUtil.tintWithWhite(ACCENT, 0.5f) : 0xFF666666));
    }

    /**
     * No slider depends on this flag, so only the label is refreshed.
     */
    private void doToggleHideArmor() {
        ModConfig.setHideArmorEnabled(!ModConfig.isHideArmorEnabled());
        hideArmorToggle.setMessage(hideArmorToggleText());
    }

    private Component hideArmorToggleText() {
        boolean on = ModConfig.isHideArmorEnabled();
        return Component.literal((on ? "✦ " : "✧ ") + "Hide Armor: " + (on ? "ON" : "OFF"))
                .withStyle(s -> s.withColor(on ? ColorUtil.tintWithWhite(ACCENT, 0.5f) : 0xFF666666));
    }

    /**
     * The master flag affects both nametag sliders: the other-entities one directly, and the
     * player one through updateNametagPlayerSliderState.
     */
    private void doToggleNametagOpt() {
        ModConfig.setNametagOptimizationsEnabled(!ModConfig.isNametagOptimizationsEnabled());
        nametagOptToggle.setMessage(nametagOptToggleText());
        // The other-entities slider follows only the master toggle, not Player Distance.
        nametagOtherSlider.active = ModConfig.isNametagOptimizationsEnabled();
        updateNametagPlayerSliderState();
    }

    private Component nametagOptToggleText() {
        boolean on = ModConfig.isNametagOptimizationsEnabled();
        return Component.literal((on ? "✦ " : "✧ ") + "Nametag Distance: " + (on ? "ON" : "OFF"))
                .withStyle(s -> s.withColor(on ? ColorUtil.tintWithWhite(ACCENT, 0.5f) : 0xFF666666));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float partialTick) {
        // Dims the whole screen first; fills paint in call order, so every later fill covers this
        // one.
        ctx.fill(0, 0, this.width, this.height, 0xC0101010);

        // Logo centred on the panel's midline, at the logoY worked out in init.
        ModLogo.draw(ctx, panelX + PANEL_W / 2, logoY);

        ctx.fill(panelX, panelY, panelX + PANEL_W, panelY + panelH, COL_BG);
        // Four one-pixel strips along the top, bottom, left and right edges, drawn over the
        // background fill, form the border.
        ctx.fill(panelX, panelY, panelX + PANEL_W, panelY + 1, COL_BORDER);
        ctx.fill(panelX, panelY + panelH - 1, panelX + PANEL_W, panelY + panelH, COL_BORDER);
        ctx.fill(panelX, panelY, panelX + 1, panelY + panelH, COL_BORDER);
        ctx.fill(panelX + PANEL_W - 1, panelY, panelX + PANEL_W, panelY + panelH, COL_BORDER);

        // §l is the legacy formatting code for bold; the y offset of 8 places the line inside the
        // 20-pixel title strip.
        ctx.centeredText(this.font, "§lOPTIMIZATIONS", panelX + PANEL_W / 2, panelY + 8, ColorUtil.tintWithWhite(ACCENT, 0.9f));

        // One-pixel divider, inset like the content, at the bottom of the title strip.
        ctx.fill(panelX + INSET, panelY + TITLE_H, panelX + PANEL_W - INSET, panelY + TITLE_H + 1, COL_DIVIDER);

        // Called last so the widgets draw over the panel.
        super.extractRenderState(ctx, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        // Reached from the Back button and from the screen's own close handling, so both lead to a
        // new SettingsScreen rather than to any earlier screen.
        this.minecraft.setScreen(new SettingsScreen());
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game from pausing while this screen is open.
        return false;
    }

    /**
     * Opaque red used only for the override warning line in the player slider's tooltip.
     */
    private static final int COL_OVERRIDE_WARNING = 0xFFFF5555;
    /**
     * Tooltip texts; a \n inside a string starts a new tooltip line.
     */
    private static final String TT_PLAYER_CULLING = "Fully occluded players (behind blocks) are rendered without a body model. Their nametag stays visible normally.";
    private static final String TT_RENDER_DISTANCE_TOGGLE = "Other players beyond this percentage of your render distance aren't rendered at all, including their nametag.";
    private static final String TT_RENDER_DISTANCE_SLIDER = "Percentage of your current render distance setting used as the cutoff for other players.";
    private static final String TT_LAYER_CULLING_TOGGLE = "Hides the second skin layer (jacket, sleeves, pants, hat) on other players beyond this distance. Barely noticeable visually.";
    private static final String TT_LAYER_CULLING_SLIDER = "Distance in blocks at which the second skin layer gets hidden.";
    private static final String TT_HIDE_ARMOR = "Hides other players' armor. Your own armor stays visible, mobs are never affected.\n\nNote: Hypixel NPCs are player entities too, so their armor gets hidden as well.";
    private static final String TT_NAMETAG_TOGGLE = "Hides nametags beyond a distance - players and all other entities use separate distances (see below).";
    private static final String TT_NAMETAG_PLAYER_SLIDER = "Distance in blocks for other players' nametags.";
    private static final String TT_NAMETAG_PLAYER_OVERRIDDEN = "Overridden while Player Distance is on - has no effect.";
    private static final String TT_NAMETAG_OTHER_SLIDER = "Distance in blocks for all other entities' nametags (mobs, pets, etc.).";
}
