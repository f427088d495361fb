// Stand-in for Minecraft's NbtCompound. Values are Integer, String, class_2487, class_2495 or
// long[] (a long array); deep copies and reads keep callers from sharing arrays or compounds.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_2487 {
  private final Map<String, Object> values = new LinkedHashMap<>();

  public void method_10569(String key, int value) {
    values.put(key, value);
  }

  public void method_10582(String key, String value) {
    values.put(key, value);
  }

  /** Puts a compound, a class_2495 or a long[]. */
  public void method_10566(String key, Object element) {
    // Minecraft stores the element it is given, but here a long[] is copied while a compound is
    // kept as is.
    values.put(key, element instanceof long[] longs ? longs.clone() : element);
  }

  public int method_10550(String key) {
    return values.get(key) instanceof Integer value ? value : 0;
  }

  public String method_10558(String key) {
    return values.get(key) instanceof String value ? value : "";
  }

  /**
   * Returns a copy, where Minecraft's getIntArray hands back the tag's own array.
   */
  public int[] method_10561(String key) {
    return values.get(key) instanceof class_2495 array ? array.values.clone() : new int[0];
  }

  /**
   * Also a copy, unlike Minecraft's getLongArray.
   */
  public long[] method_10565(String key) {
    return values.get(key) instanceof long[] array ? array.clone() : new long[0];
  }

  public class_2487 method_10562(String key) {
    return values.get(key) instanceof class_2487 compound ? compound : new class_2487();
  }

  /**
   * Type 99, which Minecraft accepts for any number, never matches here.
   */
  public boolean method_10573(String key, int typeId) {
    Object value = values.get(key);
    int type = value instanceof Integer ? 3 : value instanceof String ? 8
        : value instanceof class_2487 ? 10 : value instanceof class_2495 ? 11
        : value instanceof long[] ? 12 : 0;
    return type == typeId;
  }

  public void method_10551(String key) {
    values.remove(key);
  }

  public boolean method_33133() {
    return values.isEmpty();
  }

  public class_2487 method_10553() {
    class_2487 copy = new class_2487();
    values.forEach((key, value) -> copy.method_10566(
        key, value instanceof class_2487 compound ? compound.method_10553() : value));
    return copy;
  }
}
