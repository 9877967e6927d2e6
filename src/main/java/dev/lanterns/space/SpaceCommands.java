/*
 * Registers two command trees with a Brigadier dispatcher: "lantern kit", which gives the caller a
 * preconfigured ring and a lantern, and "space", whose subcommands forward to DevelopmentFlight,
 * SpaceTravel, UniverseData, SpaceNetwork and SpaceMetrics. Each handler acts on the player behind
 * the command source and returns 1 on success or 0 when the delegated call reports failure, so
 * callers that chain commands see the outcome. Name arguments are greedy strings, so body names
 * that contain spaces resolve intact.
 */
package dev.lanterns.space;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import dev.lanterns.space.lantern.ConstructPattern;
import dev.lanterns.space.lantern.LanternContent;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class SpaceCommands {
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // The whole lantern tree is gated by the source predicate with argument 2, the same check
        // the metrics branch applies; the space root has no such gate.
        d.register(Commands.m_82127_("lantern").requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("kit").executes(c -> {
                    ServerPlayer p = c.getSource().m_81375_();
                    ItemStack ring = new ItemStack(LanternContent.RING.get());
                    // The ring carries its settings as tag entries: Charge 10,000, Scale 2 and
                    // Schema 2, followed by a 25-entry Pattern array.
                    ring.m_41784_().m_128405_("Charge", 10_000);
                    ring.m_41784_().m_128405_("Scale", 2);
                    // Pattern fills a 5 by 5 grid in row order, with cell i set to
                    // ConstructPattern.encode(6 + i % 5, i / 5, 8): i = 0 gives (6, 0, 8), i = 7
                    // gives (8, 1, 8) and i = 24 gives (10, 4, 8). The second call on the player
                    // runs only when the first returns false.
                    ring.m_41784_().m_128405_("Schema", 2); int[] cells = new int[25]; for (int i = 0; i < 25; i++) cells[i] = ConstructPattern.encode(6 + i % 5, i / 5, 8); ring.m_41784_().m_128385_("Pattern", cells); if (!p.m_36356_(ring)) p.m_36176_(ring, false);
                    ItemStack lantern = new ItemStack(LanternContent.LANTERN.get());
                    // This uses the same two-step hand-over as the ring, and the command returns 1
                    // whichever branch ran.
                    if (!p.m_36356_(lantern)) p.m_36176_(lantern, false);
                    return 1;
                })));
        d.register(Commands.m_82127_("space")
                .executes(c -> {
                    c.getSource().m_288197_(() -> Component.m_237113_(
                            "Development harness: /space flight, launch, enter, leave, route <name>, target <name>, auto, cancel, catalog, metrics. Controls: V / G / J / K / H / U / Backspace."),
                            false);
                    return 1;
                })
                .then(Commands.m_82127_("flight").executes(c -> {
                    DevelopmentFlight.toggle(c.getSource().m_81375_());
                    return 1;
                }))
                .then(Commands.m_82127_("launch").executes(c -> {
                    ServerPlayer p = c.getSource().m_81375_();
                    // Flight is enabled before leaving, and a refusal stops the launch with 0
                    // without calling SpaceTravel.leave.
                    if (!DevelopmentFlight.enable(p)) return 0;
                    return SpaceTravel.leave(p) ? 1 : 0;
                }))
                .then(Commands.m_82127_("enter").executes(c -> SpaceTravel.enter(c.getSource().m_81375_()) ? 1 : 0))
                .then(Commands.m_82127_("leave").executes(c -> SpaceTravel.leave(c.getSource().m_81375_()) ? 1 : 0))
                .then(Commands.m_82127_("cancel").executes(c -> {
                    SpaceTravel.cancel(c.getSource().m_81375_(), "Journey cancelled"); return 1;
                }))
                .then(Commands.m_82127_("auto").executes(c -> {
                    ServerPlayer p = c.getSource().m_81375_();
                    // Flips the stored LanternsManualEntry flag in the player's persistent data,
                    // and SpaceEvents.clone carries the same key across respawn. SpaceNetwork.sync
                    // is called right after the flip.
                    p.getPersistentData().m_128379_("LanternsManualEntry", !p.getPersistentData().m_128471_("LanternsManualEntry"));
                    SpaceNetwork.sync(p); return 1;
                }))
                .then(Commands.m_82127_("target").then(Commands.m_82129_("name", StringArgumentType.greedyString())
                        .suggests((c, b) -> SharedSuggestionProvider.m_82981_(UniverseData.get(c.getSource().m_81372_()).bodies().stream().map(UniverseData.Body::name), b))
                        .executes(c -> {
                            ServerPlayer p = c.getSource().m_81375_();
                            UniverseData.Body b = UniverseData.get(p.m_284548_()).named(StringArgumentType.getString(c, "name"));
                            // An unmatched name sends "Unknown destination" to the player and
                            // fails, whereas the route branch below fails silently in the same
                            // case.
                            if (b == null) { SpaceTravel.message(p, "Unknown destination"); return 0; }
                            SpaceTravel.select(p, b.id()); return 1;
                        })))
                .then(Commands.m_82127_("route").then(Commands.m_82129_("name", StringArgumentType.greedyString())
                        .suggests((c, b) -> SharedSuggestionProvider.m_82981_(UniverseData.get(c.getSource().m_81372_()).bodies().stream().map(UniverseData.Body::name), b))
                        .executes(c -> {
                            ServerPlayer p = c.getSource().m_81375_();
                            UniverseData.Body b = UniverseData.get(p.m_284548_()).named(StringArgumentType.getString(c, "name"));
                            if (b == null) return 0;
                            // Unlike target, route returns SpaceTravel.route's own success flag.
                            return SpaceTravel.route(p, b.id()) ? 1 : 0;
                        })))
                .then(Commands.m_82127_("catalog").executes(c -> {
                    // Lists all body names joined by ", " in the order bodies() returns them; an
                    // empty universe gives an empty message.
                    c.getSource().m_288197_(() -> Component.m_237113_(String.join(", ", UniverseData.get(c.getSource().m_81372_()).bodies().stream().map(UniverseData.Body::name).toList())), false); return 1;
                }))
                .then(Commands.m_82127_("metrics").requires(s -> s.m_6761_(2)).executes(c -> {
                    // write runs first, and then the summary text is echoed to the caller.
                    SpaceMetrics.write(c.getSource().m_81377_());
                    c.getSource().m_288197_(() -> Component.m_237113_(SpaceMetrics.summary()), false);
                    return 1;
                })));
    }
}
