/*
 * A background daemon thread estimates whether each other player can be seen from the camera, and
 * publishes the answer in a shared concurrent map. Once ensureStarted has launched it, the thread
 * wakes about every 16 ms while the client runs. When player culling is enabled in ModConfig, it
 * casts rays from the camera toward the corners of each player's bounding box. A player counts as
 * visible if any ray reaches a corner without hitting a block. isVisible can be read from any
 * thread and reports true for ids that have no entry. Glowing players and players beyond the
 * tracing range are always stored as visible.
 */
package com.evmetia.foxxzsky;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public final class PlayerCullingTracker {
    private static final long SLEEP_INTERVAL_MS = 16L;
    private static final double MAX_TRACING_DISTANCE = 96.0;
    /**
     * Kept squared so it can be compared directly with distanceToSqr without taking a square root:
     * 96 * 96 = 9216.
     */
    private static final double MAX_TRACING_DISTANCE_SQ = MAX_TRACING_DISTANCE * MAX_TRACING_DISTANCE;
    /**
     * Fraction of each box dimension that is pulled inward from every face; for a box 0.6 wide and
     * 1.8 tall, that is 0.03 and 0.09.
     */
    private static final double EDGE_INSET = 0.05;

    /**
     * Written by the tracer thread and read by callers of isVisible on other threads, so it must
     * stay a concurrent map.
     */
    private static final Map<Integer, Boolean> visibleCache = new ConcurrentHashMap<>();
    /**
     * volatile so that the unlocked first check in ensureStarted sees the write made inside the
     * synchronized block.
     */
    private static volatile boolean started = false;

    private PlayerCullingTracker() {}

    public static boolean isVisible(int entityId) {
        return visibleCache.getOrDefault(entityId, true);
    }

    /**
     * Double-checked start: the second check inside the lock keeps two racing callers from both
     * launching a tracer, and the daemon flag keeps the thread from holding the JVM open.
     */
    public static void ensureStarted() {
        if (started) return;
        synchronized (PlayerCullingTracker.class) {
            if (started) return;
            started = true;
            Thread thread = new Thread(PlayerCullingTracker::runLoop, "foxxzsky-player-culling");
            thread.setDaemon(true);
            thread.start();
        }
    }

    private static void runLoop() {
        Minecraft client = Minecraft.getInstance();
        // Ends when the client stops running or when the sleep is interrupted; the interrupt flag
        // is restored before returning.
        while (client.isRunning()) {
            try {
                Thread.sleep(SLEEP_INTERVAL_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }

            // While culling is disabled nothing is traced, and existing entries keep their last
            // values.
            if (!ModConfig.isPlayerCullingEnabled()) continue;

            try {
                // Exceptions from a pass are swallowed so one failing pass does not end the
                // thread.
                tick(client);
            } catch (Exception ignored) {}
        }
    }

    private static void tick(Minecraft client) {
        ClientLevel level = client.level;
        // With no level or local player there is nothing to trace, and the cache is left as it is.
        if (level == null || client.player == null) return;

        Vec3 camPos;
        try {
            camPos = client.gameRenderer.getMainCamera().position();
        } catch (Exception e) {
            return;
        }
        int selfId = client.player.getId();

        // Collects the id of every other player seen this pass, so retainAll at the end can drop
        // entries for players who left; the local player's id is never added, so any entry for it
        // is removed too.
        Set<Integer> seen = new HashSet<>();
        for (AbstractClientPlayer player : level.players()) {
            if (player == null || player.getId() == selfId) continue;
            seen.add(player.getId());
            if (client.shouldEntityAppearGlowing(player)) {
                visibleCache.put(player.getId(), true);
                continue;
            }
            // Players beyond the tracing range are not traced and are treated as visible.
            if (player.distanceToSqr(camPos) > MAX_TRACING_DISTANCE_SQ) {
                visibleCache.put(player.getId(), true);
                continue;
            }
            updateVisibility(level, camPos, player);
        }
        visibleCache.keySet().retainAll(seen);
    }

    /**
     * Shrinks the bounding box inward by EDGE_INSET on each axis and aims a ray at each of its
     * eight corners. Rays use visual block shapes and ignore fluids, and the first ray that misses
     * ends the search. For a box from x 0 to 0.6, the corners sit at x 0.03 and 0.57.
     */
    private static void updateVisibility(ClientLevel level, Vec3 camPos, AbstractClientPlayer player) {
        AABB box = player.getBoundingBox();
        double insetX = box.getXsize() * EDGE_INSET;
        double insetY = box.getYsize() * EDGE_INSET;
        double insetZ = box.getZsize() * EDGE_INSET;

        double minX = box.minX + insetX;
        double maxX = box.maxX - insetX;
        double minY = box.minY + insetY;
        double maxY = box.maxY - insetY;
        double minZ = box.minZ + insetZ;
        double maxZ = box.maxZ - insetZ;

        Vec3[] targets = new Vec3[]{
            new Vec3(minX, minY, minZ),
            new Vec3(minX, minY, maxZ),
            new Vec3(minX, maxY, minZ),
            new Vec3(minX, maxY, maxZ),
            new Vec3(maxX, minY, minZ),
            new Vec3(maxX, minY, maxZ),
            new Vec3(maxX, maxY, minZ),
            new Vec3(maxX, maxY, maxZ)
        };

        // Starts as hidden; only a ray that hits no block makes the player visible, so all eight
        // rays must be blocked for the player to be stored as hidden.
        boolean occluded = true;
        for (Vec3 targetPos : targets) {
            ClipContext ctx = new ClipContext(
                camPos,
                targetPos,
                ClipContext.Block.VISUAL,
                ClipContext.Fluid.NONE,
                CollisionContext.empty()
            );
            BlockHitResult result = level.clip(ctx);
            // A MISS means no block lies on the segment between the camera and this corner.
            if (result.getType() == HitResult.Type.MISS) {
                occluded = false;
                break;
            }
        }

        visibleCache.put(player.getId(), !occluded);
    }
}
