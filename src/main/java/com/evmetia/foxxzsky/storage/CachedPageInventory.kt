/*
 * Holds a page's item stacks; rows counts full nine-stack rows, so 54 stacks give 6.
 */
package com.evmetia.foxxzsky.storage

import net.minecraft.world.item.ItemStack

data class CachedPageInventory(
    val stacks: List<ItemStack>,
) {
    val rows = stacks.size / 9
}
