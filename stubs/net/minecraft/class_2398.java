// Stand-in for Minecraft's ParticleTypes; a particle type is its id here.
package net.minecraft;

public final class class_2398 {
  public static final String field_11202 = "field_11202";

  private class_2398() {}
}
