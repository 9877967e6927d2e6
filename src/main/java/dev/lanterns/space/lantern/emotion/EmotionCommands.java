/*
 * Registers the lantern command tree and holds the contract claim logic. Its subcommands show an
 * emotion snapshot (emotions, optionally for another player), assign a development Corps (corps),
 * or start or claim the caller's contract (quest). Each path that changes a profile marks the
 * saved data with m_77762_ and then sends the caller a fresh snapshot through EmotionNetwork.show.
 */
package dev.lanterns.space.lantern.emotion;

import com.mojang.brigadier.arguments.StringArgumentType;

import dev.lanterns.space.lantern.GreenLantern;
import dev.lanterns.space.lantern.LanternPalette;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lanternsspace")
public final class EmotionCommands {
	@SubscribeEvent
	public static void register(RegisterCommandsEvent e) {
		// The whole tree sits behind one requires check with argument 2, so every subcommand below
		// inherits it.
		e.getDispatcher().register(Commands.m_82127_("lantern").requires(s -> s.m_6761_(2))
			.then(Commands.m_82127_("emotions")
				.executes(c -> { ServerPlayer p = c.getSource().m_81375_(); EmotionNetwork.show(p, p); return 1; })
				.then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(c -> {
					EmotionNetwork.show(c.getSource().m_81375_(), EntityArgument.m_91474_(c, "player"));
					return 1;
				})))
			.then(Commands.m_82127_("corps").then(Commands.m_82129_("color", StringArgumentType.word())
				.suggests((c, b) -> SharedSuggestionProvider.m_82981_(CorpsQuest.ALL.stream().map(CorpsQuest::color), b))
				.executes(c -> {
					String color = StringArgumentType.getString(c, "color");
					// The colour is checked before any profile is touched, so an unknown word
					// returns 0 and leaves saved data unchanged.
					if (CorpsQuest.forColor(color) == null) {
						c.getSource().m_81352_(Component.m_237113_("Unknown Corps colour."));
						return 0;
					}
					ServerPlayer p = c.getSource().m_81375_();
					EmotionData data = EmotionData.get(p.f_8924_);
					data.profile(p.m_20148_()).join(color);
					data.m_77762_();
					c.getSource().m_288197_(() -> Component.m_237113_("Development membership assigned: " + color + ". This does not award a ring."), false);
					EmotionNetwork.show(p, p);
					return 1;
				})))
			.then(Commands.m_82127_("quest")
				.then(Commands.m_82127_("start").executes(c -> quest(c.getSource(), false)))
				.then(Commands.m_82127_("claim").executes(c -> quest(c.getSource(), true)))));
	}

	/**
	 * The 5% ring bonus is checked against the ring's remaining room before
	 * granting, so a nearly full ring does not consume the contract; the player
	 * sees the reason and can claim after making room.
	 */
	public static String claim(ServerPlayer player) {
		if (!player.m_6084_() || player.m_5833_()) return "Return to play before claiming.";
		EmotionData data = EmotionData.get(player.f_8924_);
		var profile = data.profile(player.m_20148_());
		ItemStack ring = GreenLantern.ring(player);
		if (!profile.complete() || profile.claimed()) return "No completed, unclaimed contract.";
		if (ring.m_41619_() || !LanternPalette.style(ring).id().equals(profile.corps()))
			return "Hold a ring matching your development Corps to claim.";
		// Charge rises by 500, so up to 9500 is accepted: a ring at 9500 ends at 10000, while one
		// at 9501 is refused here and the contract stays open.
		if (GreenLantern.charge(ring) > 9500)
			return "Make room for the 5% energy reward first; it remains unclaimed.";
		// Reached only after every check above passes; a false result stops before any charge is
		// added.
		if (!profile.claim()) return "Contract already claimed.";
		ring.m_41784_().m_128405_("Charge", GreenLantern.charge(ring) + 500);
		data.m_77762_();
		player.f_36095_.m_38946_();
		return "Contract complete: 5% ring energy and an emotional response recorded.";
	}

	private static int quest(CommandSourceStack source, boolean claim) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
		ServerPlayer player = source.m_81375_();
		EmotionData data = EmotionData.get(player.f_8924_);
		// A claim goes through claim(player); a start passes startQuest a value read from the
		// overworld level. Either way the returned text is shown as feedback, and the data is
		// marked with m_77762_ even when that text reports a refusal.
		String message = claim ? claim(player) : data.profile(player.m_20148_()).startQuest(player.f_8924_.m_129783_().m_46467_());
		data.m_77762_();
		source.m_288197_(() -> Component.m_237113_(message), false);
		EmotionNetwork.show(player, player);
		return 1;
	}

	private EmotionCommands() {}
}
