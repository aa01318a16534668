/*
 * Gives every Slot a saved copy of its position, so its x and y can be moved and later put back
 * through RepositionableSlot.
 */
package com.evmetia.foxxzsky.mixin;

import com.evmetia.foxxzsky.storage.RepositionableSlot;

import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(Slot.class)
public class SlotCoordsMixin implements RepositionableSlot {
    @Unique
    public int originalX;

    @Unique
    public int originalY;

    @Shadow
    @Mutable
    public int x;

    @Shadow
    @Mutable
    public int y;

    /**
     * This must be called before applyCoords. If it is never called, restore moves the slot to
     * 0,0. If it is called again after a move, the moved position is saved instead.
     */
    @Override
    public void rememberOriginalCoords() {
        originalX = x;
        originalY = y;
    }

    @Override
    public void restoreOriginalCoords() {
        x = originalX;
        y = originalY;
    }

    @Override
    public int getRememberedX() {
        return originalX;
    }

    @Override
    public int getRememberedY() {
        return originalY;
    }

    @Override
    public void applyCoords(int newX, int newY) {
        x = newX;
        y = newY;
    }
}
