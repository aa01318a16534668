/* Stand-in for a plain fixed-size container. */
package net.minecraft.world;

import java.util.Arrays;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final ItemStack[] items;

    public SimpleContainer(int size) {
        items = new ItemStack[size];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override public int getContainerSize() { return items.length; }
    @Override public boolean isEmpty() { return Arrays.stream(items).allMatch(ItemStack::isEmpty); }
    @Override public ItemStack getItem(int slot) { return items[slot]; }
    /**
     * Ignores amount and empties the whole slot; the game's removes at most amount items.
     */
    @Override public ItemStack removeItem(int slot, int amount) { return removeItemNoUpdate(slot); }
    @Override public ItemStack removeItemNoUpdate(int slot) { ItemStack old = items[slot]; items[slot] = ItemStack.EMPTY; return old; }
    @Override public void setItem(int slot, ItemStack stack) { items[slot] = stack; }
    @Override public void setChanged() {}
    @Override public boolean stillValid(Player player) { return true; }
    @Override public void clearContent() { Arrays.fill(items, ItemStack.EMPTY); }
}
