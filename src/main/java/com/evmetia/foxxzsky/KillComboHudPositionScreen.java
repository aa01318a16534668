/*
 * An editor for dragging, or nudging with the arrow keys, the killstreak HUD preview. The offset
 * is kept in pixels from the screen center in the pending fields. It is seeded from the stored
 * fractions in init and written back as fractions in removed. Every move goes through
 * clampPending, which rebuilds the preview box with the overlay's own measuring and anchoring and
 * shifts the offset so the box stays on screen. Other enabled HUDs are drawn under a dark overlay
 * as fixed reference previews.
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

public class KillComboHudPositionScreen extends Screen {

    private static final int BTN_W = 90;
    private static final int BTN_H = 20;
    private static final int BTN_GAP = 8;
    private static final int PREVIEW_DIM_OVERLAY = 0xF0101010;

    /**
     * Doubles, so fractional drag deltas add up instead of being lost to rounding.
     */
    private double pendingOffsetX;
    private double pendingOffsetY;
    private boolean dragging;

    public KillComboHudPositionScreen() {
        super(Component.literal("Killstreak HUD Position"));
    }

    @Override
    protected void init() {
        // Converts the stored fractions into pixels for the current screen size.
        pendingOffsetX = ModConfig.getKillComboHudOffsetXFraction() * this.width;
        pendingOffsetY = ModConfig.getKillComboHudOffsetYFraction() * this.height;

        // The two buttons sit centered as a pair, 12 px above the bottom edge.
        int y = this.height - BTN_H - 12;
        int totalW = BTN_W * 2 + BTN_GAP;
        int startX = (this.width - totalW) / 2;
        addRenderableWidget(new StyledButton(startX, y, BTN_W, BTN_H,
                Component.translatable("config.foxxzsky.common.reset"), () -> {
            // Zero offset places the anchor origin at the screen center; it is not clamped until
            // the next move.
            pendingOffsetX = 0;
            pendingOffsetY = 0;
        }));
        addRenderableWidget(new StyledButton(startX + BTN_W + BTN_GAP, y, BTN_W, BTN_H,
                Component.translatable("config.foxxzsky.common.done"), this::onClose));
    }

    /**
     * Returns x, y, width and height, using the same size and anchor math the overlay uses to draw
     * the preview.
     */
    private int[] boxBounds(int offsetX, int offsetY) {
        int[] size = KillComboHudOverlay.measureScaledPreview(this.width);
        int[] topLeft = KillComboHudOverlay.boxTopLeft(this.width, this.height, offsetX, offsetY, size[0], size[1]);
        return new int[]{ topLeft[0], topLeft[1], size[0], size[1] };
    }

    private boolean isInsidePanel(double mouseX, double mouseY) {
        // Rounds the same way extractRenderState does, so the hit box matches the drawn box.
        int offsetX = Math.round((float) pendingOffsetX);
        int offsetY = Math.round((float) pendingOffsetY);
        int[] box = boxBounds(offsetX, offsetY);
        // The left and top edges are inside the box; the right and bottom edges are not.
        return mouseX >= box[0] && mouseX < box[0] + box[2]
                && mouseY >= box[1] && mouseY < box[1] + box[3];
    }

    private void clampPending() {
        int offsetX = Math.round((float) pendingOffsetX);
        int offsetY = Math.round((float) pendingOffsetY);
        int[] box = boxBounds(offsetX, offsetY);
        int x0 = box[0];
        int y0 = box[1];
        int w = box[2];
        int h = box[3];

        // Shifts the offset by the overshoot; for example, x0 = -7 adds 7, and a right edge at 490
        // on a 480 px screen subtracts 10. If the box is wider than the screen, the left edge
        // wins.
        if (x0 < 0) pendingOffsetX -= x0;
        else if (x0 + w > this.width) pendingOffsetX -= (x0 + w - this.width);

        if (y0 < 0) pendingOffsetY -= y0;
        else if (y0 + h > this.height) pendingOffsetY -= (y0 + h - this.height);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        // Only a left click inside the preview starts a drag; other clicks reach the buttons.
        if (click.button() == 0 && isInsidePanel(click.x(), click.y())) {
            dragging = true;
            return true;
        }
        return super.mouseClicked(click, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double deltaX, double deltaY) {
        if (dragging) {
            // Adds the raw mouse delta, so the box follows the cursor one to one before clamping.
            pendingOffsetX += deltaX;
            pendingOffsetY += deltaY;
            clampPending();
            return true;
        }
        return super.mouseDragged(click, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        if (dragging) {
            dragging = false;
            // Ends the drag wherever the button is released.
            return true;
        }
        return super.mouseReleased(click);
    }

    /**
     * Each arrow press moves the box by one pixel.
     */
    private static final int ARROW_STEP = 1;

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        int dx = 0;
        int dy = 0;

        if (key == GLFW.GLFW_KEY_LEFT) {
            dx = -ARROW_STEP;
        } else if (key == GLFW.GLFW_KEY_RIGHT) {
            dx = ARROW_STEP;
        } else if (key == GLFW.GLFW_KEY_UP) {
            dy = -ARROW_STEP;
        } else if (key == GLFW.GLFW_KEY_DOWN) {
            dy = ARROW_STEP;
        } else {
            // Any non-arrow key takes the default handling, such as Escape closing the screen.
            return super.keyPressed(event);
        }

        pendingOffsetX += dx;
        pendingOffsetY += dy;
        clampPending();
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {

        final int accent = 0xFFFFC065;
        ctx.centeredText(this.font,
                Component.translatable("config.foxxzsky.hud_editor.drag_kill_combo"),
                this.width / 2, 14, accent);

        // Shows other enabled HUDs at their saved positions, each covered by a dark fill so they
        // read as fixed references; their labels stack at y 24 and 34.
        if (ModConfig.isInventoryHudEnabled()) {
            ctx.centeredText(this.font,
                    Component.translatable("config.foxxzsky.hud_editor.preview_not_draggable", "Inventory HUD"),
                    this.width / 2, 24, 0xFF888888);
            int invOffsetX = Math.round(ModConfig.getInventoryHudOffsetXFraction() * this.width);
            int invOffsetY = Math.round(ModConfig.getInventoryHudOffsetYFraction() * this.height);
            InventoryHudOverlay.renderPreview(ctx, invOffsetX, invOffsetY);
            float invScale = InventoryHudOverlay.effectiveScale(this.width);
            int ix0 = InventoryHudOverlay.visiblePanelLeft(this.width, invOffsetX, invScale);
            int iy0 = InventoryHudOverlay.panelTop(this.height, invOffsetY, invScale);
            int iw = InventoryHudOverlay.visiblePanelWidth(invScale);
            int ih = InventoryHudOverlay.panelHeight(invScale);
            // The dark fill covers only the inventory panel's visible area, as computed by
            // InventoryHudOverlay.
            ctx.fill(ix0, iy0, ix0 + iw, iy0 + ih, PREVIEW_DIM_OVERLAY);
        }

        if (ModConfig.isHoldingItemHudEnabled()) {
            ctx.centeredText(this.font,
                    Component.translatable("config.foxxzsky.hud_editor.preview_not_draggable", "Tooltip HUD"),
                    this.width / 2,
                    ModConfig.isInventoryHudEnabled() ? 34 : 24,
                    0xFF888888);
            int tipOffsetX = Math.round(ModConfig.getHoldingItemHudOffsetXFraction() * this.width);
            int tipOffsetY = Math.round(ModConfig.getHoldingItemHudOffsetYFraction() * this.height);
            // The tooltip preview uses the held item, so its size matches what the real HUD would
            // show.
            ItemStack previewStack = holdingItemPreviewStack();
            HoldingItemHudOverlay.renderPreview(ctx, previewStack, tipOffsetX, tipOffsetY);
            int[] tipSize = HoldingItemHudOverlay.measureScaled(previewStack, this.width);
            int[] tipTopLeft = HoldingItemHudOverlay.boxTopLeft(this.width, this.height, tipOffsetX, tipOffsetY, tipSize[0], tipSize[1]);
            ctx.fill(tipTopLeft[0], tipTopLeft[1], tipTopLeft[0] + tipSize[0], tipTopLeft[1] + tipSize[1], PREVIEW_DIM_OVERLAY);
        }

        int previewOffsetX = Math.round((float) pendingOffsetX);
        int previewOffsetY = Math.round((float) pendingOffsetY);
        // Drawn after the dimmed previews, so the draggable box stays on top and uncovered.
        KillComboHudOverlay.renderPreview(ctx, previewOffsetX, previewOffsetY);

        // Runs last so the Reset and Done buttons draw over every preview.
        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    private ItemStack holdingItemPreviewStack() {
        if (this.minecraft.player != null) {
            ItemStack held = this.minecraft.player.getMainHandItem();
            // An empty hand falls back to a diamond, so the tooltip preview always has content to
            // measure.
            if (!held.isEmpty()) return held;
        }
        return new ItemStack(Items.DIAMOND);
    }

    @Override
    public void removed() {
        // The inverse of init: pixel offsets are divided by the current screen size and stored as
        // fractions.
        ModConfig.setKillComboHudOffset((float) (pendingOffsetX / this.width),
                (float) (pendingOffsetY / this.height));
    }

    @Override
    public void onClose() {
        // Done and Escape both lead back to ConfigScreen, after removed has saved the offset.
        this.minecraft.setScreen(new ConfigScreen());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
