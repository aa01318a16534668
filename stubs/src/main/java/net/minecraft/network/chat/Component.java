/* Stand-in for the game's text component: a content, a style and siblings. Only what the mod calls. */
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    ComponentContents getContents();

    List<Component> getSiblings();

    Style getStyle();

    /** Visits the content, then each sibling, each with its style merged over the parent's; stops at the first present result. */
    default <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style style = getStyle().applyTo(parent);
        Optional<T> own = consumer.accept(style, getContents().text());
        if (own.isPresent()) return own;
        for (Component sibling : getSiblings()) {
            Optional<T> found = sibling.visit(consumer, style);
            if (found.isPresent()) return found;
        }
        return Optional.empty();
    }

    default String getString() {
        StringBuilder out = new StringBuilder();
        visit((style, text) -> { out.append(text); return Optional.empty(); }, Style.EMPTY);
        return out.toString();
    }

    /**
     * Keeps only the plain string; the game's sequence also carries each character's style.
     */
    default FormattedCharSequence getVisualOrderText() {
        return FormattedCharSequence.of(getString());
    }

    default MutableComponent copy() {
        MutableComponent copy = MutableComponent.create(getContents()).setStyle(getStyle());
        for (Component sibling : getSiblings()) copy.append(sibling.copy());
        return copy;
    }

    static MutableComponent literal(String text) {
        return MutableComponent.create(new PlainTextContents.LiteralContents(text));
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, args));
    }

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
