// Stand-in for Minecraft's server: a tick counts up and fires END_SERVER_TICK.
package net.minecraft.server;

import java.util.ArrayList;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

public final class MinecraftServer {
  private final PlayerManager playerManager = new PlayerManager(new ArrayList<>());
  private int ticks;

  public void tick() {
    ticks++;
    ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
  }

  public int method_3780() {
    return ticks;
  }

  public PlayerManager method_3760() {
    return playerManager;
  }
}
