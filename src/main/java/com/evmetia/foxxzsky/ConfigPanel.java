package com.evmetia.foxxzsky;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A pluggable page for the config screen. The screen forwards input and rendering to the panel;
 * the input handlers return {@code true} when the panel consumed the event.
 */
interface ConfigPanel {

    /** Place the panel inside the given area; widgets to register are handed to {@code widgetSink}. */
    void init(Font font, int left, int top, int width, int height, Consumer<AbstractWidget> widgetSink);

    /** Draw the panel. */
    void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);

    /**
     * Every input default returns false, so a panel only claims the events it overrides and the
     * rest stay unconsumed.
     */
    default boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        return false;
    }

    default boolean mouseDragged(MouseButtonEvent click, double deltaX, double deltaY) {
        return false;
    }

    default boolean mouseReleased(MouseButtonEvent click) {
        return false;
    }

    default boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    /**
     * Overrides should return true only when the panel consumed the key.
     */
    default boolean keyPressed(KeyEvent event) {
        return false;
    }

    /** Called when the panel is removed. */
    default void onRemoved() {
    }

    /** Receives a sink for notices the panel wants to show. */
    default void setNoticeConsumer(Consumer<Component> notice) {
    }
}
