/* Stand-in for an item type: its id and display name. */
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

public class Item {
    private final Identifier id;
    private final String name;

    public Item(Identifier id, String name) {
        this.id = id;
        this.name = name;
    }

    public Identifier id() { return id; }
    public String getName() { return name; }

    @Override
    public String toString() { return id.toString(); }
}
