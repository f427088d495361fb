// Stand-in for Minecraft's VertexConsumer: keeps each vertex (position after the matrix, colour,
// normal) instead of drawing it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class class_4588 {
  public final List<Vertex> vertices = new ArrayList<>();

  public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
    vertices.add(new Vertex(matrix.transformPosition(new Vector3f(x, y, z))));
    return this;
  }

  public class_4588 method_1336(int red, int green, int blue, int alpha) {
    vertices.get(vertices.size() - 1).color = new int[] {red, green, blue, alpha};
    return this;
  }

  /**
   * Stores the normal as given and ignores entry, where Minecraft first transforms it by the
   * entry's normal matrix.
   */
  public class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) {
    vertices.get(vertices.size() - 1).normal = new Vector3f(x, y, z);
    return this;
  }

  public static final class Vertex {
    public final Vector3f position;
    public int[] color;
    public Vector3f normal;

    Vertex(Vector3f position) {
      this.position = position;
    }
  }
}
