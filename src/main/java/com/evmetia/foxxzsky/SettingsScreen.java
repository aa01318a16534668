/*
 * Builds the main settings menu: a logo above a centered panel of category buttons grouped into
 * titled sections, plus a Close button. init rebuilds the section list each time it runs, sizes
 * the panel from the number of sections and row groups, and places the buttons. It also fills
 * three index-aligned lists: rows, buttons and icon alignments. extractRenderState draws the
 * backdrop, logo, panel frame and section titles. It then reapplies each button's label, icon and
 * hover accent from those lists before the widgets draw.
 */
package com.evmetia.foxxzsky;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SettingsScreen extends Screen {

    private int panelX, panelY, panelH, logoY;
    private int contentLeft, contentRight;

    private static final int PANEL_W = 250;
    private static final int ROW_H = 18;
    private static final int GAP = 4;         // between button rows within a section
    private static final int SECTION_GAP = 8; // between sections
    private static final int SECTION_LABEL_H = 10;
    private static final int INSET = 11;
    private static final int CONTENT_GAP = 6;
    private static final int CLOSE_BTN_H = 20;
    private static final int CLOSE_BTN_W = 66;

    private static final int TITLE_H = 20;

    private static final int COL_BG = 0xCC161616;
    private static final int COL_BORDER = 0xD9282828;
    private static final int COL_DIVIDER = 0xFF3D3D3D;
    private static final int COL_CATEGORY = 0xFF666666;

    /**
     * iconColor may be null, and effectiveIconColor then falls back to a shared accent. action
     * opens the category's own screen.
     */
    private record CategoryRow(String label, String icon, Integer iconColor, Runnable action) {}
    /**
     * Each inner list is one visual row holding one full-width button or two half-width buttons.
     */
    private record Section(String title, List<List<CategoryRow>> rowGroups) {}

    private final List<Section> sections = new ArrayList<>();

    /**
     * Cached y positions for a section title and its first button row, used by the renderer to
     * draw the titles.
     */
    private record SectionLayout(String title, int titleY, int rowY) {}
    private final List<SectionLayout> sectionLayouts = new ArrayList<>();
    private final List<CategoryRow> categoryRows = new ArrayList<>();
    private final List<StyledButton> categoryButtons = new ArrayList<>();
    private final List<StyledButton.Align> categoryAligns = new ArrayList<>();

    public SettingsScreen() {
        super(Component.literal("FoxxzSky Settings"));
        ModConfig.setHasOpenedSettingsOnce();
    }

    @Override
    protected void init() {
        // init can run again on the same screen, for example after a window resize; clearing first
        // keeps sections from piling up.
        sections.clear();
        sections.add(new Section("Player Specific", List.of(List.of(
                new CategoryRow("Player Glow", "☠", 0xFFCC66FF, () -> minecraft.setScreen(new GlowScreen())),
                new CategoryRow("Mentions", "✦", null, () -> minecraft.setScreen(new MentionSettingsScreen()))))));
        sections.add(new Section("Overlays", List.of(List.of(
                new CategoryRow("Inventory HUD", "☰", 0xFF6ECB63, () -> minecraft.setScreen(new InventoryHudSettingsScreen())),
                new CategoryRow("Tooltip HUD", "☰", 0xFF55DDCC, () -> minecraft.setScreen(new HoldingItemHudSettingsScreen()))))));
        sections.add(new Section("Keybinds", List.of(List.of(
                new CategoryRow("Shortcuts", "➤", 0xFF77AAFF, () -> minecraft.setScreen(new CustomKeybindsScreen())),
                new CategoryRow("Keybinds", "⚙", 0xFF999999, () -> minecraft.setScreen(new KeybindsSettingsScreen()))))));
        List<CategoryRow> extraRows = new ArrayList<>();
        // Storage Overlay is listed only when ModConfig.isFirmamentInstalled() is false. The first
        // Extra group therefore has one or two rows, and becomes a full-width or a split button.
        if (!ModConfig.isFirmamentInstalled()) {
            extraRows.add(new CategoryRow("Storage Overlay", "\ud83d\udcbc", 0xFFFF6B5B, () -> minecraft.setScreen(new StorageOverlaySettingsScreen())));
        }
        extraRows.add(new CategoryRow("TPS Display", "⚡", 0xFFFFE066, () -> minecraft.setScreen(new TpsHudSettingsScreen())));

        sections.add(new Section("Extra", List.of(
                extraRows,
                List.of(new CategoryRow("Optimizations", "\ud83d\udc65", 0xFF4FC3F7,
                        () -> minecraft.setScreen(new OptimizationsScreen()))))));

        int contentHeight = 0;
        // Each section takes its label, its rows, the gaps between rows and a trailing
        // SECTION_GAP. With the three one-group sections at 36 each and the two-group Extra at
        // 10+36+4+8 = 58, contentHeight is 166.
        for (Section s : sections) {
            int g = s.rowGroups().size();
            contentHeight += SECTION_LABEL_H + g * ROW_H + (g - 1) * GAP + SECTION_GAP;
        }

        // With contentHeight 166 this gives 20+6+166+11+20+11 = 234.
        panelH = TITLE_H + CONTENT_GAP + contentHeight + INSET + CLOSE_BTN_H + INSET;

        panelX = (width - PANEL_W) / 2;
        // Logo (47 px tall) sits 10 px above the panel
        int blockHeight = ModLogo.HEIGHT + ModLogo.GAP + panelH;
        // Integer division floors, so an odd leftover puts the extra pixel below the
        // logo-plus-panel block.
        int logoTop = (height - blockHeight) / 2;
        panelY = logoTop + ModLogo.HEIGHT + ModLogo.GAP;
        // Works back from panelY, so logoY ends up equal to logoTop.
        logoY = panelY - ModLogo.GAP - ModLogo.HEIGHT;

        contentLeft = panelX + INSET;
        contentRight = panelX + PANEL_W - INSET;
        int contentWidth = contentRight - contentLeft;
        // Two columns share the inner width with one GAP between them: (228 − 4) / 2 = 112 each.
        int colWidth = (contentWidth - GAP) / 2;

        sectionLayouts.clear();
        categoryRows.clear();
        categoryButtons.clear();
        categoryAligns.clear();

        // Center the group block vertically in the space between the title divider and the Close button.
        int marginsAndButton = INSET + CLOSE_BTN_H;
        // With panelH 234: 234 − 31 − 20 = 183. Dropping the last SECTION_GAP gives 158, so topGap
        // is 12 and the first title sits at panelY + 32.
        int availableV = panelH - marginsAndButton - TITLE_H; // = CONTENT_GAP + contentHeight + INSET
        int realContentHeight = contentHeight - SECTION_GAP;  // group block without its trailing margin
        int topGap = (availableV - realContentHeight) / 2;

        int y = panelY + TITLE_H + topGap;
        for (Section section : sections) {
            int titleY = y;
            int rowY = titleY + SECTION_LABEL_H;
            sectionLayouts.add(new SectionLayout(section.title(), titleY, rowY));
            for (List<CategoryRow> group : section.rowGroups()) {
                // A one-row group gets a full-width button. Otherwise only the first two rows
                // become buttons, split into left and right columns.
                if (group.size() == 1) {
                    CategoryRow row = group.get(0);
                    StyledButton btn = new StyledButton(contentLeft, rowY, contentWidth, ROW_H,
                            labelComponent(row), row.action());
                    btn.setIcon(iconComponent(row), StyledButton.Align.LEFT);
                    btn.setHoverAccentColor(effectiveIconColor(row));
                    addRenderableWidget(btn);
                    categoryRows.add(row);
                    categoryButtons.add(btn);
                    // The alignment is stored so extractRenderState can pass the same value back
                    // to setIcon every frame.
                    categoryAligns.add(StyledButton.Align.LEFT);
                } else {
                    CategoryRow left = group.get(0);
                    CategoryRow right = group.get(1);
                    StyledButton leftBtn = new StyledButton(contentLeft, rowY, colWidth, ROW_H,
                            labelComponent(left), left.action());
                    leftBtn.setIcon(iconComponent(left), StyledButton.Align.LEFT);
                    leftBtn.setHoverAccentColor(effectiveIconColor(left));
                    StyledButton rightBtn = new StyledButton(contentLeft + colWidth + GAP, rowY, colWidth, ROW_H,
                            labelComponent(right), right.action());
                    // The right-column icon is aligned right, mirroring the left button's icon.
                    rightBtn.setIcon(iconComponent(right), StyledButton.Align.RIGHT);
                    rightBtn.setHoverAccentColor(effectiveIconColor(right));
                    addRenderableWidget(leftBtn);
                    addRenderableWidget(rightBtn);
                    categoryRows.add(left);
                    categoryButtons.add(leftBtn);
                    categoryAligns.add(StyledButton.Align.LEFT);
                    categoryRows.add(right);
                    categoryButtons.add(rightBtn);
                    categoryAligns.add(StyledButton.Align.RIGHT);
                }
                rowY += ROW_H + GAP;
            }
            // Removes the GAP added after the section's last row and adds SECTION_GAP instead,
            // matching the height summed in the first loop.
            y = rowY - GAP + SECTION_GAP;
        }

        int closeWidth = CLOSE_BTN_W;
        // Centered horizontally at panelX + 92 and placed INSET above the panel's bottom edge.
        addRenderableWidget(new StyledButton(panelX + (PANEL_W - closeWidth) / 2,
                panelY + panelH - INSET - CLOSE_BTN_H, closeWidth, CLOSE_BTN_H,
                Component.literal("Close"), this::onClose));
    }

    /**
     * A null iconColor falls back to the accent. Otherwise the top byte is forced to 0xFF, so
     * 0x55DDCC becomes 0xFF55DDCC.
     */
    private int effectiveIconColor(CategoryRow row) {
        int accent = 0xFFFFC065;
        return row.iconColor() != null ? (0xFF000000 | row.iconColor()) : accent;
    }

    private Component labelComponent(CategoryRow row) {
        // The label and the icon both come from the same effective color, passed to
        // ColorUtil.tintWithWhite with 0.35 and 0.90 respectively.
        int labelColor = ColorUtil.tintWithWhite(effectiveIconColor(row), 0.35f);
        return Component.literal(row.label()).withStyle(s -> s.withColor(labelColor));
    }

    private Component iconComponent(CategoryRow row) {
        int iconColor = ColorUtil.tintWithWhite(effectiveIconColor(row), 0.90f);
        return Component.literal(row.icon()).withStyle(s -> s.withColor(iconColor));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // Drawn first so the logo, panel and widgets all draw over it.
        ctx.fill(0, 0, width, height, 0xC0101010);

        int accent = 0xFFFFC065;
        ModLogo.draw(ctx, panelX + PANEL_W / 2, logoY);

        // Panel fill, then four 1-pixel strips along the top, bottom, left and right edges.
        ctx.fill(panelX, panelY, panelX + PANEL_W, panelY + panelH, COL_BG);
        ctx.fill(panelX, panelY, panelX + PANEL_W, panelY + 1, COL_BORDER);
        ctx.fill(panelX, panelY + panelH - 1, panelX + PANEL_W, panelY + panelH, COL_BORDER);
        ctx.fill(panelX, panelY, panelX + 1, panelY + panelH, COL_BORDER);
        ctx.fill(panelX + PANEL_W - 1, panelY, panelX + PANEL_W, panelY + panelH, COL_BORDER);

        ctx.centeredText(font, "§lSETTINGS", panelX + PANEL_W / 2, panelY + 8,
                ColorUtil.tintWithWhite(accent, 0.90f));
        // This divider at TITLE_H is the line the vertical centering in init measures from.
        ctx.fill(panelX + INSET, panelY + TITLE_H, panelX + PANEL_W - INSET, panelY + TITLE_H + 1, COL_DIVIDER);

        for (SectionLayout layout : sectionLayouts) {
            ctx.text(font, layout.title(), contentLeft, layout.titleY(), COL_CATEGORY);
        }

        // Labels, icons and hover accents are reapplied from the rows every frame; this relies on
        // the three parallel lists staying aligned.
        for (int i = 0; i < categoryRows.size(); i++) {
            CategoryRow row = categoryRows.get(i);
            StyledButton button = categoryButtons.get(i);
            button.setMessage(labelComponent(row));
            button.setIcon(iconComponent(row), categoryAligns.get(i));
            button.setHoverAccentColor(effectiveIconColor(row));
        }

        // Called last so the buttons draw on top of the panel background.
        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a singleplayer game running while the menu is open.
        return false;
    }
}
