/*
 * Lets the user move the inventory HUD panel by dragging it or with the arrow keys. The position
 * is held as pixel offsets in pendingOffsetX/Y and is only turned back into screen fractions and
 * saved when the screen is removed. init loads the saved fractions scaled by the current size. The
 * mouse and key handlers change the pending offsets and then call clampPending, which uses the
 * panel box from InventoryHudOverlay to keep it on screen. Rendering draws the tooltip HUD and
 * kill combo previews first, each covered by a dark overlay, and then the inventory preview at the
 * pending offset.
 */
package com.evmetia.foxxzsky;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.lwjgl.glfw.GLFW;

/**
 * Standalone HUD-position editor that overlays the in-game screen.
 * Drag the inventory panel anywhere; coordinates are stored as 0..1 fractions
 * of the screen size.
 */
public class HudPositionScreen extends Screen {

    private static final int BTN_W = 90;
    private static final int BTN_H = 20;
    private static final int BTN_GAP = 8;
    private static final int PREVIEW_DIM_OVERLAY = 0xF0101010;

    /**
     * Unsaved pixel offsets; these, not the config, drive hit testing, clamping and the preview
     * until removed() writes them back.
     */
    private double pendingOffsetX;
    private double pendingOffsetY;
    /**
     * True only between a left click on the panel and the next release.
     */
    private boolean dragging;
    private static final int ARROW_STEP = 1;

    public HudPositionScreen() {
        super(Component.literal("HUD Position"));
    }

    @Override
    protected void init() {
        // Fraction times size gives pixels; a fraction of 0.25 on a 400-wide screen gives 100.
        pendingOffsetX = ModConfig.getInventoryHudOffsetXFraction() * width;
        pendingOffsetY = ModConfig.getInventoryHudOffsetYFraction() * height;

        // Two 90-wide buttons with an 8-pixel gap make a 188-wide row, 12 pixels above the bottom.
        // Width 400 gives x = 106.
        int y = height - BTN_H - 12;
        int totalW = BTN_W * 2 + BTN_GAP;
        int x = (width - totalW) / 2;
        addRenderableWidget(new StyledButton(x, y, BTN_W, BTN_H,
                Component.translatable("config.foxxzsky.common.reset"), () ->
                {pendingOffsetX = 0;
                    // Reset only zeroes the pending offsets; nothing is saved until the screen is
                    // removed.
                    pendingOffsetY = 0;
                }));
        addRenderableWidget(new StyledButton(x + BTN_W + BTN_GAP, y, BTN_W, BTN_H,
                Component.translatable("config.foxxzsky.common.done"), this::onClose));
    }

    // ── Hit testing ────────────────────────────────────────────────────────
    private boolean isInsidePanel(double mx, double my) {
        // Rounded the same way as the renderPreview call, so the hit box matches the drawn panel.
        int offX = Math.round((float) pendingOffsetX);
        int offY = Math.round((float) pendingOffsetY);
        float scale = InventoryHudOverlay.effectiveScale(width);
        int x0 = InventoryHudOverlay.panelLeft(width, offX, scale);
        int y0 = InventoryHudOverlay.panelTop(height, offY, scale);
        int w  = InventoryHudOverlay.panelWidth(scale);
        int h  = InventoryHudOverlay.panelHeight(scale);
        // Half-open bounds: the right and bottom edge pixels fall outside.
        return mx >= x0 && mx < x0 + w && my >= y0 && my < y0 + h;
    }

    /**
     * Push the pending offset back by the overflow amount so the panel
     * stays on screen, each axis on its own.
     */
    private void clampPending() {
        int offX = Math.round((float) pendingOffsetX);
        int offY = Math.round((float) pendingOffsetY);
        float scale = InventoryHudOverlay.effectiveScale(width);
        int w  = InventoryHudOverlay.panelWidth(scale);
        int h  = InventoryHudOverlay.panelHeight(scale);
        int x0 = InventoryHudOverlay.panelLeft(width, offX, scale);
        int y0 = InventoryHudOverlay.panelTop(height, offY, scale);

        // For example, x0 = -12 adds 12 to the offset. With width 400 and x0 + w = 410, it
        // subtracts 10. When the left edge is off screen, the right-edge check is skipped.
        if (x0 < 0) pendingOffsetX -= x0;
        else if (x0 + w > width) pendingOffsetX -= (x0 + w - width);

        if (y0 < 0) pendingOffsetY -= y0;
        else if (y0 + h > height) pendingOffsetY -= (y0 + h - height);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // A left click (button 0) inside the panel starts a drag and is consumed, so the buttons
        // never see it. Any other click goes to the normal widget handling.
        if (click.button() == 0 && isInsidePanel(click.x(), click.y())) {
            dragging = true;
            return true;
        }
        return super.mouseClicked(click, doubled);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double dx, double dy) {
        if (dragging) {
            // Mouse deltas are added one-to-one in pixels, and each step is clamped at once, so
            // the offset never goes past the screen edge.
            pendingOffsetX += dx;
            pendingOffsetY += dy;
            clampPending();
            return true;
        }
        return super.mouseDragged(click, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Consumes the release only when it ends a drag.
        if (dragging) {
            dragging = false;
            return true;
        }
        return super.mouseReleased(click);
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        int k = e.key();
        int dx = 0, dy = 0;
        // Each arrow press nudges the panel by ARROW_STEP pixels.
        if (k == GLFW.GLFW_KEY_LEFT) dx = -ARROW_STEP;       // left arrow
        else if (k == GLFW.GLFW_KEY_RIGHT) dx = ARROW_STEP;  // right arrow
        else if (k == GLFW.GLFW_KEY_UP) dy = -ARROW_STEP;    // up arrow
        else if (k == GLFW.GLFW_KEY_DOWN) dy = ARROW_STEP;   // down arrow
        // Any key other than an arrow, Escape included, goes to the default handling.
        if (dx == 0 && dy == 0) return super.keyPressed(e);

        pendingOffsetX += dx;
        pendingOffsetY += dy;
        clampPending();
        return true;
    }

    // ── Render ─────────────────────────────────────────────────────────────
    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float td) {
        int accent  = 0xFFFFC065;

        // Hint banner above the preview
        ctx.centeredText(font,
                Component.translatable("config.foxxzsky.hud_editor.drag_inventory"),
                width / 2, 14, accent);

        // Tooltip HUD preview (when on), drawn first so the inventory
        // preview renders on top of it.
        if (ModConfig.isHoldingItemHudEnabled()) {
            // Second hint line telling the user that the tooltip HUD is shown here but can't be
            // dragged.
            ctx.centeredText(font,
                    Component.translatable("config.foxxzsky.hud_editor.preview_not_draggable",
                            "Tooltip HUD"),
                    width / 2, 24, 0xFF888888);
            // Uses the saved tooltip HUD offsets, not pending ones, because this editor never
            // changes them.
            int tooltipOffX = Math.round(ModConfig.getHoldingItemHudOffsetXFraction() * width);
            int tooltipOffY = Math.round(ModConfig.getHoldingItemHudOffsetYFraction() * height);
            ItemStack previewStack = holdingItemPreviewStack();
            HoldingItemHudOverlay.renderPreview(ctx, previewStack, tooltipOffX, tooltipOffY);
            // Dim the preview's scaled footprint.
            int[] previewSize = HoldingItemHudOverlay.measureScaled(previewStack, width);
            int[] tl = HoldingItemHudOverlay.boxTopLeft(width, height, tooltipOffX, tooltipOffY,
                    previewSize[0], previewSize[1]);
            // Darkens the tooltip HUD's scaled box so it reads as background next to the draggable
            // panel.
            ctx.fill(tl[0], tl[1],
                    tl[0] + previewSize[0], tl[1] + previewSize[1], PREVIEW_DIM_OVERLAY);
        }

        // Kill Combo preview (when on), drawn before the inventory preview.
        if (ModConfig.isKillComboHudEnabled()) {
            // The kill combo preview gets the same treatment: placed from saved fractions and
            // dimmed over its scaled box.
            int comboOffX = Math.round(ModConfig.getKillComboHudOffsetXFraction() * width);
            int comboOffY = Math.round(ModConfig.getKillComboHudOffsetYFraction() * height);
            KillComboHudOverlay.renderPreview(ctx, comboOffX, comboOffY);
            int[] previewSize = KillComboHudOverlay.measureScaledPreview(width);
            int[] tl = KillComboHudOverlay.boxTopLeft(width, height, comboOffX, comboOffY,
                    previewSize[0], previewSize[1]);
            ctx.fill(tl[0], tl[1],
                    tl[0] + previewSize[0], tl[1] + previewSize[1], PREVIEW_DIM_OVERLAY);
        }

        // Drawn last and left undimmed, so the draggable panel shows above both other previews.
        InventoryHudOverlay.renderPreview(ctx,
                Math.round((float) pendingOffsetX),
                Math.round((float) pendingOffsetY));

        // Draws the Reset and Done buttons above the previews.
        super.extractRenderState(ctx, mouseX, mouseY, td);
    }

    /** The player's main-hand item, or a Diamond when the hand is empty
     *  or there is no player. */
    private ItemStack holdingItemPreviewStack() {
        // Falls back to a Diamond when there is no player or the main hand is empty, so the
        // preview always has an item to show.
        net.minecraft.client.player.LocalPlayer player = minecraft.player;
        if (player != null) {
            ItemStack held = player.getMainHandItem();
            if (!held.isEmpty()) return held;
        }
        return new ItemStack(Items.DIAMOND);
    }

    /** Persist the final offsets when the editor is dismissed. */
    @Override
    public void removed() {
        // Divides by the current size to get fractions back, so 100 pixels on a 400-wide screen
        // saves 0.25. Done reaches this through onClose, which replaces the screen.
        ModConfig.setInventoryHudOffset(
                (float) (pendingOffsetX / width),
                (float) (pendingOffsetY / height));
    }

    @Override
    public void onClose() { minecraft.setScreen(new ConfigScreen()); }

    @Override
    public boolean isPauseScreen() { return false; }
}
