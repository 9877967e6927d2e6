/*
 * Points the HUD at the navigation target. project(), subscribed to a level render event, turns
 * the target into normalized screen coordinates after entities are drawn and stores them in static
 * fields. draw() then reads those fields to place either corner brackets or an edge arrow, plus a
 * name, distance and auto-flight hint. Because both methods share nx, ny and ahead, draw() uses
 * the latest projection, or the horizontal centre before any.
 */
package dev.lanterns.space.client;

import dev.lanterns.space.UniverseData;
import dev.lanterns.space.client.lantern.LanternUi;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector4f;

@Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT)
public final class NavigationHud {
    /**
     * Normalized device coordinates of the target, -1 to 1 across the view when it is visible.
     */
    private static float nx;
    private static float ny;
    private static boolean ahead;

    @SubscribeEvent
    public static void project(RenderLevelStageEvent event) {
        UniverseData.Body target = SpaceClient.target();
        if (target == null || event.getStage() !=
                RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        // The camera-relative offset is carried through the current pose and projection into clip
        // space.
        Vec3 delta = target.position().m_82546_(event.getCamera().m_90583_());
        Vector4f clip = new Vector4f((float) delta.f_82479_, (float) delta.f_82480_,
                (float) delta.f_82481_, 1f);
        clip.mul(event.getPoseStack().m_85850_().m_252922_()).mul(event.getProjectionMatrix());
        // Positive w means the target is in front of the camera. Dividing by |w| floored at 0.001
        // avoids a zero divisor and keeps x and y at their clip-space signs instead of flipping
        // them when w is negative.
        ahead = clip.w > 0;
        nx = clip.x / Math.max(.001f, Math.abs(clip.w));
        ny = clip.y / Math.max(.001f, Math.abs(clip.w));
    }

    public static void draw(GuiGraphics graphics, int screenWidth, int screenHeight) {
        Minecraft minecraft = Minecraft.m_91087_();
        UniverseData.Body target = SpaceClient.target();
        if (target == null) {
            return;
        }
        // Distance to the target's surface: centre distance minus radius, floored at 0 and rounded
        // to whole metres.
        String name = target.name() + " · "
                + Math.round(Math.max(0, target.position().m_82554_(minecraft.f_91074_.m_20182_())
                        - target.radius())) + " m";
        // Half the label width plus 8, capped at a third of the screen, keeps the centred label on
        // screen. Example: nx = 0.5 on a 400-wide screen gives x = 300 before clamping.
        int margin = Math.min(screenWidth / 3, minecraft.f_91062_.m_92895_(name) / 2 + 8);
        int x = (int) Mth.m_14036_(screenWidth * (.5f + nx * .5f),
                margin, screenWidth - margin);
        int y = (int) Mth.m_14036_(screenHeight * (.5f - ny * .5f),
                68, screenHeight - 104);
        int color = LanternUi.accent();
        // Brackets appear only when the target is ahead and inside 90% of the view; otherwise an
        // arrow points to the side given by the sign of nx.
        if (ahead && Math.abs(nx) < .90 && Math.abs(ny) < .90) {
            int size = 12;
            for (int sx : new int[] {-1, 1}) {
                for (int sy : new int[] {-1, 1}) {
                    int px = x + sx * size;
                    int py = y + sy * size;
                    // Each corner at ±12 px gets two 6-px arms pointing back toward the centre,
                    // one horizontal and one vertical; min and max order the rectangle bounds
                    // whichever way sx and sy point.
                    graphics.m_280509_(Math.min(px, px - sx * 5), py, Math.max(px, px - sx * 5) + 1,
                            py + 1, color);
                    graphics.m_280509_(px, Math.min(py, py - sy * 5), px + 1,
                            Math.max(py, py - sy * 5) + 1, color);
                }
            }
        } else {
            graphics.m_280137_(minecraft.f_91062_, nx < 0 ? "<" : ">", x, y, color);
        }
        graphics.m_280137_(minecraft.f_91062_, name, x, y + 17, color);
        // The bottom-left hint shows the key bound to cancel while routing, otherwise the key
        // bound to route.
        String route = SpaceClient.state.routing()
                ? "AUTO-FLIGHT  ·  [" + SpaceClient.CANCEL.m_90863_()
                        .getString() + "] Cancel"
                : "[" + SpaceClient.ROUTE.m_90863_().getString()
                        + "] Auto-flight";
        graphics.m_280056_(minecraft.f_91062_, route, 12, screenHeight - 44,
                LanternUi.text(), false);
    }
}
