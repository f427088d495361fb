// Stand-in for Minecraft's ServerWorld: also keeps a log of the particles spawned.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_3218 extends class_1937 {
  public final List<String> particles = new ArrayList<>();

  public class_3218(String dimension) {
    super(dimension, false);
  }

  public void method_14199(
      String particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
    particles.add(count + " " + particle + " at " + new class_243(x, y, z));
  }
}
