/*
 * Lays every storage page out as a block in lines of ModConfig's column count and draws it over a
 * container screen as that screen's ScreenOverlay. layout places each block unscrolled, blocks
 * shifts them by the shared scroll after clamping it, and render, moveSlot, the hit tests and the
 * click handlers all read that same shifted layout, so the drawn grid, the real slots and the
 * clicks agree. Pages other than the open one are drawn from cached stacks; the open one gets only
 * its background and label, and moveSlot places the screen's real slots inside it. The player's
 * inventory sits in a fixed strip below the scrolling viewport.
 */
package com.evmetia.foxxzsky.storage

import com.evmetia.foxxzsky.ModConfig
import com.evmetia.foxxzsky.mixin.AccessorHandledScreen
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
import net.minecraft.client.input.KeyEvent
import net.minecraft.client.input.MouseButtonEvent
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.inventory.Slot

/**
 * Every cached storage page in a scrollable grid of ModConfig's column count, above the player's
 * inventory. The open page (or the storage menu) shows its real slots in its place; a click on
 * another page sends the command that opens it. Positions are relative to the panel's corner,
 * which is the screen's leftPos/topPos.
 */
class StorageOverlay(
    private val screen: AbstractContainerScreen<*>,
    /** Null on the storage menu itself, whose slots then lead the grid. */
    private val openRef: StoragePageRef?,
    private val cache: StorageCache,
) : ScreenOverlay {
    /**
     * A page as laid out: ref is null only for the storage menu's own block, rows is its height in
     * slot rows, and at is its top-left corner relative to the panel.
     */
    private class Block(val ref: StoragePageRef?, val label: String, val rows: Int, val at: Offset)

    // Read before the overlay moves anything, so they are where the menu put its first slots.
    private val menuOrigin = origin(screen.menu.slots.filter { it.container !is Inventory })
    private val inventoryOrigin = origin(screen.menu.slots.filter { it.container is Inventory })
    /**
     * Set by a press on the scrollbar, so drag events keep moving the scroll until the release
     * clears it.
     */
    private var draggingScrollbar = false

    override val bounds: List<Bounds>
        get() {
            val columns = ModConfig.getStorageOverlayColumns()
            // Padding on both sides, the page columns and a gap between each pair: three columns
            // give 12 + 486 + 8 = 506, or 516 with the scrollbar's gap and width added.
            var width = 2 * PAD + columns * PAGE_W + (columns - 1) * GAP
            if (ModConfig.getStorageOverlayShowScrollbar()) width += GAP + SCROLLBAR_W
            val height = screen.height - 2 * MARGIN
            return listOf(Bounds((screen.width - width) / 2, (screen.height - height) / 2, width, height))
        }

    private val left get() = (screen as AccessorHandledScreen).guiLeft
    private val top get() = (screen as AccessorHandledScreen).guiTop

    /**
     * The scrolling page area is everything above the inventory strip, less the padding and one
     * gap: a panel 220 high leaves 220 - 12 - 4 - 76 = 128.
     */
    private fun viewport() = Bounds(PAD, PAD, columnsWidth(), bounds[0].height - 2 * PAD - GAP - INVENTORY_H)

    private fun columnsWidth(): Int {
        val columns = ModConfig.getStorageOverlayColumns()
        return columns * PAGE_W + (columns - 1) * GAP
    }

    private fun inventoryAt() = Offset((bounds[0].width - PAGE_W) / 2, bounds[0].height - PAD - INVENTORY_H)

    /** The pages in grid order, laid out unscrolled from the viewport's top. */
    private fun layout(): List<Block> {
        val pages = mutableListOf<Pair<StoragePageRef?, Int>>()
        // The storage menu leads with a block of its own, one row per nine non-inventory slots.
        if (openRef == null) pages += null to screen.menu.slots.count { it.container !is Inventory } / 9
        // Cached pages follow in index order, as the cache's map is sorted; a page whose items
        // were never seen gets zero rows and shows only its label.
        cache.storageInventories.values.forEach { pages += it.ref to (it.inventory?.rows ?: 0) }
        val blocks = ArrayList<Block>()
        var lineTop = PAD
        pages.chunked(ModConfig.getStorageOverlayColumns()).forEach { line ->
            line.forEachIndexed { column, (ref, rows) ->
                blocks += Block(ref, label(ref), rows, Offset(PAD + column * (PAGE_W + GAP), lineTop))
            }
            // A line is as tall as its tallest page, so pages of 3 and 6 rows give max(11 + 54, 11
            // + 108) + 4 = 123 before the next line starts.
            lineTop += line.maxOf { LABEL_H + it.second * SLOT } + GAP
        }
        return blocks
    }

    private fun contentHeight(blocks: List<Block>) =
        (blocks.maxOfOrNull { it.at.y + LABEL_H + it.rows * SLOT } ?: PAD) - PAD

    /**
     * Content shorter than the viewport gives 0, so the grid cannot scroll.
     */
    private fun maxScroll(blocks: List<Block>) = maxOf(0, contentHeight(blocks) - viewport().height)

    private fun blocks(): List<Block> {
        val blocks = layout()
        // Clamping the shared scroll here keeps it within the content whenever the layout is read
        // shifted, for example after a resize or a wheel turn past either end.
        scroll = scroll.coerceIn(0, maxScroll(blocks))
        return blocks.map { Block(it.ref, it.label, it.rows, Offset(it.at.x, it.at.y - scroll)) }
    }

    /**
     * The menu's block takes the screen title; a cached page takes the title the server gave it,
     * else a built one: index 0 gives "Ender Chest (1/9)" and index 9 "Backpack (Slot #1)".
     */
    private fun label(ref: StoragePageRef?): String = when {
        ref == null -> screen.title.string
        else -> cache.customNames[ref]
            ?: if (ref.index < 9) "Ender Chest (${ref.index + 1}/9)" else "Backpack (Slot #${ref.index - 8})"
    }

    /**
     * Maps the index back to the page's own number: index 2 sends "enderchest 3", index 10
     * "backpack 2".
     */
    private fun command(ref: StoragePageRef) =
        if (ref.index < 9) "enderchest ${ref.index + 1}" else "backpack ${ref.index - 8}"

    /**
     * On the storage menu openRef is null, so its own block, the only one with a null ref, counts
     * as open.
     */
    private fun isOpen(block: Block) = block.ref == openRef

    private fun blockBounds(block: Block) = Bounds(block.at.x, block.at.y, PAGE_W, LABEL_H + block.rows * SLOT)

    /** The cached items of a page, one slot each where its real slot would be. */
    private fun cachedSlots(block: Block): List<SingleItemSlot> {
        val stacks = block.ref?.let { cache.storageInventories[it]?.inventory?.stacks } ?: return emptyList()
        // Slot i sits in column i % 9 and row i / 9, one pixel inside its 18-pixel cell: i = 10
        // lands 19 pixels right of the block's left and 30 below its top, past the label.
        return stacks.take(block.rows * 9).mapIndexed { i, stack ->
            SingleItemSlot(stack, block.at.x + 1 + i % 9 * SLOT, block.at.y + LABEL_H + 1 + i / 9 * SLOT)
        }
    }

    private fun scrollbar(): Bounds? =
        if (!ModConfig.getStorageOverlayShowScrollbar()) null
        else viewport().let { Bounds(it.x + it.width + GAP, it.y, SCROLLBAR_W, it.height) }

    /**
     * The thumb takes the share of the track that the viewport takes of the content, at least 10
     * pixels: a 128 track over 512 of content gives 32, and content that fits fills the whole
     * track.
     */
    private fun thumbHeight(track: Bounds, blocks: List<Block>): Int =
        maxOf(10, track.height * track.height / maxOf(track.height, contentHeight(blocks)))

    private fun scrollTo(mouseY: Double) {
        val track = scrollbar() ?: return
        val blocks = layout()
        val thumb = thumbHeight(track, blocks)
        // A full-height thumb has no room to move, and the share below would have a zero
        // denominator.
        if (track.height == thumb) return
        // mouseY is in screen coordinates, so the panel's top, the track's top and half the thumb
        // are taken off and the thumb's centre follows the pointer: with a 128 track and a 32
        // thumb, a pointer 64 below the track's top gives (64 - 16) / 96 = 0.5, half of maxScroll.
        val share = (mouseY - top - track.y - thumb / 2.0) / (track.height - thumb)
        scroll = (share.coerceIn(0.0, 1.0) * maxScroll(blocks)).toInt()
    }

    override fun render(graphics: GuiGraphicsExtractor, partialTick: Float, mouseX: Int, mouseY: Int) {
        val font = GameClient.getFont()
        val panel = bounds[0]
        graphics.fill(left, top, left + panel.width, top + panel.height, COL_PANEL)
        val view = viewport()
        graphics.enableScissor(left + view.x, top + view.y, left + view.x + view.width, top + view.y + view.height)
        val blocks = blocks()
        for (block in blocks) {
            val box = blockBounds(block)
            // Pages wholly outside the viewport are not drawn.
            if (box.y + box.height <= view.y || box.y >= view.y + view.height) continue
            graphics.fill(left + box.x, top + box.y, left + box.x + box.width, top + box.y + box.height, COL_PAGE)
            graphics.text(font, font.plainSubstrByWidth(block.label, PAGE_W - 2), left + box.x + 1, top + box.y + 1,
                if (isOpen(block)) COL_OPEN_LABEL else COL_LABEL)
            // The open page's real slots are drawn by the screen at the places moveSlot gave them,
            // so no cached copy is drawn under them.
            if (isOpen(block)) continue
            for (slot in cachedSlots(block)) {
                graphics.fill(left + slot.x - 1, top + slot.y - 1, left + slot.x + 17, top + slot.y + 17, COL_SLOT)
                graphics.item(slot.item, left + slot.x, top + slot.y)
                graphics.itemDecorations(font, slot.item, left + slot.x, top + slot.y)
            }
        }
        graphics.disableScissor()
        scrollbar()?.let { track ->
            val thumb = thumbHeight(track, blocks)
            val max = maxScroll(layout())
            // The thumb travels the track's free length in step with scroll, and stays at the top
            // when nothing can scroll.
            val thumbY = track.y + if (max == 0) 0 else (track.height - thumb) * scroll / max
            graphics.fill(left + track.x, top + track.y, left + track.x + track.width, top + track.y + track.height, COL_SLOT)
            graphics.fill(left + track.x, top + thumbY, left + track.x + track.width, top + thumbY + thumb, COL_THUMB)
        }
    }

    override fun keyPressed(event: KeyEvent): Boolean = false

    override fun onInit() {
        // A new window size changes the viewport, so the scroll is kept within it.
        blocks()
    }

    override fun onVoluntaryExit(): Boolean = true

    override fun beforeSlotRender(graphics: GuiGraphicsExtractor, slot: Slot) {
        // Page slots scroll with the grid, so each is clipped to the viewport; afterSlotRender
        // tests the same condition to close this scissor, so the two must stay paired.
        if (slot.container !is Inventory) {
            val view = viewport()
            graphics.enableScissor(left + view.x, top + view.y, left + view.x + view.width, top + view.y + view.height)
        }
        graphics.fill(left + slot.x - 1, top + slot.y - 1, left + slot.x + 17, top + slot.y + 17, COL_SLOT)
    }

    override fun afterSlotRender(graphics: GuiGraphicsExtractor, slot: Slot) {
        if (slot.container !is Inventory) graphics.disableScissor()
    }

    override fun shouldDrawForeground(): Boolean = false

    override fun isClickOutsideBounds(mouseX: Double, mouseY: Double): Boolean = !bounds[0].contains(mouseX, mouseY)

    override fun isPointWithinBounds(x: Int, y: Int, width: Int, height: Int, pointX: Double, pointY: Double): Boolean =
        Bounds(x, y, width, height).contains(pointX, pointY)

    override fun isPointOverSlot(slot: Slot, left: Int, top: Int, pointX: Double, pointY: Double): Boolean {
        // The hover box is the slot's 18-pixel cell, one pixel up and left of the item corner,
        // matching the background drawn before the slot.
        if (!Bounds(left + slot.x - 1, top + slot.y - 1, SLOT, SLOT).contains(pointX, pointY)) return false
        // A page slot scrolled out of the viewport cannot be hovered.
        return slot.container is Inventory || viewport().contains(pointX - left, pointY - top)
    }

    override fun moveSlot(slot: Slot) {
        val inventory = slot.container is Inventory
        val origin = if (inventory) inventoryOrigin else menuOrigin
        // Inventory slots go to the fixed strip; menu slots go below the open block's label,
        // already shifted by the scroll. With no open block in the grid the slot is left where it
        // is.
        val at = if (inventory) inventoryAt() else blocks().firstOrNull(::isOpen)?.let { Offset(it.at.x, it.at.y + LABEL_H) } ?: return
        // Each slot keeps its offset from its group's origin as the menu laid it out: a slot at
        // originalX 26 with an origin of 8 lands 19 pixels right of the block.
        slot.setCoords(at.x + 1 + slot.originalX - origin.x, at.y + 1 + slot.originalY - origin.y)
    }

    override fun mouseClick(click: MouseButtonEvent, doubled: Boolean): Boolean {
        val x = click.x() - left
        val y = click.y() - top
        if (scrollbar()?.contains(x, y) == true) {
            draggingScrollbar = true
            scrollTo(click.y())
            return true
        }
        // Clicks outside the viewport, such as on the inventory strip, are not consumed, so the
        // screen handles them.
        if (!viewport().contains(x, y)) return false
        // Open blocks are skipped, so clicks on their real slots reach the screen; a click between
        // pages is not consumed either.
        val block = blocks().firstOrNull { !isOpen(it) && blockBounds(it).contains(x, y) } ?: return false
        GameClient.sendCommand(command(block.ref ?: return false))
        return true
    }

    override fun mouseDragged(click: MouseButtonEvent, offsetX: Double, offsetY: Double): Boolean {
        if (!draggingScrollbar) return false
        scrollTo(click.y())
        return true
    }

    override fun mouseReleased(click: MouseButtonEvent): Boolean {
        if (!draggingScrollbar) return false
        draggingScrollbar = false
        return true
    }

    override fun mouseScrolled(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        if (!viewport().contains(mouseX - left, mouseY - top)) return false
        // One wheel step moves one slot row, 18 pixels, and a step up (positive scrollY) moves
        // toward the top; blocks() then clamps the result.
        scroll -= (scrollY * SLOT).toInt()
        blocks()
        return true
    }

    private companion object {
        const val SLOT = 18
        const val PAGE_W = 9 * SLOT
        const val LABEL_H = 11
        const val PAD = 6
        const val GAP = 4
        const val MARGIN = 10
        const val SCROLLBAR_W = 6
        // Three rows, a gap and the hotbar.
        const val INVENTORY_H = 3 * SLOT + 4 + SLOT

        const val COL_PANEL = 0xCC161616.toInt()
        const val COL_PAGE = 0xD9282828.toInt()
        const val COL_SLOT = 0xFF3D3D3D.toInt()
        const val COL_THUMB = 0xFFFF6B5B.toInt()
        const val COL_LABEL = 0xFFE0E0E0.toInt()
        const val COL_OPEN_LABEL = 0xFFFF6B5B.toInt()

        /** Kept across screens, so opening another page leaves the grid where it was. */
        var scroll = 0

        /**
         * The smallest x and the smallest y are taken apart, so the origin is the group's top-left
         * corner even when no single slot sits there; an empty group gives 0, 0.
         */
        fun origin(slots: List<Slot>) = Offset(slots.minOfOrNull { it.x } ?: 0, slots.minOfOrNull { it.y } ?: 0)
    }
}
