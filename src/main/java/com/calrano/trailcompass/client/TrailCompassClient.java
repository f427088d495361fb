/*
 * Draws a stored route as colored line segments in the world after entities render, reading that
 * route from compound data on an item the player carries. renderTrail, registered in
 * onInitializeClient, calls findActiveRoute, which tries item stacks through readRoute to decode
 * points into a RouteView. selectVisiblePoints then turns that view into an ordered polyline
 * anchored at the player's position. Each segment is emitted by drawLine, and drawChevron and
 * drawWaypointDiamond build their shapes from further drawLine calls. Nothing is kept between
 * frames, so the route is decoded again on each call.
 */
package com.calrano.trailcompass.client;

import java.util.ArrayList;
import java.util.List;

import com.calrano.trailcompass.TrailCompassMod;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

@Environment(EnvType.CLIENT)
public final class TrailCompassClient implements ClientModInitializer {
    /**
     * Caps how many route points are turned into segments, and also serves as the distance divisor
     * for the fade in renderTrail.
     */
    private static final int MAX_RENDERED_SEGMENTS = 160;
    /**
     * 128 blocks squared (16384), so it can be compared against squared distances without taking a
     * square root.
     */
    private static final double MAX_RENDER_DISTANCE_SQUARED = 128.0 * 128.0;
    /**
     * Vertical lift applied to every polyline point, including the player's own position, so lines
     * sit slightly above the surface.
     */
    private static final double HEIGHT_ABOVE_FEET = 0.12;
    /**
     * Number of stored fixed-point units per block in the precise_points format.
     */
    private static final double POSITION_SCALE = 32.0;

    @Override
    public void onInitializeClient() {
        WorldRenderEvents.AFTER_ENTITIES.register(this::renderTrail);
    }

    private void renderTrail(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        // Any of these being null means there is nothing to draw into or no player to anchor the
        // trail to, so the frame is skipped.
        if (client.field_1724 == null || client.field_1687 == null || context.matrixStack() == null || context.consumers() == null) {
            return;
        }

        RouteView route = findActiveRoute(client);
        // The route's stored dimension string must match the current world's key exactly,
        // otherwise points from another dimension would be drawn at the same coordinates.
        if (route == null || !route.dimension().equals(client.field_1687.method_27983().method_29177().toString())) {
            return;
        }

        List<class_243> visiblePoints = selectVisiblePoints(route, client.field_1724.method_19538());
        // A polyline needs at least two points; a navigating route whose index is out of range
        // yields only the player point and stops here.
        if (visiblePoints.size() < 2) {
            return;
        }

        class_4587 matrices = context.matrixStack();
        class_4597 consumers = context.consumers();
        class_4588 lines = consumers.getBuffer(class_1921.method_23594());
        class_243 camera = context.camera().method_19326();
        // Recording and navigating routes get different fixed colors; the three ternaries must
        // stay in step.
        int red = route.mode() == TrailCompassMod.MODE_RECORDING ? 244 : 67;
        int green = route.mode() == TrailCompassMod.MODE_RECORDING ? 174 : 196;
        int blue = route.mode() == TrailCompassMod.MODE_RECORDING ? 74 : 238;

        for (int i = 0; i < visiblePoints.size() - 1; i++) {
            class_243 from = visiblePoints.get(i);
            class_243 to = visiblePoints.get(i + 1);
            // Distance is measured from the segment's start to the player, not the camera, so a
            // segment whose start is beyond 128 blocks is dropped even if its end is close.
            double squaredDistanceToPlayer = from.method_1025(client.field_1724.method_19538());
            if (squaredDistanceToPlayer > MAX_RENDER_DISTANCE_SQUARED) {
                continue;
            }
            // Example: at 80 blocks fade is 1 - 80/160 = 0.5, giving alpha 110; beyond 120 blocks
            // the 0.25 floor applies, giving alpha 55.
            float fade = (float) Math.max(0.25, 1.0 - Math.sqrt(squaredDistanceToPlayer) / MAX_RENDERED_SEGMENTS);
            int alpha = Math.round(220.0F * fade);
            drawLine(matrices, lines, camera, from, to, red, green, blue, alpha);
            // Adds a direction chevron on segments 1, 4, 7 and so on, one in every three.
            if (i % 3 == 1) {
                drawChevron(matrices, lines, camera, from, to, red, green, blue, alpha);
            }
        }

        // In navigation the point at index 1 is the first route point after the player, i.e. the
        // next target.
        if (route.mode() == TrailCompassMod.MODE_NAVIGATING && visiblePoints.size() > 1) {
            drawWaypointDiamond(matrices, lines, camera, visiblePoints.get(1), 255, 211, 92, 255);
        }
    }

    private List<class_243> selectVisiblePoints(RouteView route, class_243 playerPos) {
        List<class_243> result = new ArrayList<>();
        List<class_243> points = route.points();
        if (points.isEmpty()) {
            return result;
        }

        if (route.mode() == TrailCompassMod.MODE_RECORDING) {
            // Keeps at most 161 stored points; with 200 points, first is 200 - 161 = 39, so
            // indices 39 to 199 are used, and the player position is appended as the live end.
            int first = Math.max(0, points.size() - MAX_RENDERED_SEGMENTS - 1);
            for (int i = first; i < points.size(); i++) {
                result.add(toTrailPosition(points.get(i)));
            }
            result.add(playerPos.method_1031(0.0, HEIGHT_ABOVE_FEET, 0.0));
            return result;
        }

        if (route.mode() != TrailCompassMod.MODE_NAVIGATING) {
            return result;
        }

        result.add(playerPos.method_1031(0.0, HEIGHT_ABOVE_FEET, 0.0));
        int index = route.index();
        // A direction of 0 is treated as -1 so the walk always moves and the loop ends.
        int direction = route.direction() == 0 ? -1 : route.direction();
        int count = 0;
        // Walks from the stored index toward either end of the list; count <= 160 allows up to 161
        // route points after the player.
        while (index >= 0 && index < points.size() && count <= MAX_RENDERED_SEGMENTS) {
            result.add(toTrailPosition(points.get(index)));
            index += direction;
            count++;
        }

        return result;
    }

    private class_243 toTrailPosition(class_243 pos) {
        return pos.method_1031(0.0, HEIGHT_ABOVE_FEET, 0.0);
    }

    private void drawLine(class_4587 matrices, class_4588 consumer, class_243 camera, class_243 from, class_243 to, int red, int green, int blue, int alpha) {
        // Both endpoints share this unit direction as their normal.
        class_243 normal = to.method_1020(from).method_1029();
        class_4587.class_4665 entry = matrices.method_23760();
        // Vertex positions are sent relative to the camera position, converted to float after the
        // subtraction.
        consumer.method_22918(entry.method_23761(), (float) (from.field_1352 - camera.field_1352), (float) (from.field_1351 - camera.field_1351), (float) (from.field_1350 - camera.field_1350))
            .method_1336(red, green, blue, alpha)
            .method_60831(entry, (float) normal.field_1352, (float) normal.field_1351, (float) normal.field_1350);
        consumer.method_22918(entry.method_23761(), (float) (to.field_1352 - camera.field_1352), (float) (to.field_1351 - camera.field_1351), (float) (to.field_1350 - camera.field_1350))
            .method_1336(red, green, blue, alpha)
            .method_60831(entry, (float) normal.field_1352, (float) normal.field_1351, (float) normal.field_1350);
    }

    private void drawChevron(class_4587 matrices, class_4588 consumer, class_243 camera, class_243 from, class_243 to, int red, int green, int blue, int alpha) {
        class_243 direction = to.method_1020(from);
        // Segments shorter than 0.1 blocks get no chevron, since their direction is too short to
        // normalize usefully.
        if (direction.method_1027() < 0.01) {
            return;
        }
        direction = direction.method_1029();
        class_243 perpendicular = direction.method_1036(new class_243(0.0, 1.0, 0.0));
        // A vertical segment makes the cross product with the up axis near zero, so the other axis
        // is used to get a sideways vector.
        if (perpendicular.method_1027() < 0.01) {
            perpendicular = direction.method_1036(new class_243(1.0, 0.0, 0.0));
        }
        perpendicular = perpendicular.method_1029();

        // The chevron sits 58% along the segment, with its tip 0.28 blocks ahead and its wings
        // 0.20 to each side of a point 0.22 behind.
        class_243 center = from.method_35590(to, 0.58);
        class_243 tip = center.method_1019(direction.method_1021(0.28));
        class_243 back = center.method_1020(direction.method_1021(0.22));
        class_243 left = back.method_1019(perpendicular.method_1021(0.20));
        class_243 right = back.method_1020(perpendicular.method_1021(0.20));

        drawLine(matrices, consumer, camera, left, tip, red, green, blue, alpha);
        drawLine(matrices, consumer, camera, right, tip, red, green, blue, alpha);
    }

    private void drawWaypointDiamond(class_4587 matrices, class_4588 consumer, class_243 camera, class_243 center, int red, int green, int blue, int alpha) {
        double radius = 0.32;
        // Corners lie 0.32 blocks out along the horizontal axes and 0.03 above the point, so the
        // diamond clears the trail line.
        class_243 north = center.method_1031(0.0, 0.03, -radius);
        class_243 east = center.method_1031(radius, 0.03, 0.0);
        class_243 south = center.method_1031(0.0, 0.03, radius);
        class_243 west = center.method_1031(-radius, 0.03, 0.0);

        drawLine(matrices, consumer, camera, north, east, red, green, blue, alpha);
        drawLine(matrices, consumer, camera, east, south, red, green, blue, alpha);
        drawLine(matrices, consumer, camera, south, west, red, green, blue, alpha);
        drawLine(matrices, consumer, camera, west, north, red, green, blue, alpha);
    }

    private RouteView findActiveRoute(class_310 client) {
        // The two stacks read directly from the player are accepted in either mode; only the slot
        // scan below limits itself to recording routes.
        RouteView route = readRoute(client.field_1724.method_6047());
        if (route != null) {
            return route;
        }

        route = readRoute(client.field_1724.method_6079());
        if (route != null) {
            return route;
        }

        for (int slot = 0; slot < client.field_1724.method_31548().method_5439(); slot++) {
            route = readRoute(client.field_1724.method_31548().method_5438(slot));
            if (route != null && route.mode() == TrailCompassMod.MODE_RECORDING) {
                return route;
            }
        }
        return null;
    }

    private RouteView readRoute(class_1799 stack) {
        if (!stack.method_31574(class_1802.field_8251)) {
            return null;
        }

        class_9279 component = stack.method_57824(class_9334.field_49628);
        if (component == null) {
            return null;
        }

        class_2487 root = component.method_57461();
        // Type id 10 is the NBT compound tag, so a key holding any other type is ignored.
        if (!root.method_10573("trailcompass:route", 10)) {
            return null;
        }

        class_2487 route = root.method_10562("trailcompass:route");
        int mode = route.method_10550("mode");
        // Unknown modes are rejected so renderTrail only sees the two modes it has colors and
        // point selection for.
        if (mode != TrailCompassMod.MODE_RECORDING && mode != TrailCompassMod.MODE_NAVIGATING) {
            return null;
        }

        List<class_243> points;
        // Type id 11 is the NBT int array tag.
        if (route.method_10573("precise_points", 11)) {
            // Fixed-point x, y, z triples in 1/32 block units
            int[] packed = route.method_10561("precise_points");
            points = new ArrayList<>(packed.length / 3);
            // The i + 2 bound drops a trailing one or two ints; example: 64, 2080, -16 decodes to
            // 2.0, 65.0, -0.5.
            for (int i = 0; i + 2 < packed.length; i += 3) {
                points.add(new class_243(
                    packed[i] / POSITION_SCALE,
                    packed[i + 1] / POSITION_SCALE,
                    packed[i + 2] / POSITION_SCALE
                ));
            }
        } else {
            // Older format: packed block positions, centred on the block
            long[] packed = route.method_10565("points");
            points = new ArrayList<>(packed.length);
            for (long value : packed) {
                class_2338 legacy = class_2338.method_10092(value);
                // Horizontal coordinates get +0.5 while the vertical one does not, so the point
                // lies on the block's floor rather than at its centre.
                points.add(new class_243(legacy.method_10263() + 0.5, legacy.method_10264(), legacy.method_10260() + 0.5));
            }
        }
        return new RouteView(points, mode, route.method_10550("index"), route.method_10550("direction"), route.method_10558("dimension"));
    }

    /**
     * Immutable snapshot of one decoded route, rebuilt on each render call.
     */
    @Environment(EnvType.CLIENT)
    private record RouteView(List<class_243> points, int mode, int index, int direction, String dimension) {}
}
