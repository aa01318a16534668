/*
 * Lets other code read the container screen's hovered slot and the panel's left and top pixel
 * offsets without subclassing the screen.
 */
package com.evmetia.foxxzsky.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes hoveredSlot and leftPos/topPos from AbstractContainerScreen.
 */
@Mixin(AbstractContainerScreen.class)
public interface AccessorHandledScreen {

    /**
     * May be null, so callers must check it before use.
     */
    @Accessor("hoveredSlot")
    @Nullable
    Slot getHoveredSlotAccessor();

    @Accessor("leftPos")
    int getGuiLeft();

    @Accessor("topPos")
    int getGuiTop();
}
