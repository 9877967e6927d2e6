// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.math.Axis;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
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
     * One frame. Nothing is drawn: the level is rendered (if asked) through the mod's hooks, then the HUD
     * (unless hidden) and the open screen render into a GuiGraphics; GuiGraphics.TEXT (and DRAWN) is cleared first
     * and then holds the text of this frame.
     */
    public void m_109093_(float partialTick, long nanoTime, boolean renderLevel) {
        GuiGraphics.TEXT.clear();
        GuiGraphics.DRAWN.clear();
        renderTick++;
        if (renderLevel && minecraft.f_91073_ != null && minecraft.m_91288_() != null) m_109089_(partialTick, nanoTime, new PoseStack());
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

    /**
     * The level as seen by the camera: Forge's field of view (the projection) and camera angles, the camera's pitch and yaw on the
     * pose, the level renderer, the AFTER_LEVEL stage, then the hands.
     */
    public void m_109089_(float partialTick, long nanoTime, PoseStack pose) {
        Camera camera = m_109153_();
        Matrix4f projection = projection(fov(camera, partialTick, true));
        RenderSystem.setProjectionMatrix(projection, VertexSorting.f_276450_);
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(this, camera, partialTick, camera.m_90590_(), camera.m_90589_(), 0);
        MinecraftForge.EVENT_BUS.post(angles);
        camera.setAnglesInternal(angles.getYaw(), angles.getPitch());
        pose.m_252781_(Axis.f_252403_.m_252977_(angles.getRoll()));
        pose.m_252781_(Axis.f_252529_.m_252977_(camera.m_90589_()));
        pose.m_252781_(Axis.f_252436_.m_252977_(camera.m_90590_() + 180.0F));
        Frustum frustum = new Frustum(pose.m_85850_().m_252922_(), projection);
        minecraft.f_91060_.m_109599_(pose, partialTick, camera, this, projection, frustum, renderTick);
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, minecraft.f_91060_, pose, projection, renderTick, partialTick, camera, frustum));
        RenderSystem.setProjectionMatrix(projection(fov(camera, partialTick, false)), VertexSorting.f_276450_);
        m_109120_(new PoseStack(), camera, partialTick);
    }

    /** The field of view in degrees: the options' one, or the plain 70 for the hand; Forge's ComputeFov may change it. */
    private double fov(Camera camera, float partialTick, boolean useFovSetting) {
        double fov = useFovSetting ? minecraft.f_91066_.m_231837_().m_231551_() : 70.0;
        ViewportEvent.ComputeFov event = new ViewportEvent.ComputeFov(this, camera, partialTick, fov, useFovSetting);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getFOV();
    }

    private Matrix4f projection(double fov) {
        var window = minecraft.m_91268_();
        return new Matrix4f().perspective((float) Math.toRadians(fov), (float) window.m_85441_() / window.m_85442_(), 0.05F, minecraft.f_91066_.m_193772_() * 16 * 4F);
    }

    /**
     * The hands in first person (not with the HUD hidden): each hand posts Forge's RenderHandEvent; unless
     * cancelled, an empty main hand draws the arm, and a held item draws through the item renderer.
     */
    private void m_109120_(PoseStack pose, Camera camera, float partialTick) {
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || camera.m_90592_() != player || !minecraft.f_91066_.m_92176_().m_90612_() || minecraft.f_91066_.f_92062_ || player.m_5833_()) return;
        var buffers = minecraft.m_91269_().m_110104_();
        int light = minecraft.m_91290_().m_114394_(player, partialTick);
        float pitch = player.m_5686_(partialTick), swing = player.m_21324_(partialTick);
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            float handSwing = hand == player.f_20912_ ? swing : 0;
            if (MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand, pose, buffers, light, partialTick, pitch, handSwing, 0, stack))) continue;
            boolean right = (hand == InteractionHand.MAIN_HAND) == (player.m_5737_() == HumanoidArm.RIGHT);
            if (stack.m_41619_()) {
                if (hand == InteractionHand.MAIN_HAND && !player.m_20145_() && minecraft.m_91290_().m_114382_(player) instanceof PlayerRenderer renderer) {
                    if (right) renderer.m_117770_(pose, buffers, light, player); else renderer.m_117813_(pose, buffers, light, player);
                }
            } else {
                minecraft.m_91291_().m_269128_(stack, right ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
                        light, OverlayTexture.f_118083_, pose, buffers, player.m_9236_(), player.m_19879_());
            }
        }
        buffers.m_109911_();
    }

    /**
     * Always null here; the game gives its loaded shader.
     */
    public static ShaderInstance m_172811_() { return null; }
    public static ShaderInstance m_172820_() { return null; }
}
