/*
 * Stand-in for an entity renderer: decides whether an entity is drawn at all, fills the render
 * state from the entity, and asks for the name tag to be drawn.
 */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    public boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ) {
        return frustum.isVisible(entity.getBoundingBox());
    }

    public abstract S createRenderState();

    /** No teams here: the game's own glow is white. Every entity's name tag is shown. */
    public void extractRenderState(T entity, S state, float partialTick) {
        Minecraft client = Minecraft.getInstance();
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
        state.distanceToCameraSq = entity.distanceToSqr(client.gameRenderer.getMainCamera().position());
        state.outlineColor = client.shouldEntityAppearGlowing(entity) ? 0xFFFFFFFF : 0;
        state.nameTag = entity.getDisplayName();
    }

    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector) {
        if (state.nameTag != null) collector.submit("name tag " + state.nameTag.getString());
    }
}
