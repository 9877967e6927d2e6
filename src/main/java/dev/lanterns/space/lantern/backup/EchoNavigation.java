/*
 * Moves a digital echo entity toward a goal chosen anew every 20 to 24 ticks, and steps it a short
 * distance along a route on every tick. The goal is one of: a task goal set through task(), a spot
 * in front of a player it is conversing with, a point beside its carrier, or a random nearby idle
 * spot. plan() runs a bounded best-first search over ground heights found by ground(), and
 * segment() checks each hop for body clearance. tick() then consumes the route, drops it and
 * counts a failure when blocked, and teleports next to the carrier when it is far away or failing.
 * task() and converse() zero nextPlan so that the next tick replans.
 */
package dev.lanterns.space.lantern.backup;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.HashMap;
import java.util.PriorityQueue;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class EchoNavigation {
    /**
     * route holds the feet positions still to visit, which tick() consumes from the front. failed
     * counts plans and moves that failed in a row, and resets on a successful plan or a teleport.
     * The long timers are game-time ticks. lastSearchNodes records how many nodes the last search
     * polled.
     */
    private final DigitalEcho echo; private final ArrayDeque<Vec3> route = new ArrayDeque<>(); private UUID speaker; private long talkingUntil, nextPlan, nextRecovery, nextIdle; private Vec3 plannedCarrier; private int failed; private final RandomSource random = RandomSource.m_216327_(); public int lastSearchNodes;
    // Goal and look point set through task(); the navigator still checks collisions and plans the route itself.
    private Vec3 workGoal, workLook; private boolean hold;
    /**
     * The route is dropped and replanned at once only when hold changes or the new goal lies more
     * than about 1.41 blocks (squared distance over 2) from the old one. For example, a goal that
     * moves by 1 block keeps the current route.
     */
    public void task(Vec3 goal, Vec3 look, boolean hold) { if (this.hold != hold || goal != null && (workGoal == null || goal.m_82557_(workGoal) > 2)) { nextPlan = 0; route.clear(); } if (goal == null && workGoal != null) route.clear(); workGoal = goal; workLook = look; this.hold = hold; }
    EchoNavigation(DigitalEcho echo) { this.echo = echo; }

    /**
     * The conversation lasts 180 ticks from now, and the route is cleared so the next tick plans
     * toward the speaker.
     */
    public void converse(ServerPlayer player) { speaker = player.m_20148_(); talkingUntil = echo.m_9236_().m_46467_() + 180; nextPlan = 0; route.clear(); }

    /**
     * A 0.62-wide, 1.795-tall box whose bottom sits 0.015 above the feet, so that standing flush
     * on a floor does not count as touching it.
     */
    private static AABB body(Vec3 feet) { return new AABB(feet.f_82479_ - 0.31, feet.f_82480_ + 0.015, feet.f_82481_ - 0.31, feet.f_82479_ + 0.31, feet.f_82480_ + 1.81, feet.f_82481_ + 0.31); }
    /**
     * Fails outside the build height or the world border, over unloaded blocks, or when any
     * collision shape intersects the box.
     */
    private static boolean clear(Level level, AABB box) {
        if (box.f_82289_ < level.m_141937_() || box.f_82292_ >= level.m_151558_() || !level.m_6857_().m_61935_(box)) return false;
        if (!level.m_46832_(BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_), BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_))) return false;
        return !level.m_186434_(null, box).iterator().hasNext();
    }
    public static Vec3 ground(Level level, double x, double z, double near, int down, int up) {
        // Among the collision tops in this column within the allowed height range that leave room for the body,
        // keeps the one closest to the reference height.
        Vec3 best = null;
        // The scan starts one block lower than down so that a full block whose top equals near
        // minus down is included. For example, near 64.0, down 2 and up 1 scans blocks 61 to 65.
        for (int y = Mth.m_14107_(near) - down - 1; y <= Mth.m_14107_(near) + up; y++) {
            BlockPos position = BlockPos.m_274561_(x, y, z); if (!level.m_46739_(position) || !level.m_46805_(position)) continue;
            // Blocks holding any fluid are skipped, so feet never rest in a fluid.
            BlockState state = level.m_8055_(position); if (!state.m_60819_().m_76178_()) continue;
            // Only collision boxes whose horizontal extent covers the exact x,z point can support
            // the feet.
            for (AABB part : state.m_60812_(level, position).m_83299_()) { if (x - position.m_123341_() < part.f_82288_ || x - position.m_123341_() > part.f_82291_ || z - position.m_123343_() < part.f_82290_ || z - position.m_123343_() > part.f_82293_) continue;
                Vec3 candidate = new Vec3(x, y + part.f_82292_, z); if (candidate.f_82480_ > near + up + 0.01 || candidate.f_82480_ < near - down - 0.01 || !clear(level, body(candidate))) continue;
                if (best == null || Math.abs(candidate.f_82480_ - near) < Math.abs(best.f_82480_ - near)) best = candidate;
            }
        }
        return best;
    }

    public static Vec3 inFront(ServerPlayer player) {
        // Distances 2.8, 2.2, 3.6 and 4.5 are tried in turn, and for each one yaw offsets 0, -25,
        // 25, -50 and 50. The first hit is therefore the one nearest to straight ahead at the
        // preferred distance.
        for (double distance : new double[] { 2.8, 2.2, 3.6, 4.5 }) for (float offset : new float[] { 0, -25, 25, -50, 50 }) {
            Vec3 direction = Vec3.m_82498_(0, player.m_146908_() + offset); Vec3 wanted = player.m_20182_().m_82549_(direction.m_82490_(distance));
            // A spot is rejected if it has no ground within 4 below to 2 above the player's feet,
            // cannot be seen, or lies within 0.25 of the player's own box.
            Vec3 landing = ground(player.m_9236_(), wanted.f_82479_, wanted.f_82481_, player.m_20186_(), 4, 2); if (landing == null || !visible(player, landing) || body(landing).m_82381_(player.m_20191_().m_82400_(0.25))) continue;
            return landing;
        }
        return null;
    }
    private static boolean visible(ServerPlayer player, Vec3 feet) {
        // The ray goes from the player's eyes to 1.4 above the feet, and the whole box between
        // them must be loaded.
        AABB area = new AABB(player.m_146892_(), feet.m_82520_(0, 1.4, 0));
        if (!player.m_9236_().m_46832_(BlockPos.m_274561_(area.f_82288_, area.f_82289_, area.f_82290_), BlockPos.m_274561_(area.f_82291_, area.f_82292_, area.f_82293_))) return false;
        return player.m_9236_().m_45547_(new ClipContext(player.m_146892_(), feet.m_82520_(0, 1.4, 0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).m_6662_() == HitResult.Type.MISS;
    }
    private boolean segment(Vec3 a, Vec3 b) {
        // Every sample uses the higher of the two heights, so a step up also checks headroom at
        // the upper level. Samples are taken at a, then at quarter points up to b itself.
        double y = Math.max(a.f_82480_, b.f_82480_);
        if (!clear(echo.m_9236_(), body(new Vec3(a.f_82479_, y, a.f_82481_))) || !clear(echo.m_9236_(), body(new Vec3(b.f_82479_, y, b.f_82481_)))) return false;
        for (int i = 1; i <= 4; i++) { Vec3 point = a.m_165921_(b, i / 4.0); if (!clear(echo.m_9236_(), body(new Vec3(point.f_82479_, y, point.f_82481_)))) return false; }
        return true;
    }
    /**
     * score is the cost so far plus the straight-line distance to the goal, and the queue polls
     * the lowest score first.
     */
    private record Node(Vec3 position, Node previous, double cost, double score) {}
    /**
     * Height is doubled before flooring so that half-block heights get their own key. For example,
     * y 64.5 maps to 129 and y 64.0 to 128.
     */
    private static long key(Vec3 position) { return BlockPos.m_274561_(position.f_82479_, position.f_82480_ * 2, position.f_82481_).m_121878_(); }
    private void plan(Vec3 goal) {
        // The start snaps to the centre of the echo's current block column, between 2 below and 1
        // above its feet.
        route.clear(); lastSearchNodes = 0; Vec3 start = ground(echo.m_9236_(), Math.floor(echo.m_20185_()) + 0.5, Math.floor(echo.m_20189_()) + 0.5, echo.m_20186_(), 2, 1);
        if (start == null || !segment(echo.m_20182_(), start)) { failed++; return; }
        PriorityQueue<Node> open = new PriorityQueue<>(Comparator.comparingDouble(Node::score)); HashMap<Long, Double> best = new HashMap<>(); open.add(new Node(start, null, 0, start.m_82554_(goal))); best.put(key(start), 0.0); Node found = null;
        while (!open.isEmpty() && lastSearchNodes < 192) {
            // A node whose recorded best cost has since dropped is a stale entry and is skipped.
            lastSearchNodes++; Node node = open.poll(); if (node.cost > best.getOrDefault(key(node.position), Double.MAX_VALUE)) continue;
            // The goal counts as reached within about 1.14 blocks (squared distance 1.3).
            if (node.position.m_82557_(goal) < 1.3) { found = node; break; }
            for (int[] move : new int[][] { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } }) {
                // Neighbours may rise at most 1.01 or drop at most 1.51 blocks, and must stay
                // within 16 blocks of the start (squared 256).
                Vec3 candidate = ground(echo.m_9236_(), node.position.f_82479_ + move[0], node.position.f_82481_ + move[1], node.position.f_82480_, 2, 1); if (candidate == null || candidate.f_82480_ - node.position.f_82480_ > 1.01 || node.position.f_82480_ - candidate.f_82480_ > 1.51 || candidate.m_82557_(start) > 256) continue;
                if (!segment(node.position, candidate)) continue; double cost = node.cost + node.position.m_82554_(candidate); if (cost >= best.getOrDefault(key(candidate), Double.MAX_VALUE)) continue;
                best.put(key(candidate), cost); open.add(new Node(candidate, node, cost, cost + candidate.m_82554_(goal)));
            }
        }
        if (found == null) { failed++; return; }
        // Walking the previous links and pushing each one to the front yields the route from start
        // to found.
        for (Node node = found; node != null; node = node.previous) route.addFirst(node.position);
        // The exact goal is appended only if the last hop to it is clear.
        if (segment(found.position, goal)) route.addLast(goal); failed = 0;
    }

    public void tick(ServerPlayer carrier) {
        long now = echo.m_9236_().m_46467_(); ServerPlayer person = speaker == null ? null : carrier.f_8924_.m_6846_().m_11259_(speaker);
        // Talking counts only until talkingUntil, with the speaker online, in the same level,
        // within 10 blocks of the carrier and within 12 of the echo. Otherwise the echo faces the
        // carrier.
        boolean conversing = now < talkingUntil && person != null && person.m_9236_() == echo.m_9236_() && person.m_20280_(carrier) < 100 && echo.m_20280_(person) < 144;
        if (!conversing) person = carrier; double carrierDistance = echo.m_20270_(carrier);
        // Adding the entity id modulo 5 staggers replanning across echoes.
        if (now >= nextPlan) { nextPlan = now + 20 + (echo.m_19879_() % 5); Vec3 goal = null;
            // Goals are chosen in priority order, and the task goal is dropped once the echo is
            // within 0.2 blocks of it.
            if (workGoal != null) { if (echo.m_20182_().m_82557_(workGoal) > 0.04) goal = workGoal; }
            else if (hold) route.clear();
            else if (conversing && (echo.m_20280_(person) > 16 || !visible(person, echo.m_20182_()))) goal = inFront(person);
            else if (carrierDistance > 4.5 && (plannedCarrier == null || plannedCarrier.m_82557_(carrier.m_20182_()) > 2 || route.isEmpty())) { Vec3 space = echo.m_20182_().m_82546_(carrier.m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82490_(2.6); goal = ground(echo.m_9236_(), carrier.m_20185_() + space.f_82479_, carrier.m_20189_() + space.f_82481_, carrier.m_20186_(), 5, 2); }
            else if (!conversing && route.isEmpty() && now >= nextIdle && carrierDistance < 4) { nextIdle = now + 120 + random.m_188503_(120); double angle = random.m_188500_() * Math.PI * 2; goal = ground(echo.m_9236_(), carrier.m_20185_() + Math.cos(angle) * 2.8, carrier.m_20189_() + Math.sin(angle) * 2.8, carrier.m_20186_(), 2, 1); }
            // plannedCarrier records where the carrier stood, so following replans only after it
            // moves more than about 1.41 blocks or the route empties.
            if (goal != null) { plan(goal); plannedCarrier = carrier.m_20182_(); }
            // Recovery is allowed at most once every 100 ticks. It triggers when the carrier is
            // over 16 blocks away, or after 4 failures without a task goal. An airborne carrier
            // with no ground ahead gets a point 2.8 blocks ahead at its own height instead.
            if ((carrierDistance > 16 || failed >= 4 && workGoal == null) && now >= nextRecovery) {
                nextRecovery = now + 100; Vec3 spot = inFront(carrier); if (spot == null && !carrier.m_20096_()) { Vec3 airborne = carrier.m_20182_().m_82549_(Vec3.m_82498_(0, carrier.m_146908_()).m_82490_(2.8)); if (clear(echo.m_9236_(), body(airborne)) && visible(carrier, airborne)) spot = airborne; }
                if (spot != null) { echo.m_9236_().m_7605_(echo, (byte) 60); echo.m_146884_(spot); route.clear(); failed = 0; }
            }
        }
        Vec3 before = echo.m_20182_();
        // Speed is 0.19 per tick when the carrier is over 6 blocks away and 0.115 otherwise. A
        // waypoint closer than one step is landed on exactly, for example 0.1 away at speed 0.115.
        if (!route.isEmpty()) { Vec3 next = route.peek(); Vec3 delta = next.m_82546_(before); double speed = carrierDistance > 6 ? 0.19 : 0.115; Vec3 proposed = delta.m_82553_() <= speed ? next : before.m_82549_(delta.m_82541_().m_82490_(speed));
            // Climbing is capped at 0.22 per tick.
            if (next.f_82480_ > before.f_82480_) proposed = new Vec3(proposed.f_82479_, Math.min(next.f_82480_, before.f_82480_ + 0.22), proposed.f_82481_);
            // Fallbacks run in order: the full move, then a vertical-only move to the waypoint's
            // height, then a level move for a drop. If all three fail, the route is abandoned and
            // a failure is counted.
            if (clear(echo.m_9236_(), body(proposed))) echo.m_146884_(proposed);
            else if (clear(echo.m_9236_(), body(new Vec3(before.f_82479_, next.f_82480_, before.f_82481_)))) echo.m_6034_(before.f_82479_, next.f_82480_, before.f_82481_);
            // A step down goes level until the body clears the ledge, then drops.
            else if (next.f_82480_ < before.f_82480_ && clear(echo.m_9236_(), body(new Vec3(proposed.f_82479_, before.f_82480_, proposed.f_82481_)))) echo.m_146884_(new Vec3(proposed.f_82479_, before.f_82480_, proposed.f_82481_));
            else { route.clear(); failed++; }
            // A waypoint is consumed within about 0.16 blocks (squared 0.025).
            if (echo.m_20182_().m_82557_(next) < 0.025) route.poll(); }
        // Horizontal squared movement above 0.00005, about 0.007 blocks, counts as walking.
        Vec3 movement = echo.m_20182_().m_82546_(before); boolean walking = movement.m_165925_() > 0.00005;
        // The gaze is measured from 1.6 above the echo's feet.
        Vec3 gaze = (workLook == null ? person.m_146892_() : workLook).m_82546_(echo.m_20182_().m_82520_(0, 1.6, 0));
        float yaw = (float) Math.toDegrees(Math.atan2(-gaze.f_82479_, gaze.f_82481_)); float body = walking ? (float) Math.toDegrees(Math.atan2(-movement.f_82479_, movement.f_82481_)) : yaw;
        // The body yaw follows the walking direction with a step of 14 while walking, and the gaze
        // with a step of 8 otherwise. Velocity is then cleared so the echo moves only through
        // these position sets.
        echo.m_146922_(Mth.m_14148_(echo.m_146908_(), body, walking ? 14.0F : 8.0F)); echo.look(yaw, (float) -Math.toDegrees(Math.atan2(gaze.f_82480_, gaze.m_165924_()))); echo.m_20256_(Vec3.f_82478_);
    }
}
