/*
 * Stand-in for the client's level: its players, scoreboard, game time and registries, and the solid
 * blocks the server placed (whole cubes; a ray is stopped by any block it passes through).
 */
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;

public class ClientLevel {
    // Read from the mod's own threads too, so both lists may change while being read.
    private final List<AbstractClientPlayer> players = new CopyOnWriteArrayList<>();
    private final List<int[]> blocks = new CopyOnWriteArrayList<>();
    private final Scoreboard scoreboard = new Scoreboard();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private long gameTime;

    public List<AbstractClientPlayer> players() { return players; }
    public void addPlayer(AbstractClientPlayer player) { players.add(player); }
    public void addBlock(int x, int y, int z) { blocks.add(new int[] {x, y, z}); }
    public Scoreboard getScoreboard() { return scoreboard; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public long getGameTime() { return gameTime; }
    public void setGameTime(long gameTime) { this.gameTime = gameTime; }

    public BlockHitResult clip(ClipContext context) {
        for (int[] block : blocks) {
            if (crosses(context.from(), context.to(), block)) return new BlockHitResult(HitResult.Type.BLOCK);
        }
        return new BlockHitResult(HitResult.Type.MISS);
    }

    /** Whether the segment from-to passes through the unit cube at the block's corner (slab test). */
    private static boolean crosses(Vec3 from, Vec3 to, int[] block) {
        double[] a = {from.x(), from.y(), from.z()};
        double[] d = {to.x() - from.x(), to.y() - from.y(), to.z() - from.z()};
        double enter = 0, exit = 1;
        for (int i = 0; i < 3; i++) {
            if (d[i] == 0) {
                if (a[i] < block[i] || a[i] > block[i] + 1) return false;
                continue;
            }
            double t1 = (block[i] - a[i]) / d[i], t2 = (block[i] + 1 - a[i]) / d[i];
            enter = Math.max(enter, Math.min(t1, t2));
            exit = Math.min(exit, Math.max(t1, t2));
        }
        return enter <= exit;
    }
}
