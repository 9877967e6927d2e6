/*
 * Computes a smoothed camera offset for lantern flight. At the end of each client tick, tick
 * builds a target offset from the player's flight pose, speed, turning and an optional flip pull,
 * then eases current toward that target and keeps the prior value in previous. offset blends
 * previous to current for the render frame. offset returns zero when the view is not the player,
 * flight is off, reduced motion is on, or an aiming or attack input takes priority. reset clears
 * both vectors and the stored position, and tick calls it on a world or player change, a pause, a
 * tick gap over half a second, or a position jump.
 */
package dev.lanterns.space.client.lantern;

import dev.lanterns.space.client.SpaceClient;
import dev.lanterns.space.lantern.FlightCombat;
import dev.lanterns.space.lantern.FlightTuning;
import dev.lanterns.space.lantern.LanternFlight;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT)
public final class FlightChaseCamera {
  private static net.minecraft.client.multiplayer.ClientLevel level;
  private static LocalPlayer player;
  private static Vec3 previous = Vec3.ZERO;
  private static Vec3 current = Vec3.ZERO;
  private static Vec3 position;
  private static long nanos;

  public static void reset() {
    previous = current = Vec3.ZERO;
    position = null;
  }

  @SubscribeEvent
  public static void tick(TickEvent.ClientTickEvent event) {
    if (event.phase != TickEvent.Phase.END) return;
    Minecraft mc = Minecraft.getInstance();
    long now = System.nanoTime();
    // A gap of over 0.5 s between ticks counts as stale and triggers a reset, so the camera never
    // eases from an old offset; while nanos is still 0, no tick is stale.
    boolean stale = nanos != 0 && now - nanos > 500_000_000L;
    nanos = now;
    if (mc.level != level || mc.player != player || mc.isPaused() || stale) reset();
    level = mc.level; player = mc.player;
    if (mc.player == null || mc.level == null || mc.isPaused()) return;
    var p = mc.player;
    if (!FlightBodyPresentation.eligible(p) || LanternFlight.mode(p) == 0 || SpaceClient.transitioning() || SpaceClient.state.routing()) { reset(); return; }
    // Moving more than 4 blocks beyond deltaMovement (squared length 16) is treated as a jump and
    // drops the offset.
    if (position != null && p.position().subtract(position).subtract(p.getDeltaMovement()).lengthSqr() > 16) reset();
    position = p.position(); previous = current;
    var s = FlightBodyPresentation.pose(p, 1f);
    // CAMERA_DRIFT is read as a percentage, so 50 gives a gain of 0.5.
    double gain = FlightTuning.REDUCED_MOTION.get() ? 0 : ((Number) FlightTuning.CAMERA_DRIFT.get()).intValue() / 100.0;
    boolean ringFire = FlightCombat.canAim(p);
    boolean precision = !ringFire && (p.isUsingItem() || p.swinging || mc.options.keyAttack.isDown() || mc.options.keyUse.isDown() || p.getMainHandItem().getUseAnimation() == UseAnim.BOW || p.getMainHandItem().getUseAnimation() == UseAnim.CROSSBOW) || LanternInput.owner() != LanternInput.Owner.WORLD;
    if (precision) gain = 0;
    // A speed of 9 gives 0, 44 gives 1, and 26.5 gives 0.5.
    double speedAmount = Mth.clamp((s.speed() - 9.0) / 35.0, 0, 1);
    double yaw = Math.toRadians(p.getYRot());
    Vec3 forward = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
    Vec3 right = new Vec3(-forward.z, 0, forward.x);
    double side = Mth.clamp(-s.lateralAcceleration() * 0.05 + s.turnDemand() * 0.9, -1.2, 1.2);
    // At full speed the offset sits 1.4 back and 0.65 up, shifted sideways with turning and by up
    // to 0.24 against vertical motion, and the whole vector is scaled by the flight share and
    // gain.
    Vec3 target = forward.scale(-1.4 * speedAmount).add(right.scale(side * speedAmount))
        .add(0, 0.65 * speedAmount + Mth.clamp(-p.getDeltaMovement().y * 0.18, -0.24, 0.24), 0)
        .scale(s.flight() * gain);
    if (!precision && !FlightTuning.REDUCED_MOTION.get() && FlightTuning.FLIP_CAMERA.get()) {
      double flip = FlightBodyPresentation.flipCamera(p, 1f);
      Vec3 direction = p.getDeltaMovement().lengthSqr() > 0.01 ? p.getDeltaMovement().normalize() : p.getLookAngle();
      target = target.subtract(direction.scale(1.25 * flip));
    }
    // 1 - exp(-0.3125) is about 0.27, so each tick closes roughly 27% of the gap to the target.
    current = current.lerp(target, 1 - Math.exp(-0.3125));
  }

  public static Vec3 offset(float partial) {
    Minecraft mc = Minecraft.getInstance();
    if (mc.player == null || mc.getCameraEntity() != mc.player || LanternFlight.mode(mc.player) == 0 || FlightTuning.REDUCED_MOTION.get()) return Vec3.ZERO;
    // Repeats a shorter form of the precision test at render time, so attack or use input drops
    // the offset within the same frame instead of waiting for easing.
    if (!FlightCombat.canAim(mc.player) && (mc.player.isUsingItem() || mc.options.keyAttack.isDown() || mc.options.keyUse.isDown()) || LanternInput.owner() != LanternInput.Owner.WORLD) return Vec3.ZERO;
    return previous.lerp(current, Mth.clamp(partial, 0, 1));
  }

  private FlightChaseCamera() {}
}
