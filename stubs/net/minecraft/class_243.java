// Stand-in for Minecraft's Vec3d: an immutable vector of doubles.
package net.minecraft;

public final class class_243 {
  public final double field_1352;
  public final double field_1351;
  public final double field_1350;

  public class_243(double x, double y, double z) {
    field_1352 = x;
    field_1351 = y;
    field_1350 = z;
  }

  public double method_1025(class_243 other) {
    return method_1020(other).method_1027();
  }

  public class_243 method_1020(class_243 other) {
    return method_1031(-other.field_1352, -other.field_1351, -other.field_1350);
  }

  public class_243 method_1019(class_243 other) {
    return method_1031(other.field_1352, other.field_1351, other.field_1350);
  }

  public class_243 method_1031(double x, double y, double z) {
    return new class_243(field_1352 + x, field_1351 + y, field_1350 + z);
  }

  public class_243 method_1021(double scale) {
    return new class_243(field_1352 * scale, field_1351 * scale, field_1350 * scale);
  }

  public double method_1027() {
    return method_1026(this);
  }

  /** A vector shorter than 1e-4 normalizes to zero. */
  public class_243 method_1029() {
    double length = Math.sqrt(method_1027());
    return length < 1.0E-4 ? new class_243(0.0, 0.0, 0.0) : method_1021(1.0 / length);
  }

  public double method_1026(class_243 other) {
    return field_1352 * other.field_1352 + field_1351 * other.field_1351 + field_1350 * other.field_1350;
  }

  public class_243 method_1036(class_243 other) {
    return new class_243(
        field_1351 * other.field_1350 - field_1350 * other.field_1351,
        field_1350 * other.field_1352 - field_1352 * other.field_1350,
        field_1352 * other.field_1351 - field_1351 * other.field_1352);
  }

  public class_243 method_35590(class_243 to, double delta) {
    return method_1019(to.method_1020(this).method_1021(delta));
  }

  @Override
  public String toString() {
    // Rounds each coordinate to three decimals, where Minecraft's Vec3d prints the full doubles.
    return String.format("(%.3f, %.3f, %.3f)", field_1352, field_1351, field_1350);
  }
}
