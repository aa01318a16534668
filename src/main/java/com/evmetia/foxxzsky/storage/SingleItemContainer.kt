/*
 * Wraps one ItemStack as a one-slot Container for display, where reads return that stack and
 * writes are ignored.
 */
package com.evmetia.foxxzsky.storage

import net.minecraft.world.Container
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack

// Read-only container holding one stack; all modifications are ignored.
class SingleItemContainer(
    val stack: ItemStack,
) : Container {
    override fun getContainerSize(): Int = 1

    override fun isEmpty(): Boolean = stack.isEmpty

    override fun getItem(slot: Int): ItemStack {
        // Any index other than 0 throws IllegalArgumentException, since the container has only one
        // slot.
        require(slot == 0)
        return stack
    }

    override fun removeItem(slot: Int, amount: Int): ItemStack = ItemStack.EMPTY

    override fun removeItemNoUpdate(slot: Int): ItemStack = ItemStack.EMPTY

    override fun setItem(slot: Int, stack: ItemStack) = Unit

    override fun setChanged() = Unit

    /**
     * Returns true for any player, so the container never reports itself invalid.
     */
    override fun stillValid(player: Player): Boolean = true

    override fun clearContent() = Unit
}
