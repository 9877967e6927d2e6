/*
 * Defines three energy render types, rim, surface and circuit, plus helpers that write fully lit
 * quads for them. The types differ only in shader and texture: circuit samples the block atlas and
 * the others use none. Their shaders are looked up through suppliers at draw time, so the types
 * can be built during class setup before the registration callback fills the shader fields. All
 * three shaders blend additively, weighted by alpha. `face`, `point` and `box` write vertices in
 * the new-entity format with a fixed light value and no overlay.
 */
package dev.lanterns.space.client.lantern;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.function.Supplier;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Render types, shaders and vertex helpers for drawing lantern energy. */
@Mod.EventBusSubscriber(modid = "lanternsspace", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class EnergyRender extends RenderStateShard {
    /**
     * Never called; extending `RenderStateShard` only gives the static factory access to the
     * inherited protected shard constants.
     */
    private EnergyRender() {
        super("lantern_energy", () -> {}, () -> {});
    }

    /**
     * Null until `shaders` receives them; a type drawn before then resolves its supplier to null.
     */
    private static ShaderInstance rim, surface, circuit;

    public static final RenderType RIM = type("rim", () -> rim);
    public static final RenderType CIRCUIT = type("circuit", () -> circuit);
    public static final RenderType SURFACE = type("surface", () -> surface);

    private static RenderType type(String name, Supplier<ShaderInstance> shader) {
        // Uses the new-entity vertex format with quads and a 0x8000 = 32768-byte buffer, with
        // crumbling off and sorting on upload on. The name is prefixed, and only "circuit" binds
        // the block atlas texture.
        return RenderType.m_173215_("lanterns_energy_" + name, DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS, 0x8000, false, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(new RenderStateShard.ShaderStateShard(shader))
                        .m_110685_(f_110135_)
                        .m_173290_(name.equals("circuit")
                                ? new RenderStateShard.TextureStateShard(InventoryMenu.f_39692_, false, false)
                                : f_110147_)
                        .m_110669_(f_110117_)
                        .m_110661_(f_110110_)
                        .m_110663_(f_110113_)
                        .m_110687_(f_110115_)
                        .m_110691_(false));
    }

    @SubscribeEvent
    public static void shaders(RegisterShadersEvent e) throws IOException {
        // Each name loads `lanternsspace:energy_<name>` and stores the result in the matching
        // field when registered.
        for (String name : new String[]{"rim", "surface", "circuit"}) {
            ShaderInstance shader = new ShaderInstance(e.getResourceProvider(),
                    ResourceLocation.fromNamespaceAndPath("lanternsspace", "energy_" + name),
                    DefaultVertexFormat.f_85812_) {
                @Override
                public void m_173363_() {
                    super.m_173363_();
                    // Additive blending weighted by source alpha.
                    RenderSystem.enableBlend();
                    // The result is destination + source × alpha. A source colour (1, 0.5, 0) at
                    // alpha 0.6 adds (0.6, 0.3, 0), so overlapping energy brightens and never
                    // darkens.
                    RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA.value,
                            GlStateManager.DestFactor.ONE.value);
                }
            };
            e.registerShader(shader, s -> {
                if (name.equals("rim")) rim = s;
                else if (name.equals("surface")) surface = s;
                else circuit = s;
            });
        }
    }

    /** Emits one quad from four corners with a shared normal, full brightness and UVs spanning
     *  0 to 1. */
    public static void face(PoseStack p, VertexConsumer out, double[][] v, float nx, float ny, float nz,
            int rgb, float alpha) {
        // Colour components are unpacked from 0xRRGGBB. For example, 0x33FF66 gives r = 51/255 =
        // 0.2, g = 1 and b = 102/255 = 0.4. `v` must hold at least four rows of three coordinates.
        float r = (rgb >> 16 & 0xff) / 255f, g = (rgb >> 8 & 0xff) / 255f, b = (rgb & 0xff) / 255f;
        for (int i = 0; i < 4; i++) {
            // Corners 0 to 3 get UVs (0,0), (1,0), (1,1) and (0,1). Position and normal go through
            // the current pose's matrices, and 0xF000F0 is full brightness.
            out.m_252986_(p.m_85850_().m_252922_(), (float) v[i][0], (float) v[i][1], (float) v[i][2])
                    .m_85950_(r, g, b, alpha)
                    .m_7421_(i == 1 || i == 2 ? 1f : 0f, i >= 2 ? 1f : 0f)
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(0xF000F0)
                    .m_252939_(p.m_85850_().m_252943_(), nx, ny, nz)
                    .m_5752_();
        }
    }

    /** Emits one fully lit vertex. */
    private static void point(PoseStack p, VertexConsumer out, double x, double y, double z,
            float u, float v, int rgb, float alpha, float nx, float ny, float nz) {
        // Like `face`, but the caller supplies the UV and normal for each vertex.
        out.m_252986_(p.m_85850_().m_252922_(), (float) x, (float) y, (float) z)
                .m_85950_((rgb >> 16 & 0xff) / 255f, (rgb >> 8 & 0xff) / 255f, (rgb & 0xff) / 255f, alpha)
                .m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                .m_252939_(p.m_85850_().m_252943_(), nx, ny, nz).m_5752_();
    }

    /** Emits the six faces of the box as quads. */
    public static void box(PoseStack p, VertexConsumer out, AABB bounds, int rgb, float alpha) {
        // Lower-case names hold the minimum corner and upper-case names the maximum, from the
        // box's min and max fields.
        double x = bounds.f_82288_, y = bounds.f_82289_, z = bounds.f_82290_;
        double X = bounds.f_82291_, Y = bounds.f_82292_, Z = bounds.f_82293_;
        // Faces are written in the order -Z, +Z, -X, +X, +Y, -Y, four vertices each, 24 in all.
        // Each face's UVs run (0,0), (1,0), (1,1), (0,1).
        point(p, out, x, y, z, 0, 0, rgb, alpha, 0, 0, -1);
        point(p, out, x, Y, z, 1, 0, rgb, alpha, 0, 0, -1);
        point(p, out, X, Y, z, 1, 1, rgb, alpha, 0, 0, -1);
        point(p, out, X, y, z, 0, 1, rgb, alpha, 0, 0, -1);
        point(p, out, X, y, Z, 0, 0, rgb, alpha, 0, 0, 1);
        point(p, out, X, Y, Z, 1, 0, rgb, alpha, 0, 0, 1);
        point(p, out, x, Y, Z, 1, 1, rgb, alpha, 0, 0, 1);
        point(p, out, x, y, Z, 0, 1, rgb, alpha, 0, 0, 1);
        point(p, out, x, y, Z, 0, 0, rgb, alpha, -1, 0, 0);
        point(p, out, x, Y, Z, 1, 0, rgb, alpha, -1, 0, 0);
        point(p, out, x, Y, z, 1, 1, rgb, alpha, -1, 0, 0);
        point(p, out, x, y, z, 0, 1, rgb, alpha, -1, 0, 0);
        point(p, out, X, y, z, 0, 0, rgb, alpha, 1, 0, 0);
        point(p, out, X, Y, z, 1, 0, rgb, alpha, 1, 0, 0);
        point(p, out, X, Y, Z, 1, 1, rgb, alpha, 1, 0, 0);
        point(p, out, X, y, Z, 0, 1, rgb, alpha, 1, 0, 0);
        point(p, out, x, Y, z, 0, 0, rgb, alpha, 0, 1, 0);
        point(p, out, x, Y, Z, 1, 0, rgb, alpha, 0, 1, 0);
        point(p, out, X, Y, Z, 1, 1, rgb, alpha, 0, 1, 0);
        point(p, out, X, Y, z, 0, 1, rgb, alpha, 0, 1, 0);
        point(p, out, x, y, Z, 0, 0, rgb, alpha, 0, -1, 0);
        point(p, out, x, y, z, 1, 0, rgb, alpha, 0, -1, 0);
        point(p, out, X, y, z, 1, 1, rgb, alpha, 0, -1, 0);
        point(p, out, X, y, Z, 0, 1, rgb, alpha, 0, -1, 0);
    }
}
