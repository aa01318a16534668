/* Stand-in for the read-size limit of stored data. */
package net.minecraft.nbt;

public record NbtAccounter(long quota) {
    public static NbtAccounter create(long quota) {
        return new NbtAccounter(quota);
    }
}
