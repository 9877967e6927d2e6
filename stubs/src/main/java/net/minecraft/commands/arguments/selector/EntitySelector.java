// Stand-in for Minecraft's net.minecraft.commands.arguments.selector.EntitySelector.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** A parsed player target: a name, a UUID, or one of @s, @p, @r, @a. */
public class EntitySelector {
    public static final SimpleCommandExceptionType NO_PLAYERS = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    public static final SimpleCommandExceptionType TOO_MANY_PLAYERS =
            new SimpleCommandExceptionType(new LiteralMessage("Only one player is allowed, but the provided selector allows more than one"));

    private final char kind;
    private final String name;
    private final UUID uuid;

    /** kind is 's', 'p', 'r' or 'a' for a selector, or 0 for a name or UUID. */
    public EntitySelector(char kind, String name, UUID uuid) {
        this.kind = kind;
        this.name = name;
        this.uuid = uuid;
    }

    /** findPlayers */
    public List<ServerPlayer> m_121166_(CommandSourceStack source) {
        // Selectors resolve without any permission check, unlike Minecraft, which rejects
        // selectors from sources below permission level 2.
        List<ServerPlayer> online = source.m_81377_() == null ? List.of() : source.m_81377_().m_6846_().m_11314_();
        List<ServerPlayer> found = new ArrayList<>();
        switch (kind) {
            case 's' -> { if (source.m_81373_() instanceof ServerPlayer self) found.add(self); }
            case 'a' -> found.addAll(online);
            case 'p', 'r' -> {
                List<ServerPlayer> here = online.stream().filter(p -> source.m_81372_() == null || p.m_9236_() == source.m_81372_()).toList();
                if (kind == 'r') { if (!here.isEmpty()) found.add(here.get((int) (Math.random() * here.size()))); }
                else {
                    Vec3 at = source.m_81371_();
                    here.stream().min(Comparator.comparingDouble(p -> at == null ? 0 : p.m_20182_().m_82557_(at))).ifPresent(found::add);
                }
            }
            default -> {
                for (ServerPlayer p : online)
                    if (uuid != null ? p.m_20148_().equals(uuid) : p.m_36316_().getName().equalsIgnoreCase(name)) found.add(p);
            }
        }
        return found;
    }

    /** findSinglePlayer */
    public ServerPlayer m_121163_(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = m_121166_(source);
        if (players.isEmpty()) throw NO_PLAYERS.create();
        if (players.size() > 1) throw TOO_MANY_PLAYERS.create();
        return players.get(0);
    }
}
