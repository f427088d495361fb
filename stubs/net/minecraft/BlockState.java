// Stand-in for Minecraft's block state: a block with int properties, such as a cauldron's level.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public record BlockState(Block block, Map<String, Integer> properties) {
  public boolean method_27852(Block other) {
    return block == other;
  }

  public int method_11654(String property) {
    return properties.get(property);
  }

  public BlockState method_11657(String property, int value) {
    Map<String, Integer> changed = new HashMap<>(properties);
    changed.put(property, value);
    return new BlockState(block, changed);
  }
}
