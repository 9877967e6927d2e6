// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import java.util.function.Consumer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.server.ServerLifecycleHooks;

/** The client side of the connection. Commands typed by the player go to the sink given here (the server of this process). */
public class ClientPacketListener {
    private final GameProfile localGameProfile;
    private final Consumer<String> commandSink;
    /** The last of the server's teleports this client has taken (see Minecraft.follow). */
    public int teleportTaken;

    public ClientPacketListener(GameProfile localGameProfile, Consumer<String> commandSink) {
        this.localGameProfile = localGameProfile;
        this.commandSink = commandSink;
    }

    public GameProfile getLocalGameProfile() { return localGameProfile; }

    /**
     * Sends the player's movement input of this tick to the server of this process, handled at its
     * next tick: the movement keys while riding, the sneak key when it went down or up (as
     * Minecraft's player command).
     */
    public void sendInput(float strafe, float forward, boolean jumping, boolean riding, boolean shift, boolean shiftChanged) {
        send(connection -> {
            if (riding) connection.handlePlayerInput(strafe, forward, jumping);
            if (shiftChanged) connection.handleShiftKey(shift);
        });
    }

    /** Sends where the client moved its player this tick, with the last teleport it took. */
    public void sendPosition(Player player) {
        int teleport = teleportTaken;
        double x = player.m_20185_(), y = player.m_20186_(), z = player.m_20189_();
        float yRot = player.m_146908_(), xRot = player.m_146909_();
        boolean onGround = player.m_20096_();
        send(connection -> connection.handleMovePlayer(teleport, x, y, z, yRot, xRot, onGround));
    }

    /** Sends a packet: the server handles it on its connection with this client's player at its next tick. */
    public void send(Consumer<ServerGamePacketListenerImpl> packet) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Dropped with no running server or no player of this profile; Minecraft's writes packets
        // to its network connection.
        if (server == null) return;
        server.m_6937_(() -> {
            ServerPlayer player = server.m_6846_().m_11259_(localGameProfile.getId());
            if (player != null) packet.accept(player.connection);
        });
    }

    /** Sends a command without its leading slash to the server. */
    public void m_246623_(String command) { if (commandSink != null) commandSink.accept(command); }
}
