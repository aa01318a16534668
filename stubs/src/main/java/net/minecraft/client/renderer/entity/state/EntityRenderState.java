/* Stand-in for what is drawn of an entity: position, distance to the camera, outline colour (0 for none) and name tag. */
package net.minecraft.client.renderer.entity.state;

import net.minecraft.network.chat.Component;

public class EntityRenderState {
    public double x, y, z;
    public double distanceToCameraSq;
    public int outlineColor;
    public Component nameTag;

    public boolean appearsGlowing() { return outlineColor != 0; }
}
