/*
 * Shows a lock-on HUD for ring combat from statuses passed to receive. receive keeps a status only
 * when it names the client's current dimension and the ring the player holds, and records the
 * level and game time. current returns that status only while the same level is loaded, the player
 * can aim and is using an item, and fewer than 8 game ticks have passed. hud draws a target label
 * and a progress bar below the crosshair from current.
 */
package dev.lanterns.space.client.lantern;

import dev.lanterns.space.lantern.FlightCombat;
import dev.lanterns.space.lantern.GreenLantern;
import dev.lanterns.space.lantern.backup.BackupService;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT)
public final class FlightCombatVisuals {
  private static FlightCombat.Status state;
  private static net.minecraft.client.multiplayer.ClientLevel level;
  private static long at;

  public static void receive(FlightCombat.Status s) {
    Minecraft mc = Minecraft.getInstance();
    if (mc.level == null || mc.player == null || !mc.level.dimension().location().equals(s.dimension()) || !Objects.equals(s.ring(), BackupService.ringId(GreenLantern.ring(mc.player)))) return;
    state = s; level = mc.level; at = mc.level.getGameTime();
  }

  public static FlightCombat.Status current() {
    Minecraft mc = Minecraft.getInstance();
    return mc.level == level && mc.level != null && mc.player != null && FlightCombat.canAim(mc.player) && mc.level.getGameTime() - at < 8 && mc.player.isUsingItem() ? state : null;
  }

  @SubscribeEvent
  public static void hud(RenderGuiEvent.Post e) {
    Minecraft mc = Minecraft.getInstance();
    FlightCombat.Status s = current();
    if (s == null || mc.screen != null || mc.options.hideGui) return;
    GuiGraphics g = e.getGuiGraphics();
    int x = g.guiWidth() / 2;
    int y = g.guiHeight() / 2 + 18;
    // A negative target id means no target, which shows the aiming hint instead of a name.
    Entity mob = s.target() < 0 ? null : mc.level.getEntity(s.target());
    String label = mob == null ? "Aim at a mob to lock" : (s.locked()? "LOCKED / " : "Acquiring / ") + mob.getName().getString();
    g.drawCenteredString(mc.font, mc.font.plainSubstrByWidth(label, Math.min(220, g.guiWidth() - 24)), x, y, LanternUi.accent());
    g.fill(x - 25, y + 12, x + 25, y + 15, 0xaa07110e);
    // Progress fills the 50-pixel bar in sixths, so progress 3 gives 25 pixels; a locked status
    // fills it completely.
    int filled = s.locked() ? 50 : s.progress() * 50 / 6;
    g.fill(x - 25, y + 12, x - 25 + filled, y + 15, LanternUi.accent());
  }

  private FlightCombatVisuals() {}
}
