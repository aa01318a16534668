/* Stand-in for the client's level: its players, scoreboard, game time and registries. No blocks: every ray misses. */
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.scores.Scoreboard;

public class ClientLevel {
    private final List<AbstractClientPlayer> players = new ArrayList<>();
    private final Scoreboard scoreboard = new Scoreboard();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private long gameTime;

    public List<AbstractClientPlayer> players() { return players; }
    public void addPlayer(AbstractClientPlayer player) { players.add(player); }
    public Scoreboard getScoreboard() { return scoreboard; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public long getGameTime() { return gameTime; }
    public void setGameTime(long gameTime) { this.gameTime = gameTime; }

    public BlockHitResult clip(ClipContext context) {
        return new BlockHitResult(HitResult.Type.MISS);
    }
}
