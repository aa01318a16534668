/* Stand-in for the game's key event. */
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
