// Stand-in for Minecraft's NbtIntArray.
package net.minecraft;

public final class class_2495 {
  final int[] values;

  public class_2495(int[] values) {
    this.values = values.clone();
  }
}
