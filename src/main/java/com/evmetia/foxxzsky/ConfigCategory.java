package com.evmetia.foxxzsky;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

/**
 * One entry of the config screen sidebar. A category either shows a list of labelled
 * rows ({@link #rows}) or swaps in a custom {@link ConfigPanel} ({@link #panel}) — exactly one of
 * the two is non-null, which is what {@link #isPanel()} tests.
 *
 * <p>The {@code group} is the section the category belongs to.
 */
final class ConfigCategory {

    /** A titled cluster of rows. */
    record RowGroup(Component title, List<ConfigRow> rows) {

        /** Convenience factory for a titled group. */
        static RowGroup titled(Component title, ConfigRow... rows) {
            // Arrays.asList gives a fixed-size list backed by the varargs array; adding or
            // removing rows throws.
            return new RowGroup(title, Arrays.asList(rows));
        }
    }

    final String group;
    final String title;
    final String icon;
    final int accent;
    final List<RowGroup> rows;
    final Supplier<ConfigPanel> panel;

    /**
     * Private so the two factories below are the only way in, which keeps exactly one of rows and
     * panel non-null.
     */
    private ConfigCategory(String group, String title, String icon, int accent,
                           List<RowGroup> rows, Supplier<ConfigPanel> panel) {
        this.group = group;
        this.title = title;
        this.icon = icon;
        this.accent = accent;
        this.rows = rows;
        this.panel = panel;
    }

    static ConfigCategory rows(String group, String title, String icon, int accent, List<RowGroup> rows) {
        return new ConfigCategory(group, title, icon, accent, rows, null);
    }

    static ConfigCategory panel(String group, String title, String icon, int accent, Supplier<ConfigPanel> panel) {
        return new ConfigCategory(group, title, icon, accent, null, panel);
    }

    /**
     * A panel category has null rows, so check this before reading them.
     */
    boolean isPanel() {
        return panel != null;
    }
}
