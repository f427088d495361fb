// Stand-in for Minecraft's BlockPos. It packs into a long as x (26 bits), y (12), z (26).
package net.minecraft;

public record class_2338(int method_10263, int method_10264, int method_10260) {
  public static class_2338 method_49638(class_243 pos) {
    return new class_2338(
        (int) Math.floor(pos.field_1352), (int) Math.floor(pos.field_1351), (int) Math.floor(pos.field_1350));
  }

  public static class_2338 method_10092(long packed) {
    return new class_2338((int) (packed >> 38), (int) (packed << 26 >> 52), (int) (packed << 38 >> 38));
  }

  /**
   * Y sits above z here; Minecraft keeps y in the low 12 bits.
   */
  public long asLong() {
    return ((long) method_10263 & 0x3FFFFFF) << 38 | ((long) method_10264 & 0xFFF) << 26
        | ((long) method_10260 & 0x3FFFFFF);
  }

  @Override
  public String toString() {
    return "[" + method_10263 + ", " + method_10264 + ", " + method_10260 + "]";
  }
}
