package com.evmetia.foxxzsky.storage

import net.minecraft.world.inventory.Slot
import net.minecraft.world.item.ItemStack

/**
 * Keeps the storage cache and attaches the storage overlay to the server's storage screens.
 */
object StorageHub {
    fun init() {
    }

    fun onContentUpdate() {
    }

    fun onRealSlotClick(slot: Slot, stack: ItemStack) {
    }
}
