// Stand-in for Minecraft's SoundEvents; a sound event is an id named after its field here.
package net.minecraft;

public final class class_3417 {
  public static final String field_14737 = "field_14737";
  public static final String field_23116 = "field_23116";
  public static final String field_26942 = "field_26942";
  public static final String field_26980 = "field_26980";
  public static final String field_46934 = "field_46934";
  public static final String field_46935 = "field_46935";
  public static final RegistryEntry<String> field_14725 = new RegistryEntry<>("field_14725");
  public static final RegistryEntry<String> field_15204 = new RegistryEntry<>("field_15204");
  public static final RegistryEntry<String> field_18310 = new RegistryEntry<>("field_18310");

  private class_3417() {}
}
