// Stand-in for Minecraft's client: one instance, whose player and world the host sets.
package net.minecraft;

public final class class_310 {
  private static final class_310 INSTANCE = new class_310();
  public class_1657 field_1724;
  public class_1937 field_1687;

  private class_310() {}

  public static class_310 method_1551() {
    return INSTANCE;
  }
}
