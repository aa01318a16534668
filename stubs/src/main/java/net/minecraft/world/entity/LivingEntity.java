/* Stand-in for a living entity. */
package net.minecraft.world.entity;

import java.util.UUID;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(UUID uuid) {
        super(uuid);
    }
}
