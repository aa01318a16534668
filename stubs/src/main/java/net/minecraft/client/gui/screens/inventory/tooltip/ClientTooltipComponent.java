/* Stand-in for one tooltip part: a text line (images are not drawn by the stand-in). */
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

public interface ClientTooltipComponent {
    static ClientTooltipComponent create(FormattedCharSequence text) {
        return new ClientTooltipComponent() {
            @Override public int getHeight(Font font) { return 10; }
            @Override public int getWidth(Font font) { return font.width(text); }
            @Override public void extractText(GuiGraphicsExtractor graphics, Font font, int x, int y) { graphics.text(font, text, x, y, 0xFFFFFFFF); }
        };
    }

    /**
     * Any image becomes an empty part here, where the game picks a drawn part by the image's type
     * and throws on a type it does not know.
     */
    static ClientTooltipComponent create(TooltipComponent image) {
        return new ClientTooltipComponent() {
            @Override public int getHeight(Font font) { return 0; }
            @Override public int getWidth(Font font) { return 0; }
        };
    }

    int getHeight(Font font);

    int getWidth(Font font);

    default void extractText(GuiGraphicsExtractor graphics, Font font, int x, int y) {}

    default void extractImage(Font font, int x, int y, int width, int height, GuiGraphicsExtractor graphics) {}
}
