/*
 * Slot showing one fixed stack at x, y, read-only, with index set to 0.
 */
package com.evmetia.foxxzsky.storage

import net.minecraft.world.inventory.Slot
import net.minecraft.world.item.ItemStack

class SingleItemSlot(
    stack: ItemStack,
    x: Int,
    y: Int,
) : Slot(SingleItemContainer(stack), 0, x, y) {
    init {
        index = 0
    }
}
