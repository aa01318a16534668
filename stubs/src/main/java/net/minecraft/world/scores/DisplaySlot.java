/* Stand-in for where an objective is shown. */
package net.minecraft.world.scores;

public enum DisplaySlot { SIDEBAR }
