// Stand-in for Fabric Loader: reads fabric.mod.json from the classpath and calls its entrypoints,
// each kind once per JVM ("main" always, "client" only when started as a client).
package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;

public final class Loader {
  private static final Set<String> started = new HashSet<>();

  private Loader() {}

  public static synchronized void start(EnvType side) throws Exception {
    JsonObject entrypoints;
    try (Reader reader = new InputStreamReader(
        Loader.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
      entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
    }

    for (String kind : side == EnvType.CLIENT ? List.of("main", "client") : List.of("main")) {
      if (!entrypoints.has(kind) || !started.add(kind)) {
        continue;
      }
      // Entries must be plain class names here; Fabric also accepts objects with adapter and
      // value, which getAsString rejects.
      for (JsonElement name : entrypoints.getAsJsonArray(kind)) {
        Object entrypoint = Class.forName(name.getAsString()).getDeclaredConstructor().newInstance();
        if (kind.equals("main")) {
          ((ModInitializer) entrypoint).onInitialize();
        } else {
          ((ClientModInitializer) entrypoint).onInitializeClient();
        }
      }
    }
  }
}
