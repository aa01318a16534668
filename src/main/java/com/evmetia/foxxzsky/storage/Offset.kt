/*
 * Immutable pair of integer x and y offsets, both zero by default.
 */
package com.evmetia.foxxzsky.storage

data class Offset(
    val x: Int = 0,
    val y: Int = 0,
)
