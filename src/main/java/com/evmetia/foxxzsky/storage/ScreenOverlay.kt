package com.evmetia.foxxzsky.storage

import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.input.KeyEvent
import net.minecraft.client.input.MouseButtonEvent
import net.minecraft.world.inventory.Slot

/**
 * Replaces a screen's layout, drawing and input while it is attached through customGui. The
 * screen mixins call each member; a true result from an input handler consumes the event.
 */
interface ScreenOverlay {
    val bounds: List<Bounds>

    fun render(graphics: GuiGraphicsExtractor, partialTick: Float, mouseX: Int, mouseY: Int)

    fun keyPressed(event: KeyEvent): Boolean

    fun onInit()

    /** False keeps the screen open. */
    fun onVoluntaryExit(): Boolean

    fun beforeSlotRender(graphics: GuiGraphicsExtractor, slot: Slot)

    fun afterSlotRender(graphics: GuiGraphicsExtractor, slot: Slot)

    fun shouldDrawForeground(): Boolean

    fun isClickOutsideBounds(mouseX: Double, mouseY: Double): Boolean

    fun isPointWithinBounds(x: Int, y: Int, width: Int, height: Int, pointX: Double, pointY: Double): Boolean

    fun isPointOverSlot(slot: Slot, left: Int, top: Int, pointX: Double, pointY: Double): Boolean

    fun moveSlot(slot: Slot)

    fun mouseClick(click: MouseButtonEvent, doubled: Boolean): Boolean

    fun mouseDragged(click: MouseButtonEvent, offsetX: Double, offsetY: Double): Boolean

    fun mouseReleased(click: MouseButtonEvent): Boolean

    fun mouseScrolled(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean
}
