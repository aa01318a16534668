/*
 * Stand-in for the game's GUI draw recorder. Nothing is rendered: text, items and sprites are kept
 * in a list with their on-screen position (after the pose), so a run can print what was drawn.
 */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    /** One recorded draw: kind is "text", "item" or "sprite". A partly transparent text shows its alpha. */
    public record Drawn(String kind, int x, int y, String text, int color) {
        @Override
        public String toString() {
            int alpha = color >>> 24;
            return kind + " " + x + "," + y + " " + text + (kind.equals("text") && alpha > 0 && alpha < 255 ? " (alpha " + alpha + ")" : "");
        }
    }

    private final int width;
    private final int height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    public final List<Drawn> drawn = new ArrayList<>();
    private Component tooltip;

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }
    public Matrix3x2fStack pose() { return pose; }

    private void record(String kind, int x, int y, String text, int color) {
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        drawn.add(new Drawn(kind, Math.round(at.x), Math.round(at.y), text, color));
    }

    public void text(Font font, String text, int x, int y, int color) { record("text", x, y, text, color); }
    public void text(Font font, Component text, int x, int y, int color) { text(font, text.getString(), x, y, colorOf(text, color)); }
    public void text(Font font, FormattedCharSequence text, int x, int y, int color) { text(font, text.text(), x, y, color); }

    public void centeredText(Font font, String text, int x, int y, int color) { text(font, text, x - font.width(text) / 2, y, color); }
    public void centeredText(Font font, Component text, int x, int y, int color) { centeredText(font, text.getString(), x, y, colorOf(text, color)); }
    public void centeredText(Font font, FormattedCharSequence text, int x, int y, int color) { centeredText(font, text.text(), x, y, color); }

    /** A text's own colour takes the place of the colour it is drawn with; the alpha stays. */
    private static int colorOf(Component text, int color) {
        TextColor own = text.getStyle().getColor();
        return own != null ? (color & 0xFF000000) | own.getValue() : color;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public void enableScissor(int x1, int y1, int x2, int y2) {}

    public void disableScissor() {}

    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) record("item", x, y, stack.getCount() + " " + stack.getHoverName().getString(), 0);
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {}

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, float alpha) {
        record("sprite", x, y, sprite.toString(), 0);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight, int color) {
        record("sprite", x, y, texture.toString(), color);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        record("sprite", x, y, texture.toString(), 0);
    }

    public void setTooltipForNextFrame(Component tooltip, int mouseX, int mouseY) {
        this.tooltip = tooltip;
        record("tooltip", mouseX, mouseY, tooltip.getString(), 0);
    }

    /** The lines of text drawn, top to bottom, for printing. */
    public List<String> lines() {
        List<String> out = new ArrayList<>();
        for (Drawn d : drawn) out.add(d.toString());
        return out;
    }

    /** A frame of the given size, for the stand-in client's window. */
    public static GuiGraphicsExtractor forWindow() {
        var w = Minecraft.getInstance().getWindow();
        return new GuiGraphicsExtractor(w.getGuiScaledWidth(), w.getGuiScaledHeight());
    }
}
