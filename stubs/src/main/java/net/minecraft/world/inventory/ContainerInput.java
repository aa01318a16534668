/* Stand-in for the kinds of container click. */
package net.minecraft.world.inventory;

public enum ContainerInput { PICKUP }
