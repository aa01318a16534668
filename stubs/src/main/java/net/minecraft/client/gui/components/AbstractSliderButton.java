/* Stand-in for the game's slider: value 0..1 follows the pointer on click and drag. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    private void setValueFromMouse(double mouseX) {
        double old = value;
        value = Math.min(1.0, Math.max(0.0, (mouseX - (getX() + 4)) / (double) (getWidth() - 8)));
        if (old != value) applyValue();
        updateMessage();
    }

    @Override
    public void onClick(MouseButtonEvent click, boolean doubleClick) {
        setValueFromMouse(click.x());
    }

    @Override
    protected void onDrag(MouseButtonEvent click, double deltaX, double deltaY) {
        setValueFromMouse(click.x());
    }

    /**
     * Draws nothing, unlike the game's slider, which draws its track, handle and message.
     */
    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add("title", getMessage());
    }
}
