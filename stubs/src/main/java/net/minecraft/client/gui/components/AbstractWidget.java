/* Stand-in for the game's widget: a box with a message that takes clicks, drags and releases inside it. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    private int x;
    private int y;
    protected int width;
    protected int height;
    private Component message;
    public boolean active = true;
    public boolean visible = true;
    protected boolean isHovered;
    private boolean focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public void setY(int y) { this.y = y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    public boolean isActive() { return visible && active; }
    public boolean isHovered() { return isHovered; }
    /**
     * Ignored here: no tooltip is kept or shown, unlike the game's widget, which shows it while
     * hovered or focused.
     */
    public void setTooltip(Tooltip tooltip) {}
    @Override public boolean isFocused() { return focused; }
    @Override public void setFocused(boolean focused) { this.focused = focused; }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        isHovered = isMouseOver(mouseX, mouseY);
        extractWidgetRenderState(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);

    protected abstract void updateWidgetNarration(NarrationElementOutput output);

    protected void defaultButtonNarrationText(NarrationElementOutput output) {
        output.add("title", getMessage());
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public void onClick(MouseButtonEvent click, boolean doubleClick) {}

    public void onRelease(MouseButtonEvent click) {}

    protected void onDrag(MouseButtonEvent click, double deltaX, double deltaY) {}

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        // No click sound is played here, while the game's widget plays one before calling onClick.
        if (!isActive() || click.button() != 0 || !isMouseOver(click.x(), click.y())) return false;
        onClick(click, doubleClick);
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        if (click.button() != 0) return false;
        onRelease(click);
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double deltaX, double deltaY) {
        if (!isActive() || click.button() != 0) return false;
        onDrag(click, deltaX, deltaY);
        return true;
    }
}
