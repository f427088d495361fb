// Stand-in for Minecraft's World: block states (unset positions are air) and a log of sounds.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_1937 {
  public final List<Sound> sounds = new ArrayList<>();
  private final Map<class_2338, BlockState> blocks = new HashMap<>();
  private final class_5321<class_1937> dimension;
  private final boolean client;

  public class_1937(String dimension, boolean client) {
    this.dimension = new class_5321<>(dimension);
    this.client = client;
  }

  public boolean method_8608() {
    return client;
  }

  public BlockState method_8320(class_2338 pos) {
    return blocks.getOrDefault(pos, class_2246.AIR.method_9564());
  }

  public void method_8501(class_2338 pos, BlockState state) {
    blocks.put(pos, state);
  }

  /**
   * Only logs id, position and pitch; player, category and volume are ignored, and nothing is
   * played or sent.
   */
  public void method_8396(
      class_1657 player, class_2338 pos, String sound, class_3419 category, float volume, float pitch) {
    sounds.add(new Sound(sound, pos, pitch));
  }

  public class_5321<class_1937> method_27983() {
    return dimension;
  }

  public record Sound(String id, class_2338 pos, float pitch) {}
}
