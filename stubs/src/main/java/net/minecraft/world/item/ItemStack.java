/* Stand-in for a stack of items: item, count, and item data (name, lore, tooltip style). */
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    /** Writes a stack as a compound of id, count, name and lore; reads it back. */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            CompoundTag tag = new CompoundTag();
            tag.putString("id", stack.item.id().toString());
            tag.putInt("count", stack.count);
            Component name = stack.get(DataComponents.CUSTOM_NAME);
            // Name and lore are kept as plain strings, losing style and translation keys, and
            // other data such as the tooltip style is dropped; the game's codec keeps it all.
            if (name != null) tag.putString("name", name.getString());
            List<Component> lore = stack.get(DataComponents.LORE);
            if (lore != null) tag.putStringList("lore", lore.stream().map(Component::getString).toList());
            return DataResult.success((T) tag);
        }

        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            if (!(input instanceof CompoundTag tag) || !tag.contains("id")) return DataResult.error("not an item stack: " + input);
            ItemStack stack = new ItemStack(Items.byId(Identifier.parse(tag.getString("id"))), tag.getInt("count"));
            if (tag.contains("name")) stack.set(DataComponents.CUSTOM_NAME, Component.literal(tag.getString("name")));
            if (tag.contains("lore")) stack.set(DataComponents.LORE, tag.getStringList("lore").stream().map(s -> (Component) Component.literal(s)).toList());
            return DataResult.success(stack);
        }
    };

    private final Item item;
    /**
     * Final here; the game's stack count can change in place.
     */
    private final int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() { return item; }
    public int getCount() { return count; }
    public boolean isEmpty() { return count <= 0 || item == Items.AIR; }

    public ItemStack copy() {
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    public <T> ItemStack set(DataComponentType<T> type, T value) {
        components.put(type, value);
        return this;
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : Component.literal(item.getName());
    }

    /** The tooltip: the name, then the lore lines. */
    public List<Component> getTooltipLines() {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        List<Component> lore = get(DataComponents.LORE);
        if (lore != null) lines.addAll(lore);
        return lines;
    }

    public Optional<TooltipComponent> getTooltipImage() {
        return Optional.empty();
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}
