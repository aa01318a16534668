/* Stand-in for a player: profile, inventory, the open container menu and the skin parts shown (all of them). */
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;

    protected Player(GameProfile profile) {
        super(profile.id());
        this.profile = profile;
        this.inventoryMenu = new InventoryMenu(inventory);
        this.containerMenu = inventoryMenu;
    }

    public GameProfile getGameProfile() { return profile; }
    public Inventory getInventory() { return inventory; }
    public String getScoreboardName() { return profile.name(); }
    /**
     * Plain name only; the game's adds team formatting and a hover event.
     */
    public Component getDisplayName() { return Component.literal(profile.name()); }
    public boolean isModelPartShown(String part) { return true; }

    public ItemStack getMainHandItem() {
        return inventory.getItem(inventory.getSelectedSlot());
    }
}
