// Stand-in for Minecraft's Items; an item is its id here.
package net.minecraft;

public final class class_1802 {
  public static final String field_8251 = "minecraft:compass";

  private class_1802() {}
}
