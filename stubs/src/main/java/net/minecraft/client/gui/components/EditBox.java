/* Stand-in for the game's text field: takes typed characters and backspace while focused. */
package net.minecraft.client.gui.components;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setHint(Component hint) { this.hint = hint; }
    /**
     * This stub ignores the colour, unlike the game's EditBox, which draws its text in the colour
     * set here.
     */
    public void setTextColor(int color) {}

    @Override
    public void onClick(MouseButtonEvent click, boolean doubleClick) {
        setFocused(true);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!isFocused() || !isActive()) return false;
        if (value.length() < maxLength) setValue(value + Character.toString(event.codepoint()));
        return true;
    }

    /**
     * This stub handles only backspace; the game's EditBox also handles the arrow keys, delete,
     * home, end and selection keys.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isFocused() || !isActive()) return false;
        if (event.key() == GLFW.GLFW_KEY_BACKSPACE && !value.isEmpty()) {
            setValue(value.substring(0, value.offsetByCodePoints(value.length(), -1)));
            return true;
        }
        return false;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        String shown = value.isEmpty() && hint != null && !isFocused() ? hint.getString() : value;
        graphics.text(font, shown, getX() + 4, getY() + (getHeight() - 8) / 2, 0xFFE0E0E0);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add("title", getMessage());
    }
}
