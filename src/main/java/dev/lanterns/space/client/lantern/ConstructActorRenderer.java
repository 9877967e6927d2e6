/*
 * Renders construct entities as a grid of translucent cells taken from the actor's formation, each
 * coloured by its role. Cell codes pack x, y and z into four bits each on a 16-cube grid. parts
 * groups the connected rotor or wheel cells of a design and caches them per design tag, and spin
 * keeps running angles per entity so vehicle mechanisms turn each frame. m_7392_ builds the entity
 * pose (yaw, pitch with swing, roll about the pivot, then the design's turn) and draws each cell,
 * rotating cells that belong to a part about that part's centre.
 */
package dev.lanterns.space.client.lantern;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.lanterns.space.lantern.ConstructActor;
import dev.lanterns.space.lantern.ConstructFormation;
import dev.lanterns.space.lantern.ConstructPattern;
import dev.lanterns.space.lantern.ConstructRoles;
import dev.lanterns.space.lantern.ConstructVehicle;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ConstructActorRenderer<T extends ConstructActor>
        extends EntityRenderer<T> {
    /**
     * cells holds cell codes, centre is the mean cell centre in grid units, and axis is 0, 1 or 2
     * for x, y or z.
     */
    record Part(int role, Set<Integer> cells, Vec3 centre, int axis) {}
    /**
     * Weak keys let a design's parts be dropped once its tag is no longer reachable; lookups use
     * the tag's equality, so equal designs share one entry.
     */
    private static final Map<CompoundTag, List<Part>> PARTS = new WeakHashMap<>();
    /**
     * Keyed by entity id: engine angle, distance angle and the time of the last frame.
     */
    private static final Map<Integer, double[]> SPIN = new HashMap<>();

    public ConstructActorRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    public ResourceLocation m_5478_(T actor) {
        return new ResourceLocation("minecraft", "textures/block/emerald_block.png");
    }

    /** Fixed colours for roles 1 to 4; any other role uses the design's own colour. */
    public static int roleColor(int role, int accent) {
        return switch (role) {
            case ConstructRoles.SEAT -> 0x75FFFF;
            case ConstructRoles.EMITTER -> 0xE4FFA4;
            case ConstructRoles.ROTOR -> 0xF0F4FF;
            case ConstructRoles.WHEEL -> 0x9AA7B4;
            default -> accent;
        };
    }

    /** Groups connected cells of role 3 or 4 into parts that spin about their centre. */
    static List<Part> parts(CompoundTag design) {
        return PARTS.computeIfAbsent(design, value -> {
            var roles = ConstructRoles.of(value);
            var out = new ArrayList<Part>();
            var used = new HashSet<Integer>();
            for (var seed : roles.entrySet()) {
                int role = seed.getValue();
                if ((role != ConstructRoles.ROTOR && role != ConstructRoles.WHEEL)
                        || used.contains(seed.getKey())) continue;
                // Breadth-first flood fill from the seed over the six face neighbours, following
                // only cells of the same role; cells.add rejects repeats, so each cell is expanded
                // once.
                var cells = new LinkedHashSet<Integer>();
                var queue = new ArrayDeque<Integer>(List.of(seed.getKey()));
                while (!queue.isEmpty()) {
                    int code = queue.poll();
                    if (!cells.add(code)) continue;
                    // Code 0x321 decodes to x 1, y 2, z 3.
                    int x = code & 15;
                    int y = code >> 4 & 15;
                    int z = code >> 8 & 15;
                    int[][] offsets = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0},
                            {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
                    for (var offset : offsets) {
                        int nx = x + offset[0];
                        int ny = y + offset[1];
                        int nz = z + offset[2];
                        // Neighbours off the 0..15 grid are skipped before encoding.
                        if (nx < 0 || ny < 0 || nz < 0
                                || nx > 15 || ny > 15 || nz > 15) continue;
                        int next = ConstructPattern.encode(nx, ny, nz);
                        if (roles.getOrDefault(next, ConstructRoles.NONE) == role) queue.add(next);
                    }
                }
                // Marking the whole group as used stops later seeds inside it from building a
                // duplicate part.
                used.addAll(cells);
                double sx = 0D;
                double sy = 0D;
                double sz = 0D;
                // min starts above the grid and max below it, so the first cell sets both.
                int[] min = {16, 16, 16};
                int[] max = {-1, -1, -1};
                for (int code : cells) {
                    int x = code & 15;
                    int y = code >> 4 & 15;
                    int z = code >> 8 & 15;
                    sx += x + 0.5D;
                    sy += y + 0.5D;
                    sz += z + 0.5D;
                    min[0] = Math.min(min[0], x);
                    min[1] = Math.min(min[1], y);
                    min[2] = Math.min(min[2], z);
                    max[0] = Math.max(max[0], x);
                    max[1] = Math.max(max[1], y);
                    max[2] = Math.max(max[2], z);
                }
                int[] span = {max[0] - min[0], max[1] - min[1], max[2] - min[2]};
                // Spin about the thinnest axis; role 4 only turns about x or z.
                int axis;
                if (role == ConstructRoles.WHEEL) {
                    // Ties go to x: spans x 2 and z 2 give axis 0.
                    axis = span[0] <= span[2] ? 0 : 2;
                } else {
                    // A rotor starts on y and moves only for a strictly thinner span: spans 3, 0,
                    // 3 keep y, and spans 0, 2, 1 pick x.
                    axis = 1;
                    if (span[0] < span[axis]) axis = 0;
                    if (span[2] < span[axis]) axis = 2;
                }
                // Centre example: two cells at x 4 and 5 give (4.5 + 5.5) / 2 = 5.0.
                out.add(new Part(role, Set.copyOf(cells),
                        new Vec3(sx / cells.size(), sy / cells.size(),
                                sz / cells.size()), axis));
            }
            return List.copyOf(out);
        });
    }

    public void m_7392_(T actor, float yaw, float tick, PoseStack pose,
                        MultiBufferSource buffer, int light) {
        CompoundTag design = actor.design();
        // Size of one cell in blocks, looked up from the design's Scale through ConstructPattern.
        double scale = ConstructPattern.SCALES[ConstructPattern.scaleIndex(
                design.m_128451_("Scale"))];
        int[] shape = actor.formationCells();
        // Formations with more than 512 cells are not drawn at all.
        if (shape.length > 512) return;
        // Vertical extent of the formation; for an empty shape these stay at 16 and 0, but then
        // the loop draws nothing.
        int minimumY = 16;
        int maximumY = 0;
        for (int code : shape) {
            minimumY = Math.min(minimumY, code >> 4 & 15);
            maximumY = Math.max(maximumY, code >> 4 & 15);
        }
        ConstructVehicle vehicle = actor instanceof ConstructVehicle value ? value : null;
        // Vehicles rest on their lowest cell and other actors are centred vertically, e.g. y 2 to
        // 5 gives (2 + 5 + 1) / 2 = 4.
        double anchorY = vehicle == null ? (minimumY + maximumY + 1) * 0.5D : minimumY;
        // Ticks since the last swing; the swing lasts 16 ticks and follows sin(age / 16 · π),
        // peaking at 1 at age 8.
        double age = actor.m_9236_().m_46467_() - actor.swingTime() + tick;
        float attack = age >= 0D && age < 16D
                ? (float) Math.sin(age / 16D * Math.PI) : 0F;
        // The swing adds up to 5 degrees of tilt when Behavior is 4 and up to 65 otherwise, on top
        // of the interpolated pitch.
        float pitch = Mth.m_14179_(tick, actor.f_19860_, actor.m_146909_())
                + attack * (design.m_128451_("Behavior") == 4 ? -5 : -65);
        float roll = vehicle == null ? 0F : Mth.m_14179_(tick,
                vehicle.rollO(), (float) vehicle.roll());
        double pivot = actor.pivotY();
        // Yaw turns about the entity origin, pitch and roll turn about the pivot height, and the
        // design's Turn then adds quarter turns.
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        pose.m_85837_(0D, pivot, 0D);
        pose.m_252781_(Axis.f_252529_.m_252977_(pitch));
        pose.m_252781_(Axis.f_252403_.m_252977_(roll));
        pose.m_85837_(0D, -pivot, 0D);
        pose.m_252781_(Axis.f_252436_.m_252977_(
                -design.m_128451_("Turn") * 90));
        VertexConsumer out = buffer.m_6299_(EnergyRender.SURFACE);
        var roles = ConstructRoles.of(design);
        // Only vehicles animate parts; other actors draw rotor and wheel cells fixed in place.
        var mechanisms = vehicle == null ? List.<Part>of() : parts(design);
        double[] spin = spin(actor, tick);
        for (int index = 0; index < shape.length; index++) {
            int code = shape[index];
            // x and z are centred on grid cell 8 and y on anchorY, then scaled: code x 10 at scale
            // 0.5 gives 1.0.
            double x = ((code & 15) - 8) * scale;
            double y = ((code >> 4 & 15) - anchorY) * scale;
            double z = ((code >> 8 & 15) - 8) * scale;
            int role = roles.getOrDefault(code, ConstructRoles.NONE);
            Part mechanism = null;
            if (role == ConstructRoles.ROTOR || role == ConstructRoles.WHEEL) {
                // Parts split the grouped cells among them, so at most one part matches.
                for (var part : mechanisms)
                    if (part.cells.contains(code)) mechanism = part;
            }
            if (mechanism != null) {
                pose.m_85836_();
                double cx = (mechanism.centre.f_82479_ - 8D) * scale;
                double cy = (mechanism.centre.f_82480_ - anchorY) * scale;
                double cz = (mechanism.centre.f_82481_ - 8D) * scale;
                // Translating to the part centre, rotating and translating back spins the cell
                // about that centre on the part's axis; rotors use the engine angle and wheels the
                // distance angle.
                pose.m_85837_(cx, cy, cz);
                float angle =
                        (float) (mechanism.role == ConstructRoles.ROTOR
                                ? spin[0] : spin[1]);
                Axis axis = mechanism.axis == 0 ? Axis.f_252529_
                        : mechanism.axis == 1 ? Axis.f_252436_ : Axis.f_252403_;
                pose.m_252781_(axis.m_252977_(angle));
                pose.m_85837_(-cx, -cy, -cz);
            }
            // The box is grown by 0.001 on each side; progress takes the formation start, the
            // current time and the cell's index, so cells can appear in order.
            FormationRender.cell(pose, out, new AABB(x, y, z, x + scale,
                    y + scale, z + scale).m_82406_(0.001D),
                    roleColor(role, design.m_128451_("Color")), 0.62F,
                    ConstructFormation.progress(design.m_128454_("FormationStart"),
                            actor.m_9236_().m_46467_() + tick, index, shape.length));
            // Pops only the extra push made for a part cell.
            if (mechanism != null) pose.m_85849_();
        }
        pose.m_85849_();
        super.m_7392_(actor, yaw, tick, pose, buffer, light);
    }

    /** Returns the engine-driven and distance-driven spin angles of a vehicle, in degrees. */
    private static double[] spin(ConstructActor actor, float tick) {
        // Non-vehicles get two zero angles, and nothing is stored for them.
        if (!(actor instanceof ConstructVehicle vehicle)) return new double[2];
        double[] value = SPIN.computeIfAbsent(actor.m_19879_(), ignored -> new double[3]);
        double time = actor.m_9236_().m_46467_() + tick;
        // The first frame (stored time 0) adds nothing; later frames add the elapsed ticks clamped
        // to 0..2, so a long pause or time running backwards cannot make the angle jump.
        double delta = value[2] == 0D ? 0D
                : Mth.m_14008_(time - value[2], 0D, 2D);
        value[2] = time;
        // The engine angle moves 38 degrees per tick per unit of engine, e.g. engine 0.5 over 2
        // ticks adds 38.
        value[0] = (value[0] + delta * 38D * vehicle.engine()) % 360D;
        double radius = ConstructPattern.SCALES[
                ConstructPattern.scale(vehicle.design())];
        // Horizontal distance covered this frame, divided by the radius (at least 0.25), gives
        // radians of roll, which are converted to degrees.
        double forward = vehicle.m_20184_().m_165924_() * delta;
        value[1] = (value[1] + Math.toDegrees(forward / Math.max(0.25D, radius)))
                % 360D;
        // Once there are more than 256 entries, ids that the actor's level no longer resolves to
        // an entity are dropped.
        if (SPIN.size() > 256) SPIN.keySet().removeIf(id ->
                actor.m_9236_().m_6815_(id) == null);
        return value;
    }
}
