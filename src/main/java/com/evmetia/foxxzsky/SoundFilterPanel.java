package com.evmetia.foxxzsky;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The "+ Add Sound" page: a list of sound filters, each with a volume
 * slider and a remove button.
 *
 * Rows are grouped under their subcategory as a non-interactive header
 * line whenever the list spans more than one subcategory.
 *
 * The list scrolls smoothly in pixels (header rows are taller than entry
 * rows) and is clipped to its area. A fixed pool of sliders is reassigned
 * to whichever entries are in view on every layout pass.
 */
final class SoundFilterPanel implements ConfigPanel {
    /** Accent color for this page's controls, packed as 0xAARRGGBB. */
    static final int ACCENT = 0xFF9370DB;

    // --- Layout ---------------------------------------------------------------

    /**
     * Regular (entry) row height, in pixels. Header rows are
     * {@link #HEADER_EXTRA_GAP} taller (see {@link #slotHeight}), which is why
     * smooth scrolling needs a pixel offset rather than just a row index.
     */
    private static final int ROW_H = 20;

    /** Extra space at the top of a header row, above its label line. */
    private static final int HEADER_EXTRA_GAP = 5;

    /**
     * Spare slider slots beyond the visible rows, so partially visible rows
     * at the edges are still covered.
     */
    private static final int LIST_ROWS_SAFETY_MARGIN = 2;

    /** Extra rows of scroll room past the bottom of the list. */
    private static final int EXTRA_BOTTOM_SCROLL_ROWS = 1;

    /** Minimum number of visible list rows. */
    private static final int MIN_LIST_ROWS = 5;

    private static final int GAP = 6;
    private static final int SCROLLBAR_GAP = 4; // empty space between list's right edge and the scrollbar
    private static final int SCROLLBAR_W = 3;   // scrollbar track width

    /**
     * This panel is shifted left from the content edge so the scrollbar has
     * room instead of touching the screen/page edge
     */
    private static final int LIST_SHIFT = 2;

    // Slider values are percentages (0-100), while
    // ModConfig.setSoundFilterVolume stores the raw 0.0-1.0 volume.
    private static final int SLIDER_W = 110;
    private static final int SLIDER_H = 12;

    private static final int RM_BOX_W = 17; // small, square remove box

    // --- Colors ---------------------------------------------------------------

    private static final int COL_ROW_HOVER  = 0x40FFFFFF;
    private static final int COL_ROW_DIVIDER = 0xFF2A2A2A;

    private static final int COL_RM_BG      = 0x40FF4444; // red-tinted remove box
    private static final int COL_RM_BG_HOV  = 0x80FF4444;
    private static final int COL_REMOVE     = 0xFFFF6666;

    private static final int COL_LABEL      = 0xFFCCCCCC;
    private static final int COL_GRAY       = 0xFFAAAAAA;
    /** Hint text next to the add button. */
    private static final int COL_DARK_GRAY  = 0xFF666666;

    /** Subcategory header text. */
    private static final int COL_HEADER_LABEL = 0xFF808080;

    // --- State ----------------------------------------------------------------

    private Font font;
    private int contentLeft, contentRight, contentTop;
    private int listLeft, listRight, listY, listRows, listH;
    private int sliderLeft, rmBoxLeft, rmBoxRight;

    private boolean draggingScrollbar;

    // One slider per row slot; layoutSliders points them at the rows
    // currently in view. Never grows.
    private StyledSlider[] sliders;

    private final SmoothScroll scroll = new SmoothScroll();


    // Scroll position from the last layout pass, used by render,
    // mouseClicked and the slider callbacks.
    private int cachedBaseIndex;
    private float cachedOffsetIntoRow;

    // --- Notice callback ------------------------------------------------------

    /**
     * Callback for when this panel wants to surface an on-screen message.
     * Defaults to a no-op until set — only the remove action fires it.
     */
    private Consumer<Component> noticeConsumer = msg -> {};

    @Override public void setNoticeConsumer(Consumer<Component> c) { noticeConsumer = c; }

    // --- List row model -------------------------------------------------------

    /** A list row: either a subcategory header or a sound filter entry. */
    private record DisplayRow(String headerLabel, ModConfig.SoundFilterEntry entry) {
        static DisplayRow header(String label) { return new DisplayRow(label, null); }
        static DisplayRow entry(ModConfig.SoundFilterEntry e) { return new DisplayRow(null, e); }
        boolean isHeader() { return entry == null; }
    }

    /** Height of a single display row — taller for a header than an entry. */
    private static int slotHeight(DisplayRow row) {
        return row.isHeader() ? (ROW_H + HEADER_EXTRA_GAP) : ROW_H;
    }

    /**
     * Converts a pixel scroll offset into (which row to start at, how far
     * into that row).
     */
    private record ScrollPosition(int index, float offsetIntoRow) {}

    /**
     * Walks rows, subtracting each row's height until the offset falls inside one. With a header
     * (25 px) then entries (20 px), 30 px gives index 1, offset 5. An empty list gives (0, 0).
     */
    private static ScrollPosition resolveScrollPosition(List<DisplayRow> rows, float scrollPixels) {
        float remaining = scrollPixels;
        for (int i = 0; i < rows.size(); i++) {
            int h = slotHeight(rows.get(i));
            if (remaining < h) {
                return new ScrollPosition(i, remaining);
            }
            remaining -= h;
        }
        // Scrolled past the very end: start after the last row, so
        // nothing is drawn.
        return new ScrollPosition(rows.size(), 0f);
    }

    // --- Lifecycle ------------------------------------------------------------

    @Override
    public void init(Font font, int x, int y, int w, int h, Consumer<AbstractWidget> addWidget) {
        this.font = font;
        this.contentLeft = x;
        this.contentRight = x + w;
        this.contentTop = y;

        // The list is shifted left so the scrollbar fits to its right.
        this.listLeft = contentLeft - LIST_SHIFT;
        this.listRight = contentRight - LIST_SHIFT;

        this.listY = contentTop + ROW_H;
        // Visible rows fill the space below the add button, with a floor of
        // MIN_LIST_ROWS; the slider pool gets a few spare slots on top.
        int basicRows = Math.max(MIN_LIST_ROWS, (contentTop + h - listY) / ROW_H);
        listRows = basicRows + LIST_ROWS_SAFETY_MARGIN;
        listH = basicRows * ROW_H - 4;

        Component addLabel = Component.literal("+").withStyle(s -> s.withBold(true));
        int addBtnW = ROW_H + 2;
        StyledButton addButton = new StyledButton(contentLeft, contentTop, addBtnW, ROW_H, addLabel,
                () -> Minecraft.getInstance().setScreen(new SoundPickerScreen()));
        addButton.setHoverAccentColor(ACCENT);
        addWidget.accept(addButton);

        // The remove control stays at the visual right of the row, so the
        // scrollbar can sit just beyond it.
        rmBoxRight = listRight - 6;   // small margin from the panel edge
        rmBoxLeft = rmBoxRight - RM_BOX_W;
        sliderLeft = rmBoxLeft - GAP - SLIDER_W;

        // One slider per row slot; layoutSliders moves them and decides
        // which ones are visible.
        sliders = new StyledSlider[listRows];
        for (int i = 0; i < listRows; i++) {
            final int rowIndex = i;
            // Only the initial position. layoutSliders moves each slider to its current row.
            final int rowY = listY + rowIndex * ROW_H;
            final int sliderY = rowY + (ROW_H - SLIDER_H) / 2;
            StyledSlider slider = new StyledSlider(sliderLeft, sliderY, SLIDER_W, SLIDER_H,
                    0, 100, 1, 0,
                    v -> Component.literal(v + "%"),
                    v -> {
                        // Resolve which entry this row maps to at the moment the
                        // value changes, not at init time — layoutSliders may have
                        // recycled this slider to a different entry since then.
                        List<DisplayRow> rows = displayRows();
                        // Slot rowIndex maps to cachedBaseIndex + rowIndex, the same mapping
                        // layoutSliders used when it last showed this slider. If the index now
                        // lands on a header or past the end, the change is dropped.
                        int idx = cachedBaseIndex + rowIndex;
                        if (idx >= 0 && idx < rows.size() && !rows.get(idx).isHeader()) {
                            // The slider works in percent and the config in 0.0-1.0, so 75 is
                            // stored as 0.75.
                            ModConfig.setSoundFilterVolume(rows.get(idx).entry().soundId(), v / 100f);
                        }
                    });
            slider.setAccentColor(ACCENT);
            // Sliders are clipped to the same band as the scissor in render, so a partly scrolled
            // row's slider is cut off like its text.
            slider.setVerticalClip(listY, listY + listH);
            sliders[i] = slider;
            addWidget.accept(slider);
        }

        // Positions the sliders once so they are correct before the first render.
        layoutSliders();
    }

    /**
     * Points the slider pool at the rows visible at the current scroll
     * offset. A slider is shown only for an entry row (not a header) that
     * starts above the bottom of the list area; all others are hidden and
     * inactive.
     */
    private void layoutSliders() {
        List<DisplayRow> rows = displayRows();
        // The maximum is recomputed every pass from the current rows, so adding or removing
        // filters changes how far the list can scroll.
        scroll.setMax(maxScrollPixels(rows));
        // Called once per layout pass. Because render calls layoutSliders every frame, this
        // advances the smooth scroll once per frame.
        scroll.tick();
        ScrollPosition pos = resolveScrollPosition(rows, scroll.getCurrent());
        cachedBaseIndex = pos.index();
        cachedOffsetIntoRow = pos.offsetIntoRow();

        // The first visible row starts above the list top by its offset into the row. An offset of
        // 5 puts it 5 px above listY, and the slider clip hides that part.
        int rowY = Math.round(listY - pos.offsetIntoRow());

        for (int i = 0; i < listRows; i++) {
            int idx = pos.index() + i;
            StyledSlider slider = sliders[i];
            DisplayRow row = idx < rows.size() ? rows.get(idx) : null;

            // Only the row's top is tested against the bottom of the area. Rows cut off at the top
            // stay visible, and setVerticalClip trims them.
            boolean overlapsVisibleArea = rowY < listY + listH;
            if (row != null && !row.isHeader() && overlapsVisibleArea) {
                slider.visible = true;
                slider.active = true;
                slider.setY(rowY + (ROW_H - SLIDER_H) / 2);
                // Converts back the other way: a stored 0.333 shows as 33. A slider being dragged
                // keeps its value until the release stores it.
                if (!(slider.isFocused() && Minecraft.getInstance().screen.isDragging())) slider.setValueSilently(Math.round(row.entry().volume() * 100f));
                // Color the slider by the sound's subcategory.
                slider.setAccentColor(SoundPickerScreen.subcategorySliderColorFor(row.entry().soundId()));
            } else {
                slider.visible = false;
                slider.active = false;
            }

            // Past the end of the rows, slots still advance by ROW_H so later slots keep a
            // consistent Y even though they stay hidden.
            rowY += (row != null ? slotHeight(row) : ROW_H);
        }
    }

    // --- Helpers --------------------------------------------------------------

    /** Sorted by top-level group, then subcategory key, then display name. */
    private static List<ModConfig.SoundFilterEntry> sortedEntries() {
        List<ModConfig.SoundFilterEntry> entries = ModConfig.getSoundFilters();
        entries.sort(Comparator
                .comparingInt((ModConfig.SoundFilterEntry e) -> SoundPickerScreen.topGroupOrder(e.soundId()))
                .thenComparing(e -> SoundPickerScreen.subcategoryKeyFor(e.soundId()))
                .thenComparing(e -> SoundPickerScreen.displayInfoFor(e.soundId()).label()));
        return entries;
    }

    /** Sorted entries, with a header row before each subcategory. */
    private static List<DisplayRow> displayRows() {
        List<ModConfig.SoundFilterEntry> entries = sortedEntries();
        // A list that only lands in one subcategory gets no header row at all.
        long distinctSubcategories = entries.stream()
                .map(e -> SoundPickerScreen.subcategoryKeyFor(e.soundId()))
                .distinct()
                .count();
        List<DisplayRow> rows = new ArrayList<>();
        String lastSubKey = null;
        for (ModConfig.SoundFilterEntry entry : entries) {
            String subKey = SoundPickerScreen.subcategoryKeyFor(entry.soundId());
            // A header is added whenever the subcategory differs from the previous entry. A
            // subcategory that reappears after another one therefore gets a second header.
            if (distinctSubcategories > 1 && !subKey.equals(lastSubKey)) {
                rows.add(DisplayRow.header(subKey));
                lastSubKey = subKey;
            }
            rows.add(DisplayRow.entry(entry));
        }
        return rows;
    }

    /**
     * Maximum pixel scroll offset — total height of all rows (headers
     * included) minus the visible area plus one extra row, or 0 when the
     * whole list fits.
     */
    private float maxScrollPixels(List<DisplayRow> rows) {
        int totalHeight = 0;
        for (DisplayRow row : rows) totalHeight += slotHeight(row);
        if (totalHeight <= listH) return 0f;
        // One extra row of scroll room past the end.
        return (totalHeight - listH) + EXTRA_BOTTOM_SCROLL_ROWS * ROW_H;
    }

    // --- Render ---------------------------------------------------------------

    @Override
    public void render(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // Runs first so the cached scroll position and slider positions below reflect this frame's
        // scroll and config.
        layoutSliders();

        ctx.text(font, Component.translatable("config.foxxzsky.sound_filter.add_sound"), contentLeft + ROW_H + 10, contentTop + 6, COL_DARK_GRAY);

        List<DisplayRow> rows = displayRows();
        // Scissor clips everything to the visible area — a partially
        // scrolled row simply gets cut off at both edges, no per-row
        // visibility logic needed.
        ctx.enableScissor(listLeft, listY, listRight, listY + listH);

        int rowY = Math.round(listY - cachedOffsetIntoRow);
        for (int i = 0; i < listRows; i++) {
            int idx = cachedBaseIndex + i;
            // Slots beyond the last row draw nothing.
            if (idx >= rows.size()) break;
            DisplayRow row = rows.get(idx);

            if (row.isHeader()) {
                // The label and divider sit below the extra gap at the top
                // of the header slot.
                int headerY = rowY + HEADER_EXTRA_GAP;
                ctx.text(font, row.headerLabel(), listLeft + 4, headerY + (ROW_H - 8) / 2, COL_HEADER_LABEL);
                // Same divider style the gaps between entry rows use,
                // drawn fully across the list's width.
                ctx.fill(listLeft, headerY + ROW_H - 1, listRight, headerY + ROW_H, COL_ROW_DIVIDER);
                // Matches slotHeight for a header, keeping drawing in step with layoutSliders and
                // mouseClicked.
                rowY += HEADER_EXTRA_GAP + ROW_H;
                continue;
            }

            ModConfig.SoundFilterEntry entry = row.entry();

            boolean rowHov = mouseX >= listLeft && mouseX < listRight && mouseY >= rowY && mouseY < rowY + ROW_H;
            if (rowHov) ctx.fill(listLeft, rowY, listRight, rowY + ROW_H, COL_ROW_HOVER);
            ctx.fill(listLeft, rowY + ROW_H - 1, listRight, rowY + ROW_H, COL_ROW_DIVIDER);

            SoundPickerScreen.DisplayInfo info = SoundPickerScreen.displayInfoFor(entry.soundId());
            int nameX = listLeft + 4;
            ctx.text(font, info.icon(), nameX, rowY + (ROW_H - 8) / 2, info.iconColor());
            nameX += font.width(info.icon()) + 3;
            String name = info.label();
            int nameMaxW = sliderLeft - GAP - nameX;
            // Reserves room for the "..." suffix so the truncated name plus ellipsis fits within
            // nameMaxW, stopping before the slider.
            if (font.width(name) > nameMaxW) name = font.plainSubstrByWidth(name, nameMaxW - font.width("...")) + "...";
            ctx.text(font, name, nameX, rowY + (ROW_H - 8) / 2, COL_LABEL);

            int rmY1 = rowY + 3, rmY2 = rowY + ROW_H - 3;
            boolean rmHov = mouseX >= rmBoxLeft && mouseX < rmBoxRight && mouseY >= rmY1 && mouseY < rmY2;
            ctx.fill(rmBoxLeft, rmY1, rmBoxRight, rmY2, rmHov ? COL_RM_BG_HOV : COL_RM_BG);
            ctx.centeredText(font, "\u274C", (rmBoxLeft + rmBoxRight) / 2, rowY + (ROW_H - 8) / 2, COL_REMOVE);

            rowY += ROW_H;
        }

        ctx.disableScissor();

        if (rows.isEmpty()) {
            ctx.centeredText(font, Component.translatable("config.foxxzsky.sound_filter.none_yet"), (contentLeft + contentRight) / 2, listY + listH / 2 - 4, COL_GRAY);
        }

        // Scrollbar, only while the content overflows the list area.
        float max = scroll.getMax();
        if (max > 0) {
            // Drawn after disableScissor, so it shows up in the gap
            // between this list and whatever's to the right.
            int totalRowH = 0;
            for (DisplayRow r : rows) totalRowH += slotHeight(r);
            // The bar is scaled by how much of the content fits. 176 visible of 275 total gives
            // 176*176/275 = 112 px, with a floor of 10. The Math.max keeps the bar no taller than
            // the track and avoids dividing by zero.
            int barH = Math.max(10, (listH * listH) / Math.max(listH, totalRowH));
            float frac = scroll.getCurrent() / max;
            int barY = listY + (int) ((listH - barH) * frac);
            int trackX1 = listRight + SCROLLBAR_GAP;
            int trackX2 = trackX1 + SCROLLBAR_W;
            ctx.fill(trackX1, listY, trackX2, listY + listH, 0x30FFFFFF);
            ctx.fill(trackX1, barY, trackX2, barY + barH, 0xAAFFFFFF);
        }
    }

    private void scrollToMouseY(double my) {
        // Maps the mouse position on the track linearly to the scroll range. A point halfway down
        // the list area gives half the maximum.
        float frac = (float) ((my - listY) / listH);
        scroll.snapTo(frac * scroll.getMax());
    }

    // --- Input ----------------------------------------------------------------

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Outside the list area the event is not consumed, so other handlers can take it.
        if (mouseX < listLeft || mouseX >= listRight || mouseY < listY || mouseY >= listY + listH) return false;
        // One wheel step moves one entry row in pixels. The sign is inverted so scrolling down
        // increases the offset.
        scroll.scrollBy((float) (-verticalAmount * ROW_H));
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        double mx = click.x();
        double my = click.y();
        List<DisplayRow> rows = displayRows();

        // Same track geometry as render. The track only accepts clicks while there is something to
        // scroll.
        if (scroll.getMax() > 0) {
            int trackX1 = listRight + SCROLLBAR_GAP;
            int trackX2 = trackX1 + SCROLLBAR_W;
            if (mx >= trackX1 && mx < trackX2 && my >= listY && my < listY + listH) {
                // Stays set until mouseReleased, so a drag that leaves the track keeps moving the
                // scroll.
                draggingScrollbar = true;
                scrollToMouseY(my);
                return true;
            }
        }

        // Row stepping here must match render (headers at slotHeight, entries at ROW_H), or clicks
        // would hit a different row than the one drawn.
        int rowY = Math.round(listY - cachedOffsetIntoRow);
        for (int i = 0; i < listRows; i++) {
            int idx = cachedBaseIndex + i;
            if (idx >= rows.size()) break;
            DisplayRow row = rows.get(idx);

            // Headers never respond to clicks.
            if (row.isHeader()) {
                rowY += slotHeight(row);
                continue;
            }

            // Also requires the click to be inside the list area, so remove boxes of rows cut off
            // by the scissor cannot be clicked.
            if (mx >= rmBoxLeft && mx < rmBoxRight && my >= rowY + 3 && my < rowY + ROW_H - 3
                    && my >= listY && my < listY + listH) {
                // Look up the name before the entry is removed.
                String removedName = SoundPickerScreen.displayInfoFor(row.entry().soundId()).label();
                // After removal the rows list is stale, so the method returns at once. The next
                // layout pass reassigns the sliders.
                ModConfig.removeSoundFilter(row.entry().soundId());
                noticeConsumer.accept(Component.literal("Removed: " + removedName)
                        .withStyle(ChatFormatting.RED));
                return true;
            }
            rowY += ROW_H;
        }

        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double deltaX, double deltaY) {
        if (draggingScrollbar) {
            scrollToMouseY(click.y());
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // A release is only consumed when it ends a scrollbar drag.
        if (draggingScrollbar) {
            draggingScrollbar = false;
            return true;
        }
        return false;
    }
}
