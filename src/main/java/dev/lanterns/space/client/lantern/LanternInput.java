/*
 * Decides whether client input belongs to a menu and which system owns it. Opening a screen sets
 * releaseButtons and sends MODAL through ConstructBar. tick sends MODAL false once no screen is
 * shown, then clears releaseButtons only after both watched keys are up and unlockAt has passed.
 * owner tests blocked first, so a menu, a WillDreamClient phase of 0 or more, or held buttons
 * outrank manipulation, placement and the construct bar.
 */
package dev.lanterns.space.client.lantern;

import dev.lanterns.space.lantern.ConstructNetwork;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT)
public final class LanternInput {
	public enum Owner {MENU, MANIPULATION, PLACEMENT, CONSTRUCT_BAR, WORLD}

	/**
	 * While true, blocked() reports MENU. It is set on every opening event and on each tick that
	 * sees a screen, and cleared only by tick.
	 */
	private static boolean releaseButtons;
	private static boolean modalSent;
	private static long unlockAt;

	@SubscribeEvent
	public static void opening(ScreenEvent.Opening event) {
		var minecraft = Minecraft.m_91087_();
		releaseButtons = true;
		// unlockAt is three units past the current m_46467_ of f_91073_. With no f_91073_ it is 0,
		// so only the key check holds the lock.
		unlockAt = minecraft.f_91073_ == null ? 0L : minecraft.f_91073_.m_46467_() + 3L;
		ConstructBar.cancelPreview();
		// An opening event with a null new screen counts as a close, so MODAL goes out as false
		// and tick has nothing left to send.
		modalSent = event.getNewScreen() != null;
		ConstructBar.send(ConstructNetwork.MODAL, 0.0F, 0.0F, modalSent);
		if (minecraft.f_91074_ != null && minecraft.f_91074_.m_6117_()) minecraft.f_91074_.m_5810_();
	}

	public static void tick() {
		var minecraft = Minecraft.m_91087_();
		if (minecraft.f_91080_ != null) {
			releaseButtons = true;
			return;
		}
		if (modalSent) {
			modalSent = false;
			unlockAt = minecraft.f_91073_ == null ? 0L : minecraft.f_91073_.m_46467_() + 3L;
			ConstructBar.send(ConstructNetwork.MODAL, 0.0F, 0.0F, false);
		}
		// Both key mappings must be up, so a button still held from the menu cannot reach the
		// world on release.
		if (!minecraft.f_91066_.f_92095_.m_90857_() && !minecraft.f_91066_.f_92096_.m_90857_() &&
				(minecraft.f_91073_ == null || minecraft.f_91073_.m_46467_() >= unlockAt))
			releaseButtons = false;
	}

	public static boolean blocked() {
		return Minecraft.m_91087_().f_91080_ != null || WillDreamClient.phase() >= 0 || releaseButtons;
	}

	public static Owner owner() {
		if (blocked()) return Owner.MENU;
		if (GripVisuals.held() != null) return Owner.MANIPULATION;
		if (ConstructBar.previewing()) return Owner.PLACEMENT;
		return ConstructBar.enabled() ? Owner.CONSTRUCT_BAR : Owner.WORLD;
	}

	private LanternInput() {}
}
