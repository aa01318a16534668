/* Stand-in for what is drawn of an entity. */
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public double x, y, z;
}
