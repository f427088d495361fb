// Stand-in for Minecraft's PlayerEntity; the host sets its position, velocity, sneaking and stacks.
package net.minecraft;

public class class_1657 {
  private final class_1937 world;
  private final PlayerInventory inventory = new PlayerInventory();
  private class_243 pos = new class_243(0.0, 0.0, 0.0);
  private class_243 velocity = new class_243(0.0, 0.0, 0.0);
  private boolean sneaking;

  public class_1657(class_1937 world) {
    this.world = world;
  }

  public class_1799 method_5998(class_1268 hand) {
    return hand == class_1268.MAIN_HAND ? method_6047() : method_6079();
  }

  /**
   * Always slot 0 here; Minecraft uses the selected hotbar slot.
   */
  public class_1799 method_6047() {
    return inventory.method_5438(PlayerInventory.MAIN_HAND_SLOT);
  }

  public class_1799 method_6079() {
    return inventory.method_5438(PlayerInventory.OFF_HAND_SLOT);
  }

  public void setStackInHand(class_1268 hand, class_1799 stack) {
    inventory.setStack(
        hand == class_1268.MAIN_HAND ? PlayerInventory.MAIN_HAND_SLOT : PlayerInventory.OFF_HAND_SLOT, stack);
  }

  public boolean method_5715() {
    return sneaking;
  }

  public void setSneaking(boolean sneaking) {
    this.sneaking = sneaking;
  }

  public PlayerInventory method_31548() {
    return inventory;
  }

  public class_243 method_19538() {
    return pos;
  }

  public class_2338 method_24515() {
    return class_2338.method_49638(pos);
  }

  /** Moves the player, and sets its velocity to the step taken. */
  public void moveTo(class_243 to) {
    // Minecraft does not set velocity from a move like this.
    velocity = to.method_1020(pos);
    pos = to;
  }

  public class_243 method_18798() {
    return velocity;
  }

  public class_1937 method_37908() {
    return world;
  }
}
