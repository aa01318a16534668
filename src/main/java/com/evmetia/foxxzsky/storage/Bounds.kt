package com.evmetia.foxxzsky.storage

/**
 * A rectangle in screen coordinates. The first bounds of an overlay set the container screen's
 * size.
 */
data class Bounds(
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int,
) {
    fun contains(pointX: Double, pointY: Double): Boolean =
        pointX >= x && pointY >= y && pointX < x + width && pointY < y + height
}
