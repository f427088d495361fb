// Stand-in for Minecraft's LeveledCauldronBlock; a property is its name here.
package net.minecraft;

public final class class_5556 {
  public static final String field_27206 = "level";

  private class_5556() {}
}
