/*
 * Builds a centered settings panel for the held-item tooltip HUD, with a logo block above it. init
 * works out the panel geometry, creates the widgets top to bottom by moving y down ROW_H + GAP per
 * row, and stores the row Y values that extractRenderState later uses to draw labels to the left
 * of the right-aligned sliders and Edit button. Every control writes straight to ModConfig when it
 * changes. The toggle then refreshes its own label and turns the other four controls on or off
 * through updateDependentState. Back returns to SettingsScreen, and Edit opens
 * HoldingItemHudPositionScreen.
 */
package com.evmetia.foxxzsky;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Settings screen for the Tooltip HUD feature. */
public class HoldingItemHudSettingsScreen extends Screen {

    // Accent = teal.
    public static final int ACCENT = 0xFF55DDCC;

    /**
     * Shared layout metrics in GUI pixels; init and extractRenderState both derive positions from
     * them, so changing one moves both the widgets and the drawn frame.
     */
    private static final int PANEL_W = 230;
    private static final int ROW_H = 20;
    private static final int GAP = 5;
    private static final int INSET = 11;
    private static final int CONTENT_GAP = 6;       // space between divider and first content row
    private static final int CLOSE_BTN_H = 20;
    private static final int CLOSE_BTN_W = 66;      // Back button width

    // ── Panel geometry (computed in init, used in render) ─────────────────
    private int panelX, panelY, panelH;   // panelW is the PANEL_W constant
    /**
     * Content columns are set in init and reused when drawing, so labels line up with the widgets
     * without recomputing.
     */
    private int contentLeft, contentRight;
    /**
     * Y of the three rows whose widget sits at the right and whose label is drawn by hand; the
     * toggle and anchor rows carry their own text.
     */
    private int opacityRowY, positionRowY, sizeRowY;
    private static final int TITLE_H   = 20;
    private static final int RESET_BTN_W = 18;

    /**
     * Kept as fields so doToggle, doCycleAnchor and updateDependentState can update these widgets
     * after init.
     */
    private StyledButton toggleButton;
    private StyledButton anchorButton;
    private StyledSlider opacitySlider;
    private StyledSlider sizeSlider;
    private StyledButton editButton;
    /**
     * The sliders and the Edit button share this x and width, so they form one right-aligned
     * column.
     */
    private int editBtnX, editBtnW;
    private int logoY;

    private static final int COL_BG      = 0xCC161616;
    private static final int COL_BORDER  = 0xD9282828;
    private static final int COL_DIVIDER = 0xFF3D3D3D;
    private static final int COL_WHITE   = 0xFFFFFFFF;

    private static final String TT_TOGGLE =
            "Always shows the tooltip of your held item on screen.";
    private static final String TT_OPACITY =
            "Background opacity while collapsed.";
    private static final String TT_SIZE =
            "Size of the tooltip HUD.";
    private static final String TT_ANCHOR =
            "Which corner of the tooltip box stays fixed at its position.";

    public HoldingItemHudSettingsScreen() { super(Component.literal("FoxxzSky Tooltip HUD")); }

    @Override
    protected void init() {
        // ── Panel dimensions ───────────────────────────────────────────────
        int rows = 5;
        // Five rows with four gaps between them: 5 * 20 + 4 * 5 = 120.
        int contentH = rows * ROW_H + (rows - 1) * GAP;
        // Title, gap, rows, inset, Back button and bottom inset: 20 + 6 + 120 + 11 + 20 + 11 =
        // 188.
        panelH = TITLE_H + CONTENT_GAP + contentH + INSET + CLOSE_BTN_H + INSET;

        // For example, width 400 gives panelX = (400 - 230) / 2 = 85.
        panelX = (width - PANEL_W) / 2;
        // Logo block (47 high) sits 10 above the panel.
        int blockH = 47 + 10 + panelH;
        // Centers the logo, its 10-pixel gap and the panel as one block, then moves down past the
        // logo. For example, height 300 gives blockH = 245, panelY = 27 + 57 = 84 and logoY = 27.
        panelY = (height - blockH) / 2 + 47 + 10;
        logoY = panelY - 10 - 47;

        contentLeft  = panelX + INSET;
        contentRight = panelX + PANEL_W - INSET;
        // 230 - 2 * 11 = 208, the width used by the full-width toggle and anchor buttons.
        int contentW = contentRight - contentLeft;

        int y = panelY + TITLE_H + CONTENT_GAP;

        // ── Tooltip HUD toggle ───────────────────────────────────────────
        toggleButton = new StyledButton(contentLeft, y, contentW, ROW_H, toggleText(), this::doToggle);
        toggleButton.setHoverAccentColor(ACCENT);
        toggleButton.setTooltip(Tooltip.create(Component.literal(TT_TOGGLE)));
        addRenderableWidget(toggleButton);
        y += ROW_H + GAP;

        final int SLIDER_W = 103;
        // Right-aligning the 103-wide column leaves the left part of each row free for the
        // hand-drawn label.
        editBtnW = SLIDER_W;
        editBtnX = contentRight - editBtnW;

        // ── Opacity slider ─────────────────────────────────────────────────
        opacityRowY = y;
        // The config stores opacity as a 0..1 fraction, while the slider works in whole percent.
        // The value is rounded up to percent here and divided by 100 on change, so 0.75 shows as
        // "75%".
        opacitySlider = new StyledSlider(editBtnX, y, SLIDER_W, ROW_H, 0, 100, 5,
                Math.round(ModConfig.getHoldingItemHudOpacity() * 100),
                p -> Component.literal(p + "%"),
                p -> ModConfig.setHoldingItemHudOpacity(p / 100f));
        opacitySlider.setAccentColor(ACCENT);
        opacitySlider.setTooltip(Tooltip.create(Component.literal(TT_OPACITY)));
        addRenderableWidget(opacitySlider);
        y += ROW_H + GAP;

        // ── Size slider ────────────────────────────────────────────────────
        sizeRowY = y;
        // Size is already stored as a whole percent, so the slider value passes to the setter
        // unchanged.
        sizeSlider = new StyledSlider(editBtnX, y, SLIDER_W, ROW_H,
                50, 150, 5,
                ModConfig.getHoldingItemHudSizePercent(),
                p -> Component.literal(p + "%"),
                ModConfig::setHoldingItemHudSizePercent);
        sizeSlider.setAccentColor(ACCENT);
        sizeSlider.setTooltip(Tooltip.create(Component.literal(TT_SIZE)));
        addRenderableWidget(sizeSlider);
        y += ROW_H + GAP;
        
        // ── HUD position (opens drag editor) ───────────────────────────────
        positionRowY = y;
        // Edit has no value of its own and only switches to the drag editor.
        editButton = new StyledButton(editBtnX, y, SLIDER_W, ROW_H,
                Component.literal("Edit"), () ->
                    minecraft.setScreen(new HoldingItemHudPositionScreen()));
        editButton.setHoverAccentColor(ACCENT);
        addRenderableWidget(editButton);
        y += ROW_H + GAP;

        // ── Anchor cycle ───────────────────────────────────────────────────
        anchorButton = new StyledButton(contentLeft, y, contentW, ROW_H, anchorText(), this::doCycleAnchor);
        anchorButton.setHoverAccentColor(ACCENT);
        anchorButton.setTooltip(Tooltip.create(Component.literal(TT_ANCHOR)));
        addRenderableWidget(anchorButton);

        // Disable toggle-dependent controls when the HUD is off.
        updateDependentState();

        // ── Close button ───────────────────────────────────────────────────
        StyledButton close = new StyledButton(panelX + (PANEL_W - CLOSE_BTN_W) / 2,
                panelY + panelH - INSET - CLOSE_BTN_H,
                CLOSE_BTN_W, CLOSE_BTN_H,
                Component.literal("Back"), this::onClose);
        // The Back button is centered horizontally and sits one INSET above the panel's bottom
        // edge.
        close.setHoverAccentColor(ACCENT);
        addRenderableWidget(close);
    }

    /**
     * Flips the stored flag, then rebuilds the label and the enabled state from the new config
     * value.
     */
    private void doToggle() {
        ModConfig.setHoldingItemHudEnabled(!ModConfig.isHoldingItemHudEnabled());
        toggleButton.setMessage(toggleText());
        updateDependentState();
    }

    /**
     * Reads the config, not a cached copy, so it always matches what doToggle just wrote. It
     * touches all four dependent widgets, so it may only run after init has created them.
     */
    private void updateDependentState() {
        boolean on = ModConfig.isHoldingItemHudEnabled();
        opacitySlider.active  = on;
        sizeSlider.active     = on;
        editButton.active     = on;
        anchorButton.active   = on;
    }

    /**
     * Both the glyph and the color follow the state: ON uses the accent tinted halfway toward
     * white, and OFF uses a flat grey.
     */
    private Component toggleText() {
        boolean on = ModConfig.isHoldingItemHudEnabled();
        return Component.literal((on ? "✦ " : "✧ ") + "Tooltip HUD: " + (on ? "ON" : "OFF"))
                .withStyle(s -> s.withColor(on ? ColorUtil.tintWithWhite(ACCENT, 0.5f) : 0xFF666666));
    }

    private void doCycleAnchor() {
        // No wrapping happens here. The getter's result indexes ANCHOR_LABELS directly in
        // anchorText, so it must stay inside that array's bounds.
        ModConfig.setHoldingItemHudAnchorIndex(ModConfig.getHoldingItemHudAnchorIndex() + 1);
        anchorButton.setMessage(anchorText());
    }

    private Component anchorText() {
        String label = ModConfig.ANCHOR_LABELS[ModConfig.getHoldingItemHudAnchorIndex()];
        return Component.literal("Anchor: " + label);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // A full-screen translucent backdrop is drawn first so that everything after it sits on
        // top.
        ctx.fill(0, 0, width, height, 0xC0101010);

        int accent = ACCENT;

        ModLogo.draw(ctx, panelX + PANEL_W / 2, logoY);

        // ── Panel background + border ──────────────────────────────────────
        ctx.fill(panelX, panelY, panelX + PANEL_W, panelY + panelH, COL_BG);
        // One-pixel border strips drawn over the background fill: top, bottom, left and right.
        ctx.fill(panelX,              panelY,              panelX + PANEL_W,     panelY + 1,       COL_BORDER);
        ctx.fill(panelX,              panelY + panelH - 1, panelX + PANEL_W,     panelY + panelH,  COL_BORDER);
        ctx.fill(panelX,              panelY,              panelX + 1,           panelY + panelH,  COL_BORDER);
        ctx.fill(panelX + PANEL_W - 1, panelY,             panelX + PANEL_W,     panelY + panelH,  COL_BORDER);

        // The "§l" formatting code makes the title bold.
        ctx.centeredText(font, "§l" + "TOOLTIP HUD", panelX + PANEL_W / 2, panelY + 8,
                ColorUtil.tintWithWhite(accent, 0.9f));

        int divY = panelY + TITLE_H;
        // The divider sits at the bottom of the title area, which is also where the content gap
        // before the first row begins.
        ctx.fill(panelX + INSET, divY, panelX + PANEL_W - INSET, divY + 1, COL_DIVIDER);

        // ── Row labels (tinted accent) ──────────────────────────────────
        int labelColor = ColorUtil.tintWithWhite(accent, 0.35f);
        // Each label is offset 5 pixels down to sit inside its 20-pixel row, level with the widget
        // text at editBtnX.
        ctx.text(font, "HUD Opacity", contentLeft, opacityRowY + 5, labelColor);
        ctx.text(font, "HUD Size",    contentLeft, sizeRowY    + 5, labelColor);
        ctx.text(font, "HUD Position", contentLeft, positionRowY + 5, labelColor);
        // Called last so the widgets draw above the panel and labels.
        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }


    @Override
    public void onClose() { minecraft.setScreen(new SettingsScreen()); }

    /**
     * Keeps the game running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
