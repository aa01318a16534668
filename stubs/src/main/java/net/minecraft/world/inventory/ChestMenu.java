/* Stand-in for a chest menu: rows of nine container slots, then the player's inventory. */
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class ChestMenu extends AbstractContainerMenu {
    private final int rows;

    public ChestMenu(int containerId, Inventory playerInventory, Container container, int rows) {
        super(containerId);
        this.rows = rows;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < 9; col++) addSlot(new Slot(container, row * 9 + col, 8 + col * 18, 18 + row * 18));
        }
        addPlayerInventory(playerInventory, 31 + rows * 18);
    }

    public int getRowCount() { return rows; }
}
