/*
 * Runs the settings screen for the inventory HUD, writing every change straight to ModConfig as
 * soon as a control changes. init computes the whole layout once, builds the toggle, slider and
 * button rows from top to bottom, and stores the row Y positions that extractRenderState later
 * uses for the flush-left labels beside the right-aligned controls. Turning the HUD off
 * deactivates the opacity, size, position and bounce controls until it is turned back on. Leaving
 * the screen opens SettingsScreen instead of returning to whatever screen was open before.
 */
package com.evmetia.foxxzsky;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class InventoryHudSettingsScreen extends Screen {

    public InventoryHudSettingsScreen() {
        super(Component.literal("FoxxzSky Inventory HUD"));
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Opaque ARGB accent used for widget hover and slider accents, and also, blended toward white,
     * for the title, the labels and the ON text.
     */
    public static final int ACCENT = 0xFF6ECB63;

    private static final int PANEL_W = 230;
    private static final int ROW_H = 20;
    private static final int GAP = 5;
    private static final int INSET = 11;
    private static final int CONTENT_GAP = 6;
    private static final int CLOSE_BTN_H = 20;
    private static final int CLOSE_BTN_W = 66;
    private static final int TITLE_H = 20;
    private static final int RESET_BTN_W = 18;
    /**
     * Also used as the step of the size slider, so both sliders move in increments of 5.
     */
    private static final int OPACITY_STEP = 5;

    /**
     * ARGB colours where the high byte is alpha, so 0xCC in COL_BG gives a background that is
     * about 80% opaque.
     */
    private static final int COL_BG       = 0xCC161616;
    private static final int COL_BORDER   = 0xD9282828;
    private static final int COL_DIVIDER  = 0xFF3D3D3D;
    private static final int COL_WHITE    = 0xFFFFFFFF;

    private static final String TT_TOGGLE       = "Always shows your inventory contents on screen.";
    private static final String TT_OPACITY      = "Background opacity of the inventory HUD.";
    private static final String TT_SIZE         = "Size of the inventory HUD.";
    private static final String TT_BOUNCE       = "Slightly bounces a slot when its contents change.";

    /**
     * Layout state filled in by init and read back by extractRenderState; it is recomputed every
     * time init runs.
     */
    private int panelX, panelY, panelH;
    private int logoY;
    private int contentLeft, contentRight;
    private int opacityRowY, positionRowY, sizeRowY;
    private int editBtnX, editBtnW;

    private StyledButton toggleButton;
    private StyledButton bounceToggleButton;
    private StyledButton editButton;
    private StyledSlider opacitySlider;
    private StyledSlider sizeSlider;

    @Override
    protected void init() {
        // Five rows (HUD toggle, opacity, size, position, bounce) with four gaps between them:
        // 5*20 + 4*5 = 120, so panelH = 20 + 6 + 120 + 11 + 20 + 11 = 188.
        int contentHeight = ROW_H + GAP + ROW_H + GAP + ROW_H + GAP + ROW_H + GAP + ROW_H;
        panelH = TITLE_H + CONTENT_GAP + contentHeight + INSET + CLOSE_BTN_H + INSET;

        panelX = (this.width - PANEL_W) / 2;
        // Center the logo and the panel together as one block, with the logo above the panel.
        final int LOGO_AREA = 47;
        final int BELOW_PANEL = 10;
        int totalStackHeight = LOGO_AREA + BELOW_PANEL + panelH;
        // Worked example for a height of 300: the stack is 47 + 10 + 188 = 245, so panelY = (300 -
        // 245) / 2 + 57 = 84 and logoY = 27. For heights below 245, logoY becomes negative and the
        // logo starts above the top of the screen.
        panelY = (this.height - totalStackHeight) / 2 + LOGO_AREA + BELOW_PANEL;
        logoY = panelY - BELOW_PANEL - LOGO_AREA;

        contentLeft = panelX + INSET;
        contentRight = panelX + PANEL_W - INSET;
        int contentWidth = contentRight - contentLeft;

        // The first row starts below the title strip and the divider line at panelY + TITLE_H.
        int y = panelY + TITLE_H + CONTENT_GAP;

        toggleButton = new StyledButton(contentLeft, y, contentWidth, ROW_H,
                toggleText(), this::doToggle);
        toggleButton.setHoverAccentColor(ACCENT);
        toggleButton.setTooltip(Tooltip.create(Component.literal(TT_TOGGLE)));
        this.addRenderableWidget(toggleButton);

        y += ROW_H + GAP;
        // The sliders and the Edit button share one right-aligned column, 103 px wide and ending
        // at contentRight. With a content width of 208, that leaves 105 px on the left for the
        // labels drawn in extractRenderState.
        editBtnW = 103;
        editBtnX = contentRight - editBtnW;

        opacityRowY = y;
        // The opacity is stored as a fraction, so it is shown here as a percent and divided by 100
        // in the callback. For example, a stored 0.75 becomes 75 and is shown as "75%".
        opacitySlider = new StyledSlider(editBtnX, y, editBtnW, ROW_H,
                0, 100, OPACITY_STEP,
                Math.round(ModConfig.getInventoryHudOpacity() * 100f),
                v -> Component.literal(v + "%"),
                v -> ModConfig.setInventoryHudOpacity(v / 100f));
        opacitySlider.setAccentColor(ACCENT);
        opacitySlider.setTooltip(Tooltip.create(Component.literal(TT_OPACITY)));
        this.addRenderableWidget(opacitySlider);

        y += ROW_H + GAP;
        sizeRowY = y;
        // The size is stored as a whole percent, so the slider's 50 to 150 range maps onto it
        // directly.
        sizeSlider = new StyledSlider(editBtnX, y, editBtnW, ROW_H,
                50, 150, OPACITY_STEP,
                ModConfig.getInventoryHudSizePercent(),
                v -> Component.literal(v + "%"),
                v -> ModConfig.setInventoryHudSizePercent(v));
        sizeSlider.setAccentColor(ACCENT);
        sizeSlider.setTooltip(Tooltip.create(Component.literal(TT_SIZE)));
        this.addRenderableWidget(sizeSlider);

        y += ROW_H + GAP;
        positionRowY = y;
        // The position is not edited on this screen; the button replaces it with
        // HudPositionScreen.
        editButton = new StyledButton(editBtnX, y, editBtnW, ROW_H,
                Component.literal("Edit"),
                () -> minecraft.setScreen(new HudPositionScreen()));
        editButton.setHoverAccentColor(ACCENT);
        this.addRenderableWidget(editButton);

        y += ROW_H + GAP;
        bounceToggleButton = new StyledButton(contentLeft, y, contentWidth, ROW_H,
                bounceToggleText(), this::doToggleBounce);
        bounceToggleButton.setHoverAccentColor(ACCENT);
        bounceToggleButton.setTooltip(Tooltip.create(Component.literal(TT_BOUNCE)));
        this.addRenderableWidget(bounceToggleButton);

        // This call must come after the four dependent widgets are created, because it writes
        // their active flags.
        updateDependentState();

        // The Back button is centred horizontally and placed INSET pixels above the bottom edge of
        // the panel.
        StyledButton backButton = new StyledButton(panelX + (PANEL_W - CLOSE_BTN_W) / 2,
                panelY + panelH - INSET - CLOSE_BTN_H, CLOSE_BTN_W, CLOSE_BTN_H,
                Component.literal("Back"), this::onClose);
        backButton.setHoverAccentColor(ACCENT);
        this.addRenderableWidget(backButton);
    }

    /**
     * Flips the stored flag first, so that the label and the active state of the dependent
     * controls are both rebuilt from the new value.
     */
    private void doToggle() {
        ModConfig.setInventoryHudEnabled(!ModConfig.isInventoryHudEnabled());
        toggleButton.setMessage(toggleText());
        updateDependentState();
    }

    /**
     * The bounce setting has no controls depending on it, so only its own label is refreshed.
     */
    private void doToggleBounce() {
        ModConfig.setInventoryHudBounceEnabled(!ModConfig.isInventoryHudBounceEnabled());
        bounceToggleButton.setMessage(bounceToggleText());
    }

    private void updateDependentState() {
        boolean on = ModConfig.isInventoryHudEnabled();
        opacitySlider.active = on;
        sizeSlider.active = on;
        editButton.active = on;
        bounceToggleButton.active = on;
    }

    /**
     * When on, the label uses a filled star and the accent blended halfway to white; when off, it
     * uses a hollow star and grey.
     */
    private Component toggleText() {
        boolean on = ModConfig.isInventoryHudEnabled();
        return Component.literal((on ? "✦ " : "✧ ") + "Inventory HUD: " + (on ? "ON" : "OFF"))
                .withStyle(s -> s.withColor(on ? ColorUtil.tintWithWhite(ACCENT, 0.5f) : 0xFF666666));
    }

    private Component bounceToggleText() {
        boolean on = ModConfig.isInventoryHudBounceEnabled();
        return Component.literal((on ? "✦ " : "✧ ") + "Bounce Animation: " + (on ? "ON" : "OFF"))
                .withStyle(s -> s.withColor(on ? ColorUtil.tintWithWhite(ACCENT, 0.5f) : 0xFF666666));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // Dims the whole screen behind the logo and the panel.
        ctx.fill(0, 0, this.width, this.height, 0xC0101010);

        int accent = ACCENT;

        ModLogo.draw(ctx, panelX + PANEL_W / 2, logoY);

        // Draws the panel fill, then four 1-pixel strips for the top, bottom, left and right
        // borders.
        ctx.fill(panelX, panelY, panelX + PANEL_W, panelY + panelH, COL_BG);
        ctx.fill(panelX,           panelY,           panelX + PANEL_W, panelY + 1,         COL_BORDER);
        ctx.fill(panelX,           panelY + panelH-1, panelX + PANEL_W, panelY + panelH,   COL_BORDER);
        ctx.fill(panelX,           panelY,           panelX + 1,        panelY + panelH,   COL_BORDER);
        ctx.fill(panelX + PANEL_W-1, panelY,        panelX + PANEL_W,  panelY + panelH,   COL_BORDER);

        // "§l" is the formatting code that makes the title bold.
        ctx.centeredText(font,
                "§l" + "INVENTORY HUD",
                panelX + PANEL_W / 2, panelY + 8, ColorUtil.tintWithWhite(accent, 0.9f));

        int dividerY = panelY + TITLE_H;
        ctx.fill(panelX + INSET, dividerY, panelX + PANEL_W - INSET, dividerY + 1, COL_DIVIDER);

        // Flush-left labels, aligned with the toggle button's own left edge (also contentLeft).
        int tintedLabel = ColorUtil.tintWithWhite(accent, 0.35f);
        // (ROW_H - 9) / 2 = 5 centres a 9-pixel-high line of text vertically inside a 20-pixel
        // row.
        ctx.text(font, "HUD Opacity", contentLeft, opacityRowY + (ROW_H - 9) / 2, tintedLabel);
        ctx.text(font, "HUD Size", contentLeft, sizeRowY + (ROW_H - 9) / 2, tintedLabel);
        ctx.text(font, "HUD Position", contentLeft, positionRowY + (ROW_H - 9) / 2, tintedLabel);

        // super draws the widgets last, so they appear above the panel and the labels.
        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    @Override
    public void onClose() {
        // The Back button also ends up here, so leaving always opens SettingsScreen.
        minecraft.setScreen(new SettingsScreen());
    }
}
