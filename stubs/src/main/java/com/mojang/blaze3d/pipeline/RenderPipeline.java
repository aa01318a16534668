/* Stand-in for the game's render pipeline handle: a name only. */
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
