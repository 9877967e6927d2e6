/*
 * Registers the `lantern` command tree: a permission-gated `showcase` branch with one subcommand
 * per emotion plus `sever`, a gated `release`, and an ungated `receive`. Each emotion name is
 * mapped to a ring colour, and the request goes to whichever recruitment flow handles that colour.
 * The text that flow returns is then sent back to the caller. White and the default case (Greed)
 * are handled inline instead of being delegated.
 */
package dev.lanterns.space.lantern.recruitment;

import dev.lanterns.space.SpaceDimensions;
import dev.lanterns.space.SpaceTravel;
import dev.lanterns.space.lantern.ConstructLibrary;
import dev.lanterns.space.lantern.LanternCreative;
import dev.lanterns.space.lantern.LanternPalette;
import dev.lanterns.space.lantern.emotion.EmotionData;

import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lanternsspace")
public final class SpectrumCommands {
    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        var root = Commands.m_82127_("lantern");
        // The check on `showcase` also covers every child added below, including `sever`, because
        // Brigadier tests a node's requirement before it descends into the children.
        var showcase = Commands.m_82127_("showcase").requires(s -> s.m_6761_(2));
        // A fresh `name` is bound on each iteration, so every `executes` lambda keeps its own
        // emotion.
        for (String name : new String[]{"will", "fear", "love", "rage", "compassion", "death", "life", "greed"}) {
            showcase.then(Commands.m_82127_(name).executes(c -> {
                var player = c.getSource().m_81375_();
                // The default arm catches only "greed" from the array. For example, "greed"
                // becomes "orange", which then falls through to the travel branch below.
                var color = switch (name) {
                    case "will" -> "green";
                    case "fear" -> "yellow";
                    case "love" -> "violet";
                    case "rage" -> "red";
                    case "compassion" -> "indigo";
                    case "death" -> "black";
                    case "life" -> "white";
                    default -> "orange";
                };
                String result;
                switch (color) {
                    case "green", "yellow", "violet" -> result = WillRecruitment.showcase(player, color);
                    case "red", "indigo" -> result = SpectrumArrivals.start(player, color);
                    case "black" -> result = SpectrumBonds.bind(player, color);
                    case "white" -> {
                        // A negative free-slot result means the inventory is full. The command
                        // refuses rather than grant a ring with nowhere to put it.
                        if (player.m_150109_().m_36062_() < 0) {
                            result = "Free one inventory slot for the Life ring.";
                            break;
                        }
                        var ring = LanternCreative.ring(LanternPalette.WHITE);
                        var tag = ring.m_41784_();
                        // Each granted White ring gets its own random RingId, so two rings granted
                        // this way never share an id.
                        tag.m_128362_("RingId", UUID.randomUUID());
                        ConstructLibrary.ensure(ring);
                        player.m_150109_().m_36054_(ring);
                        // The recruitment is recorded in the player's emotion profile, and the
                        // data is then marked dirty so the change is written out.
                        EmotionData.get(player.f_8924_).profile(player.m_20148_()).recruit("white");
                        EmotionData.get(player.f_8924_).m_77762_();
                        result = "The Entity grants the White ring. Life acquisition is command-only.";
                    }
                    default -> {
                        var level = player.f_8924_.m_129880_(SpaceDimensions.SPACE);
                        // A null space level, an active journey or an ongoing Will dream all block
                        // the trip. This prevents stacking a second arrival on top of the first.
                        if (level == null || SpaceTravel.active(player) || WillRecruitment.dreaming(player)) {
                            result = "Finish the current journey first.";
                            break;
                        }
                        Okaara.unlock(player);
                        var okaara = Okaara.definition(player.f_8924_);
                        // The arrival point is offset along +x past the planet's radius. For
                        // example, radius 40 gives a point 75 blocks east of Okaara's centre at
                        // the same height.
                        var target = okaara.position().m_82520_(okaara.radius() + 35.0, 0.0, 0.0);
                        player.m_8999_(level, target.f_82479_, target.f_82480_, target.f_82481_, 90f, 0f);
                        // Okaara is selected as the destination before `enter` is called, so the
                        // journey starts toward Okaara.
                        SpaceTravel.select(player, Okaara.ID);
                        SpaceTravel.enter(player);
                        result = "Preparing a normal arrival on Okaara. Use its lantern to begin Greed.";
                    }
                }
                c.getSource().m_288197_(() -> Component.m_237113_(result), false);
                return 1;
            }));
        }
        showcase.then(Commands.m_82127_("sever").executes(c -> {
            var player = c.getSource().m_81375_();
            // Severing is only shown for a Black bond that has not already been severed. Otherwise
            // it reports an error and returns 0, which counts as a failed command.
            if (!SpectrumBonds.color(player).equals("black")
                || SpectrumBonds.record(player).m_128471_("Severed")) {
                c.getSource().m_81352_(Component.m_237113_(
                    "Wear an attached Black ring before showcasing its severed-ring recovery."));
                return 0;
            }
            SpectrumBonds.sever(player);
            return 1;
        }));
        root.then(showcase);
        root.then(Commands.m_82127_("release").requires(s -> s.m_6761_(2)).executes(c -> {
            var player = c.getSource().m_81375_();
            // Okaara's hold is released first and the ring bond second, both for the invoking
            // player.
            Okaara.operatorRelease(player);
            SpectrumBonds.release(player);
            c.getSource().m_288197_(() -> Component.m_237113_(
                "Ring bond released safely by operator command. Earned history is preserved."), false);
            return 1;
        }));
        // No requirement is set here, so any player can run `receive` to collect deliveries.
        root.then(Commands.m_82127_("receive").executes(c -> {
            var player = c.getSource().m_81375_();
            SpectrumBonds.receive(player);
            // The message is chosen after `receive` runs. If StowedOffhand is still in the record,
            // the stowed item could not be returned yet.
            var message = SpectrumBonds.record(player).m_128441_("StowedOffhand")
                ? "Your previous offhand item is still reserved. Free one inventory slot."
                : "Reserved equipment checked; any available delivery is now in your inventory.";
            c.getSource().m_288197_(() -> Component.m_237113_(message), false);
            return 1;
        }));
        // The whole tree is registered in one call, once per commands event.
        event.getDispatcher().register(root);
    }

    private SpectrumCommands() {
    }
}
