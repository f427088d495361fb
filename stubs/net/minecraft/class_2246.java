// Stand-in for Minecraft's Blocks, with the few that the mod and its host use.
package net.minecraft;

import java.util.Map;

public final class class_2246 {
  public static final Block AIR = new Block("minecraft:air", Map.of());
  public static final Block field_27097 = new Block("minecraft:water_cauldron", Map.of(class_5556.field_27206, 1));
  public static final Block field_10593 = new Block("minecraft:cauldron", Map.of());

  private class_2246() {}
}
