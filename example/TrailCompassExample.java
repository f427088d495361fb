/*
 * Runs the mod through a scripted walk and prints what changed after each step. main starts the
 * loader as a client and puts the compass in the main hand at (0.5, 64, 0.5). It records an
 * L-shaped route, turns back, follows the compass target until navigation ends, then resumes,
 * pauses and washes the compass twice. Every step ends in report, which reads the route compound
 * from the compass, and in sounds, which prints only the world sounds added since the previous
 * report. walk and the navigation loop both move through step, so the mod sees one server tick per
 * quarter block.
 */
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import com.calrano.trailcompass.TrailCompassMod;
import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.loader.Loader;
import net.minecraft.Camera;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5556;
import net.minecraft.class_9279;
import net.minecraft.class_9291;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Loads the mod from fabric.mod.json as Fabric would, then plays the host: one player walks a route
 * through every job, and each step prints what the mod left on the compass, in the world and in the
 * renderer.
 */
public final class TrailCompassExample {
  private static final MinecraftServer server = new MinecraftServer();
  private static final class_3218 world = new class_3218("minecraft:overworld");
  private static final class_3222 player = new class_3222(world);
  private static final class_1799 compass = new class_1799(class_1802.field_8251);
  /**
   * Number of world.sounds entries already printed; sounds() advances it so each report lists only
   * new ones.
   */
  private static int soundsShown;

  public static void main(String[] args) throws Exception {
    Loader.start(EnvType.CLIENT);
    server.method_3760().method_14571().add(player);
    player.setStackInHand(class_1268.MAIN_HAND, compass);
    player.moveTo(new class_243(0.5, 64.0, 0.5));
    // Besides the server world, the client singleton gets this player and a second overworld built
    // with true, which the tests use as the client side.
    class_310.method_1551().field_1724 = player;
    class_310.method_1551().field_1687 = new class_1937("minecraft:overworld", true);

    // With no route yet, this starts recording at the player, one point stored as [16, 2048, 16]
    // in thirty-seconds of a block.
    sneakUse();
    report("start recording");
    // Six blocks at 0.25 per step is 24 steps and 24 server ticks.
    walk(new class_243(6.5, 64.0, 0.5));
    report("walk 6 blocks east");
    walk(new class_243(7.0, 64.5, 0.5));
    report("step up half a block");
    walk(new class_243(7.0, 64.5, 5.0));
    report("turn south, walk 4.5 blocks");
    draw("frame while recording");

    // A second sneak-use while recording turns the route back toward its start.
    sneakUse();
    report("turn back");
    draw("frame while navigating");
    // Each pass re-reads the target, since reaching a waypoint moves it, and aims at the centre of
    // its block in x and z: target (7, 64, 0) becomes (7.5, 64, 0.5). The loop ends when the mode
    // leaves 2, which the tests show happens at the last waypoint.
    while (route().method_10550("mode") == 2) {
      int index = route().method_10550("index");
      class_2338 target = compass.method_57824(class_9334.field_49614).target().get().pos();
      step(new class_243(target.method_10263() + 0.5, target.method_10264(), target.method_10260() + 0.5));
      // The index only changes on the tick a waypoint is reached, so each one is reported once.
      if (route().method_10550("index") != index) {
        report("reach waypoint " + index);
      }
    }

    sneakUse();
    report("resume");
    sneakUse();
    report("pause");
    // Washing at level 3 removes the route and leaves level 2, so the next sneak-use finds no
    // route and starts a new recording.
    wash(3);
    sneakUse();
    report("start recording again");
    wash(1);
  }

  /**
   * Sneaking is on only for this one event, so later walking ticks see a player who is not
   * sneaking.
   */
  private static void sneakUse() {
    player.setSneaking(true);
    UseItemCallback.EVENT.invoker().interact(player, world, class_1268.MAIN_HAND);
    player.setSneaking(false);
  }

  /**
   * The cauldron is rebuilt with the given level each time; particles are cleared after printing
   * so the next wash shows only its own.
   */
  private static void wash(int level) {
    class_2338 pos = new class_2338(1, 63, 1);
    world.method_8501(pos, class_2246.field_27097.method_9564().method_11657(class_5556.field_27206, level));
    player.setSneaking(true);
    class_1269 result = UseBlockCallback.EVENT.invoker().interact(player, world, class_1268.MAIN_HAND, new class_3965(pos));
    player.setSneaking(false);
    report("wash at level " + level);
    System.out.printf("  result %s, cauldron now %s, particles %s%n", result, world.method_8320(pos), world.particles);
    world.particles.clear();
  }

  private static void walk(class_243 to) {
    // 1.0E-6 is a squared distance, so this stops within 0.001 blocks; step lands exactly on the
    // target once within 0.25, which ends the loop.
    while (player.method_19538().method_1025(to) > 1.0E-6) {
      step(to);
    }
  }

  /** Moves at most 0.25 blocks toward a place, then runs one server tick. */
  private static void step(class_243 to) {
    class_243 way = to.method_1020(player.method_19538());
    double length = Math.sqrt(way.method_1027());
    // From (0.5, 64, 0.5) toward (6.5, 64, 0.5) the way is (6, 0, 0) and the factor 0.25 / 6 gives
    // a move of (0.25, 0, 0).
    player.moveTo(length <= 0.25 ? to : player.method_19538().method_1019(way.method_1021(0.25 / length)));
    server.tick();
  }

  private static class_2487 route() {
    class_9279 data = compass.method_57824(class_9334.field_49628);
    // An empty compound means no route, which report checks with method_33133.
    return data == null ? new class_2487() : data.method_57461().method_10562(TrailCompassMod.ROOT_KEY);
  }

  private static void report(String step) {
    class_2487 route = route();
    class_9291 tracker = compass.method_57824(class_9334.field_49614);
    if (route.method_33133()) {
      System.out.printf("%-28s no route, target %s, glint %s, sounds %s%n", step,
          tracker, compass.method_57824(class_9334.field_49641), sounds());
      return;
    }
    // precise_points holds x, y and z per point, so its length over 3 is the point count.
    System.out.printf(
        "%-28s mode %d, %d points, index %d, direction %d, target %s, glint %s, sounds %s%n",
        step, route.method_10550("mode"), route.method_10561("precise_points").length / 3,
        route.method_10550("index"), route.method_10550("direction"),
        tracker == null ? "none" : tracker.target().get().pos(),
        compass.method_57824(class_9334.field_49641), sounds());
  }

  private static List<String> sounds() {
    List<String> sounds = world.sounds.subList(soundsShown, world.sounds.size()).stream()
        .map(sound -> String.format("%s (pitch %.2f)", sound.id(), sound.pitch())).toList();
    soundsShown = world.sounds.size();
    return sounds;
  }

  private static void draw(String frame) {
    class_4597 consumers = new class_4597();
    WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(
        new WorldRenderContext(new class_4587(), consumers, new Camera(player.method_19538())));
    List<class_4588.Vertex> vertices = consumers.getBuffer(class_1921.method_23594()).vertices;
    Set<String> colours = new LinkedHashSet<>();
    for (class_4588.Vertex vertex : vertices) {
      // Keeps red, green and blue and drops alpha; the linked set lists each colour once, in the
      // order first drawn.
      colours.add(Arrays.toString(Arrays.copyOf(vertex.color, 3)));
    }
    // Each line has two vertices.
    System.out.printf("%-28s %d lines drawn, colours (r, g, b) %s%n", frame, vertices.size() / 2, colours);
  }
}
