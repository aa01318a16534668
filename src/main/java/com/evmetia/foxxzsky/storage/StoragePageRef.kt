package com.evmetia.foxxzsky.storage

/**
 * One storage page: ender chest pages are 0..8, backpack slots 9..26. Pages sort by index.
 */
data class StoragePageRef(
    val index: Int,
) : Comparable<StoragePageRef> {
    override fun compareTo(other: StoragePageRef): Int = index.compareTo(other.index)
}
