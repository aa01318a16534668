/*
 * Draws the main-hand item's tooltip as a HUD box while no screen is open, and draws the same box
 * as a preview for the position editor. render checks the config flag, the open screen, the player
 * and the held stack, then turns the configured offset fractions into pixels and hands off to
 * draw. draw builds and filters the tooltip lines, measures them, scales them by screen width
 * against 960, places the box through HudAnchor, and draws the background, text and images inside
 * a pushed pose matrix. Opacity fades through static fields shared by every draw call, previews
 * included. measureScaled, effectiveScale and boxTopLeft are package-visible so the editor
 * hit-tests the same box that is drawn.
 */
package com.evmetia.foxxzsky;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

public final class HoldingItemHudOverlay {
    /**
     * A tooltip line whose trimmed text starts with any of these, ignoring case, is dropped in
     * both compact and expanded mode.
     */
    private static final List<String> HIDDEN_LINE_PREFIXES = List.of(
            "Created at",
            "Come back at"
    );

    /**
     * In compact mode a middle line is kept if its trimmed text starts with one of these, ignoring
     * case.
     */
    private static final List<String> ALWAYS_VISIBLE_LINE_PREFIXES = List.of(
            "Vacuum Bag"
    );

    /**
     * In compact mode a line containing this marker is kept, and so is the line right after it.
     */
    private static final String LEVEL_PROGRESS_MARKER = "->";

    /**
     * effectiveScale multiplies the configured scale by screenW / 960, so at a width of 480 and a
     * configured scale of 1 the box draws at half size.
     */
    private static final int REFERENCE_SCREEN_WIDTH = 960;
    /**
     * With screenW = 960, originX is 480 + round(99.99999744) = 580 plus the offset.
     */
    private static final float ORIGIN_X_MARGIN_FRACTION = 0.104166664F;
    /**
     * With screenH = 1080, originY is 1080 - round(80.00000...) = 1000 plus the offset.
     */
    private static final float ORIGIN_Y_MARGIN_FRACTION = 0.074074075F;

    private static final int OPACITY_TRANSITION_MS = 150;
    /**
     * The fade state is static, so the live HUD and any preview share one transition that carries
     * over from frame to frame.
     */
    private static float displayedOpacity = 1.0f;
    private static float transitionFromOpacity = 1.0f;
    private static float transitionTargetOpacity = 1.0f;
    private static long transitionStartMs = 0;
    /**
     * Until the first call this is false, and that call snaps straight to the target instead of
     * fading from 1.0.
     */
    private static boolean opacityInitialized = false;
    private static final float OPACITY_EPSILON = 0.001f;

    private HoldingItemHudOverlay() {
    }
    public static void render(GuiGraphicsExtractor ctx, DeltaTracker tickCounter) {
        if (!ModConfig.isHoldingItemHudEnabled()) {
            return;
        }

        // The HUD is hidden whenever any screen is open, the position editor included, since that
        // screen draws its own preview.
        if (Minecraft.getInstance().screen != null) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        if (client.player == null) {
            return;
        }

        ItemStack stack = client.player.getMainHandItem();
        if (stack.isEmpty()) {
            return;
        }

        boolean expanded = FoxxzSkyClient.isHoldingItemHudExpanded();
        // Offsets are stored as fractions of the GUI size, so the box keeps its relative place
        // across resolutions; for example 0.05 * 400 = 20 px.
        int offsetX = Math.round(ModConfig.getHoldingItemHudOffsetXFraction() * ctx.guiWidth());
        int offsetY = Math.round(ModConfig.getHoldingItemHudOffsetYFraction() * ctx.guiHeight());

        draw(ctx, stack, offsetX, offsetY, expanded);
    }

    public static void renderPreview(GuiGraphicsExtractor ctx, ItemStack previewStack, int offsetX, int offsetY) {
        // Previews always draw expanded, so they show every line at full opacity and still go
        // through the shared fade.
        draw(ctx, previewStack, offsetX, offsetY, true);
    }

    private static void draw(GuiGraphicsExtractor ctx, ItemStack stack, int offsetX, int offsetY, boolean expanded) {
        Minecraft client = Minecraft.getInstance();

        List<ClientTooltipComponent> components = buildTooltipComponents(client, stack, expanded);
        if (components.isEmpty()) {
            return;
        }

        // This is null when the item has no tooltip style, and in that case drawBackground falls
        // back to the default sprites.
        Identifier tooltipStyle = stack.get(DataComponents.TOOLTIP_STYLE);
        // The natural {width, height} is in unscaled units; placement uses the scaled size so the
        // anchor lines up with what is drawn.
        int[] natural = measureComponents(components, client);
        int screenW = ctx.guiWidth();
        int screenH = ctx.guiHeight();

        float scale = effectiveScale(screenW);
        int scaledW = Math.round(natural[0] * scale);
        int scaledH = Math.round(natural[1] * scale);

        int[] topLeft = boxTopLeft(screenW, screenH, offsetX, offsetY, scaledW, scaledH);

        // Expanded mode forces full opacity. Compact mode uses the configured opacity, and only
        // the background and frame receive it.
        float target = expanded ? 1.0f : ModConfig.getHoldingItemHudOpacity();
        float opacity = animatedOpacity(target);

        // Translating first and then scaling makes content drawn at (0,0) in natural units land at
        // topLeft. The pop restores the pose for the rest of the HUD.
        ctx.pose().pushMatrix();
        ctx.pose().translate(topLeft[0], topLeft[1]);
        ctx.pose().scale(scale, scale);
        drawTooltipContent(ctx, client.font, components, natural[0], natural[1], tooltipStyle, opacity);
        ctx.pose().popMatrix();
    }

    // Linearly fades from the current opacity to a new target over OPACITY_TRANSITION_MS.
    private static float animatedOpacity(float target) {
        if (!opacityInitialized) {
            displayedOpacity = target;
            transitionFromOpacity = target;
            transitionTargetOpacity = target;
            opacityInitialized = true;
            return displayedOpacity;
        }

        // A new target restarts the fade from the value currently shown, so reversing mid-fade
        // does not jump.
        if (Math.abs(target - transitionTargetOpacity) > OPACITY_EPSILON) {
            transitionFromOpacity = displayedOpacity;
            transitionTargetOpacity = target;
            transitionStartMs = System.currentTimeMillis();
        }

        // Start and target are equal, so there is nothing to interpolate.
        if (Math.abs(transitionTargetOpacity - transitionFromOpacity) <= OPACITY_EPSILON) {
            displayedOpacity = transitionTargetOpacity;
            return displayedOpacity;
        }

        long elapsed = System.currentTimeMillis() - transitionStartMs;
        if (elapsed >= OPACITY_TRANSITION_MS) {
            displayedOpacity = transitionTargetOpacity;
        } else {
            // For example, a fade from 0.4 to 1.0 with 75 ms elapsed gives progress 0.5 and an
            // opacity of 0.7.
            float progress = elapsed / (float) OPACITY_TRANSITION_MS;
            displayedOpacity = transitionFromOpacity
                    + (transitionTargetOpacity - transitionFromOpacity) * progress;
        }
        return displayedOpacity;
    }

    /**
     * Draws in two passes, all text first and then all images, and both passes walk the same y
     * positions. The first component gets 2 extra px below it to set the title apart.
     */
    private static void drawTooltipContent(GuiGraphicsExtractor ctx, Font textRenderer,
                                           List<ClientTooltipComponent> components,
                                           int width, int height,
                                           Identifier tooltipStyle,
                                           float backgroundAlpha) {
        drawBackground(ctx, 0, 0, width, height, tooltipStyle, backgroundAlpha);

        int yOffset = 0;
        for (int i = 0; i < components.size(); ++i) {
            ClientTooltipComponent component = components.get(i);
            component.extractText(ctx, textRenderer, 0, yOffset);
            yOffset += component.getHeight(textRenderer) + (i == 0 ? 2 : 0);
        }

        yOffset = 0;
        for (int i = 0; i < components.size(); ++i) {
            ClientTooltipComponent component = components.get(i);
            component.extractImage(textRenderer, 0, yOffset, width, height, ctx);
            yOffset += component.getHeight(textRenderer) + (i == 0 ? 2 : 0);
        }
    }

    private static void drawBackground(GuiGraphicsExtractor ctx, int x, int y, int width, int height,
                                       Identifier tooltipStyle, float alpha) {
        // A style with namespace ns and path foo resolves to ns:tooltip/foo_background here and
        // ns:tooltip/foo_frame below.
        Identifier background = tooltipStyle == null
                ? Identifier.withDefaultNamespace("tooltip/background")
                : tooltipStyle.withPath(path -> "tooltip/" + path + "_background");
        Identifier frame = tooltipStyle == null
                ? Identifier.withDefaultNamespace("tooltip/frame")
                : tooltipStyle.withPath(path -> "tooltip/" + path + "_frame");

        // Padding around the content plus the sprite's border margin
        int bx = x - 3 - 9;
        int by = y - 3 - 9;
        // Width and height grow by 24: 3 px of padding plus 9 px of sprite border on each side.
        // Content 100 wide gives a sprite 124 wide starting at x = -12, in unscaled units.
        int bw = width + 3 + 3 + 18;
        int bh = height + 3 + 3 + 18;

        ctx.blitSprite(RenderPipelines.GUI_TEXTURED, background,
                bx, by, bw, bh, alpha);
        ctx.blitSprite(RenderPipelines.GUI_TEXTURED, frame,
                bx, by, bw, bh, alpha);
    }

    /**
     * Hidden lines are filtered out first, so the "first" and "last" lines in compact mode are
     * counted among the remaining lines only.
     */
    private static List<ClientTooltipComponent> buildTooltipComponents(Minecraft client, ItemStack stack,
                                                                        boolean expanded) {
        List<Component> textLines = new ArrayList<>();
        for (Component line : Screen.getTooltipFromItem(client, stack)) {
            if (!isHiddenLine(line)) {
                textLines.add(line);
            }
        }

        List<ClientTooltipComponent> components = new ArrayList<>();
        // An empty result makes draw skip the frame entirely.
        if (textLines.isEmpty()) {
            return components;
        }

        if (!expanded) {
            // Compact mode: first and last lines, plus always-visible and level progress lines
            int lastIndex = textLines.size() - 1;
            components.add(ClientTooltipComponent.create(textLines.get(0).getVisualOrderText()));
            // Example: [Name, A, Lvl 1 -> 2, B, C, Rarity] keeps Name, Lvl 1 -> 2, B (it follows
            // the marker line) and Rarity.
            for (int index = 1; index < lastIndex; index++) {
                Component line = textLines.get(index);
                boolean alwaysVisible = isAlwaysVisibleLine(line)
                        || isLevelProgressLine(line)
                        || (index > 0 && isLevelProgressLine(textLines.get(index - 1)));
                if (alwaysVisible) {
                    components.add(ClientTooltipComponent.create(line.getVisualOrderText()));
                }
            }
            // With a single line lastIndex is 0, so the title is not added a second time.
            if (lastIndex > 0) {
                components.add(ClientTooltipComponent.create(textLines.get(lastIndex).getVisualOrderText()));
            }
            return components;
        }

        for (Component line : textLines) {
            components.add(ClientTooltipComponent.create(line.getVisualOrderText()));
        }

        // The tooltip image is inserted right under the title and only in expanded mode.
        Optional<TooltipComponent> data = stack.getTooltipImage();
        data.ifPresent(tooltipData -> components.add(components.isEmpty() ? 0 : 1,
                ClientTooltipComponent.create(tooltipData)));
        return components;
    }

    private static boolean isAlwaysVisibleLine(Component line) {
        String plain = line.getString().trim();
        for (String prefix : ALWAYS_VISIBLE_LINE_PREFIXES) {
            // This is a case-insensitive prefix test; text shorter than the prefix never matches.
            if (plain.regionMatches(true, 0, prefix, 0, prefix.length())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isLevelProgressLine(Component line) {
        return line.getString().contains(LEVEL_PROGRESS_MARKER);
    }

    private static boolean isHiddenLine(Component line) {
        String plain = line.getString().trim();
        for (String prefix : HIDDEN_LINE_PREFIXES) {
            if (plain.regionMatches(true, 0, prefix, 0, prefix.length())) {
                return true;
            }
        }
        return false;
    }

    private static int[] measureComponents(List<ClientTooltipComponent> components, Minecraft client) {
        int width = 0;
        // A lone component is measured 2 px shorter than its reported height. Otherwise the height
        // is the plain sum of the component heights.
        int height = components.size() == 1 ? -2 : 0;
        for (ClientTooltipComponent component : components) {
            width = Math.max(width, component.getWidth(client.font));
            height += component.getHeight(client.font);
        }
        return new int[]{width, height};
    }

    /**
     * Always measures the expanded layout, which matches the size of the expanded preview the
     * editor draws.
     */
    static int[] measureScaled(ItemStack stack, int screenW) {
        Minecraft client = Minecraft.getInstance();
        int[] natural = measureComponents(buildTooltipComponents(client, stack, true), client);
        float scale = effectiveScale(screenW);
        return new int[]{Math.round(natural[0] * scale), Math.round(natural[1] * scale)};
    }

    static float effectiveScale(int screenW) {
        return ModConfig.getHoldingItemHudScale() * (screenW / (float) REFERENCE_SCREEN_WIDTH);
    }

    static int[] boxTopLeft(int screenW, int screenH, int offsetX, int offsetY,
                            int scaledW, int scaledH) {
        int originX = originX(screenW, offsetX);
        int originY = originY(screenH, offsetY);
        // Passes the configured anchor index, the origin and the scaled size to HudAnchor.topLeft.
        // Its result is the top-left corner used both by draw and by the editor's hit-testing.
        return HudAnchor.topLeft(ModConfig.getHoldingItemHudAnchorIndex(),
                originX, originY, scaledW, scaledH);
    }

    static int originX(int screenW, int offsetX) {
        return screenW / 2 + Math.round(screenW * ORIGIN_X_MARGIN_FRACTION) + offsetX;
    }

    static int originY(int screenH, int offsetY) {
        return screenH - Math.round(screenH * ORIGIN_Y_MARGIN_FRACTION) + offsetY;
    }
}
