// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import java.util.function.Consumer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

/** The client side of the connection. Commands typed by the player go to the sink given here (the server of this process). */
public class ClientPacketListener {
    private final GameProfile localGameProfile;
    private final Consumer<String> commandSink;

    public ClientPacketListener(GameProfile localGameProfile, Consumer<String> commandSink) {
        this.localGameProfile = localGameProfile;
        this.commandSink = commandSink;
    }

    public GameProfile getLocalGameProfile() { return localGameProfile; }

    /**
     * Sends the player's movement input of this tick to the server of this process, handled at its
     * next tick (the sneak key only when it went down or up, as Minecraft's player command).
     */
    public void sendInput(float strafe, float forward, boolean jumping, boolean shift, boolean shiftChanged) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        server.m_6937_(() -> {
            ServerPlayer player = server.m_6846_().m_11259_(localGameProfile.getId());
            if (player == null) return;
            player.connection.handlePlayerInput(strafe, forward, jumping);
            if (shiftChanged) player.connection.handleShiftKey(shift);
        });
    }

    /** Sends a command without its leading slash to the server. */
    public void m_246623_(String command) { if (commandSink != null) commandSink.accept(command); }
}
