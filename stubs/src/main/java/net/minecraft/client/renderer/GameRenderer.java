// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private int renderTick;

    public GameRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    /** The main camera, placed at the camera entity as the current options say. */
    public Camera m_109153_() {
        var type = minecraft.f_91066_.m_92176_();
        mainCamera.m_90575_(minecraft.f_91073_, minecraft.m_91288_(), !type.m_90612_(), type.m_90613_(), minecraft.m_91296_());
        return mainCamera;
    }

    /** Sets the client's hit result: the nearest pickable entity or block the camera entity looks at within reach. */
    public void m_109087_(float partialTick) {
        Entity camera = minecraft.m_91288_();
        if (camera == null || minecraft.f_91073_ == null) return;
        double reach = minecraft.f_91074_ != null && minecraft.f_91074_.m_150110_().f_35937_ ? 5.0 : 4.5;
        Vec3 eye = camera.m_20299_(partialTick), look = camera.m_20252_(partialTick), end = eye.m_82549_(look.m_82490_(reach));
        HitResult hit = minecraft.f_91073_.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, camera));
        double best = hit.m_82450_().m_82557_(eye);
        for (Entity e : minecraft.f_91073_.m_6249_(camera, camera.m_20191_().m_82369_(look.m_82490_(reach)).m_82400_(1), e -> !e.m_5833_() && e.m_6087_())) {
            var at = e.m_20191_().m_82400_(0.3).m_82371_(eye, end);
            if (at.isPresent() && at.get().m_82557_(eye) < best) { best = at.get().m_82557_(eye); hit = new EntityHitResult(e, at.get()); }
        }
        minecraft.f_91077_ = hit;
    }

    /**
     * One frame. Nothing is drawn: the level's render stages are posted (if asked), then the HUD
     * (unless hidden) and the open screen render into a GuiGraphics; GuiGraphics.TEXT (and DRAWN) is cleared first
     * and then holds the text of this frame.
     */
    public void m_109093_(float partialTick, long nanoTime, boolean renderLevel) {
        GuiGraphics.TEXT.clear();
        GuiGraphics.DRAWN.clear();
        renderTick++;
        if (renderLevel && minecraft.f_91073_ != null && minecraft.m_91288_() != null) {
            Camera camera = m_109153_();
            Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(minecraft.f_91066_.m_231837_().m_231551_()), 854F / 480F, 0.05F, 1024F);
            Frustum frustum = new Frustum(new Matrix4f(), projection);
            for (RenderLevelStageEvent.Stage stage : new RenderLevelStageEvent.Stage[] { RenderLevelStageEvent.Stage.AFTER_SKY, RenderLevelStageEvent.Stage.AFTER_ENTITIES, RenderLevelStageEvent.Stage.AFTER_PARTICLES, RenderLevelStageEvent.Stage.AFTER_LEVEL })
                MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, minecraft.f_91060_, new PoseStack(), projection, renderTick, partialTick, camera, frustum));
        }
        GuiGraphics g = new GuiGraphics(minecraft, minecraft.m_91269_().m_110104_());
        if (minecraft.f_91074_ != null && !minecraft.f_91066_.f_92062_) minecraft.f_91065_.m_280421_(g, partialTick);
        var screen = minecraft.f_91080_;
        if (screen != null) {
            var window = minecraft.m_91268_();
            int mx = (int) (minecraft.f_91067_.m_91589_() * window.m_85445_() / window.m_85443_());
            int my = (int) (minecraft.f_91067_.m_91594_() * window.m_85446_() / window.m_85444_());
            if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, g, mx, my, partialTick))) {
                screen.m_88315_(g, mx, my, partialTick);
                MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, g, mx, my, partialTick));
            }
        }
    }

    public static ShaderInstance m_172811_() { return null; }
    public static ShaderInstance m_172820_() { return null; }
}
