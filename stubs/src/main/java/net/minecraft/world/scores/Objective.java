/* Stand-in for a scoreboard objective. */
package net.minecraft.world.scores;

public record Objective(String name) {
}
