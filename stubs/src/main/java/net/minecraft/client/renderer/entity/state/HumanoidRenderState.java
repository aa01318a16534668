/* Stand-in for what is drawn of a humanoid. */
package net.minecraft.client.renderer.entity.state;

public class HumanoidRenderState extends LivingEntityRenderState {
}
