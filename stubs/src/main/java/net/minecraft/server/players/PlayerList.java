// Stand-in for Minecraft's net.minecraft.server.players.PlayerList.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** The players online on the server, and its operators. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    /** placeNewPlayer, without a network connection: the player joins the list and its level, then PlayerLoggedInEvent fires. */
    public void m_11261_(ServerPlayer player) {
        players.add(player);
        player.m_284548_().m_8834_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** remove: PlayerLoggedOutEvent fires, then the player leaves its level and the list. */
    public void m_11286_(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.m_284548_().m_143261_(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    /** respawn: the server makes the player anew at its respawn point; Clone, then PlayerRespawnEvent fire. */
    public ServerPlayer m_11236_(ServerPlayer old, boolean keepEverything) {
        players.remove(old);
        old.m_284548_().m_143261_(old, Entity.RemovalReason.DISCARDED);
        ServerLevel level = server.m_129880_(old.m_8963_());
        if (level == null) level = server.m_129783_();
        // The stored respawn point is used as it is, unlike vanilla, which first checks that the
        // bed or anchor is still valid.
        BlockPos at = old.m_8961_() != null ? old.m_8961_() : level.m_220360_();
        // The new player starts empty even with keepEverything, unlike vanilla, whose restoreFrom
        // copies the inventory and experience.
        ServerPlayer next = new ServerPlayer(server, level, old.m_36316_());
        next.connection.clientPlayer = old.connection.clientPlayer;
        next.connection.teleports = old.connection.teleports + 1;
        next.m_20234_(old.m_19879_());
        next.f_8941_.m_143473_(old.f_8941_.m_9290_());
        next.m_9158_(old.m_8963_(), old.m_8961_(), old.m_8962_(), old.m_8964_(), false);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(next, old, !keepEverything));
        next.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, old.m_8962_(), 0.0F);
        level.m_8845_(next);
        players.add(next);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(next, keepEverything));
        return next;
    }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() { return players; }

    /** getPlayer by UUID */
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }



    /** getViewDistance, in chunks */
    public int m_11312_() { return 10; }

    /** saveAll: player data is kept in memory here; nothing is written. */
    public void m_11302_() {}

    /** broadcastSystemMessage: every player gets the message in chat, or on the action bar if overlay. */
    public void m_240416_(Component message, boolean overlay) {
        for (ServerPlayer p : List.copyOf(players)) {
            if (overlay) p.m_5661_(message, true);
            else p.m_213846_(message);
        }
    }

    /** op */
    public void m_5749_(GameProfile profile) { ops.add(profile.getId()); }

    /** isOp */
    public boolean m_11303_(GameProfile profile) { return ops.contains(profile.getId()); }
}
