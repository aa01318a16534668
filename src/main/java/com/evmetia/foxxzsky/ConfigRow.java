package com.evmetia.foxxzsky;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/**
 * One labelled row of the config screen. The row builds a styled control of a fixed width,
 * right-aligned to a given edge. Flavours:
 *
 * <ul>
 *   <li>{@link #toggle} — a compact (42px) {@code ON}/{@code OFF} button for boolean options.</li>
 *   <li>{@link #cycle}/{@link #slider} — wider (90px) controls for rotating values and
 *       drag sliders.</li>
 * </ul>
 *
 * {@link #merge} places TWO controls side by side under one shared label.
 */
final class ConfigRow {

    /** A factory that builds the styled control once the position and accent colour are known. */
    interface WidgetFactory {
        AbstractWidget create(int x, int y, int w, int h, int accent);
    }

    /** Re-labels a control in place after something else changed. */
    interface TextRefresher {
        void refresh(AbstractWidget widget, int accent);
    }

    /** Opens the dropdown for a row: options, current index, and a commit callback. */
    interface DropdownOpener {
        void open(StyledButton anchor, List<Component> options, int current, IntConsumer commit, int accent);
    }

    final Component label;
    final Component tooltip;
    /**
     * Total width reserved at the right edge; equals primaryWidth for single rows and covers both
     * controls plus MERGE_GAP for merged ones.
     */
    final int controlWidth;
    final int primaryWidth;
    final WidgetFactory factory;
    /**
     * Null for sliders and plain buttons, which cannot be re-labelled in place.
     */
    final TextRefresher refresher;
    /**
     * May be null: every overload without an active argument passes null, and triToggle always
     * does.
     */
    final BooleanSupplier activePredicate;

    /**
     * All second* fields are null or 0 unless the row came from merge; createWidgets keys off
     * secondFactory.
     */
    final Component secondTooltip;
    final int secondWidth;
    final WidgetFactory secondFactory;
    final TextRefresher secondRefresher;
    final BooleanSupplier secondActivePredicate;

    /** Fields assigned AFTER construction (group title, warning tooltip, note override). */
    Component groupTitle;
    /**
     * Set only through warning() and not read by createWidgets.
     */
    Component warningTooltip;
    Component tooltipOverrideNote;
    BooleanSupplier tooltipOverrideCondition;

    /**
     * Returns this so it can be chained onto a factory call.
     */
    ConfigRow warning(Component tip) {
        this.warningTooltip = tip;
        return this;
    }

    ConfigRow tooltipOverride(Component note, BooleanSupplier condition) {
        this.tooltipOverrideNote = note;
        this.tooltipOverrideCondition = condition;
        return this;
    }

    private ConfigRow(Component label, Component tooltip, int controlWidth, int primaryWidth,
                      WidgetFactory factory, TextRefresher refresher,
                      BooleanSupplier activePredicate,
                      Component secondTooltip, int secondWidth,
                      WidgetFactory secondFactory, TextRefresher secondRefresher,
                      BooleanSupplier secondActivePredicate) {
        this.label = label;
        this.tooltip = tooltip;
        this.controlWidth = controlWidth;
        this.primaryWidth = primaryWidth;
        this.factory = factory;
        this.refresher = refresher;
        this.activePredicate = activePredicate;
        this.secondTooltip = secondTooltip;
        this.secondWidth = secondWidth;
        this.secondFactory = secondFactory;
        this.secondRefresher = secondRefresher;
        this.secondActivePredicate = secondActivePredicate;
    }

    private static ConfigRow single(Component label, Component tooltip, int controlWidth,
                                    WidgetFactory factory, TextRefresher refresher,
                                    BooleanSupplier activePredicate) {
        return new ConfigRow(label, tooltip, controlWidth, controlWidth, factory, refresher, activePredicate,
            null, 0, null, null, null);
    }

    /** Horizontal gap between the two controls of a merged row. */
    private static final int MERGE_GAP = 6;

    /**
     * Build ONE row out of two single rows: the {@code primary} control sits at the row's x and the
     * {@code second} sits immediately to its right, under the shared {@code label}. Each keeps its
     * own tooltip, refresher and active predicate. The combined footprint is
     * {@code primary.primaryWidth + MERGE_GAP + second.primaryWidth}, so the whole group is
     * right-aligned as one control.
     */
    static ConfigRow merge(Component label, ConfigRow primary, ConfigRow second) {
        // Example: a 42px toggle merged with a 90px slider reserves 42 + 6 + 90 = 138px.
        int total = primary.primaryWidth + MERGE_GAP + second.primaryWidth;
        // Only the inputs' primary parts carry over: their labels, warning, tooltip override and
        // any second control they had are dropped.
        return new ConfigRow(label, primary.tooltip, total, primary.primaryWidth, primary.factory,
            primary.refresher, primary.activePredicate,
            second.tooltip, second.primaryWidth, second.factory, second.refresher, second.activePredicate);
    }

    static ConfigRow toggle(Component label, Component tooltip, BooleanSupplier value, Runnable onClick) {
        return toggle(label, tooltip, value, onClick, null);
    }

    static ConfigRow toggle(Component label, Component tooltip, BooleanSupplier value, Runnable onClick, BooleanSupplier active) {
        WidgetFactory factory = (x, y, w, h, accent) -> {
            // The label reflects the value at creation; the refresher updates it after a click
            // changes the value.
            StyledButton button = new StyledButton(x, y, w, h, toggleText(value.getAsBoolean(), accent), onClick);
            button.setHoverAccentColor(accent);
            return button;
        };
        TextRefresher refresher = (widget, accent) ->
            widget.setMessage(toggleText(value.getAsBoolean(), accent));
        return single(label, tooltip, 42, factory, refresher, active);
    }

    private static Component toggleText(boolean on, int accent) {
        // ON uses the accent pulled 40% toward white; OFF is a fixed grey whatever the accent.
        return Component.literal(on ? "ON" : "OFF")
            .withStyle(style -> style.withColor(on ? ColorUtil.tintWithWhite(accent, 0.6f) : 0xFF666666));
    }

    static ConfigRow triToggle(Component label, Component tooltip, IntSupplier value, Runnable onClick) {
        return triToggle(label, tooltip, value, onClick, "ON", "FULL", null);
    }

    static ConfigRow triToggle(Component label, Component tooltip, IntSupplier value, Runnable onClick, String onLabel, String fullLabel, Font font) {
        WidgetFactory factory = (x, y, w, h, accent) -> {
            StyledButton button = new StyledButton(x, y, w, h, triToggleText(value.getAsInt(), accent, onLabel, fullLabel), onClick);
            button.setHoverAccentColor(accent);
            return button;
        };
        TextRefresher refresher = (widget, accent) ->
            widget.setMessage(triToggleText(value.getAsInt(), accent, onLabel, fullLabel));
        // Starts at the same 42px as toggle; without a font the labels are not measured and it
        // stays 42.
        int width = 42;
        if (font != null) {
            width = StyledButton.widthForText(font, Component.literal("OFF"), width);
            width = StyledButton.widthForText(font, Component.literal(onLabel), width);
            width = StyledButton.widthForText(font, Component.literal(fullLabel), width);
        }
        // This path always passes a null active predicate.
        return single(label, tooltip, width, factory, refresher, null);
    }

    private static Component triToggleText(int value, int accent, String onLabel, String fullLabel) {
        // Zero and negatives read as OFF, 1 as onLabel, anything from 2 up as fullLabel.
        String text = value <= 0 ? "OFF" : (value == 1 ? onLabel : fullLabel);
        int color = value <= 0 ? 0xFF666666 : ColorUtil.tintWithWhite(accent, 0.6f);
        return Component.literal(text).withStyle(s -> s.withColor(color));
    }

    static ConfigRow slider(Component label, Component tooltip, int min, int max, int step,
                            IntFunction<Component> labelFor, IntSupplier value, IntConsumer onChange) {
        return slider(label, tooltip, min, max, step, labelFor, value, onChange, null);
    }

    static ConfigRow slider(Component label, Component tooltip, int min, int max, int step,
                            IntFunction<Component> labelFor, IntSupplier value, IntConsumer onChange,
                            BooleanSupplier active) {
        WidgetFactory factory = (x, y, w, h, accent) -> {
            // The slider takes the value once at creation and has no refresher, so an outside
            // change is not reflected in an existing slider.
            StyledSlider slider = new StyledSlider(x, y, w, h, min, max, step, value.getAsInt(), labelFor, onChange);
            slider.setAccentColor(accent);
            return slider;
        };
        return single(label, tooltip, 90, factory, null, active);
    }

    static ConfigRow cycle(Component label, Component tooltip, Supplier<Component> current, Runnable onCycle) {
        return cycle(label, tooltip, current, onCycle, null);
    }

    static ConfigRow cycle(Component label, Component tooltip, Supplier<Component> current, Runnable onCycle, BooleanSupplier active) {
        WidgetFactory factory = (x, y, w, h, accent) -> {
            StyledButton button = new StyledButton(x, y, w, h, current.get(), onCycle);
            button.setHoverAccentColor(accent);
            return button;
        };
        TextRefresher refresher = (widget, accent) -> widget.setMessage(current.get());
        return single(label, tooltip, 90, factory, refresher, active);
    }

    static ConfigRow cycle(Component label, Component tooltip, List<Component> allPossibleValues, Font font,
                           Supplier<Component> current, Runnable onCycle, BooleanSupplier active) {
        // Measured against every possible value up front because the width is fixed once the
        // widget is built; an empty list keeps 30.
        int width = 30;
        for (Component value : allPossibleValues) width = StyledButton.widthForText(font, value, width);
        WidgetFactory factory = (x, y, w, h, accent) -> {
            StyledButton button = new StyledButton(x, y, w, h, current.get(), onCycle);
            button.setHoverAccentColor(accent);
            return button;
        };
        TextRefresher refresher = (widget, accent) -> widget.setMessage(current.get());
        return single(label, tooltip, width, factory, refresher, active);
    }

    /**
     * A button showing the CURRENT option; clicking it hands the button, all {@code options}, the
     * current index and {@code onChange} to the {@link DropdownOpener}. The refresher keeps the
     * button text in sync with the chosen value.
     *
     * @param active gates the control exactly like the others (see {@link #activePredicate}).
     * @param opener performs the actual dropdown open.
     */
    static ConfigRow dropdown(Component label, Component tooltip, List<Component> options,
                              IntSupplier current, IntConsumer onChange,
                              DropdownOpener opener, BooleanSupplier active) {
        WidgetFactory factory = (x, y, w, h, accent) -> {
            // The click handler needs the button itself, which does not exist yet when the lambda is built.
            StyledButton[] holder = new StyledButton[1];
            // current must be a valid index into options, here and in the refresher, or get throws
            // IndexOutOfBoundsException.
            StyledButton button = new StyledButton(x, y, w, h, options.get(current.getAsInt()), () ->
                opener.open(holder[0], options, current.getAsInt(), onChange, accent));
            // Filled before the button is returned, so holder[0] is set before any click can run
            // the lambda.
            holder[0] = button;
            button.setHoverAccentColor(accent);
            return button;
        };
        TextRefresher refresher = (widget, accent) -> widget.setMessage(options.get(current.getAsInt()));
        // Fixed at 100px; option text is not measured.
        return single(label, tooltip, 100, factory, refresher, active);
    }

    /**
     * A plain push button that runs {@code onClick} when pressed — no cycling, no value.
     * {@code buttonText} decides the label and the width (at least 56px).
     */
    static ConfigRow button(Component label, Component tooltip, Component buttonText, Runnable onClick, Font font) {
        return button(label, tooltip, buttonText, onClick, null, font);
    }

    static ConfigRow button(Component label, Component tooltip, Component buttonText, Runnable onClick, BooleanSupplier active, Font font) {
        WidgetFactory factory = (x, y, w, h, accent) -> {
            StyledButton button = new StyledButton(x, y, w, h, buttonText, onClick);
            button.setHoverAccentColor(accent);
            return button;
        };
        // Width is derived from the label, starting from 56px.
        int width = StyledButton.widthForText(font, buttonText, 56);
        return single(label, tooltip, width, factory, null, active);
    }

    /**
     * Place this row's controls so they end at {@code rightEdgeX}. For a merged row the PRIMARY
     * control is the leftmost and the SECOND control trails it after {@link #MERGE_GAP}. Each
     * control's tooltip, when set, is attached to its widget.
     */
    List<AbstractWidget> createWidgets(int rightEdgeX, int y, int height, int accent) {
        List<AbstractWidget> widgets = new ArrayList<>();
        // Example: right edge 300 and a 138px merged row put the primary at 162 and the second at
        // 162 + 42 + 6 = 210, ending at 300.
        int primaryX = rightEdgeX - controlWidth;
        // Built with primaryWidth, not controlWidth, so a merged row's first control does not
        // cover the second.
        AbstractWidget primary = factory.create(primaryX, y, primaryWidth, height, accent);
        // Only the plain tooltip is attached; warningTooltip and the tooltip override are not
        // applied here.
        if (tooltip != null) primary.setTooltip(Tooltip.create(tooltip));
        widgets.add(primary);
        if (secondFactory != null) {
            int secondX = primaryX + primaryWidth + MERGE_GAP;
            AbstractWidget second = secondFactory.create(secondX, y, secondWidth, height, accent);
            if (secondTooltip != null) second.setTooltip(Tooltip.create(secondTooltip));
            widgets.add(second);
        }
        // Primary is always first in the list, then the second control if any.
        return widgets;
    }
}
