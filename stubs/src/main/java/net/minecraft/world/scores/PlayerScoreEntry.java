/* Stand-in for one score line: its owner, shown name, value and whether it is hidden. */
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

public record PlayerScoreEntry(String owner, int value, Component display, boolean hidden) {
    public Component ownerName() {
        return display != null ? display : Component.literal(owner);
    }

    public boolean isHidden() {
        return hidden;
    }
}
