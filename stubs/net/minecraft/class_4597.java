// Stand-in for Minecraft's VertexConsumerProvider: one recording consumer for each layer.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_4597 {
  private final Map<class_1921, class_4588> buffers = new HashMap<>();

  public class_4588 getBuffer(class_1921 layer) {
    return buffers.computeIfAbsent(layer, key -> new class_4588());
  }
}
