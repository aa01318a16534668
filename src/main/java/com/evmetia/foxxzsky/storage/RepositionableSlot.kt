package com.evmetia.foxxzsky.storage

/**
 * The Slot extensions cast to this, so every slot they touch must implement it.
 */
interface RepositionableSlot {
    val rememberedX: Int
    val rememberedY: Int

    fun rememberOriginalCoords()

    fun restoreOriginalCoords()

    fun applyCoords(newX: Int, newY: Int)
}
