@file:JvmName("RepositionableSlotKt")

package com.evmetia.foxxzsky.storage

import net.minecraft.world.inventory.Slot

/**
 * Throws ClassCastException for a Slot not implementing RepositionableSlot.
 */
val Slot.originalX: Int
    get() = (this as RepositionableSlot).rememberedX

val Slot.originalY: Int
    get() = (this as RepositionableSlot).rememberedY

fun Slot.setCoords(newX: Int, newY: Int) {
    (this as RepositionableSlot).applyCoords(newX, newY)
}
