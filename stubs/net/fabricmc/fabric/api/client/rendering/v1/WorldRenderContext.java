// Stand-in for Fabric API's view of one frame being drawn.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.Camera;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

public record WorldRenderContext(class_4587 matrixStack, class_4597 consumers, Camera camera) {}
