package com.evmetia.foxxzsky.storage

import java.util.SortedMap

/**
 * The cached contents of every storage page seen, with the names the server gave them.
 */
class StorageCache(
    val storageInventories: SortedMap<StoragePageRef, StorageInventory> = sortedMapOf(),
    val customNames: SortedMap<StoragePageRef, String> = sortedMapOf(),
) {
    /**
     * A null inventory means the page is known but its items were never seen.
     */
    data class StorageInventory(
        val ref: StoragePageRef,
        val inventory: CachedPageInventory?,
    )
}
