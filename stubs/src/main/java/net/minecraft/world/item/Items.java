/* Stand-in for the game's items: the ones the mod names, and any other looked up by id. */
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class Items {
    private static final Map<Identifier, Item> BY_ID = new LinkedHashMap<>();

    public static final Item AIR = byId(Identifier.withDefaultNamespace("air"));
    public static final Item DIAMOND = byId(Identifier.withDefaultNamespace("diamond"));

    private Items() {}

    /** The item with this id; a name is made from the path ("ender_pearl" is "Ender Pearl"). */
    public static Item byId(Identifier id) {
        return BY_ID.computeIfAbsent(id, i -> {
            StringBuilder name = new StringBuilder();
            for (String word : i.getPath().split("_")) {
                if (name.length() > 0) name.append(' ');
                name.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
            }
            return new Item(i, name.toString());
        });
    }
}
