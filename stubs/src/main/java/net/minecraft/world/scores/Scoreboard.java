/* Stand-in for the scoreboard: objectives in display slots, scores by owner, and teams. */
package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<DisplaySlot, Objective> displayed = new EnumMap<>(DisplaySlot.class);
    private final Map<Objective, Map<String, PlayerScoreEntry>> scores = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public Objective getDisplayObjective(DisplaySlot slot) { return displayed.get(slot); }
    public void setDisplayObjective(DisplaySlot slot, Objective objective) { displayed.put(slot, objective); }

    public Collection<PlayerScoreEntry> listPlayerScores(Objective objective) {
        return new ArrayList<>(scores.getOrDefault(objective, Map.of()).values());
    }

    public void setScore(Objective objective, PlayerScoreEntry entry) {
        scores.computeIfAbsent(objective, o -> new LinkedHashMap<>()).put(entry.owner(), entry);
    }

    /**
     * No method fills teams, so this gives null for everyone; the game assigns teams through
     * addPlayerToTeam.
     */
    public PlayerTeam getPlayersTeam(String owner) { return teamsByPlayer.get(owner); }
}
