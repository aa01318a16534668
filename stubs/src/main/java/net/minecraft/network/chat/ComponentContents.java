/* Stand-in for the game's component contents. */
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The plain text this content shows. */
    String text();
}
