package com.evmetia.foxxzsky;

/**
 * Section colour of every settings-menu category, kept in one place so a
 * category is coloured the same wherever it appears.
 *
 * <p>Values are ARGB ints.
 */
final class CategoryAccents {
	/**
	 * Every accent has alpha byte FF, so it is fully opaque; keep that byte when adding a
	 * category.
	 */
	static final int PLAYER_GLOW = 0xFFCC66FF;            // purple
	static final int TOOLTIP_HUD = 0xFF55DDCC;            // teal
	static final int INVENTORY_HUD = 0xFF6ECB63;          // green
	static final int SHORTCUTS = 0xFF77AAFF;              // light blue
	static final int KEYBINDS = 0xFF999999;               // grey
	static final int STATISTIC_DISPLAYS = 0xFFFFE066;     // yellow
	static final int OPTIMIZATIONS = 0xFF4FC3F7;          // sky blue
	static final int STORAGE_OVERLAY = 0xFFFF6B5B;        // coral red

	private CategoryAccents() {}
}
