// Stand-in for Minecraft's Block: its id and default state.
package net.minecraft;

import java.util.Map;

public final class Block {
  private final String id;
  private final BlockState defaultState;

  public Block(String id, Map<String, Integer> properties) {
    this.id = id;
    defaultState = new BlockState(this, properties);
  }

  public BlockState method_9564() {
    return defaultState;
  }

  @Override
  public String toString() {
    return id;
  }
}
