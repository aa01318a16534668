/* Stand-in for a living entity renderer: picks how the body is drawn, or nothing (null). */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState> extends EntityRenderer<T, S> {
    protected RenderType getRenderType(S state, boolean bodyVisible, boolean translucent, boolean glowing) {
        if (translucent) return new RenderType("item_entity_translucent_cull");
        if (bodyVisible) return new RenderType("entity_cutout");
        return glowing ? new RenderType("outline") : null;
    }
}
