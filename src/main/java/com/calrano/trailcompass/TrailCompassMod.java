/*
 * Lets a player record the path they walk onto an item stack and later be steered back along it.
 * All state lives in a route compound stored under ROOT_KEY in the stack's field_49628 component.
 * Sneak-use in the air steps a per-stack state machine: no route starts recording, recording
 * switches to navigation back toward the start, navigating pauses to saved, and saved resumes from
 * the nearer end. A server tick handler samples movement into recording stacks anywhere in each
 * inventory, but advances navigation only for held stacks. Route points are packed as scaled ints,
 * and each change decodes, edits and rewrites the whole route.
 */
package com.calrano.trailcompass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2495;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_4208;
import net.minecraft.class_5321;
import net.minecraft.class_5556;
import net.minecraft.class_9279;
import net.minecraft.class_9291;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class TrailCompassMod implements ModInitializer {
  public static final String MOD_ID = "trailcompass";
  /**
   * Key under which the route compound sits inside the root compound, so other keys in that root
   * are left untouched by setRoute and clearRoute.
   */
  public static final String ROOT_KEY = MOD_ID + ":route";
  public static final String MODE_KEY = "mode";
  public static final String DIMENSION_KEY = "dimension";
  public static final String POINTS_KEY = "points";
  public static final String PRECISE_POINTS_KEY = "precise_points";
  public static final String INDEX_KEY = "index";
  public static final String DIRECTION_KEY = "direction";

  /**
   * Values stored under MODE_KEY. useCompassInAir treats any stored value other than RECORDING or
   * NAVIGATING as saved and resumes it.
   */
  public static final int MODE_RECORDING = 1;
  public static final int MODE_NAVIGATING = 2;
  public static final int MODE_SAVED = 3;

  /**
   * tickServer skips ticks whose counter is not a multiple of this; at 1, sampling and navigation
   * run on every tick.
   */
  private static final int SAMPLE_INTERVAL_TICKS = 1;
  /**
   * Once a recording holds this many points, further qualifying samples are refused with a failure
   * sound instead of being stored.
   */
  private static final int MAX_POINTS = 4096;
  /**
   * Points are stored in 1/32-block steps, e.g. x = 10.53 becomes round(336.96) = 337 and decodes
   * back to 337 / 32 = 10.53125.
   */
  private static final double POSITION_SCALE = 32.0;

  /**
   * A move of at least 1.2 blocks (1.2² = 1.44) from the last point is always recorded.
   */
  private static final double SAMPLE_DISTANCE_SQUARED = 1.44;
  /**
   * Moves under 0.2 blocks (0.2² = 0.04) are never recorded, even when turning or climbing.
   */
  private static final double MIN_TURN_SAMPLE_DISTANCE_SQUARED = 0.04;
  /**
   * A point is also recorded when the cosine between the last segment and the current horizontal
   * motion drops below this, i.e. a turn of roughly 35 degrees or more.
   */
  private static final double TURN_COSINE_THRESHOLD = 0.82;
  private static final double VERTICAL_SAMPLE_DISTANCE = 0.24;
  /**
   * A waypoint counts as reached within 2 blocks, compared in squared form (4.0) to avoid a square
   * root.
   */
  private static final double WAYPOINT_REACHED_SQUARED = 2.0 * 2.0;

  // NBT tag type ids
  private static final int NBT_COMPOUND_TYPE = 10;
  private static final int NBT_INT_ARRAY_TYPE = 11;

  @Override
  public void onInitialize() {
    UseItemCallback.EVENT.register(this::useCompassInAir);
    UseBlockCallback.EVENT.register(this::useCompassOnBlock);
    ServerTickEvents.END_SERVER_TICK.register(this::tickServer);
  }

  /**
   * Returns a pass result unless the player passes method_5715 and the stack matches the expected
   * item. The client side only reports success, and the server side runs the mode state machine.
   */
  private class_1271<class_1799> useCompassInAir(
      class_1657 player, class_1937 world, class_1268 hand) {
    class_1799 stack = player.method_5998(hand);
    if (!player.method_5715() || !stack.method_31574(class_1802.field_8251)) {
      return class_1271.method_22430(stack);
    }

    if (world.method_8608()) {
      return class_1271.method_29237(stack, true);
    }

    // The cast is valid because the client-side branch has already returned.
    class_3222 serverPlayer = (class_3222) player;
    class_2487 route = getRoute(stack);

    if (route == null) {
      startRecording(serverPlayer, stack);
    } else {
      int mode = route.method_10550(MODE_KEY);
      if (mode == MODE_RECORDING) {
        startReturn(serverPlayer, stack, route);
      } else if (mode == MODE_NAVIGATING) {
        pauseRoute(serverPlayer, stack, route);
      } else {
        resumeSavedRoute(serverPlayer, stack, route);
      }
    }

    return class_1271.method_29237(stack, false);
  }

  /**
   * A sneak-use on a block matching field_27097 erases the stack's route. This only applies when
   * the stack already has a route, so ordinary uses pass through.
   */
  private class_1269 useCompassOnBlock(
      class_1657 player, class_1937 world, class_1268 hand, class_3965 hit) {
    class_1799 stack = player.method_5998(hand);
    if (!player.method_5715() || !stack.method_31574(class_1802.field_8251) || getRoute(stack) == null) {
      return class_1269.field_5811;
    }

    class_2338 pos = hit.method_17777();
    if (!world.method_8320(pos).method_27852(class_2246.field_27097)) {
      return class_1269.field_5811;
    }

    if (world.method_8608()) {
      return class_1269.field_5812;
    }

    // The route is removed before the block changes, so the stack loses its route and pointing
    // components even if the block edit is later undone.
    clearRoute(stack);
    int level = world.method_8320(pos).method_11654(class_5556.field_27206);
    // Each erase drains one level: at level 3 the block becomes level 2, and at level 1 or less it
    // is replaced by field_10593's default state.
    if (level <= 1) {
      world.method_8501(pos, class_2246.field_10593.method_9564());
    } else {
      world.method_8501(
          pos, world.method_8320(pos).method_11657(class_5556.field_27206, level - 1));
    }

    class_3218 serverWorld = (class_3218) world;
    // Spawns 24 particles centred on the top of the block, just above its surface (y + 1.05).
    serverWorld.method_14199(
        class_2398.field_11202,
        pos.method_10263() + 0.5,
        pos.method_10264() + 1.05,
        pos.method_10260() + 0.5,
        24,
        0.35,
        0.12,
        0.35,
        0.18);
    world.method_8396(
        null, pos, class_3417.field_14737, class_3419.field_15248, 0.75f, 1.35f);
    return class_1269.field_5812;
  }

  /**
   * Stacks are tracked by identity so a stack object returned by several slots is ticked once. The
   * held flag is also an identity check against the main-hand and off-hand stacks.
   */
  private void tickServer(MinecraftServer server) {
    if (server.method_3780() % SAMPLE_INTERVAL_TICKS != 0) {
      return;
    }

    for (class_3222 player : server.method_3760().method_14571()) {
      class_1799 mainHand = player.method_6047();
      class_1799 offHand = player.method_6079();
      Set<class_1799> visited = Collections.newSetFromMap(new IdentityHashMap<>());

      for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
        class_1799 stack = player.method_31548().method_5438(slot);
        if (!stack.method_7960() && visited.add(stack)) {
          tickInventoryCompass(player, stack, stack == mainHand || stack == offHand);
        }
      }
    }
  }

  /**
   * Recording runs for a matching stack anywhere in the inventory, but navigation only while it is
   * held. A route made in another dimension is silently skipped rather than failed.
   */
  private void tickInventoryCompass(class_3222 player, class_1799 stack, boolean held) {
    if (!stack.method_31574(class_1802.field_8251)) {
      return;
    }

    class_2487 route = getRoute(stack);
    if (route == null || !isCorrectDimension(player, route)) {
      return;
    }

    int mode = route.method_10550(MODE_KEY);
    if (mode == MODE_RECORDING) {
      recordMovement(player, stack, route);
    } else if (mode == MODE_NAVIGATING && held) {
      navigate(player, stack, route);
    }
  }

  /**
   * Seeds a new route with the player's current position as point 0. The stored dimension id
   * string is what isCorrectDimension later compares against.
   */
  private void startRecording(class_3222 player, class_1799 stack) {
    class_2487 route = new class_2487();
    route.method_10569(MODE_KEY, MODE_RECORDING);
    route.method_10582(DIMENSION_KEY, player.method_37908().method_27983().method_29177().toString());
    putPrecisePoints(route, List.of(player.method_19538()));
    route.method_10569(INDEX_KEY, 0);
    route.method_10569(DIRECTION_KEY, -1);
    setRoute(stack, route);

    stack.method_57379(class_9334.field_49641, true);

    class_3218 world = player.method_51469();
    world.method_8396(
        null, player.method_24515(), class_3417.field_26980, class_3419.field_15248,
        0.8f, 0.75f);
  }

  /**
   * Turns a recording into a walk back to its start. The player's current position is appended as
   * the final point unless it lies within 0.5 blocks of the last sample, and at least two points
   * are required.
   */
  private void startReturn(class_3222 player, class_1799 stack, class_2487 route) {
    List<class_243> points = decodePrecisePoints(route);
    if (!isCorrectDimension(player, route)) {
      emitFailure(player);
      return;
    }

    addFinalPointIfNeeded(points, player.method_19538());

    if (points.size() < 2) {
      emitFailure(player);
      return;
    }

    putPrecisePoints(route, points);
    route.method_10569(MODE_KEY, MODE_NAVIGATING);
    route.method_10569(DIRECTION_KEY, -1);
    // Navigation starts at the second-to-last point because the last one is where the player
    // stands. For 5 points the targets are indexes 3, 2, 1, 0, then index -1 ends the walk.
    route.method_10569(INDEX_KEY, points.size() - 2);
    setRoute(stack, route);
    pointCompassAt(player, stack, points.get(points.size() - 2));

    class_3218 world = player.method_51469();
    world.method_8396(
        null, player.method_24515(), class_3417.field_23116, class_3419.field_15248,
        0.55f, 1.45f);
  }

  /**
   * Keeps the points but drops the pointing target and sets field_49641 to false, so
   * resumeSavedRoute can later restart from either end.
   */
  private void pauseRoute(class_3222 player, class_1799 stack, class_2487 route) {
    route.method_10569(MODE_KEY, MODE_SAVED);
    setRoute(stack, route);
    stack.method_57381(class_9334.field_49614);
    stack.method_57379(class_9334.field_49641, false);

    class_3218 world = player.method_51469();
    world.method_8396(
        null, player.method_24515(), class_3417.field_46935, class_3419.field_15248,
        0.65f, 1.0f);
  }

  /**
   * With fewer than two points there is nothing to follow, so the route falls back to recording,
   * seeding the current position if it is empty.
   */
  private void resumeSavedRoute(class_3222 player, class_1799 stack, class_2487 route) {
    List<class_243> points = decodePrecisePoints(route);
    if (!isCorrectDimension(player, route)) {
      emitFailure(player);
      return;
    }

    if (points.size() < 2) {
      if (points.isEmpty()) {
        points.add(player.method_19538());
        putPrecisePoints(route, points);
      }
      route.method_10569(MODE_KEY, MODE_RECORDING);
      route.method_10569(INDEX_KEY, 0);
      route.method_10569(DIRECTION_KEY, -1);
      setRoute(stack, route);
      stack.method_57379(class_9334.field_49641, true);
      player.method_37908()
          .method_8396(
              null, player.method_24515(), class_3417.field_26980,
              class_3419.field_15248, 0.8f, 0.9f);
      return;
    }

    // Walks from whichever end is nearer, with a tie going forward from the start. It begins one
    // point in from that end, since the player is already at it: index 1 going forward, or size -
    // 2 going backward.
    double firstDistance = squaredDistance(player.method_19538(), points.get(0));
    double lastDistance = squaredDistance(player.method_19538(), points.get(points.size() - 1));
    if (firstDistance <= lastDistance) {
      route.method_10569(DIRECTION_KEY, 1);
      route.method_10569(INDEX_KEY, 1);
    } else {
      route.method_10569(DIRECTION_KEY, -1);
      route.method_10569(INDEX_KEY, points.size() - 2);
    }

    putPrecisePoints(route, points);
    route.method_10569(MODE_KEY, MODE_NAVIGATING);
    setRoute(stack, route);
    stack.method_57379(class_9334.field_49641, true);
    int index = route.method_10550(INDEX_KEY);
    pointCompassAt(player, stack, points.get(index));
    player.method_37908()
        .method_8396(
            null, player.method_24515(), class_3417.field_46934,
            class_3419.field_15248, 0.7f, 1.25f);
  }

  /**
   * Runs every sampled tick. If the decoded list is empty, it is seeded with the current position
   * in memory only, so that tick's distance is zero and nothing is written.
   */
  private void recordMovement(class_3222 player, class_1799 stack, class_2487 route) {
    List<class_243> points = decodePrecisePoints(route);
    if (points.isEmpty()) {
      points.add(player.method_19538());
    }

    class_243 current = player.method_19538();
    class_243 last = points.get(points.size() - 1);
    double movedSquared = last.method_1025(current);
    if (!shouldRecordPoint(player, points, current, movedSquared)) {
      return;
    }

    if (points.size() >= MAX_POINTS) {
      emitFailure(player);
      return;
    }

    points.add(current);
    putPrecisePoints(route, points);
    setRoute(stack, route);
  }

  /**
   * Decides in a fixed order: a long move always records and a tiny move never does. Otherwise a
   * vertical change of 0.24 or more records, and failing that, a sharp enough horizontal turn
   * does.
   */
  private boolean shouldRecordPoint(
      class_3222 player, List<class_243> points, class_243 current, double movedSquared) {
    if (movedSquared >= SAMPLE_DISTANCE_SQUARED) {
      return true;
    }

    if (movedSquared < MIN_TURN_SAMPLE_DISTANCE_SQUARED) {
      return false;
    }

    class_243 last = points.get(points.size() - 1);
    if (Math.abs(current.field_1351 - last.field_1351) >= VERTICAL_SAMPLE_DISTANCE) {
      return true;
    }

    if (points.size() < 2) {
      return false;
    }

    // The turn test compares the direction of the last stored segment with the player's
    // method_18798 vector, ignoring y. Either vector shorter than about 0.03 (squared length under
    // 0.001) gives no usable direction.
    class_243 previousDirection = last.method_1020(points.get(points.size() - 2));
    class_243 movement = player.method_18798();
    class_243 previousHorizontal = new class_243(previousDirection.field_1352, 0.0, previousDirection.field_1350);
    class_243 movementHorizontal = new class_243(movement.field_1352, 0.0, movement.field_1350);
    if (previousHorizontal.method_1027() < 0.001 || movementHorizontal.method_1027() < 0.001) {
      return false;
    }

    double cosine =
        previousHorizontal.method_1029().method_1026(movementHorizontal.method_1029());
    return cosine < TURN_COSINE_THRESHOLD;
  }

  /**
   * Keeps the stack aimed at the current target every tick. Reaching it plays a cue, steps index
   * by the stored direction (+1 or -1), persists the new index, and ends the walk once the index
   * leaves the list.
   */
  private void navigate(class_3222 player, class_1799 stack, class_2487 route) {
    List<class_243> points = decodePrecisePoints(route);
    int index = route.method_10550(INDEX_KEY);
    int direction = route.method_10550(DIRECTION_KEY);

    // An index already out of range, e.g. one left over from a shortened list, ends navigation
    // immediately.
    if (index < 0 || index >= points.size()) {
      finishNavigation(player, stack, route);
      return;
    }

    class_243 target = points.get(index);
    pointCompassAt(player, stack, target);
    if (squaredDistance(player.method_19538(), target) <= WAYPOINT_REACHED_SQUARED) {
      emitWaypointReached(player, index, points.size());
      index += direction;
      route.method_10569(INDEX_KEY, index);
      setRoute(stack, route);

      if (index >= 0 && index < points.size()) {
        pointCompassAt(player, stack, points.get(index));
      } else {
        finishNavigation(player, stack, route);
      }
    }
  }

  /**
   * Returns the route to saved mode rather than clearing it, so the same path can be resumed and
   * walked again.
   */
  private void finishNavigation(class_3222 player, class_1799 stack, class_2487 route) {
    route.method_10569(MODE_KEY, MODE_SAVED);
    setRoute(stack, route);
    stack.method_57381(class_9334.field_49614);
    stack.method_57379(class_9334.field_49641, false);

    class_3218 world = player.method_51469();
    world.method_8396(
        null, player.method_24515(), class_3417.field_26942, class_3419.field_15248,
        0.9f, 1.65f);
    world.method_8396(
        null, player.method_24515(), class_3417.field_14725.comp_349(), class_3419.field_15248,
        0.8f, 1.9f);
  }

  private void emitWaypointReached(class_3222 player, int index, int total) {
    class_3218 world = player.method_51469();
    // The pitch rises as the index nears 0. With 10 points, index 8 gives progress 0.2 and pitch
    // 1.06, while index 0 gives pitch 1.7.
    float progress = total <= 1 ? 1.0f : 1.0f - (index / (float) total);
    world.method_8396(
        null, player.method_24515(), class_3417.field_15204.comp_349(), class_3419.field_15248,
        0.35f, 0.9f + progress * 0.8f);
  }

  private void emitFailure(class_3222 player) {
    class_3218 world = player.method_51469();
    world.method_8396(
        null, player.method_24515(), class_3417.field_18310.comp_349(),
        class_3419.field_15248, 0.5f, 0.6f);
  }

  /**
   * Stores the current dimension and the block position derived from target in the field_49614
   * component, and sets field_49641 to true.
   */
  private void pointCompassAt(class_3222 player, class_1799 stack, class_243 target) {
    class_5321<class_1937> dimension = player.method_37908().method_27983();
    stack.method_57379(
        class_9334.field_49614,
        new class_9291(
            Optional.of(class_4208.method_19443(dimension, class_2338.method_49638(target))), false));
    stack.method_57379(class_9334.field_49641, true);
  }

  private void addFinalPointIfNeeded(List<class_243> points, class_243 current) {
    // The threshold of 0.25 is squared, so the current position is appended only when it lies 0.5
    // blocks or more from the last point.
    if (points.isEmpty() || points.get(points.size() - 1).method_1025(current) >= 0.25) {
      points.add(current);
    }
  }

  private boolean isCorrectDimension(class_3222 player, class_2487 route) {
    return route.method_10558(DIMENSION_KEY)
        .equals(player.method_37908().method_27983().method_29177().toString());
  }

  private static double squaredDistance(class_243 a, class_243 b) {
    return a.method_1025(b);
  }

  /**
   * Packs each point as three consecutive ints x, y, z and removes the legacy POINTS_KEY entry, so
   * only the precise form remains. A scaled value fits an int only while the coordinate's
   * magnitude stays below 2^31 / 32 = 67,108,864.
   */
  private void putPrecisePoints(class_2487 route, List<class_243> points) {
    int[] packed = new int[points.size() * 3];
    for (int i = 0; i < points.size(); i++) {
      class_243 point = points.get(i);
      packed[i * 3] = (int) Math.round(point.field_1352 * POSITION_SCALE);
      packed[i * 3 + 1] = (int) Math.round(point.field_1351 * POSITION_SCALE);
      packed[i * 3 + 2] = (int) Math.round(point.field_1350 * POSITION_SCALE);
    }

    route.method_10566(PRECISE_POINTS_KEY, new class_2495(packed));
    route.method_10551(POINTS_KEY);
  }

  private List<class_243> decodePrecisePoints(class_2487 route) {
    // The precise form takes priority whenever present. Any trailing ints beyond a multiple of
    // three are ignored by the i + 2 bound.
    if (route.method_10573(PRECISE_POINTS_KEY, NBT_INT_ARRAY_TYPE)) {
      int[] packed = route.method_10561(PRECISE_POINTS_KEY);
      List<class_243> points = new ArrayList<>(packed.length / 3);
      for (int i = 0; i + 2 < packed.length; i += 3) {
        points.add(
            new class_243(
                packed[i] / POSITION_SCALE,
                packed[i + 1] / POSITION_SCALE,
                packed[i + 2] / POSITION_SCALE));
      }
      return points;
    }

    // Older routes stored block positions packed as longs
    long[] packed = route.method_10565(POINTS_KEY);
    List<class_243> points = new ArrayList<>(packed.length);
    for (long value : packed) {
      class_2338 legacy = class_2338.method_10092(value);
      // Legacy block positions become horizontally centred points at the block's bottom y, e.g.
      // block (4, 64, -3) decodes to (4.5, 64, -2.5).
      points.add(new class_243(legacy.method_10263() + 0.5, legacy.method_10264(), legacy.method_10260() + 0.5));
    }
    return points;
  }

  /**
   * Returns null when the stack has no field_49628 component or its root lacks a compound under
   * ROOT_KEY. That null is what marks a stack as having no route.
   */
  private class_2487 getRoute(class_1799 stack) {
    class_9279 component = stack.method_57824(class_9334.field_49628);
    if (component == null) {
      return null;
    }

    class_2487 root = component.method_57461();
    if (!root.method_10573(ROOT_KEY, NBT_COMPOUND_TYPE)) {
      return null;
    }

    return root.method_10562(ROOT_KEY);
  }

  /**
   * Stores a copy of route under ROOT_KEY and rebuilds the component from the root, so the stack
   * sees the change and later edits to the route object do not leak into it.
   */
  private void setRoute(class_1799 stack, class_2487 route) {
    class_9279 component = stack.method_57824(class_9334.field_49628);
    class_2487 root = component == null ? new class_2487() : component.method_57461();
    root.method_10566(ROOT_KEY, route.method_10553());
    stack.method_57379(class_9334.field_49628, class_9279.method_57456(root));
  }

  /**
   * Removes only the route key and keeps any other data in the component, dropping the component
   * entirely once it is empty. The pointing and field_49641 components are always removed.
   */
  private void clearRoute(class_1799 stack) {
    class_9279 component = stack.method_57824(class_9334.field_49628);
    if (component != null) {
      class_2487 root = component.method_57461();
      root.method_10551(ROOT_KEY);
      if (root.method_33133()) {
        stack.method_57381(class_9334.field_49628);
      } else {
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(root));
      }
    }

    stack.method_57381(class_9334.field_49614);
    stack.method_57381(class_9334.field_49641);
  }
}
