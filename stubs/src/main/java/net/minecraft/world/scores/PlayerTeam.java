/* Stand-in for a scoreboard team: a prefix and suffix around each member's name. */
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class PlayerTeam {
    private Component prefix = Component.empty();
    private Component suffix = Component.empty();

    public static MutableComponent formatNameForTeam(PlayerTeam team, Component name) {
        if (team == null) return name.copy();
        return Component.empty().append(team.prefix).append(name).append(team.suffix);
    }
}
