/*
 * Lets a slot remember its starting coordinates, move, and later go back to them.
 */
package com.evmetia.foxxzsky.storage

import net.minecraft.world.inventory.Slot

interface RepositionableSlot {
    val rememberedX: Int
    val rememberedY: Int

    fun rememberOriginalCoords()

    fun restoreOriginalCoords()

    fun applyCoords(newX: Int, newY: Int)
}

/**
 * These extensions cast the slot to RepositionableSlot, so each slot used with them must implement
 * it or a ClassCastException is thrown.
 */
val Slot.originalX: Int
    get() = (this as RepositionableSlot).rememberedX

val Slot.originalY: Int
    get() = (this as RepositionableSlot).rememberedY

fun Slot.setCoords(newX: Int, newY: Int) {
    (this as RepositionableSlot).applyCoords(newX, newY)
}
