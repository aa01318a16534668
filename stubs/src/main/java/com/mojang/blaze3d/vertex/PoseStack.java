/* Stand-in for the model transform stack: nothing is transformed here. */
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
