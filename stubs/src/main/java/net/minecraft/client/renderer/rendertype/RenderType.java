/* Stand-in for how a model is drawn: a name only. */
package net.minecraft.client.renderer.rendertype;

public record RenderType(String name) {
}
