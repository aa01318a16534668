package com.evmetia.foxxzsky;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Renders the main inventory (slots 9-35) as a 3x9 grid on the HUD over a background panel
 * texture. Hidden while any screen is open. Items are drawn only in slots that hold something;
 * when a slot's contents change the stack briefly bounces, scaled around the item's center.
 */
public final class InventoryHudOverlay {

    /**
     * Static-only holder; never instantiated.
     */
    private InventoryHudOverlay() {}

    private static final int COLS = 9;
    private static final int ROWS = 3;
    /**
     * 18px cell = 16px item plus a 1px inset on each side.
     */
    private static final int CELL = 18;
    private static final int GRID_W = COLS * CELL; // 162
    private static final int GRID_H = ROWS * CELL; // 54

    /** Background panel drawn behind the grid. */
    private static final Identifier BG_TEXTURE =
            Identifier.fromNamespaceAndPath("foxxzsky", "textures/gui/inventory_hud_bg.png");

    /** Offset of the grid's top-left corner inside the background panel texture. */
    private static final int BG_BORDER_X = 7;

    private static final int BG_BORDER_Y = 5;
    /**
     * Full texture size, 176x64: 7 + 162 + 7 across and 5 + 54 + 5 down around the grid. The blit
     * uses it as both region and texture size, so the panel is drawn 1:1 before scaling.
     */
    private static final int BG_W = 176;
    private static final int BG_H = 64;

    /** Default distance of the grid's bottom edge from the screen bottom, as a fraction of screen height. */
    private static final float BOTTOM_MARGIN_FRACTION = 0.107407406f;

    /** Screen width at which the HUD is drawn at exactly the user-chosen scale. */
    private static final int REFERENCE_SCREEN_WIDTH = 960;

    /** Length of the bounce played when a slot's contents change. */
    private static final int BOUNCE_DURATION_MS = 150;

    /**
     * Peak extra scale at the bounce midpoint: 0.20 means the item reaches 1.2x.
     */
    private static final float BOUNCE_AMOUNT = 0.20f;

    private static final int SLOT_COUNT = COLS * ROWS;

    /**
     * Snapshot of what each slot held on the previous rendered frame, used to detect content
     * changes (item swapped, stack count went up/down) so those slots play a bounce. Only updated
     * while the HUD itself renders.
     */
    private static final Item[] lastItem = new Item[SLOT_COUNT];

    /**
     * Parallel arrays indexed by grid position 0-26, not by inventory slot number.
     */
    private static final int[] lastCount = new int[SLOT_COUNT];
    private static final boolean[] slotInitialized = new boolean[SLOT_COUNT];
    /**
     * Starts at 0, so elapsed time far exceeds the bounce window and nothing bounces until a
     * change is recorded.
     */
    private static final long[] changedAtMs = new long[SLOT_COUNT];

    public static void render(GuiGraphicsExtractor ctx, DeltaTracker tickCounter) {
        if (!ModConfig.isInventoryHudEnabled()) return;
        // The snapshot is not updated while a screen is open, so a change made inside a screen
        // bounces on the first frame after it closes.
        if (Minecraft.getInstance().screen != null) return;

        // Offsets are stored as fractions of the GUI size, so the position follows resolution
        // changes.
        int offsetX = Math.round(ModConfig.getInventoryHudOffsetXFraction() * ctx.guiWidth());
        int offsetY = Math.round(ModConfig.getInventoryHudOffsetYFraction() * ctx.guiHeight());

        draw(ctx, offsetX, offsetY);
    }

    /** Draws the grid at an explicit offset, for previews; otherwise identical to {@link #render}. */
    public static void renderPreview(GuiGraphicsExtractor ctx, int offsetX, int offsetY) {
        // Skips the enabled and open-screen checks but shares the change-tracking arrays with the
        // HUD.
        draw(ctx, offsetX, offsetY);
    }

    private static void draw(GuiGraphicsExtractor ctx, int offsetX, int offsetY) {
        Minecraft client = Minecraft.getInstance();

        // With no player nothing is drawn. This return comes before the push, so the matrix stack
        // stays balanced.
        if (client.player == null) return;

        int screenWidth = ctx.guiWidth();
        float scale = effectiveScale(screenWidth);

        int x0 = originX(screenWidth, offsetX, scale);
        int y0 = originY(ctx.guiHeight(), offsetY, scale);

        // Nested matrix stack: the per-slot bounce scale composes on top of this base
        // scale/translate pair rather than replacing it.
        ctx.pose().pushMatrix();
        ctx.pose().translate(x0, y0);
        // Translate first, then scale: the origin is in screen pixels and everything after is in
        // unscaled grid units.
        ctx.pose().scale(scale, scale);

        // The panel texture includes a 7px (left) / 5px (top) frame around the grid, so it is
        // blitted at a -7,-5 offset behind the slots.
        int alpha = Math.round(ModConfig.getInventoryHudOpacity() * 255f) << 24;
        // Opacity 0.5 gives round(127.5) = 128, so the colour is 0x80FFFFFF, a white tint at half
        // alpha.
        ctx.blit(RenderPipelines.GUI_TEXTURED, BG_TEXTURE, -BG_BORDER_X, -BG_BORDER_Y, 0f, 0f, BG_W, BG_H, BG_W, BG_H, alpha | 0xFFFFFF);

        long now = System.currentTimeMillis();
        Inventory inventory = client.player.getInventory();

        // Slots 9-35 are the main inventory, read left-to-right, top-to-bottom.
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                // Row 1, col 0 gives slot 18 and idx 9.
                int slot = 9 + row * COLS + col;
                int idx = row * COLS + col;

                ItemStack stack = inventory.getItem(slot);
                boolean empty = stack.isEmpty();

                Item currentItem = empty ? null : stack.getItem();
                int currentCount = empty ? 0 : stack.getCount();

                // A slot "changes" when its item or count differs from the last rendered frame.
                // The first frame a slot is observed only records state.
                if (!slotInitialized[idx]) {
                    slotInitialized[idx] = true;
                } else if (currentItem != lastItem[idx] || currentCount != lastCount[idx]) {
                    // A change during a running bounce restarts it from now.
                    changedAtMs[idx] = now;
                }
                // Recorded for empty slots too, so emptying and then refilling a slot still counts
                // as a change.
                lastItem[idx] = currentItem;
                lastCount[idx] = currentCount;

                // The 16x16 item is inset 1px inside its CELL-sized slot.
                if (!empty) {
                    int x = col * CELL + 1;
                    int y = row * CELL + 1;

                    float bounce = ModConfig.isInventoryHudBounceEnabled()
                            ? bounceScale(changedAtMs[idx], now)
                            : 1f;

                    if (bounce != 1f) {
                        // +8 is the center of the 16x16 item.
                        int centerX = x + 8;
                        int centerY = y + 8;
                        ctx.pose().pushMatrix();
                        // Translate to the center, scale, then translate back, so the item grows
                        // around its own center rather than the grid origin.
                        ctx.pose().translate(centerX, centerY);
                        ctx.pose().scale(bounce, bounce);
                        ctx.pose().translate(-centerX, -centerY);
                        ctx.item(stack, x, y);
                        ctx.itemDecorations(client.font, stack, x, y);
                        ctx.pose().popMatrix();
                    } else {
                        ctx.item(stack, x, y);
                        ctx.itemDecorations(client.font, stack, x, y);
                    }
                }
            }
        }

        // Pops the base matrix pushed before the panel blit.
        ctx.pose().popMatrix();
    }

    /** Scale for a bounce started at {@code changedAt}: one sine half-period (1.0 -> 1.0 +
     * BOUNCE_AMOUNT -> 1.0) over {@link #BOUNCE_DURATION_MS}. Returns 1.0 outside that window. */
    private static float bounceScale(long changedAt, long now) {
        long elapsed = now - changedAt;
        // Negative elapsed covers the wall clock moving backwards.
        if (elapsed < 0 || elapsed >= BOUNCE_DURATION_MS) return 1f;
        // At 75ms t = 0.5 and sin(pi/2) = 1, giving a scale of 1.2.
        float t = elapsed / (float) BOUNCE_DURATION_MS;
        return 1f + BOUNCE_AMOUNT * (float) Math.sin(t * Math.PI);
    }

    /** Final scale: the user's inventory HUD scale times the screen width relative to
     * REFERENCE_SCREEN_WIDTH. */
    static float effectiveScale(int screenWidth) {
        // User scale 1.0 at width 480 gives 0.5, so the 162px grid spans 81px.
        return ModConfig.getInventoryHudScale()
                * (screenWidth / (float) REFERENCE_SCREEN_WIDTH);
    }

    /** Grid origin (top-left), placed by the configured anchor relative to the bottom-center
     * default position plus the stored offset. */
    static int originX(int screenWidth, int offsetX, float scale) {
        int anchorX = screenWidth / 2 + offsetX;
        return HudAnchor.left(ModConfig.getInventoryHudAnchorIndex(), anchorX, Math.round(GRID_W * scale));
    }

    static int originY(int screenHeight, int offsetY, float scale) {
        // At height 540 the margin is round(58.0) = 58, putting the anchor at 482 plus the offset.
        int anchorY = screenHeight - Math.round(BOTTOM_MARGIN_FRACTION * screenHeight) + offsetY;
        return HudAnchor.top(ModConfig.getInventoryHudAnchorIndex(), anchorY, Math.round(GRID_H * scale));
    }

    /** The background panel's full blit bounds (grid origin minus the texture's frame margin),
     * scaled like the blit in {@link #draw}. */
    static int panelLeft(int screenWidth, int offsetX, float scale) {
        // At scale 2 the panel starts 14px left of the grid origin.
        return originX(screenWidth, offsetX, scale) - Math.round(BG_BORDER_X * scale);
    }

    static int panelTop(int screenHeight, int offsetY, float scale) {
        return originY(screenHeight, offsetY, scale) - Math.round(BG_BORDER_Y * scale);
    }

    static int panelWidth(float scale) {
        // At scale 0.5 this is 88.
        return Math.round(BG_W * scale);
    }

    static int panelHeight(float scale) {
        return Math.round(BG_H * scale);
    }

    /** Transparent margin on each side of the panel texture before its visible frame starts. */
    private static final int TRANSPARENT_PAD_X = 2;

    /** Like {@link #panelLeft} but skipping the texture's transparent side margin. */
    static int visiblePanelLeft(int screenWidth, int offsetX, float scale) {
        // At scale 1.5 this skips 3px.
        return panelLeft(screenWidth, offsetX, scale) + Math.round(TRANSPARENT_PAD_X * scale);
    }

    /** Panel width without the transparent margins on both sides. */
    static int visiblePanelWidth(float scale) {
        // (176 - 4) * scale; 172 at scale 1.0.
        return Math.round((BG_W - 2 * TRANSPARENT_PAD_X) * scale);
    }
}
