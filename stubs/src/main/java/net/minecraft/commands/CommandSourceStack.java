// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    private static final SimpleCommandExceptionType NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final MinecraftServer server;
    private final Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 position, ServerLevel level, int permissionLevel,
                              MinecraftServer server, Entity entity) {
        this.source = source;
        this.worldPosition = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.server = server;
        this.entity = entity;
    }

    @Override public boolean m_6761_(int level) { return permissionLevel >= level; }

    @Override
    public Collection<String> m_5982_() {
        return server == null ? List.of() : server.m_6846_().m_11314_().stream().map(p -> p.m_36316_().getName()).toList();
    }

    /** getPosition */
    public Vec3 m_81371_() { return worldPosition; }
    /** getLevel */
    public ServerLevel m_81372_() { return level; }
    /** getServer */
    public MinecraftServer m_81377_() { return server; }
    /** getEntity */
    public Entity m_81373_() { return entity; }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw NOT_PLAYER.create();
    }


    /** sendSuccess: the message goes to the source; a player sees it in chat. */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        // Unlike Minecraft, allowLogging is ignored, so operators get no copy, and with no
        // accepting source the text goes to standard output.
        if (entity instanceof ServerPlayer player) player.m_213846_(message.get());
        else if (source.m_6999_()) source.m_213846_(message.get());
        else System.out.println("[chat] " + message.get().getString());
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        // Minecraft drops a failure the source does not accept and colours it red; here it is
        // printed plain.
        if (entity instanceof ServerPlayer player) player.m_213846_(message);
        else if (source.m_7028_()) source.m_213846_(message);
        else System.out.println("[chat] " + message.getString());
    }
}
