/* Stand-in for what is drawn of a player, with the parts of the skin's second layer shown. */
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends HumanoidRenderState {
    public int id;
    public boolean showHat, showJacket, showLeftSleeve, showRightSleeve, showLeftPants, showRightPants;
}
