/*
 * Lets the user drag the holding-item HUD box into place. init turns the saved offset fractions
 * into pixel offsets held in pendingOffsetX/Y; mouse drags and arrow keys change those offsets,
 * and each change is followed by clampPending, which measures the box through
 * HoldingItemHudOverlay and pushes it back on screen. Each frame draws the inventory and
 * kill-combo previews when they are enabled, dimmed as not draggable, then the held item (or a
 * diamond) at the pending offset. removed saves the pending offsets as fractions, and closing
 * returns to ConfigScreen.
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

public class HoldingItemHudPositionScreen extends Screen {
    private static final int BTN_W = 90;
    private static final int BTN_H = 20;
    private static final int BTN_GAP = 8;

    /**
     * Shown when there is no player or the main hand is empty, so there is always a box to drag.
     */
    private static final ItemStack PLACEHOLDER = new ItemStack(Items.DIAMOND);
    /**
     * A fill drawn over the other HUD previews to mark them as not draggable.
     */
    private static final int PREVIEW_DIM_OVERLAY = 0xF0101010;

    /**
     * Kept as doubles so fractional drag deltas build up over time instead of being lost to
     * rounding on each event.
     */
    private double pendingOffsetX;
    private double pendingOffsetY;

    private boolean dragging;

    private static final int ARROW_STEP = 1;

    public HoldingItemHudPositionScreen() {
        super(Component.literal("Tooltip HUD Position"));
    }

    @Override
    protected void init() {
        // Converts the stored fractions into pixel offsets for the current screen size.
        pendingOffsetX = ModConfig.getHoldingItemHudOffsetXFraction() * this.width;
        pendingOffsetY = ModConfig.getHoldingItemHudOffsetYFraction() * this.height;

        // The two buttons are centred as a pair 188 px wide, 12 px above the bottom edge; at a
        // width of 400 the left button starts at x = 106.
        int y = this.height - BTN_H - 12;
        int totalW = BTN_W + BTN_GAP + BTN_W;
        int x = (this.width - totalW) / 2;

        this.addRenderableWidget(new StyledButton(x, y, BTN_W, BTN_H,
                Component.translatable("config.foxxzsky.common.reset"),
                () -> {
                    // Zero offsets put the box back at the default origin from originX and
                    // originY.
                    pendingOffsetX = 0;
                    pendingOffsetY = 0;
                }));
        this.addRenderableWidget(new StyledButton(x + BTN_W + BTN_GAP, y, BTN_W, BTN_H,
                Component.translatable("config.foxxzsky.common.done"), () -> {
            this.onClose();
        }));
    }

    private ItemStack previewStack() {
        if (this.minecraft.player != null) {
            ItemStack held = this.minecraft.player.getMainHandItem();
            if (!held.isEmpty()) {
                return held;
            }
        }
        return PLACEHOLDER;
    }

    /**
     * Returns {x, y, w, h} for the expanded box, matching what renderPreview draws.
     */
    private int[] boxBounds(int offsetX, int offsetY) {
        int[] size = HoldingItemHudOverlay.measureScaled(previewStack(), this.width);
        int[] topLeft = HoldingItemHudOverlay.boxTopLeft(this.width, this.height,
                offsetX, offsetY, size[0], size[1]);
        return new int[]{topLeft[0], topLeft[1], size[0], size[1]};
    }

    private boolean isInsidePanel(double mouseX, double mouseY) {
        // Offsets are rounded the same way as in extractRenderState, so hit-testing matches the
        // drawn box.
        int offsetX = Math.round((float) pendingOffsetX);
        int offsetY = Math.round((float) pendingOffsetY);
        int[] box = boxBounds(offsetX, offsetY);
        return mouseX >= box[0] && mouseX < box[0] + box[2]
                && mouseY >= box[1] && mouseY < box[1] + box[3];
    }

    // Shifts the pending offset so the preview box stays fully on screen.
    private void clampPending() {
        int offsetX = Math.round((float) pendingOffsetX);
        int offsetY = Math.round((float) pendingOffsetY);
        int[] box = boxBounds(offsetX, offsetY);
        int x0 = box[0];
        int y0 = box[1];
        int boxW = box[2];
        int boxH = box[3];

        // A box at x0 = -5 shifts right by 5. A box 7 px past the right edge shifts left by 7.
        // Only one side is corrected per axis, and the left or top check runs first.
        if (x0 < 0) {
            pendingOffsetX -= x0;
        } else if (x0 + boxW > this.width) {
            pendingOffsetX -= (x0 + boxW - this.width);
        }
        if (y0 < 0) {
            pendingOffsetY -= y0;
        } else if (y0 + boxH > this.height) {
            pendingOffsetY -= (y0 + boxH - this.height);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        // A left click inside the box starts a drag. Any other click goes to super so the buttons
        // still work.
        if (click.button() == 0 && isInsidePanel(click.x(), click.y())) {
            dragging = true;
            return true;
        }
        return super.mouseClicked(click, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double deltaX, double deltaY) {
        if (dragging) {
            // Deltas are in GUI pixels, the same units as the offsets, so they are added as they
            // are.
            pendingOffsetX += deltaX;
            pendingOffsetY += deltaY;
            clampPending();
            return true;
        }
        return super.mouseDragged(click, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // A release is consumed only when it ends a drag.
        if (dragging) {
            dragging = false;
            return true;
        }
        return super.mouseReleased(click);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        int dx = 0, dy = 0;
        // Each arrow press nudges the box by ARROW_STEP px. Every other key, Escape included,
        // falls through to super.
        if (key == GLFW.GLFW_KEY_LEFT) {
            dx = -ARROW_STEP;
        } else if (key == GLFW.GLFW_KEY_RIGHT) {
            dx = ARROW_STEP;
        } else if (key == GLFW.GLFW_KEY_UP) {
            dy = -ARROW_STEP;
        } else if (key == GLFW.GLFW_KEY_DOWN) {
            dy = ARROW_STEP;
        }

        if (dx != 0 || dy != 0) {
            pendingOffsetX += dx;
            pendingOffsetY += dy;
            clampPending();
            return true;
        }

        return super.keyPressed(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        int accent = 0xFFFFC065;
        ctx.centeredText(this.font,
                Component.translatable("config.foxxzsky.hud_editor.drag_tooltip"),
                this.width / 2, 14, accent);

        // The other HUDs are drawn only for reference and then covered by the dim fill.
        if (ModConfig.isInventoryHudEnabled()) {
            ctx.centeredText(this.font,
                    Component.translatable("config.foxxzsky.hud_editor.preview_not_draggable", "Inventory HUD"),
                    this.width / 2, 24, 0xFF888888);
            int previewOffsetX = Math.round(ModConfig.getInventoryHudOffsetXFraction() * this.width);
            int previewOffsetY = Math.round(ModConfig.getInventoryHudOffsetYFraction() * this.height);
            InventoryHudOverlay.renderPreview(ctx, previewOffsetX, previewOffsetY);

            float scale = InventoryHudOverlay.effectiveScale(this.width);
            int x0 = InventoryHudOverlay.visiblePanelLeft(this.width, previewOffsetX, scale);
            int y0 = InventoryHudOverlay.panelTop(this.height, previewOffsetY, scale);
            int w = InventoryHudOverlay.visiblePanelWidth(scale);
            int h = InventoryHudOverlay.panelHeight(scale);
            ctx.fill(x0, y0, x0 + w, y0 + h, PREVIEW_DIM_OVERLAY);
        }

        if (ModConfig.isKillComboHudEnabled()) {
            int previewOffsetX = Math.round(ModConfig.getKillComboHudOffsetXFraction() * this.width);
            int previewOffsetY = Math.round(ModConfig.getKillComboHudOffsetYFraction() * this.height);
            KillComboHudOverlay.renderPreview(ctx, previewOffsetX, previewOffsetY);
            int[] size = KillComboHudOverlay.measureScaledPreview(this.width);
            int[] topLeft = KillComboHudOverlay.boxTopLeft(this.width, this.height,
                    previewOffsetX, previewOffsetY, size[0], size[1]);
            ctx.fill(topLeft[0], topLeft[1], topLeft[0] + size[0], topLeft[1] + size[1],
                    PREVIEW_DIM_OVERLAY);
        }

        // Drawn after the dimmed previews, so their fills never cover it.
        HoldingItemHudOverlay.renderPreview(ctx, previewStack(),
                Math.round((float) pendingOffsetX), Math.round((float) pendingOffsetY));

        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    @Override
    public void removed() {
        // Saves only when the screen is removed, dividing by the current size as the inverse of
        // init.
        ModConfig.setHoldingItemHudOffset((float) (pendingOffsetX / this.width),
                (float) (pendingOffsetY / this.height));
    }

    @Override
    public void onClose() {
        // Closing returns to the config screen instead of the game.
        this.minecraft.setScreen(new ConfigScreen());
    }

    @Override
    public boolean isPauseScreen() {
        // This is not a pause screen, so the game does not pause while the position is being
        // edited.
        return false;
    }
}
