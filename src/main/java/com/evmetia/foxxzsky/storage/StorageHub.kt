package com.evmetia.foxxzsky.storage

import com.evmetia.foxxzsky.ModConfig
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.inventory.Slot
import net.minecraft.world.item.ItemStack

/**
 * Keeps the storage cache and attaches the storage overlay to the server's storage screens.
 */
object StorageHub {
    private const val STORAGE_MENU_TITLE = "Storage"
    // "Ender Chest (2/9)" is page 1; "Jumbo Backpack (Slot #3)" is page 11.
    private val ENDER_CHEST_TITLE = Regex("""Ender Chest \(([1-9])/9\)""")
    private val BACKPACK_TITLE = Regex(""".+ Backpack \(Slot #([1-9]|1[0-8])\)""")

    /** Null until the first level exists; loaded once, then kept for the session. */
    private var cache: StorageCache? = null

    /** The screen the overlay is attached to, while it is open. */
    private var shownOn: AbstractContainerScreen<*>? = null

    fun init() {
        ClientTickEvents.END_CLIENT_TICK.register { client ->
            loadedCache()
            // The storage screen closed, or another screen took its place.
            if (shownOn != null && client.screen !== shownOn) detach()
        }
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            if (shownOn != null) detach() else cache?.let { StorageCacheStore.save(it) }
        }
    }

    fun onContentUpdate() {
        if (!ModConfig.getStorageOverlayEnabled() || ModConfig.isFirmamentInstalled()) return
        val screen = GameClient.getHandledScreen() ?: return
        val title = screen.title.string
        val ref = pageOf(title)
        if (ref == null && title != STORAGE_MENU_TITLE) return
        val cache = loadedCache() ?: return
        if (ref != null) {
            val stacks = screen.menu.slots.filter { it.container !is Inventory }.map { it.item.copy() }
            cache.storageInventories[ref] = StorageCache.StorageInventory(ref, CachedPageInventory(stacks))
            cache.customNames[ref] = title
            StorageCacheStore.save(cache)
        }
        if (screen.customGui == null) {
            // The overlay of the page left behind goes first, so its restore does not undo this hide.
            if (shownOn != null) detach()
            screen.customGui = StorageOverlay(screen, ref, cache)
            shownOn = screen
            ReiCompat.hide()
        }
    }

    /**
     * The cache follows the server's answer to the click (onContentUpdate), so nothing is taken
     * from the click itself.
     */
    fun onRealSlotClick(slot: Slot, stack: ItemStack) {
    }

    private fun pageOf(title: String): StoragePageRef? {
        ENDER_CHEST_TITLE.matchEntire(title)?.let { return StoragePageRef(it.groupValues[1].toInt() - 1) }
        BACKPACK_TITLE.matchEntire(title)?.let { return StoragePageRef(8 + it.groupValues[1].toInt()) }
        return null
    }

    private fun loadedCache(): StorageCache? {
        if (cache == null && StorageCacheStore.canLoad()) cache = StorageCacheStore.load()
        return cache
    }

    private fun detach() {
        shownOn?.customGui = null
        shownOn = null
        ReiCompat.restore()
        cache?.let { StorageCacheStore.save(it) }
    }
}
