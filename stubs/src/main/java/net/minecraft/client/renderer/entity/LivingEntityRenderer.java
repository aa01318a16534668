/*
 * Stand-in for a living entity renderer: picks how the body is drawn, or nothing (null), asks for
 * the body (with its outline when glowing, then its model's parts), then its layers, then the name tag.
 */
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState> extends EntityRenderer<T, S> {
    protected final List<RenderLayer<S>> layers = new ArrayList<>();

    protected RenderType getRenderType(S state, boolean bodyVisible, boolean translucent, boolean glowing) {
        if (translucent) return new RenderType("item_entity_translucent_cull");
        if (bodyVisible) return new RenderType("entity_cutout");
        return glowing ? new RenderType("outline") : null;
    }

    /** The parts drawn with the body's model; none here. */
    protected void submitModelParts(S state, SubmitNodeCollector collector) {
    }

    @Override
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector) {
        RenderType type = getRenderType(state, true, false, state.appearsGlowing());
        if (type != null) {
            collector.submit("body " + type.name());
            if (state.appearsGlowing()) collector.submit(String.format("outline %06X", state.outlineColor & 0xFFFFFF));
            submitModelParts(state, collector);
        }
        for (RenderLayer<S> layer : layers) layer.submit(poseStack, collector, 0, state, 0.0f, 0.0f);
        super.submit(state, poseStack, collector);
    }
}
