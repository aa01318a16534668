/*
 * Popup that lists warp buttons in two groups: three fixed Essential warps and Extra Warps
 * resolved from the commands in ModConfig. init first gives every row and category label a
 * vertical offset from the top of the content, then sizes and centers the panel from the total
 * height and places buttons at baseY plus those offsets. extractRenderState draws the panel and
 * labels beneath the widgets, then each row's number and icon above them. A click on a row, or a
 * digit key 1 to 9 on the top row or the keypad, sends that row's command and closes the screen.
 * An edit button below the panel opens QuickWarpEditScreen.
 */
package com.evmetia.foxxzsky;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class QuickWarpScreen extends Screen {

    /**
     * Custom warps are copied from HypixelWarps.Warp into this record, so both groups share one
     * type.
     */
    private record Warp(String label, String command, String icon, int iconColor) {}
    private record WarpGroup(String name, List<Warp> warps) {}

    private static final List<Warp> ESSENTIAL_WARPS = List.of(
        new Warp("Skyblock Hub",  "hub",        "\u26ed", 0xFFFFAA00),
        new Warp("Island",        "is",         "\u2693", 0xFF55AAFF),
        new Warp("Garden",        "warp garden", "\u2740", 0xFF55FF55)
    );

    private static final int PANEL_W = 200;
    private static final int ROW_H = 18; private static final int GAP = 5;
    private static final int INSET = 11;
    private static final int CONTENT_GAP = 6;
    private static final int CATEGORY_LABEL_H = 10;
    private static final int CATEGORY_LABEL_GAP = 4; private static final int GROUP_GAP = 8;
    private static final int CLOSE_BTN_H = 18;
    private static final int CLOSE_BTN_MIN_W = 66;
    private static final int TOP_BAR_H = 26;
    private static final int LOGO_W = 70;
    private static final int LOGO_TITLE_GAP = 6;
    private static final int EDIT_BTN_MIN_W = 55;
    private static final int EDIT_BTN_H = 18;
    private static final int EDIT_BTN_GAP = 10;

    private static final int COL_BG           = 0xE6101010;
    private static final int COL_BORDER       = 0xD9282828;
    private static final int COL_DIVIDER      = 0xFF3D3D3D;
    private static final int COL_CATEGORY     = 0xFF666666;
    private static final int COL_CATEGORY_DIVIDER = 0xFF2A2A2A;
    private static final int COL_EDIT         = 0xFF888888;

    /**
     * relY is measured from baseY, because offsets are computed before the panel position is
     * known.
     */
    private record WarpRow(Warp warp, int number, int relY) {}
    private record CategoryLabel(String name, int relY) {}

    /**
     * Rows in display order; a row's list index is its number minus one, which is what keyPressed
     * relies on.
     */
    private final List<WarpRow> rows = new ArrayList<>();
    private final List<CategoryLabel> categoryLabels = new ArrayList<>();
    private int panelX, panelY, panelH;
    private int contentLeft, contentRight, baseY;
    private int logoCenterX, logoY;
    private int titleTextX, titleTextY;

    public QuickWarpScreen() {

        super(Component.literal("FoxxzSky Quick Warps"));
    }

    @Override
    protected void init() {
        rows.clear();
        categoryLabels.clear();

        List<WarpGroup> groups = List.of(
            new WarpGroup("Essential", ESSENTIAL_WARPS),
            new WarpGroup("Extra Warps", resolveCustomWarps())
        );
        // With only the Essential group, the label sits at 0 and the rows at 14, 37 and 60, so
        // contentH is 78. An Extra group would add 8 px, put its label at 86 and its first row at
        // 100. Numbers continue across groups.
        int cursor = 0, number = 1;
        for (int g = 0; g < groups.size(); g++) {
            final WarpGroup group = groups.get(g);
            // An empty group gets neither a label nor a gap, so Extra Warps disappears when no
            // custom warp resolves.
            if (group.warps().isEmpty()) continue;
            if (g > 0 && cursor > 0) cursor += GROUP_GAP;
            categoryLabels.add(new CategoryLabel(group.name(), cursor));
            cursor += CATEGORY_LABEL_H + CATEGORY_LABEL_GAP;
            List<Warp> warps = group.warps();
            for (int i = 0; i < warps.size(); i++) {
                if (i > 0) cursor += GAP;
                rows.add(new WarpRow(warps.get(i), number++, cursor));
                cursor += ROW_H;
            }
        }

        final int contentH = cursor;

        // With only essentials: 26 + 6 + 78 + 11 + 18 + 11 = 150.
        panelH = TOP_BAR_H + CONTENT_GAP + contentH + INSET + CLOSE_BTN_H + INSET;
        panelX = (this.width - PANEL_W) / 2;
        panelY = (this.height - panelH) / 2;

        logoCenterX = panelX + 10 + LOGO_W / 2;
        logoY = panelY + (TOP_BAR_H - 15) / 2 + 1;
        titleTextX = panelX + 10 + LOGO_W + LOGO_TITLE_GAP;
        titleTextY = panelY + (TOP_BAR_H - font.lineHeight) / 2 + 2;

        contentLeft = panelX + INSET;
        contentRight = panelX + PANEL_W - INSET;
        int contentW = contentRight - contentLeft;

        baseY = panelY + TOP_BAR_H + CONTENT_GAP;

        for (WarpRow row : rows) {
            final Warp warp = row.warp();
            final Component label = Component.literal(warp.label())
                .withStyle(s -> s.withColor(ColorUtil.tintWithWhite(warp.iconColor(), 0.35f)));
            final StyledButton btn = new StyledButton(contentLeft, baseY + row.relY(), contentW, ROW_H, label, () -> warpAndClose(warp.command()));
            btn.setHoverAccentColor(warp.iconColor());
            addRenderableWidget(btn);
        }

        int btnY = panelY + panelH - INSET - CLOSE_BTN_H;
        final Component closeLabel = Component.translatable("config.foxxzsky.common.close");
        final int closeW = StyledButton.widthForText(font, closeLabel, CLOSE_BTN_MIN_W);
        addRenderableWidget(new StyledButton(panelX + (PANEL_W - closeW) / 2, btnY, closeW, CLOSE_BTN_H, closeLabel, this::onClose));

        final Component editLabel = Component.translatable("config.foxxzsky.quickwarps.edit_button").withStyle(s -> s.withColor(COL_EDIT));
        final int editW = StyledButton.widthForText(font, editLabel, EDIT_BTN_MIN_W);
        final int editX = panelX + (PANEL_W - editW) / 2;
        // The edit button sits outside the panel, 10 px below its bottom edge.
        final int editY = panelY + panelH + EDIT_BTN_GAP;
        final StyledButton editBtn = new StyledButton(editX, editY, editW, EDIT_BTN_H, editLabel,
            () -> minecraft.setScreen(new QuickWarpEditScreen()));
        editBtn.setOpacity(0.6f);
        editBtn.setHoverOverlayOverride(0x59FFFFFF);
        addRenderableWidget(editBtn);
    }

    /**
     * Commands that findByCommand cannot resolve are skipped, so this list can be shorter than the
     * stored one.
     */
    private static List<Warp> resolveCustomWarps() {
        final List<Warp> result = new ArrayList<>();
        for (final String cmd : ModConfig.getCustomWarpCommands()) {
            final HypixelWarps.Warp gw = HypixelWarps.findByCommand(cmd);
            if (gw != null) result.add(new Warp(gw.label(), gw.command(), gw.icon(), gw.iconColor()));
        }
        return result;
    }

    private void warpAndClose(String command) {
        Minecraft client = Minecraft.getInstance();
        // The command is sent only when a player and a connection exist, but the screen closes
        // either way.
        if (client.player != null && client.getConnection() != null) client.getConnection().sendCommand(command);
        onClose();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {

        ctx.fill(0, 0, this.width, this.height, 0xC0101010);
        ctx.fill(panelX, panelY, panelX + PANEL_W, panelY + panelH, COL_BG);
        ctx.fill(panelX, panelY, panelX + PANEL_W, panelY + 1, COL_BORDER);
        ctx.fill(panelX, panelY + panelH - 1, panelX + PANEL_W, panelY + panelH, COL_BORDER);
        ctx.fill(panelX, panelY, panelX + 1, panelY + panelH, COL_BORDER);
        ctx.fill(panelX + PANEL_W - 1, panelY, panelX + PANEL_W, panelY + panelH, COL_BORDER);

        ModLogo.draw(ctx, logoCenterX, logoY, LOGO_W);
        ctx.text(font, "- Quick Warps", titleTextX, titleTextY, COL_CATEGORY);
        ctx.fill(panelX, panelY + TOP_BAR_H, panelX + PANEL_W, panelY + TOP_BAR_H + 1, COL_DIVIDER);

        for (CategoryLabel catLabel : categoryLabels) {
            int catY = baseY + catLabel.relY();
            ctx.text(font, catLabel.name(), contentLeft, catY, COL_CATEGORY);
            ctx.fill(contentLeft, catY + CATEGORY_LABEL_H - 1, contentRight, catY + CATEGORY_LABEL_H, COL_CATEGORY_DIVIDER);
        }

        // Row numbers and icons are drawn after the widgets so they stay visible on top of the
        // buttons.
        super.extractRenderState(ctx, mouseX, mouseY, delta);

        for (WarpRow row : rows) {
            final int y = baseY + row.relY();
            // Offsets the text 5 px into the 18 px row; with a 9 px line height that leaves 4 px
            // at the bottom.
            final int textY = y + 5;
            final Warp warp = row.warp();

            ctx.text(font, String.valueOf(row.number()), contentLeft + 6, textY, COL_CATEGORY);

            // Right-aligns the icon 6 px inside the content edge, using the icon's measured width.
            final int iconX = contentRight - 6 - font.width(warp.icon());
            ctx.text(font, warp.icon(), iconX, textY, ColorUtil.tintWithWhite(warp.iconColor(), 0.9f));
        }
    }

    @Override
    public boolean keyPressed(KeyEvent keyInput) {
        final int key = keyInput.key();
        int index = -1;
        // Maps the digit keys 1 to 9 to row indices 0 to 8. For example, key 3 gives index 2, the
        // Garden row; rows past the ninth have no hotkey.
        if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_9)             index = key - GLFW.GLFW_KEY_1;
        else if (key >= GLFW.GLFW_KEY_KP_1 && key <= GLFW.GLFW_KEY_KP_9) index = key - GLFW.GLFW_KEY_KP_1;
        // An index with no matching row falls through to Screen's default key handling.
        if (index >= 0 && index < rows.size()) {
            warpAndClose(rows.get(index).warp().command());
            return true;
        }
        return super.keyPressed(keyInput);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
