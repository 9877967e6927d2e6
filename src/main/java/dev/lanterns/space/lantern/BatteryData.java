/*
 * Block entity that stores a recruitment id, a lit-until game time and a palette style with a hue.
 * pulse extends the lit window and, on the server, sets LIT and schedules a block tick 12 ticks
 * ahead. onLoad schedules that tick again for a block that is already lit. Style and hue are saved
 * with the block, and litUntil is read on load but written only into the client update tag.
 */
package dev.lanterns.space.lantern;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class BatteryData extends BlockEntity {
	public UUID recruitmentId;
	public long litUntil;
	public String powerId = "green";
	public int hue = dev.lanterns.space.lantern.LanternPalette.GREEN.defaultHue();

	public void pulse() {
		// When more than 5 ticks of light remain, the pulse is skipped, so pulses inside the
		// window do not send an update every tick.
		if (f_58857_ == null || litUntil >= f_58857_.m_46467_() + 5) return;
		litUntil = f_58857_.m_46467_() + 12;
		if (!f_58857_.f_46443_ && !m_58900_().m_61143_(LanternContent.Battery.LIT)) {
			f_58857_.m_7731_(f_58858_, m_58900_().m_61124_(LanternContent.Battery.LIT, true), 3);
			f_58857_.m_186460_(f_58858_, LanternContent.BATTERY.get(), 12);
		}
		m_6596_();
		f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
	}

	@Override public void onLoad() { super.onLoad(); if (f_58857_ != null && !f_58857_.f_46443_ && m_58900_().m_61143_(LanternContent.Battery.LIT)) f_58857_.m_186460_(f_58858_, LanternContent.BATTERY.get(), 12); }
	/**
	 * False when there is no level; otherwise true while the game time is before litUntil.
	 */
	public boolean charging() { return f_58857_ != null && f_58857_.m_46467_() < litUntil; }

	public BatteryData(BlockPos pos, BlockState state) {
		super(LanternContent.BATTERY_DATA.get(), pos, state);
	}

	public void copyPalette(ItemStack stack) {
		powerId = LanternPalette.style(stack).id();
		hue = LanternPalette.hue(stack);
		m_6596_();
		if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
	}

	@Override
	protected void m_183515_(CompoundTag tag) {
		super.m_183515_(tag);
		if (recruitmentId != null) tag.m_128362_("RecruitmentId", recruitmentId);
		tag.m_128359_("PowerId", powerId);
		tag.m_128405_("Hue", hue);
	}

	@Override
	public void m_142466_(CompoundTag tag) {
		super.m_142466_(tag);
		recruitmentId = tag.m_128403_("RecruitmentId") ? tag.m_128342_("RecruitmentId") : null;
		litUntil = tag.m_128454_("LitUntil");
		LanternPalette.Style style = LanternPalette.forId(tag.m_128461_("PowerId"));
		powerId = style.id();
		// A stored hue is clamped to the style's range, and a missing hue falls back to the
		// style's default.
		hue = tag.m_128441_("Hue") ? style.clamp(tag.m_128451_("Hue")) : style.defaultHue();
	}

	// The lit time only travels to clients with the update tag.
	@Override public CompoundTag m_5995_() { var tag = m_187482_(); tag.m_128356_("LitUntil", litUntil); return tag; }
	public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
	@Override public Packet m_58483_() { return getUpdatePacket(); }
}
