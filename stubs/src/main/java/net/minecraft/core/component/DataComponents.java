/* Stand-in for the game's item data kinds: the tooltip style the mod reads, and the name and lore a tooltip shows. */
package net.minecraft.core.component;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class DataComponents {
    private DataComponents() {}

    public static final DataComponentType<Identifier> TOOLTIP_STYLE = new DataComponentType<>("tooltip_style");
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("custom_name");
    public static final DataComponentType<List<Component>> LORE = new DataComponentType<>("lore");
}
