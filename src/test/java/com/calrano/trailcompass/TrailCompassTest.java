/*
 * Checks the mod only through the host's events. Each test puts a route compound on the compass or
 * builds one by sneak-using. It then fires use-item, use-block, server-tick or render events and
 * asserts the route fields, the compass components, the world's sounds and particles, and the
 * drawn vertices. JUnit makes a fresh server, world, player and compass for each test, but the
 * handlers the loader registers last for the whole run. Routes live under TrailCompassMod.ROOT_KEY
 * inside the compass's field_49628 component, with points as x, y, z triples in thirty-seconds of
 * a block.
 */
package com.calrano.trailcompass;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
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
import net.minecraft.class_2495;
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
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Loads the mod from fabric.mod.json and drives it through the host's events and ticks. */
class TrailCompassTest {
  private static final String OVERWORLD = "minecraft:overworld";
  private static final String NETHER = "minecraft:the_nether";
  private static final class_1268 MAIN = class_1268.MAIN_HAND;
  private final MinecraftServer server = new MinecraftServer();
  private final class_3218 world = new class_3218(OVERWORLD);
  private final class_3222 player = new class_3222(world);
  private final class_1799 compass = new class_1799(class_1802.field_8251);
  /**
   * The single cauldron position that every wash test uses.
   */
  private final class_2338 cauldron = new class_2338(1, 63, 1);

  @BeforeAll
  static void load() throws Exception {
    // Registers the mod's handlers once for all tests; they are global, so every test shares them.
    Loader.start(EnvType.CLIENT);
  }

  @BeforeEach
  void joinServer() {
    // Each test starts with the compass in the main hand at (0.5, 64, 0.5) and the client
    // singleton holding this player and a separate world built with true, which the tests treat as
    // the client side.
    server.method_3760().method_14571().add(player);
    player.setStackInHand(MAIN, compass);
    player.moveTo(new class_243(0.5, 64.0, 0.5));
    class_310.method_1551().field_1724 = player;
    class_310.method_1551().field_1687 = new class_1937(OVERWORLD, true);
  }

  // J0
  @Test
  void loadingRegistersEachHandlerOnce() throws Exception {
    // The loader ignores a second start, so each handler stays registered once; a doubled render
    // listener would give eight vertices instead of four, since the render event calls every
    // listener.
    Loader.start(EnvType.CLIENT);
    assertEquals(class_1269.field_5812, sneakUse());
    // From 0.5 to 2.0 is 1.5 blocks, enough for a second point.
    walkTo(2.0, 64.0, 0.5);
    assertEquals(2, points().length / 3);
    assertEquals(4, draw().size());
    assertEquals(class_1269.field_5812, washIn(world, 3));
  }

  // J1
  @Test
  void sneakUseStartsRecordingAtThePlayer() {
    // Recording starts in mode 1 with index 0, direction -1 and one point at the player: 0.5 * 32
    // = 16 and 64 * 32 = 2048.
    assertEquals(class_1269.field_5812, sneakUse());
    class_2487 route = route();
    assertEquals(1, route.method_10550("mode"));
    assertEquals(OVERWORLD, route.method_10558("dimension"));
    assertEquals(0, route.method_10550("index"));
    assertEquals(-1, route.method_10550("direction"));
    assertArrayEquals(new int[] {16, 2048, 16}, points());
    assertEquals(true, compass.method_57824(class_9334.field_49641));
    assertEquals(List.of("field_26980"), sounds());
  }

  @Test
  void useWithoutSneakingWithAnotherItemOrOnTheClientChangesNothing() {
    // Use without sneaking passes, and so does sneak-use with a stick; on the client world it
    // succeeds, yet it writes no route and plays no sound.
    assertEquals(class_1269.field_5811, UseItemCallback.EVENT.invoker().interact(player, world, MAIN).result());
    player.setStackInHand(MAIN, new class_1799("minecraft:stick"));
    assertEquals(class_1269.field_5811, sneakUse());
    player.setStackInHand(MAIN, compass);
    class_1937 clientWorld = class_310.method_1551().field_1687;
    assertEquals(class_1269.field_5812, UseItemCallback.EVENT.invoker().interact(player, clientWorld, MAIN).result());
    assertNull(compass.method_57824(class_9334.field_49628));
    assertTrue(world.sounds.isEmpty());
  }

  // J2
  @Test
  void walkingRecordsAPointEachBlockAndAFifthForACompassAnywhere() {
    // The compass goes to bag slot 20 after recording starts, so the walk below is recorded by a
    // compass that is not held.
    sneakUse();
    player.setStackInHand(MAIN, class_1799.EMPTY);
    player.method_31548().setStack(20, compass);
    // 1.1 blocks from the first point records nothing; 1.3 blocks records the exact position, 1.8
    // * 32 = 57.6 rounded to 58.
    walkTo(1.6, 64.0, 0.5);
    assertEquals(1, points().length / 3);
    walkTo(1.8, 64.0, 0.5);
    assertArrayEquals(new int[] {16, 2048, 16, 58, 2048, 16}, points());
  }

  @Test
  void aStepOrASharpTurnRecordsSoonerButNeverUnderAFifthOfABlock() {
    putRoute(OVERWORLD, 1, 0, -1, 0.5, 64.0, 0.5, 2.5, 64.0, 0.5);
    player.moveTo(new class_243(2.5, 64.0, 0.5));
    // A move of 0.15 adds no point. A move of 0.4 east and 0.25 up, about 0.47 blocks, adds one.
    // Then 0.51 almost straight on adds none, while turning to reach z 1.1, about 0.78 from the
    // last point, adds one.
    walkTo(2.5, 64.0, 0.65);
    assertEquals(2, points().length / 3);
    walkTo(2.9, 64.25, 0.5);
    assertEquals(3, points().length / 3);
    walkTo(3.4, 64.25, 0.6);
    assertEquals(3, points().length / 3);
    walkTo(3.4, 64.25, 1.1);
    assertEquals(4, points().length / 3);
  }

  @Test
  void aFullRouteOrOneInAnotherDimensionDoesNotGrow() {
    // A recording route saved in the Nether does not grow while the player walks in the overworld.
    putRoute(NETHER, 1, 0, -1, 0.5, 64.0, 0.5);
    walkTo(3.0, 64.0, 0.5);
    assertEquals(1, points().length / 3);
    // 4096 all-zero points is full: walking adds none and field_18310 plays once.
    putRoute(OVERWORLD, 1, 0, -1, new double[4096 * 3]);
    walkTo(6.0, 64.0, 0.5);
    assertEquals(4096, points().length / 3);
    assertEquals(List.of("field_18310"), sounds());
  }

  // J3
  @Test
  void turningBackAimsAtTheSecondToLastPoint() {
    // Turning back 2 blocks past the last point adds the player's place as a third point, switches
    // to mode 2 and aims at index 1, (2.5, 64, 0.5), whose block is (2, 64, 0).
    putRoute(OVERWORLD, 1, 0, -1, 0.5, 64.0, 0.5, 2.5, 64.0, 0.5);
    player.moveTo(new class_243(4.5, 64.0, 0.5));
    sneakUse();
    assertRoute(2, 1, -1);
    assertEquals(3, points().length / 3);
    assertEquals(new class_2338(2, 64, 0), target());
    assertEquals(true, compass.method_57824(class_9334.field_49641));
    assertEquals(List.of("field_23116"), sounds());
  }

  @Test
  void turningBackWithinHalfABlockAddsNoPointAndNeedsTwo() {
    // At 0.4 from the only point, turning back is refused with field_18310 and the route keeps
    // recording; at 0.6 it adds a point and navigates to index 0.
    putRoute(OVERWORLD, 1, 0, -1, 0.5, 64.0, 0.5);
    player.moveTo(new class_243(0.5, 64.0, 0.9));
    sneakUse();
    assertRoute(1, 0, -1);
    assertEquals(List.of("field_18310"), sounds());
    player.moveTo(new class_243(0.5, 64.0, 1.1));
    sneakUse();
    assertRoute(2, 0, -1);
    // A two-point route recorded in the Nether is also refused in the overworld, giving the third
    // sound.
    putRoute(NETHER, 1, 0, -1, 0.5, 64.0, 0.5, 2.5, 64.0, 0.5);
    sneakUse();
    assertRoute(1, 0, -1);
    assertEquals(2, points().length / 3);
    assertEquals("field_18310", sounds().get(2));
  }

  // J4
  @Test
  void reachingEachWaypointLeadsBackToTheStart() {
    // Heading back from 10.5 toward index 1 at 5.5: at 2.5 blocks from it nothing changes, and at
    // 1.5 it advances to index 0. At 1.5 from the first point the route ends as mode 3, index -1,
    // with no target or glint.
    putRoute(OVERWORLD, 2, 1, -1, 0.5, 64.0, 0.5, 5.5, 64.0, 0.5, 10.5, 64.0, 0.5);
    player.moveTo(new class_243(10.5, 64.0, 0.5));
    walkTo(8.0, 64.0, 0.5);
    assertRoute(2, 1, -1);
    assertEquals(new class_2338(5, 64, 0), target());
    walkTo(7.0, 64.0, 0.5);
    assertRoute(2, 0, -1);
    assertEquals(new class_2338(0, 64, 0), target());
    walkTo(2.0, 64.0, 0.5);
    assertRoute(3, -1, -1);
    assertNull(target());
    assertEquals(false, compass.method_57824(class_9334.field_49641));
    // The first two sounds share an id and rise in pitch, and two other ids follow.
    assertEquals(List.of("field_15204", "field_15204", "field_26942", "field_14725"), sounds());
    assertTrue(world.sounds.get(0).pitch() < world.sounds.get(1).pitch());
  }

  @Test
  void navigationAdvancesOnlyWhileHeldInEitherHand() {
    // In a bag slot the compass does not advance even 0.1 blocks from the target; in the off hand
    // it does, and since index 0 was the last stop the route ends.
    putRoute(OVERWORLD, 2, 0, -1, 0.5, 64.0, 0.5, 5.5, 64.0, 0.5);
    player.setStackInHand(MAIN, class_1799.EMPTY);
    player.method_31548().setStack(20, compass);
    walkTo(0.6, 64.0, 0.5);
    assertRoute(2, 0, -1);
    player.method_31548().setStack(20, class_1799.EMPTY);
    player.setStackInHand(class_1268.OFF_HAND, compass);
    walkTo(0.5, 64.0, 0.5);
    assertRoute(3, -1, -1);
  }

  // J5
  @Test
  void sneakUseWhileNavigatingPauses() {
    // Twenty blocks from any point, a sneak-use pauses: mode 3 keeps index 0, and the target and
    // glint are removed.
    putRoute(OVERWORLD, 2, 0, -1, 0.5, 64.0, 0.5, 5.5, 64.0, 0.5);
    walkTo(20.0, 64.0, 0.5);
    sneakUse();
    assertRoute(3, 0, -1);
    assertNull(target());
    assertEquals(false, compass.method_57824(class_9334.field_49641));
    assertEquals(List.of("field_46935"), sounds());
  }

  // J6
  @Test
  void resumingNearTheStartHeadsForTheFarEnd() {
    // A paused route resumed 0.5 blocks from its first point navigates forward, direction 1,
    // toward index 1.
    putRoute(OVERWORLD, 3, 0, -1, 0.5, 64.0, 0.5, 5.5, 64.0, 0.5, 10.5, 64.0, 0.5);
    player.moveTo(new class_243(1.0, 64.0, 0.5));
    sneakUse();
    assertRoute(2, 1, 1);
    assertEquals(new class_2338(5, 64, 0), target());
    assertEquals(true, compass.method_57824(class_9334.field_49641));
    assertEquals(List.of("field_46934"), sounds());
  }

  @Test
  void resumingNearTheEndInAnotherDimensionOrWithTooFewPoints() {
    // From 12.0, with 10.5 at 1.5 blocks and 15.5 at 3.5, the route resumes backward toward index
    // 2.
    putRoute(OVERWORLD, 3, 0, 1, 0.5, 64.0, 0.5, 5.5, 64.0, 0.5, 10.5, 64.0, 0.5, 15.5, 64.0, 0.5);
    player.moveTo(new class_243(12.0, 64.0, 0.5));
    sneakUse();
    assertRoute(2, 2, -1);
    assertEquals(new class_2338(10, 64, 0), target());
    // A paused route in the Nether is refused with field_18310 and stays paused.
    putRoute(NETHER, 3, 0, 1, 0.5, 64.0, 0.5, 5.5, 64.0, 0.5);
    sneakUse();
    assertRoute(3, 0, 1);
    assertEquals("field_18310", sounds().get(1));
    // A paused route with no points starts recording again at the player: 12.0 * 32 = 384.
    putRoute(OVERWORLD, 3, 5, 1);
    sneakUse();
    assertRoute(1, 0, -1);
    assertArrayEquals(new int[] {384, 2048, 16}, points());
  }

  @Test
  void anOlderRouteIsReadAtBlockCentresAndSavedBackPrecisely() {
    // An older route keeps block positions as longs under points. Resuming turns them into block
    // centres in x and z with y kept: (-5, 70, -3) gives -4.5 * 32 = -144, 70 * 32 = 2240 and -2.5
    // * 32 = -80. The long array, NBT type 12, is removed.
    class_2487 route = putRoute(OVERWORLD, 3, 0, -1);
    route.method_10551("precise_points");
    route.method_10566("points", new long[] {new class_2338(0, 64, 0).asLong(), new class_2338(-5, 70, -3).asLong()});
    store(route);
    sneakUse();
    assertRoute(2, 1, 1);
    assertEquals(new class_2338(-5, 70, -3), target());
    assertArrayEquals(new int[] {16, 2048, 16, -144, 2240, -80}, points());
    assertFalse(route().method_10573("points", 12));
  }

  // J7
  @Test
  void washingInAWaterCauldronRemovesTheRouteAndLowersTheWater() {
    // sneakUse leaves the player sneaking, which the wash below needs.
    sneakUse();
    // The route was the only custom entry, so no field_49628 component is left; the level drops
    // from 3 to 2, one particle appears and field_14737 follows the recording sound.
    assertEquals(class_1269.field_5812, washIn(world, 3));
    assertNull(compass.method_57824(class_9334.field_49628));
    assertNull(target());
    assertNull(compass.method_57824(class_9334.field_49641));
    assertEquals(2, world.method_8320(cauldron).method_11654(class_5556.field_27206));
    assertEquals(1, world.particles.size());
    assertEquals("field_14737", sounds().get(1));
  }

  @Test
  void washingAtLevelOneEmptiesTheCauldronAndKeepsOtherCustomData() {
    sneakUse();
    class_2487 data = compass.method_57824(class_9334.field_49628).method_57461();
    // A second key next to the route, to show that washing keeps it.
    data.method_10582("owner", "alex");
    compass.method_57379(class_9334.field_49628, class_9279.method_57456(data));
    washIn(world, 1);
    assertTrue(world.method_8320(cauldron).method_27852(class_2246.field_10593));
    class_2487 left = compass.method_57824(class_9334.field_49628).method_57461();
    assertEquals("alex", left.method_10558("owner"));
    assertFalse(left.method_10573(TrailCompassMod.ROOT_KEY, 10));
  }

  @Test
  void washingPassesWithoutSneakingARouteOrACauldronAndSucceedsOnTheClient() {
    // Sneaking with no route, not sneaking with a route, and sneaking at a spot with no cauldron
    // all pass. On the client world the wash succeeds but leaves the route and the cauldron level
    // as they were.
    player.setSneaking(true);
    assertEquals(class_1269.field_5811, washIn(world, 3));
    sneakUse();
    player.setSneaking(false);
    assertEquals(class_1269.field_5811, washIn(world, 3));
    player.setSneaking(true);
    class_3965 air = new class_3965(new class_2338(9, 63, 9));
    assertEquals(class_1269.field_5811, UseBlockCallback.EVENT.invoker().interact(player, world, MAIN, air));
    assertEquals(class_1269.field_5812, washIn(class_310.method_1551().field_1687, 3));
    assertEquals(1, route().method_10550("mode"));
    assertEquals(3, class_310.method_1551().field_1687.method_8320(cauldron).method_11654(class_5556.field_27206));
  }

  // J8
  @Test
  void recordingDrawsAnOrangeTrailToThePlayersFeet() {
    // Three points plus the player at 6.5 give ten vertices, all 0.12 above the points and in one
    // colour, with alpha rising from the first point to the player.
    putRoute(OVERWORLD, 1, 0, -1, 0.5, 64.0, 0.5, 2.5, 64.0, 0.5, 4.5, 64.0, 0.5);
    player.moveTo(new class_243(6.5, 64.0, 0.5));
    List<class_4588.Vertex> vertices = draw();
    assertEquals(10, vertices.size());
    assertAt(vertices.get(0), 0.5, 64.12, 0.5);
    assertAt(vertices.get(9), 6.5, 64.12, 0.5);
    for (class_4588.Vertex vertex : vertices) {
      assertArrayEquals(new int[] {244, 174, 74}, Arrays.copyOf(vertex.color, 3));
    }
    assertTrue(vertices.get(0).color[3] < vertices.get(9).color[3]);
  }

  @Test
  void navigatingDrawsBlueLinesAheadAndADiamondAtTheNextWaypoint() {
    // Toward 5.5 from 8.0, the first eight vertices start at the player in the blue colour; the
    // last eight outline the waypoint, their first corner 0.32 toward negative z and 0.15 up.
    putRoute(OVERWORLD, 2, 1, -1, 0.5, 64.0, 0.5, 5.5, 64.0, 0.5, 10.5, 64.0, 0.5);
    player.moveTo(new class_243(8.0, 64.0, 0.5));
    List<class_4588.Vertex> vertices = draw();
    assertEquals(16, vertices.size());
    assertAt(vertices.get(0), 8.0, 64.12, 0.5);
    assertArrayEquals(new int[] {67, 196, 238, 220}, vertices.get(0).color);
    assertAt(vertices.get(8), 5.5, 64.15, 0.18);
    for (class_4588.Vertex vertex : vertices.subList(8, 16)) {
      assertArrayEquals(new int[] {255, 211, 92, 255}, vertex.color);
    }
  }

  @Test
  void segmentsStartingOver128BlocksAwayAreSkipped() {
    // The camera is at the origin, so the skipped segment from 0.5 is near the camera but 200
    // blocks from the player; only one line, starting at 200.5, is left.
    putRoute(OVERWORLD, 1, 0, -1, 0.5, 64.0, 0.5, 200.5, 64.0, 0.5);
    player.moveTo(new class_243(200.5, 64.0, 0.5));
    List<class_4588.Vertex> vertices = draw();
    assertEquals(2, vertices.size());
    assertAt(vertices.get(0), 200.5, 64.12, 0.5);
  }

  @Test
  void nothingIsDrawnElsewhereForASavedRouteOrANavigatingOneInTheBag() {
    // No lines appear for a route in another dimension, a paused one, one whose index is past its
    // two points, or a navigating one outside the hands.
    putRoute(NETHER, 1, 0, -1, 0.5, 64.0, 0.5, 5.5, 64.0, 0.5);
    assertTrue(draw().isEmpty());
    putRoute(OVERWORLD, 3, 0, -1, 0.5, 64.0, 0.5, 5.5, 64.0, 0.5);
    assertTrue(draw().isEmpty());
    putRoute(OVERWORLD, 2, 5, -1, 0.5, 64.0, 0.5, 5.5, 64.0, 0.5);
    assertTrue(draw().isEmpty());
    putRoute(OVERWORLD, 2, 0, -1, 0.5, 64.0, 0.5, 5.5, 64.0, 0.5);
    player.setStackInHand(MAIN, class_1799.EMPTY);
    player.method_31548().setStack(20, compass);
    assertTrue(draw().isEmpty());
  }

  /**
   * Leaves the player sneaking; later washes in the same test rely on that.
   */
  private class_1269 sneakUse() {
    player.setSneaking(true);
    return UseItemCallback.EVENT.invoker().interact(player, world, MAIN).result();
  }

  /** Moves the player in one step, then runs a server tick. */
  private void walkTo(double x, double y, double z) {
    // The whole move happens before one tick, so the player's velocity is the full displacement.
    player.moveTo(new class_243(x, y, z));
    server.tick();
  }

  private class_1269 washIn(class_1937 in, int level) {
    // Sets the cauldron in the given world, so a wash can target the server world or the client
    // one.
    in.method_8501(cauldron, class_2246.field_27097.method_9564().method_11657(class_5556.field_27206, level));
    return UseBlockCallback.EVENT.invoker().interact(player, in, MAIN, new class_3965(cauldron));
  }

  private class_2487 putRoute(String dimension, int mode, int index, int direction, double... xyz) {
    int[] packed = new int[xyz.length];
    for (int i = 0; i < xyz.length; i++) {
      // Stored in thirty-seconds of a block, rounded: 0.65 * 32 = 20.8 becomes 21.
      packed[i] = (int) Math.round(xyz[i] * 32);
    }
    class_2487 route = new class_2487();
    route.method_10569("mode", mode);
    route.method_10582("dimension", dimension);
    route.method_10569("index", index);
    route.method_10569("direction", direction);
    route.method_10566("precise_points", new class_2495(packed));
    store(route);
    return route;
  }

  private void store(class_2487 route) {
    // Replaces the whole field_49628 component, so each call discards any earlier route and other
    // keys.
    class_2487 data = new class_2487();
    data.method_10566(TrailCompassMod.ROOT_KEY, route);
    compass.method_57379(class_9334.field_49628, class_9279.method_57456(data));
  }

  private class_2487 route() {
    return compass.method_57824(class_9334.field_49628).method_57461().method_10562(TrailCompassMod.ROOT_KEY);
  }

  private int[] points() {
    return route().method_10561("precise_points");
  }

  private void assertRoute(int mode, int index, int direction) {
    class_2487 route = route();
    assertEquals(List.of(mode, index, direction), List.of(
        route.method_10550("mode"), route.method_10550("index"), route.method_10550("direction")));
  }

  private class_2338 target() {
    class_9291 tracker = compass.method_57824(class_9334.field_49614);
    // A missing tracker reads as null, which the tests treat as a cleared target.
    return tracker == null ? null : tracker.target().get().pos();
  }

  private List<String> sounds() {
    // Only sounds of the server world, in the order played; the client world keeps its own.
    return world.sounds.stream().map(class_1937.Sound::id).toList();
  }

  private List<class_4588.Vertex> draw() {
    class_4597 consumers = new class_4597();
    WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(
        new WorldRenderContext(new class_4587(), consumers, new Camera(new class_243(0.0, 0.0, 0.0))));
    return consumers.getBuffer(class_1921.method_23594()).vertices;
  }

  private static void assertAt(class_4588.Vertex vertex, double x, double y, double z) {
    // Positions are floats, so they are compared within 1.0E-4.
    assertEquals(0.0, vertex.position.distance((float) x, (float) y, (float) z), 1.0E-4);
  }
}
