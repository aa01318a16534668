/*
 * Persists a StorageCache of numbered storage pages to a pretty-printed JSON file in the Fabric
 * config directory and reads it back. Each page is keyed by its index as a string and holds an
 * optional custom name plus a list of item stacks. Each stack is encoded through the item codec
 * with the world's registries into compressed NBT, then Base64. Both directions need registries,
 * taken from the current level or the last one seen, so load yields an empty cache until a level
 * has been joined. Errors are logged and produce an empty cache or a skipped write.
 */
package com.evmetia.foxxzsky.storage

import com.google.gson.GsonBuilder
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.util.Base64
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.client.Minecraft
import net.minecraft.core.HolderLookup
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.NbtAccounter
import net.minecraft.nbt.NbtIo
import net.minecraft.nbt.NbtOps
import net.minecraft.nbt.Tag
import net.minecraft.resources.RegistryOps
import net.minecraft.world.item.ItemStack
import org.slf4j.LoggerFactory

object StorageCacheStore {
    private val LOGGER = LoggerFactory.getLogger("foxxzsky")
    private val GSON = GsonBuilder().setPrettyPrinting().create()
    private val PATH = FabricLoader.getInstance().configDir.resolve("foxxzsky_storage.json")
    /**
     * Remembers the last live registries so saving and loading still work after the client's level
     * becomes null.
     */
    private var lastKnownRegistries: HolderLookup.Provider? = null

    private fun registriesOrNull(): HolderLookup.Provider? {
        val live = Minecraft.getInstance().level?.registryAccess()
        if (live != null) {
            lastKnownRegistries = live
        }
        return live ?: lastKnownRegistries
    }

    /**
     * Checks only the live level, not the remembered registries.
     */
    fun canLoad(): Boolean = Minecraft.getInstance().level?.registryAccess() != null

    fun load(): StorageCache {
        if (!Files.exists(PATH)) return StorageCache()
        val registries = registriesOrNull() ?: return StorageCache()
        val ops = registries.createSerializationContext(NbtOps.INSTANCE)
        return try {
            Files.newBufferedReader(PATH, StandardCharsets.UTF_8).use { r ->
                val data = GSON.fromJson(r, StoredData::class.java) ?: return StorageCache()
                val invs = sortedMapOf<StoragePageRef, StorageCache.StorageInventory>()
                val names = sortedMapOf<StoragePageRef, String>()
                data.pages?.forEach { (key, page) ->
                    val index = key.toIntOrNull() ?: return@forEach
                    if (index !in 0..26) return@forEach
                    val ref = StoragePageRef(index)
                    val stacks = page.items?.map { decodeStack(it, ops) } ?: emptyList()
                    // A page with no stored items keeps its entry and name but gets a null
                    // inventory instead of an empty one.
                    invs[ref] = StorageCache.StorageInventory(ref, if (stacks.isEmpty()) null else CachedPageInventory(stacks))
                    page.customName?.let { names[ref] = it }
                }
                StorageCache(invs, names)
            }
        } catch (e: Exception) {
            LOGGER.warn("Konnte foxxzsky_storage.json nicht laden", e)
            StorageCache()
        }
    }

    fun save(data: StorageCache) {
        val registries = registriesOrNull() ?: return
        val ops = registries.createSerializationContext(NbtOps.INSTANCE)
        val file = StoredData()
        val pages = mutableMapOf<String, StoredPage>()
        data.storageInventories.forEach { (ref, inv) ->
            pages[ref.index.toString()] = StoredPage().also { page ->
                page.customName = data.customNames[ref]
                // A null inventory leaves items null, so Gson omits the field and load later
                // restores a null inventory.
                page.items = inv.inventory?.stacks?.map { encodeStack(it, ops) }?.toMutableList()
            }
        }
        file.pages = pages
        try {
            Files.createDirectories(PATH.parent)
            Files.newBufferedWriter(PATH, StandardCharsets.UTF_8).use { w -> GSON.toJson(file, w) }
        } catch (e: IOException) {
            LOGGER.warn("Konnte foxxzsky_storage.json nicht speichern", e)
        }
    }

    private fun encodeStack(stack: ItemStack, ops: RegistryOps<Tag>): String {
        // The empty string marks an empty slot so list positions stay aligned with slots;
        // decodeStack maps it back to EMPTY.
        if (stack.isEmpty) return ""
        return try {
            val tag = ItemStack.CODEC.encodeStart(ops, stack).orThrow as CompoundTag
            val out = ByteArrayOutputStream()
            NbtIo.writeCompressed(tag, out)
            Base64.getEncoder().encodeToString(out.toByteArray())
        } catch (e: Exception) {
            LOGGER.warn("Konnte ItemStack nicht für foxxzsky_storage.json serialisieren", e)
            ""
        }
    }

    private fun decodeStack(s: String, ops: RegistryOps<Tag>): ItemStack {
        if (s.isEmpty()) return ItemStack.EMPTY
        return try {
            val bytes = Base64.getDecoder().decode(s)
            // The accounter caps the decompressed NBT read for one stack at 100000000 bytes.
            val tag = NbtIo.readCompressed(ByteArrayInputStream(bytes), NbtAccounter.create(100000000L))
            ItemStack.CODEC.parse(ops, tag).orThrow
        } catch (e: Exception) {
            LOGGER.warn("Konnte ItemStack aus foxxzsky_storage.json nicht lesen", e)
            ItemStack.EMPTY
        }
    }

    /**
     * Fields stay nullable because Gson leaves them null when the JSON omits them.
     */
    private class StoredData {
        var pages: MutableMap<String, StoredPage>? = null
    }

    private class StoredPage {
        var customName: String? = null
        var items: MutableList<String>? = null
    }
}
