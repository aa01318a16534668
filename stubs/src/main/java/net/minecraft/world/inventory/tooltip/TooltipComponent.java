/* Stand-in for an item's tooltip image data. */
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
