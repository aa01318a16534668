/*
 * Tells StorageHub about each container click the client sends through the game mode, passing the
 * clicked slot and its stack.
 */
package com.evmetia.foxxzsky.mixin;

import com.evmetia.foxxzsky.storage.StorageHub;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MultiPlayerGameMode.class)
public abstract class SlotClickMixin {
    /**
     * At HEAD the click has not yet been applied, so the stack read here is the slot's contents
     * before the click.
     */
    @Inject(method = "handleContainerInput", at = @At("HEAD"))
    private void foxxzsky$onSlotClick(
            int containerId,
            int slotNum,
            int buttonNum,
            ContainerInput containerInput,
            Player player,
            CallbackInfo ci
    ) {
        AbstractContainerMenu menu = player.containerMenu;
        // Input for a menu id other than the one currently open is skipped, because its slot
        // numbers would not index this menu.
        if (menu.containerId != containerId) {
            return;
        }

        // Negative or out-of-range slot numbers are skipped, so getSlot is only called with a
        // valid index.
        if (slotNum >= 0 && slotNum < menu.slots.size()) {
            Slot slot = menu.getSlot(slotNum);
            ItemStack stack = slot.getItem();
            StorageHub.INSTANCE.onRealSlotClick(slot, stack);
        }
    }
}
