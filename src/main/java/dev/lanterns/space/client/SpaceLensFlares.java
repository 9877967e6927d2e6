/*
 * Draws additive lens flares over the finished frame for stars the player can see while in the
 * space dimension. render builds an angular disc for every body except black holes, asteroids and
 * stations, using the shared client body list. It projects the star discs to the screen and asks
 * SpaceOptics.flare how strong each flare is, given how much the other discs cover the star and
 * how large it looks. Stars hidden by blocks or entities are dropped through terrainOccludes, and
 * at most six flares are kept. These are drawn in one triangle batch of soft ellipses built by
 * glow, under a temporary orthographic projection that is undone afterwards.
 */
package dev.lanterns.space.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import dev.lanterns.space.CelestialDetailPolicy;
import dev.lanterns.space.CelestialLightModel;
import dev.lanterns.space.SpaceDimensions;
import dev.lanterns.space.UniverseData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;

@Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT)
public final class SpaceLensFlares {
    /**
     * Lowest priority makes this handler run after the other handlers of the same event, so the
     * flares land on top of what they draw.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void render(RenderLevelStageEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL
                || minecraft.f_91073_ == null
                || minecraft.f_91074_ == null
                || !minecraft.f_91073_.m_46472_().equals(SpaceDimensions.SPACE)) return;
        double strength = 0.65D;
        if (strength <= 0) return;
        PoseStack worldPose = CelestialSkyPass.worldPose(event);
        if (worldPose == null) return;
        Vec3 camera = event.getCamera().m_90583_();
        ArrayList<CelestialLightModel.Disc> discs = new ArrayList<>();
        HashMap<Long, UniverseData.Body> starsById = new HashMap<>();
        // nearestStar feeds starScale below; when there are no star bodies the stream is empty and
        // 1.0E12 is used instead.
        double nearestStar = SpaceClient.state.bodies().stream().filter(body -> body.kind() == UniverseData.Kind.STAR).mapToDouble(body -> body.position().m_82554_(camera)).min().orElse(1.0E12);
        for (UniverseData.Body body : SpaceClient.state.bodies()) {
            // These kinds get no disc, so they never flare and are not in the list passed to
            // covered below.
            if (body.kind() == UniverseData.Kind.BLACK_HOLE || body.kind() == UniverseData.Kind.ASTEROID || body.kind() == UniverseData.Kind.STATION) continue;
            double radius = body.radius();
            Vec3 offset = body.position().m_82546_(camera);
            double distance = offset.m_82553_();
            // Bodies whose radius reaches the camera are skipped and get no disc.
            if (distance <= radius) continue;
            boolean star = body.kind() == UniverseData.Kind.STAR;
            double pixels = CelestialDetailPolicy.pixels(radius, distance, minecraft.m_91268_().m_85442_(), minecraft.f_91066_.m_231837_().m_231551_());
            double scale = star ? CelestialDetailPolicy.starScale(distance, nearestStar, pixels) : CelestialDetailPolicy.distanceScale(distance, pixels);
            // The angular radius is asin of the scaled radius over the distance, capped at 0.99 so
            // asin stays defined; radius 10, scale 1 and distance 1000 give asin(0.01), about 0.01
            // radians. Planets get discs too, since the whole list goes to covered below.
            discs.add(new CelestialLightModel.Disc(body.id(), offset.m_82541_(), distance, Math.asin(Math.min(0.99D, radius * scale / distance)), star));
            if (star) starsById.put(body.id(), body);
        }
        ArrayList<Flare> flares = new ArrayList<>();
        // Stars are tried from the largest apparent size down, so the six-flare cap keeps the
        // biggest stars that pass every check.
        for (CelestialLightModel.Disc star : discs.stream().filter(CelestialLightModel.Disc::star).sorted(Comparator.comparingDouble(CelestialLightModel.Disc::angularRadius).reversed()).toList()) {
            // With w at 0 the vector acts as a direction: only the rotation in the pose applies,
            // never the camera translation.
            Vector4f sun = new Vector4f((float) star.direction().f_82479_, (float) star.direction().f_82480_, (float) star.direction().f_82481_, 0.0F);
            sun.mul(worldPose.m_85850_().m_252922_()).mul(event.getProjectionMatrix());
            // A non-positive w after projection means the star is behind the camera.
            if (sun.w <= 0.0F) continue;
            double x = sun.x / sun.w, y = sun.y / sun.w;
            // The 0.15 margin past the screen edge still allows flares for stars just off-screen,
            // and SpaceOptics.flare fades them out toward the same 1.15 bound.
            if (Math.max(Math.abs(x), Math.abs(y)) > 1.15D) continue;
            float amount = SpaceOptics.flare(x, y, CelestialLightModel.covered(star, discs), star.angularRadius());
            // The cheap amount test comes first, so the ray test in terrainOccludes only runs for
            // flares that would actually show.
            if (amount <= 0.001D || terrainOccludes(minecraft, camera, star.direction(), star.distance())) continue;
            // Every star disc had its body put into starsById in the loop above, so this lookup
            // finds it.
            int color = CelestialVisual.starColor(starsById.get(star.id()).palette());
            flares.add(new Flare((float) x, (float) y, amount * (float) strength, color));
            if (flares.size() == 6) break;
        }
        if (flares.isEmpty()) return;
        Matrix4f previousProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting previousSorting = RenderSystem.getVertexSorting();
        PoseStack modelView = RenderSystem.getModelViewStack();
        // The color array is cloned so the saved values stay as they were before setShaderColor
        // runs below.
        float[] previousColor = RenderSystem.getShaderColor().clone();
        modelView.m_85836_();
        modelView.m_166856_();
        RenderSystem.applyModelViewMatrix();
        // Width over height; the orthographic box spans -aspect to aspect horizontally, so the
        // ellipses are not stretched.
        float aspect = (float) minecraft.m_91268_().m_85441_() / minecraft.m_91268_().m_85442_();
        try {
            RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(-aspect, aspect, -1.0F, 1.0F, -10.0F, 10.0F), VertexSorting.f_276633_);
            RenderSystem.setShader(GameRenderer::m_172811_);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.disableCull();
            RenderSystem.enableBlend();
            // Additive blending: overlapping glows brighten each other, and a zero alpha adds
            // nothing.
            RenderSystem.blendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            Tesselator tesselator = Tesselator.m_85913_();
            BufferBuilder buffer = tesselator.m_85915_();
            buffer.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
            for (Flare flare : flares) {
                // The device x is scaled by aspect so it lands on the same screen spot inside the
                // orthographic box; at aspect 1.78, an x of 0.5 becomes 0.89.
                float x = flare.x * aspect, y = flare.y, a = flare.amount;
                // Each flare has a wide halo, a bright core, a thin horizontal streak and a faint
                // vertical one, all centred on the star.
                glow(buffer, x, y, 0.42F, 0.42F, flare.color, a * 0.20F);
                glow(buffer, x, y, 0.21F, 0.21F, 0xFFF4D1, a * 0.24F);
                glow(buffer, x, y, 0.30F, 0.006F, flare.color, a * 0.60F);
                glow(buffer, x, y, 0.006F, 0.13F, 0xDCEFFF, a * 0.13F);
                // Two ghosts sit on the line through the screen centre, mirrored to the opposite
                // side at 0.32 and 0.72 of the star's offset.
                glow(buffer, -x * 0.32F, -y * 0.32F, 0.025F, 0.025F, 0x96CFFF, a * 0.20F);
                glow(buffer, -x * 0.72F, -y * 0.72F, 0.060F, 0.060F, flare.color, a * 0.12F);
            }
            // All flares are submitted in this single draw.
            tesselator.m_85914_();
        } finally {
            // Blend, cull, depth mask and depth test go back to fixed defaults rather than saved
            // values, while the color, the projection and the model-view change made above are
            // restored.
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
            RenderSystem.enableCull();
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.setShaderColor(previousColor[0], previousColor[1], previousColor[2], previousColor[3]);
            RenderSystem.setProjectionMatrix(previousProjection, previousSorting);
            modelView.m_85849_();
            RenderSystem.applyModelViewMatrix();
        }
    }

    /**
     * Tests a segment from the camera along direction, cut at the star distance or sixteen times
     * an option value, whichever is shorter, so remote stars still give a finite ray. The block
     * clip runs first; only on a miss are the entities in the segment's box, grown by 0.25,
     * checked one at a time, and any single match hides the flare.
     */
    private static boolean terrainOccludes(Minecraft minecraft, Vec3 camera, Vec3 direction, double distance) {
        Vec3 finite = camera.m_82549_(direction.m_82490_(Math.min(distance, minecraft.f_91066_.m_193772_() * 16.0D)));
        if (minecraft.f_91073_.m_45547_(new ClipContext(camera, finite, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, minecraft.f_91074_)).m_6662_() != HitResult.Type.MISS) return true;
        for (Entity entity : minecraft.f_91073_.m_6249_(minecraft.f_91074_, new AABB(camera, finite).m_82400_(0.25D), candidate -> true)) {
            if (!entity.m_20191_().m_82390_(camera) && entity.m_20191_().m_82371_(camera, finite).isPresent()) return true;
        }
        return false;
    }

    /**
     * Appends a filled ellipse as 32 triangles fanned around the centre, each spanning pi/16, so
     * together they close the full circle. The centre vertex carries alpha and the rim vertices
     * carry 0, giving a soft radial fade; color is read as red, green and blue bytes from high to
     * low.
     */
    private static void glow(BufferBuilder buffer, float x, float y, float horizontal, float vertical, int color, float alpha) {
        float red = ((color >> 16) & 255) / 255.0F, green = ((color >> 8) & 255) / 255.0F, blue = (color & 255) / 255.0F;
        for (int index = 0; index < 32; index++) {
            double first = index * Math.PI / 16.0D;
            double second = (index + 1) * Math.PI / 16.0D;
            buffer.m_5483_(x, y, 0.0D).m_85950_(red, green, blue, alpha).m_5752_();
            buffer.m_5483_(x + Math.cos(first) * horizontal, y + Math.sin(first) * vertical, 0.0D).m_85950_(red, green, blue, 0.0F).m_5752_();
            buffer.m_5483_(x + Math.cos(second) * horizontal, y + Math.sin(second) * vertical, 0.0D).m_85950_(red, green, blue, 0.0F).m_5752_();
        }
    }

    private SpaceLensFlares() {}

    /**
     * The screen position in device coordinates, the flare alpha already scaled by strength, and
     * the packed star color.
     */
    private record Flare(float x, float y, float amount, int color) {}
}
