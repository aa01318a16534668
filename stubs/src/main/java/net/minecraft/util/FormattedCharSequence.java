/* Stand-in for the game's ordered display text: here just the plain string of a line. */
package net.minecraft.util;

public interface FormattedCharSequence {
    String text();

    static FormattedCharSequence of(String text) {
        return () -> text;
    }
}
