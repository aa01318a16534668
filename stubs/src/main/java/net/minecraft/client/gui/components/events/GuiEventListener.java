/* Stand-in for the game's input listener: every handler answers whether it used the event. */
package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

public interface GuiEventListener {
    default boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) { return false; }
    default boolean mouseReleased(MouseButtonEvent click) { return false; }
    default boolean mouseDragged(MouseButtonEvent click, double deltaX, double deltaY) { return false; }
    default boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }
    default boolean keyPressed(KeyEvent event) { return false; }
    default boolean charTyped(CharacterEvent event) { return false; }
    default boolean isMouseOver(double mouseX, double mouseY) { return false; }
    /**
     * These have default bodies here, while the game's listener leaves setFocused and isFocused to
     * each implementation.
     */
    default void setFocused(boolean focused) {}
    default boolean isFocused() { return false; }
}
