/*
 * Draws energy-circuit glows on the client by re-rendering each affected position with the baked
 * model of the block that is really there, and draws the primed energy TNT entity as a swelling,
 * tinted box. The server's circuit packet goes through accept, which replaces one immutable
 * snapshot (a dimension plus glows keyed by each position's long form) and asks the level renderer
 * to refresh the area around every glow that appeared, vanished or changed. owns and suppress
 * answer per-position queries against that snapshot. render draws each suppressed position through
 * model, which caches the quad geometry it extracts. Logging out resets the snapshot to empty.
 */
package dev.lanterns.space.client.lantern;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.lanterns.space.lantern.EnergyCircuits;
import dev.lanterns.space.lantern.EnergyTnt;
import dev.lanterns.space.lantern.LanternNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.piston.PistonMovingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side glows for energy circuits, drawn with the real block models of the
 * blocks they stand in for.
 */
@Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT)
public final class CircuitVisuals {
    /**
     * Dimension and glows travel together, so a reader that takes the snapshot once sees a
     * matching pair; entries are copied with Map.copyOf and never mutated.
     */
    private record Snapshot(String dimension, Map<Long, EnergyCircuits.Glow> entries) {}
    /**
     * Replaced whole rather than edited, so the render path reads it without locking; the initial
     * and logged-out value has no entries, which makes owns false for every position.
     */
    private static volatile Snapshot state = new Snapshot("", Map.of());
    /**
     * Private buffer source backed by a 65536-byte builder, used only by render, so glows are
     * batched apart from the shared buffers.
     */
    private static final MultiBufferSource.BufferSource buffers = MultiBufferSource.m_109898_(new BufferBuilder(65536));

    public static void accept(LanternNetwork.Circuits packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        var root = new HashMap<Long, EnergyCircuits.Glow>();
        // If the packet holds two entries for the same position, the later one wins.
        packet.entries().forEach(entry -> root.put(entry.pos().m_121878_(), entry));
        // The previous snapshot is kept so it can be compared with the new one after the swap.
        var old = state;
        state = new Snapshot(packet.dimension(), Map.copyOf(root));
        // The snapshot is stored even when there is no level, so a packet that arrives before the
        // world loads is not lost; only the refresh is skipped.
        if (minecraft.f_91073_ == null) return;
        // The union of old and new keys covers glows that were added, removed or changed; a
        // missing entry reads as null, so a removal compares a glow with null and counts as a
        // change.
        var changed = new HashSet<>(old.entries.keySet());
        changed.addAll(root.keySet());
        for (long key : changed) {
            if (!Objects.equals(old.entries.get(key), root.get(key))) {
                BlockPos pos = BlockPos.m_122022_(key);
                // Refreshes the box one block out on each axis, e.g. pos (10, 64, -3) gives (9,
                // 63, -4) to (11, 65, -2), so neighbouring geometry is rebuilt too.
                minecraft.f_91060_.m_109494_(pos.m_123341_() - 1, pos.m_123342_() - 1, pos.m_123343_() - 1,
                        pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1);
            }
        }
    }

    public static boolean owns(BlockPos pos) {
        var level = Minecraft.m_91087_().f_91073_;
        // The level's dimension id is compared as a string with the one the packet named, so glows
        // sent for another dimension never claim positions here.
        return level != null && level.m_46472_().m_135782_().toString().equals(state.dimension)
                && state.entries.containsKey(pos.m_121878_());
    }

    /**
     * True only for an owned position whose live block is either one particular vanilla block or
     * the block id the glow stands for; any other block at an owned position is left to normal
     * rendering.
     */
    public static boolean suppress(BlockPos pos, BlockState live) {
        if (!owns(pos)) return false;
        var glow = state.entries.get(pos.m_121878_());
        return glow != null && (live.m_60713_(Blocks.f_50110_)
                || glow.block().equals(BuiltInRegistries.f_256975_.m_7981_(live.m_60734_()).toString()));
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears all glows so none carry over into the next world or server.
        state = new Snapshot("", Map.of());
    }

    public static final class TntRenderer extends EntityRenderer<EnergyTnt> {
        public TntRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        public ResourceLocation m_5478_(EnergyTnt entity) {
            return new ResourceLocation("minecraft", "textures/block/emerald_block.png");
        }

        public void m_7392_(EnergyTnt entity, float yaw, float partial, PoseStack pose,
                            MultiBufferSource source, int light) {
            pose.m_85836_();
            // Remaining fuse with the partial tick subtracted, so the swell moves smoothly between
            // ticks.
            float fuse = entity.m_32100_() - partial;
            // Zero until the last 10 fuse units, then grows as the fourth power: fuse 5 gives
            // 0.5^4 = 0.0625 and swell 1.01875; fuse 0 gives warning 1 and swell 1.3.
            double warning = Math.pow(Math.max(0F, 1F - fuse / 10F), 4D);
            double swell = 1D + warning * 0.3D;
            pose.m_85841_((float) swell, (float) swell, (float) swell);
            // A box just under one block (0.98 wide and tall) resting on the entity's origin and
            // tinted with the entity's colour; alpha starts at 0.65 and rises by 0.2 times (fuse /
            // 5 % 2).
            EnergyRender.box(pose, source.m_6299_(EnergyRender.SURFACE),
                    new AABB(-0.49D, 0D, -0.49D, 0.49D, 0.98D, 0.49D), entity.color(),
                    0.65F + (entity.m_32100_() / 5 % 2) * 0.2F);
            // Popped before the super call, so the base renderer gets the unscaled pose.
            pose.m_85849_();
            super.m_7392_(entity, yaw, partial, pose, source, light);
        }
    }

    /**
     * Both the state and the model are in the key, so a new model for the same state gets its own
     * cache entry.
     */
    private record MeshKey(net.minecraft.world.level.block.state.BlockState state, BakedModel model) {}
    /**
     * Four vertices of five floats each: x, y, z and the two texture coordinates.
     */
    private record Quad(float[][] vertices, Direction direction) {}

    /**
     * Insertion-ordered, so the first key is the oldest inserted; reads do not reorder it.
     */
    private static final Map<MeshKey, List<Quad>> meshes = new LinkedHashMap<>();

    /** Draws the block's baked model tinted as translucent energy. */
    public static void model(PoseStack pose, VertexConsumer out,
                             net.minecraft.world.level.block.state.BlockState state, int color, float alpha) {
        var model = Minecraft.m_91087_().m_91289_().m_110910_(state);
        var key = new MeshKey(state, model);
        var quads = meshes.get(key);
        if (quads == null) {
            var collected = new ArrayList<Quad>();
            // The seed is reset to 42 before each side, so models with several variants give the
            // same quads each time the mesh is built.
            var random = RandomSource.m_216335_(42L);
            // Sides 0 to 5 are the six Direction values; side 6 passes null to get the quads that
            // have no cull face.
            for (int side = 0; side < 7; side++) {
                random.m_188584_(42L);
                var faceQuads = model.getQuads(state, side == 6 ? null : Direction.values()[side],
                        random, ModelData.EMPTY, null);
                for (BakedQuad quad : faceQuads) {
                    var vertices = quad.m_111303_();
                    // Ints per corner; in each corner, slots 0 to 2 hold the position floats and
                    // slots 4 and 5 the texture coordinates, while slot 3 (the packed colour in
                    // the baked layout) is skipped.
                    int stride = vertices.length / 4;
                    var values = new float[4][5];
                    for (int i = 0; i < 4; i++) {
                        for (int j = 0; j < 3; j++) values[i][j] = Float.intBitsToFloat(vertices[i * stride + j]);
                        values[i][3] = Float.intBitsToFloat(vertices[i * stride + 4]);
                        values[i][4] = Float.intBitsToFloat(vertices[i * stride + 5]);
                    }
                    collected.add(new Quad(values, quad.m_111306_()));
                }
            }
            // Evict the oldest mesh once the cache is full.
            if (meshes.size() >= 512) meshes.remove(meshes.keySet().iterator().next());
            meshes.put(key, quads = List.copyOf(collected));
        }
        // Each vertex gets the tint unpacked from 0xRRGGBB into 0..1 channels, e.g. 0x75FFFF gives
        // 117/255 ≈ 0.459, 1, 1, together with the given alpha.
        for (var quad : quads) {
            Vec3i normal = quad.direction.m_122436_();
            for (int i = 0; i < 4; i++) {
                float[] vertex = quad.vertices[i];
                // Corners 0 to 3 get the second UV pair (0,0), (1024,0), (1024,1024), (0,1024);
                // the quad's face direction is passed as the normal through the pose's normal
                // matrix.
                out.m_252986_(pose.m_85850_().m_252922_(), vertex[0], vertex[1], vertex[2])
                        .m_85950_(((color >> 16) & 255) / 255F, ((color >> 8) & 255) / 255F,
                                (color & 255) / 255F, alpha)
                        .m_7421_(vertex[3], vertex[4]).m_7122_(i == 1 || i == 2 ? 1024 : 0, i >= 2 ? 1024 : 0)
                        .m_85969_(15728880)
                        .m_252939_(pose.m_85850_().m_252943_(), normal.m_123341_(),
                                normal.m_123342_(), normal.m_123343_())
                        .m_5752_();
            }
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        var current = state;
        // Runs only at the after-particles stage and only when the client's dimension matches the
        // snapshot; current is read once so the whole loop uses one snapshot.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || minecraft.f_91073_ == null
                || !minecraft.f_91073_.m_46472_().m_135782_().toString().equals(current.dimension)) return;
        PoseStack pose = event.getPoseStack();
        Vec3 camera = event.getCamera().m_90583_();
        VertexConsumer out = buffers.m_6299_(EnergyRender.CIRCUIT);
        for (var glow : current.entries.values()) {
            BlockPos pos = glow.pos();
            // Skips positions past the 4096 distance threshold from the camera, and positions the
            // level check rejects.
            if (pos.m_203193_(camera) > 4096D || !minecraft.f_91073_.m_46805_(pos)) continue;
            BlockState state = minecraft.f_91073_.m_8055_(pos);
            // Draws only where suppress confirms the live block, so a glow over a block that has
            // since been replaced is not drawn.
            if (!suppress(pos, state)) continue;
            pose.m_85836_();
            // The pose is camera-relative, so the block origin is shifted by the camera position.
            pose.m_85837_(pos.m_123341_() - camera.f_82479_, pos.m_123342_() - camera.f_82480_,
                    pos.m_123343_() - camera.f_82481_);
            if (minecraft.f_91073_.m_7702_(pos) instanceof PistonMovingBlockEntity moving) {
                // Follow the piston's displacement and draw the block it carries.
                pose.m_252880_(moving.m_60380_(event.getPartialTick()),
                        moving.m_60385_(event.getPartialTick()),
                        moving.m_60388_(event.getPartialTick()));
                state = moving.m_60400_();
            }
            // Full alpha only when the state has this boolean property and it is true; states
            // without it, or with it false, use 0.72.
            float alpha = state.m_61138_(BlockStateProperties.f_61443_)?
                    state.m_61143_(BlockStateProperties.f_61443_) ? 1F : 0.72F : 0.72F;
            model(pose, out, state, glow.color(), alpha);
            pose.m_85849_();
        }
        // Sends everything queued in the private buffer at once, after the loop.
        buffers.m_109911_();
    }
}
