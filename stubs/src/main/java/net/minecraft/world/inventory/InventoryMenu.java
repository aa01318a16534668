/* Stand-in for the player's own inventory menu (container id 0). */
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        super(0);
        addPlayerInventory(inventory, 84);
    }
}
