/* Stand-in for a stored data value. */
package net.minecraft.nbt;

public interface Tag {
}
