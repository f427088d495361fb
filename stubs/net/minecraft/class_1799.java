// Stand-in for Minecraft's ItemStack: an item id (null when empty) and its data components.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_1799 {
  public static final class_1799 EMPTY = new class_1799(null);
  private final String item;
  private final Map<ComponentType<?>, Object> components = new HashMap<>();

  public class_1799(String item) {
    this.item = item;
  }

  public boolean method_31574(String item) {
    return item.equals(this.item);
  }

  /**
   * Empty only for a null id; Minecraft's ItemStack is also empty for air or count zero.
   */
  public boolean method_7960() {
    return item == null;
  }

  @SuppressWarnings("unchecked")
  public <T> T method_57824(ComponentType<T> type) {
    return (T) components.get(type);
  }

  public <T> void method_57379(ComponentType<T> type, T value) {
    components.put(type, value);
  }

  public void method_57381(ComponentType<?> type) {
    components.remove(type);
  }
}
