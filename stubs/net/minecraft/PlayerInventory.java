// Stand-in for Minecraft's player inventory: 36 main slots, the first held in the main hand, then
// the off hand.
package net.minecraft;

import java.util.Arrays;

public final class PlayerInventory {
  public static final int MAIN_HAND_SLOT = 0;
  public static final int OFF_HAND_SLOT = 36;
  private final class_1799[] slots = new class_1799[37];

  public PlayerInventory() {
    Arrays.fill(slots, class_1799.EMPTY);
  }

  public int method_5439() {
    return slots.length;
  }

  public class_1799 method_5438(int slot) {
    return slots[slot];
  }

  public void setStack(int slot, class_1799 stack) {
    slots[slot] = stack;
  }
}
