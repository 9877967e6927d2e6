/*
 * Client-side tick and input handlers latch a charging state and suppress a stray use-key trigger
 * afterwards. The latch is set when a key is held while the ring is in use and the player is
 * either aimed at a battery block or has portable charging available. looking() is shared by the
 * tick, input and hint paths. hint() builds the on-screen prompt text from the current key
 * bindings.
 */
package dev.lanterns.space.client.lantern;

import dev.lanterns.space.lantern.LanternCharging;
import dev.lanterns.space.lantern.LanternContent;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT)
public final class BatteryClient
{
    /**
     * Set by tick() once the charge conditions hold, and kept set while the key stays down. It is
     * cleared only when the key is released or there is no player, so it outlives the item use
     * itself.
     */
    private static boolean chargingLatch;

    /**
     * True only when a level is loaded and the crosshair hit is a block whose state at that
     * position is the battery block. Any other hit type fails the instanceof test.
     */
    public static boolean looking()
    {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.f_91073_ != null
                && minecraft.f_91077_ instanceof BlockHitResult hit
                && minecraft.f_91073_.m_8055_(hit.m_82425_()).m_60713_(LanternContent.BATTERY.get());
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event)
    {
        // Acts once per tick, in the END phase; START is ignored.
        if (event.phase != TickEvent.Phase.END)
        {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || !minecraft.f_91066_.f_92095_.m_90857_())
        {
            chargingLatch = false;
            return;
        }
        if (minecraft.f_91074_.m_6117_()
                && minecraft.f_91074_.m_21211_().m_150930_(LanternContent.RING.get())
                && (looking() || LanternCharging.portable(minecraft.f_91074_)))
        {
            chargingLatch = true;
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void input(InputEvent.InteractionKeyMappingTriggered event)
    {
        Minecraft minecraft = Minecraft.m_91087_();
        // Input is left alone when the owner is not WORLD, so other input owners keep their
        // clicks.
        if (minecraft.f_91074_ == null || LanternInput.owner() != LanternInput.Owner.WORLD)
        {
            return;
        }
        // Cancelling while the latch is set and no item is in use stops a further use from firing
        // once charging has ended but the key is still held. No hand swing is shown.
        if (event.isUseItem() && chargingLatch && !minecraft.f_91074_.m_6117_())
        {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
        if (event.isAttack() && minecraft.f_91066_.f_92090_.m_90857_() && looking())
        {
        }
    }

    public static String hint()
    {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null)
        {
            return "";
        }
        String charge = minecraft.f_91066_.f_92095_.m_90863_().getString();
        String mind = minecraft.f_91066_.f_92090_.m_90863_().getString();
        // Checks run in order: active charging wins over looking at a battery, which wins over
        // portable charging. Returns an empty string when none applies or there is no player.
        if (LanternCharging.active(minecraft.f_91074_))
        {
            return "RECHARGING / hold " + charge + " / release to stop";
        }
        if (looking())
        {
            return "Hold " + charge + " charge / " + mind + " + " + charge + " Mind / "
                    + mind + " + " + minecraft.f_91066_.f_92096_.m_90863_().getString() + " pick up";
        }
        if (LanternCharging.portable(minecraft.f_91074_))
        {
            return "Hold " + charge + " charge / " + mind + " + " + charge + " Mind";
        }
        return "";
    }
}
