// Stand-in for Minecraft's PlayerManager: the players on the server.
package net.minecraft.server;

import java.util.List;
import net.minecraft.class_3222;

public record PlayerManager(List<class_3222> method_14571) {}
