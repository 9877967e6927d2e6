/*
 * Draws the battery both as a placed block entity and as an item by building a lantern stack and
 * rendering two extra baked models for it: a solid shell and a crystal drawn through
 * ProjectionVertices. The model pair comes from the palette style named by PowerId inside the
 * stack's BlockEntityTag. Green and a shared yellow recolour are fixed pairs, and styles with
 * their own models are added to PARTS at class load. models() registers every pair so draw() can
 * fetch them from the model manager.
 */
package dev.lanterns.space.client.lantern;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.lanterns.space.lantern.BatteryData;
import dev.lanterns.space.lantern.LanternCharging;
import dev.lanterns.space.lantern.LanternContent;
import dev.lanterns.space.lantern.LanternPalette;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lanternsspace", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class BatteryRenderer implements BlockEntityRenderer<BatteryData>
{
    /**
     * For part "shell" this gives lanternsspace:block/green_lantern_shell.
     */
    static ResourceLocation model(String part)
    {
        return ResourceLocation.fromNamespaceAndPath("lanternsspace", "block/green_lantern_" + part);
    }

    private record Parts(ResourceLocation shell, ResourceLocation crystal)
    {
    }

    /**
     * Keyed by style id. It is filled once in the static block below and only read afterwards.
     */
    private static final Map<String, Parts> PARTS = new HashMap<>();
    private static final Parts GREEN = new Parts(model("shell"), model("crystal"));
    private static final Parts RECOLOURED = new Parts(model("shell_yellow"), model("crystal_yellow"));

    static
    {
        for (LanternPalette.Style style : LanternPalette.styles())
        {
            // Green has its fixed pair, and styles without their own model fall back to RECOLOURED
            // in parts(), so neither gets an entry.
            if (style == LanternPalette.GREEN || !LanternPalette.ownModel(style))
            {
                continue;
            }
            // A style with id "x" maps to block/x_lantern_shell and block/x_lantern_crystal.
            PARTS.put(style.id(), new Parts(
                    ResourceLocation.fromNamespaceAndPath("lanternsspace",
                            "block/" + style.id() + "_lantern_shell"),
                    ResourceLocation.fromNamespaceAndPath("lanternsspace",
                            "block/" + style.id() + "_lantern_crystal")));
        }
    }

    static Parts parts(LanternPalette.Style style)
    {
        if (style == LanternPalette.GREEN)
        {
            return GREEN;
        }
        // Any non-green style without its own entry, including ids not in PARTS, gets the shared
        // yellow pair.
        return PARTS.getOrDefault(style.id(), RECOLOURED);
    }

    @SubscribeEvent
    public static void models(ModelEvent.RegisterAdditional event)
    {
        event.register(GREEN.shell());
        event.register(GREEN.crystal());
        event.register(RECOLOURED.shell());
        event.register(RECOLOURED.crystal());
        // Style-specific pairs are registered too; draw() looks these ids up, so each needs a
        // baked model.
        for (Parts parts : PARTS.values())
        {
            event.register(parts.shell());
            event.register(parts.crystal());
        }
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event)
    {
        event.registerBlockEntityRenderer(LanternContent.BATTERY_DATA.get(),
                context -> new BatteryRenderer());
    }

    @Override
    public void m_6922_(BatteryData data, float partial, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay)
    {
        // The block entity's saved data is placed under BlockEntityTag so draw() reads the style
        // the same way for placed blocks and items.
        ItemStack stack = new ItemStack(LanternContent.LANTERN.get());
        stack.m_41784_().m_128365_("BlockEntityTag", data.m_187482_());
        draw(stack, pose, buffers, light, overlay, data.charging());
    }

    public static void draw(ItemStack item, PoseStack pose,
                            MultiBufferSource buffers, int light, int overlay, boolean active)
    {
        Minecraft minecraft = Minecraft.m_91087_();
        net.minecraft.client.renderer.entity.ItemRenderer render = minecraft.m_91291_();
        // A stack with no tag draws green. Otherwise the PowerId string under BlockEntityTag picks
        // the style through LanternPalette.forId.
        Parts parts = parts(item.m_41783_() == null ? LanternPalette.GREEN
                : LanternPalette.forId(item.m_41783_().m_128469_("BlockEntityTag").m_128461_("PowerId")));
        render.m_115189_(minecraft.m_91304_().getModel(parts.shell()), item, light, overlay, pose,
                buffers.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_)));
        // Animation time is level time plus the partial-tick value, and it stays 0 when no level
        // is loaded.
        float level = minecraft.f_91073_ == null ? 0.0F : minecraft.f_91073_.m_46467_() + minecraft.m_91296_();
        // Active crystals swing by up to 0.04 around 0.72, so the value handed to
        // ProjectionVertices runs from 0.68 to 0.76, while inactive ones stay at 0.72. At time 5,
        // sin(1.5) is about 0.997, giving about 0.76.
        float breathe = active ? 0.04F * (float) Math.sin(level * 0.3F) : 0.0F;
        // While active, the crystal uses the fixed light value 15728880 instead of the light
        // passed in.
        render.m_115189_(minecraft.m_91304_().getModel(parts.crystal()), item,
                active ? 15728880 : light, overlay, pose,
                new ProjectionVertices(buffers.m_6299_(RenderType.m_110473_(TextureAtlas.f_118259_)), 0.72F + breathe));
    }

    public static final class Extension implements IClientItemExtensions
    {
        /**
         * Created on the first request and reused for every later call.
         */
        private ItemRenderer renderer;

        @Override
        public BlockEntityWithoutLevelRenderer getCustomRenderer()
        {
            if (renderer == null)
            {
                renderer = new ItemRenderer();
            }
            return renderer;
        }
    }

    /**
     * Item-form renderer that sets the active flag by looking for a charging player who holds this
     * stack.
     */
    private static final class ItemRenderer extends BlockEntityWithoutLevelRenderer
    {
        ItemRenderer()
        {
            super(Minecraft.m_91087_().m_167982_(),
                    Minecraft.m_91087_().m_167973_());
        }

        @Override
        public void m_108829_(ItemStack stack,
                                 ItemDisplayContext context, PoseStack pose,
                                 MultiBufferSource buffers, int light, int overlay)
        {
            Minecraft minecraft = Minecraft.m_91087_();
            boolean charging = false;
            if (minecraft.f_91073_ != null)
            {
                for (AbstractClientPlayer player : minecraft.f_91073_.m_6907_())
                {
                    // Uses identity comparison, not item equality: only the very same stack
                    // instance in either hand counts, so an equal item held elsewhere stays unlit.
                    if (LanternCharging.active(player)
                            && (player.m_21205_() == stack || player.m_21206_() == stack))
                    {
                        charging = true;
                        break;
                    }
                }
            }
            BatteryRenderer.draw(stack, pose, buffers, light, overlay, charging);
        }
    }
}
