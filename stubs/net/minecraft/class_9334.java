// Stand-in for Minecraft's DataComponentTypes, with the three that the mod uses.
package net.minecraft;

public final class class_9334 {
  public static final ComponentType<class_9279> field_49628 = new ComponentType<>();
  public static final ComponentType<class_9291> field_49614 = new ComponentType<>();
  public static final ComponentType<Boolean> field_49641 = new ComponentType<>();

  private class_9334() {}
}
