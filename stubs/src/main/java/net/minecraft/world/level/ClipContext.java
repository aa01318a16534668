/* Stand-in for a ray cast's settings. */
package net.minecraft.world.level;

import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public record ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext collision) {
    /**
     * The game's enum has more.
     */
    public enum Block { VISUAL }

    public enum Fluid { NONE }
}
