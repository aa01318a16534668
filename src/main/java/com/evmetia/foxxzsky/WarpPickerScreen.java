package com.evmetia.foxxzsky;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Searchable categorised picker over the {@link HypixelWarps} catalog.
 * Clicking a category header collapses or expands it; a search box filters
 * warps by label as you type.
 *
 * On pick it stores the command in the chosen slot and returns to the parent.
 */
public class WarpPickerScreen extends Screen {

    // Panel geometry
    private static final int PANEL_W = 230;
    private static final int ROW_H = 16;
    private static final int VISIBLE_ROWS = 11;
    private static final int LIST_H = ROW_H * VISIBLE_ROWS;
    private static final int INSET = 11;
    private static final int CONTENT_GAP = 6;
    private static final int CLOSE_BTN_H = 20;
    private static final int CLOSE_BTN_MIN_W = 66;
    private static final int TOP_BAR_H = 26;
    private static final int LOGO_W = 70;
    private static final int LOGO_TITLE_GAP = 6;
    private static final int SEARCH_H = 16;
    private static final int SEARCH_GAP = 6;

    // Scale applied to the per-row icon glyph.
    private static final float ICON_SCALE = 1.3f;

    // Thin 3px track to the right of the list with a lighter thumb.
    private static final int SCROLLBAR_GAP = 4;
    private static final int SCROLLBAR_W = 3;

    // Shifts the warp list left so the scrollbar fits inside the panel.
    private static final int LIST_SHIFT = 2;

    private static final int COL_BG          = 0xE6101010;
    private static final int COL_BORDER      = 0xD9282828;
    private static final int COL_DIVIDER     = 0xFF3D3D3D;
    private static final int COL_CATEGORY    = 0xFFAAAAAA;
    private static final int COL_ROW_HOVER   = 0x40FFFFFF;
    private static final int COL_HEADER_BG   = 0xFF161616;   // category-header row tint
    private static final int COL_ROW_BG      = 0xFF292929;   // even warp row tint
    private static final int COL_ROW_BG_ALT  = 0xFF2E2E2E;   // odd warp row tint

    // A list item is either a category header or a warp. Headers double as the
    // toggle control that collapses/expands their category.
    private record ListRow(String headerName, HypixelWarps.Warp warp) {
        boolean isHeader() { return warp == null; }
    }

    private final QuickWarpEditScreen parent;
    private final int slotIndex;

    private final List<ListRow> rows = new ArrayList<>();
    private final List<ListRow> visibleRows = new ArrayList<>();      // rows + headers for current render
    private final Set<String> collapsedCategories = new HashSet<>();

    // layout, computed in init()
    private int panelX, panelY, panelH;
    private int logoCenterX, logoY;
    private int titleTextX, titleTextY;
    private int contentLeft, contentRight, listY;
    private final SmoothScroll scroll = new SmoothScroll();
    // Snapshot of the row→pixel mapping painted this frame, read by input handlers
    // so clicks land on the warp the user actually sees even mid-glide.
    private int cachedBaseIndex;
    private float cachedFraction;
    private boolean draggingScrollbar;
    private EditBox searchField;
    private String lastQuery = "";

    public WarpPickerScreen(QuickWarpEditScreen parent, int slotIndex) {
        super(Component.literal("FoxxzSky Choose Warp"));
        this.parent = parent;
        this.slotIndex = slotIndex;
    }

    @Override
    protected void init() {
        // skip commands already used by other slots
        rows.clear();
        // Only commands held by other slots are excluded, so this slot's current command stays
        // pickable.
        List<String> excluded = parent.usedCommandsExcluding(slotIndex);
        String currentCategory = null;
        // A header is added whenever the category differs from the previous kept warp, so only
        // categories with at least one selectable warp get one. This relies on the catalog listing
        // each category's warps next to each other, or a category gets a second header.
        for (HypixelWarps.Warp warp : HypixelWarps.ALL) {
            if (excluded.contains(warp.command())) continue;
            if (!warp.category().equals(currentCategory)) {
                currentCategory = warp.category();
                rows.add(new ListRow(currentCategory, null));
            }
            rows.add(new ListRow(null, warp));
        }

        panelH = 272;
        panelX = (this.width - PANEL_W) / 2;
        panelY = (this.height - panelH) / 2;

        logoCenterX = panelX + 10 + LOGO_W / 2;
        // 70 * 0.216 truncates to 15, so the logo sits at panelY + 6 within the 26px top bar.
        int logoH = (int)(LOGO_W * 0.216f);
        logoY = panelY + (TOP_BAR_H - logoH) / 2 + 1;
        titleTextX = panelX + 10 + LOGO_W + LOGO_TITLE_GAP;
        titleTextY = panelY + (TOP_BAR_H - this.font.lineHeight) / 2 + 2;

        // The list is shifted left so its scrollbar stays inside the panel.
        contentLeft = panelX + INSET - LIST_SHIFT;
        contentRight = panelX + PANEL_W - INSET - LIST_SHIFT;

        // Works out to panelY + 54. The list ends at panelY + 230, which is above the back button
        // at panelY + 241.
        listY = panelY + TOP_BAR_H + SEARCH_GAP + SEARCH_H + CONTENT_GAP;

        searchField = new EditBox(this.font, contentLeft, panelY + TOP_BAR_H + SEARCH_GAP, contentRight - contentLeft, SEARCH_H, Component.empty());
        searchField.setMaxLength(48);
        searchField.setHint(Component.translatable("config.foxxzsky.warp_picker.search_hint").withStyle(s -> s.withColor(0xFF555555)));
        // extractRenderState() mirrors the field's value into the filter list
        // every frame so matching stays live as you type.
        addRenderableWidget(searchField);
        // init recreates the field empty, so this is reset to match. Otherwise a stale query could
        // skip the next rebuild.
        lastQuery = "";

        rebuildVisibleRows();

        Component backLabel = Component.translatable("config.foxxzsky.common.back");
        int closeBtnW = StyledButton.widthForText(this.font, backLabel, CLOSE_BTN_MIN_W);
        addRenderableWidget(new StyledButton(
                panelX + (PANEL_W - closeBtnW) / 2,
                panelY + panelH - INSET - CLOSE_BTN_H,
                closeBtnW, CLOSE_BTN_H,
                backLabel,
                this::onClose));
    }

    /**
     * Recomputes visibleRows from rows + collapsedCategories. When a search
     * query is active, warps win on substring match against their label and
     * category headers are dropped so results read as a flat list.
     */
    private void rebuildVisibleRows() {
        visibleRows.clear();
        // The null check covers a call made before init has created the field.
        String query = searchField != null ? searchField.getValue().trim().toLowerCase(java.util.Locale.ROOT) : "";
        // While a query is active, collapsed categories are ignored, so matches inside a collapsed
        // category still show. A query of only spaces trims to empty and falls back to the grouped
        // view.
        if (!query.isEmpty()) {
            for (ListRow row : rows) {
                if (row.isHeader()) continue;
                String haystack = row.warp().label().toLowerCase(java.util.Locale.ROOT);
                if (haystack.contains(query)) visibleRows.add(row);
            }
            clampScroll();
            return;
        }

        // Warp rows always follow their own header in rows, so the flag set at each header holds
        // until the next one.
        boolean hidden = false;
        for (ListRow row : rows) {
            if (row.isHeader()) {
                hidden = collapsedCategories.contains(row.headerName());
                visibleRows.add(row);
            } else if (!hidden) {
                visibleRows.add(row);
            }
        }
        clampScroll();
    }

    private void toggleCategory(String category) {
        // A failed remove means the category was expanded, so it is added to collapse it.
        if (!collapsedCategories.remove(category)) collapsedCategories.add(category);
        rebuildVisibleRows();
    }

    private void clampScroll() {
        // Max scroll is the overflow past the 176px viewport. For example, 20 rows give 320 - 176
        // = 144, and 11 or fewer give 0.
        scroll.setMax(Math.max(0, visibleRows.size() * ROW_H - LIST_H));
    }

    private void drawIcon(GuiGraphicsExtractor ctx, HypixelWarps.Warp warp, int rowY) {
        int iconW = Math.round(this.font.width(warp.icon()) * ICON_SCALE);
        int iconX = contentRight - 6 - iconW;
        int iconY = rowY + 2;
        ctx.pose().pushMatrix();
        ctx.pose().translate(iconX, iconY);
        ctx.pose().scale(ICON_SCALE, ICON_SCALE);
        ctx.text(this.font, warp.icon(), 0, 0, warp.iconColor());
        ctx.pose().popMatrix();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // mirror the field live so the warp list filters as you type.
        String query = searchField.getValue();
        // The list is rebuilt only when the text changes, not on every frame.
        if (!query.equals(lastQuery)) {
            lastQuery = query;
            rebuildVisibleRows();
        }

        ctx.fill(0, 0, this.width, this.height, 0xC0101010);

        ctx.fill(panelX, panelY, panelX + PANEL_W, panelY + panelH, COL_BG);
        ctx.fill(panelX,                panelY,                panelX + PANEL_W,     panelY + 1,           COL_BORDER);
        ctx.fill(panelX,                panelY + panelH - 1,   panelX + PANEL_W,     panelY + panelH,      COL_BORDER);
        ctx.fill(panelX,                panelY,                panelX + 1,           panelY + panelH,      COL_BORDER);
        ctx.fill(panelX + PANEL_W - 1,  panelY,                panelX + PANEL_W,     panelY + panelH,      COL_BORDER);

        ModLogo.draw(ctx, logoCenterX, logoY, LOGO_W);
        ctx.text(this.font, "- Choose Warp", titleTextX, titleTextY, COL_CATEGORY);

        ctx.fill(panelX, panelY + TOP_BAR_H,     panelX + PANEL_W, panelY + TOP_BAR_H + 1, COL_DIVIDER);

        scroll.setMax(Math.max(0, visibleRows.size() * ROW_H - LIST_H));
        scroll.tick();

        float scrollCurrent = scroll.getCurrent();
        // For example, a scroll of 40px gives baseIndex 2 and fraction 8, so drawing starts at row
        // 2 shifted up 8px.
        int baseIndex = (int) Math.floor(scrollCurrent / ROW_H);
        float fraction = scrollCurrent - baseIndex * ROW_H;
        cachedBaseIndex = baseIndex;
        cachedFraction = fraction;

        ctx.enableScissor(contentLeft, listY, contentRight, listY + LIST_H);
        // The stripes count from the header above the first drawn row, so they hold still while
        // scrolling.
        boolean altRow = false;
        for (int j = Math.min(baseIndex, visibleRows.size()) - 1; j >= 0 && !visibleRows.get(j).isHeader(); j--) {
            altRow = !altRow;
        }
        // Draws VISIBLE_ROWS + 1 rows so the partly scrolled-in row at the bottom is filled. The
        // scissor clips the overhang at both edges.
        for (int i = 0; i <= VISIBLE_ROWS; i++) {
            int idx = baseIndex + i;
            // A scroll position below zero floors to a negative index, and those slots are
            // skipped.
            if (idx < 0) continue;
            if (idx >= visibleRows.size()) break;
            ListRow row = visibleRows.get(idx);
            int rowY = Math.round(listY - fraction + i * ROW_H);

            if (row.isHeader()) {
                boolean collapsed = collapsedCategories.contains(row.headerName());
                boolean hov = mouseX >= contentLeft && mouseX < contentRight
                        && mouseY >= rowY && mouseY < rowY + ROW_H;
                ctx.fill(contentLeft, rowY, contentRight, rowY + ROW_H,
                        hov ? COL_ROW_HOVER : COL_HEADER_BG);
                // bottom divider closes the header from the rows below it
                ctx.fill(contentLeft, rowY + ROW_H - 1, contentRight, rowY + ROW_H, COL_BORDER);
                ctx.text(this.font, (collapsed ? "+ " : "- ") + row.headerName(),
                        contentLeft + 4, rowY + (ROW_H - 8) / 2, COL_CATEGORY);
                // headers break the alternation — next warp row starts fresh
                altRow = false;
            } else {
                HypixelWarps.Warp warp = row.warp();

                ctx.fill(contentLeft, rowY, contentRight, rowY + ROW_H,
                        altRow ? COL_ROW_BG_ALT : COL_ROW_BG);
                altRow = !altRow;

                boolean hovered = mouseX >= contentLeft && mouseX < contentRight
                        && mouseY >= rowY && mouseY < rowY + ROW_H;
                if (hovered) {
                    ctx.fill(contentLeft, rowY, contentRight, rowY + ROW_H, COL_ROW_HOVER);
                }

                ctx.text(this.font, warp.label(), contentLeft + 12,
                        rowY + (ROW_H - 8) / 2,
                        ColorUtil.tintWithWhite(0xFF000000 | warp.iconColor(), 0.6f));
                drawIcon(ctx, warp, rowY);
            }
        }
        ctx.disableScissor();

        // This shows only when every warp is excluded. A search with no matches just leaves the
        // list blank.
        if (rows.isEmpty()) {
            ctx.centeredText(this.font,
                    Component.translatable("config.foxxzsky.warp_picker.none_available"),
                    panelX + PANEL_W / 2, listY + LIST_H / 2 - 4, 0xFFAAAAAA);
        }

        if (visibleRows.size() > VISIBLE_ROWS) {
            // For example, 22 rows give 176 * 11 / 22 = 88px. Very long lists are held at a 10px
            // minimum so the thumb stays grabbable.
            int barH = Math.max(10, LIST_H * VISIBLE_ROWS / visibleRows.size());
            // Thumb tracks the live scroll's on-screen position, not the
            // eased target, so it glides in step with the rows.
            float frac = scroll.getMax() <= 0 ? 0f : scroll.getCurrent() / scroll.getMax();
            int barY = listY + (int) ((LIST_H - barH) * frac);
            int trackX1 = contentRight + SCROLLBAR_GAP;
            int trackX2 = trackX1 + SCROLLBAR_W;
            ctx.fill(trackX1, listY, trackX2, listY + LIST_H, 0x30FFFFFF);
            ctx.fill(trackX1, barY,  trackX2, barY + barH,   0xAAFFFFFF);
        }

        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (mouseX >= contentLeft && mouseX < contentRight && mouseY >= listY && mouseY < listY + LIST_H) {
            // One wheel notch moves one row. The sign is flipped because a positive amount means
            // scrolling up.
            scroll.scrollBy((float) (-verticalAmount * ROW_H));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /** Maps a mouse Y over the list area to a scroll target (used for drag). */
    private void scrollToMouseY(double my) {
        // Maps linearly over the list height, so the top edge gives 0 and the midpoint gives half
        // the max scroll.
        float frac = (float) ((my - listY) / LIST_H);
        scroll.snapTo(frac * scroll.getMax());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        double mx = click.x();
        double my = click.y();

        // The track only accepts clicks when it is drawn, which is the same overflow condition
        // used in render.
        if (visibleRows.size() > VISIBLE_ROWS) {
            int trackX1 = contentRight + SCROLLBAR_GAP;
            int trackX2 = trackX1 + SCROLLBAR_W;
            if (mx >= trackX1 && mx < trackX2 && my >= listY && my < listY + LIST_H) {
                draggingScrollbar = true;
                scrollToMouseY(my);
                return true;
            }
        }

        if (mx >= contentLeft && mx < contentRight && my >= listY && my < listY + LIST_H) {
            // Same painted row→pixel mapping as render, so the click actually
            // lands on the row the user sees at this y.
            int i = (int) Math.floor(((my - listY) + cachedFraction) / ROW_H);
            int idx = cachedBaseIndex + i;
            if (idx >= 0 && idx < visibleRows.size()) {
                ListRow row = visibleRows.get(idx);
                if (row.isHeader()) {
                    toggleCategory(row.headerName());
                } else {
                    // The slot is stored before returning, so the parent already holds the new
                    // command when it reappears.
                    parent.setSlot(slotIndex, row.warp().command());
                    this.minecraft.setScreen(parent);
                }
                return true;
            }
        }

        return super.mouseClicked(click, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double deltaX, double deltaY) {
        if (draggingScrollbar) {
            scrollToMouseY(click.y());
            return true;
        }
        return super.mouseDragged(click, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        if (draggingScrollbar) {
            // Consumes the release that ends a drag so it isn't handled again as a click
            // elsewhere.
            draggingScrollbar = false;
            return true;
        }
        return super.mouseReleased(click);
    }

    @Override
    public void onClose() {
        // Leaves without changing the slot, unlike picking a warp.
        this.minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // False keeps the game running behind the picker.
        return false;
    }
}
