/* Stand-in for the player renderer: the skin parts shown (one entry), an armor layer and a worn head layer. */
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class AvatarRenderer extends LivingEntityRenderer<AbstractClientPlayer, AvatarRenderState> {
    /**
     * The game's player renderer registers further layers as well, such as the cape and elytra,
     * while this stub adds only the armor and worn head layers.
     */
    public AvatarRenderer() {
        layers.add(new HumanoidArmorLayer<>());
        layers.add(new CustomHeadLayer<>());
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    @Override
    public void extractRenderState(AbstractClientPlayer player, AvatarRenderState state, float partialTick) {
        super.extractRenderState(player, state, partialTick);
        state.id = player.getId();
        state.showHat = player.isModelPartShown("hat");
        state.showJacket = player.isModelPartShown("jacket");
        state.showLeftSleeve = player.isModelPartShown("left_sleeve");
        state.showRightSleeve = player.isModelPartShown("right_sleeve");
        state.showLeftPants = player.isModelPartShown("left_pants");
        state.showRightPants = player.isModelPartShown("right_pants");
    }

    @Override
    protected void submitModelParts(AvatarRenderState state, SubmitNodeCollector collector) {
        String parts = (state.showHat ? " hat" : "") + (state.showJacket ? " jacket" : "") + (state.showLeftSleeve ? " left_sleeve" : "")
            + (state.showRightSleeve ? " right_sleeve" : "") + (state.showLeftPants ? " left_pants" : "") + (state.showRightPants ? " right_pants" : "");
        if (!parts.isEmpty()) collector.submit("skin" + parts);
    }
}
