// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import java.util.function.Consumer;

/** The client side of the connection. Commands typed by the player go to the sink given here (the server of this process). */
public class ClientPacketListener {
    private final GameProfile localGameProfile;
    private final Consumer<String> commandSink;

    public ClientPacketListener(GameProfile localGameProfile, Consumer<String> commandSink) {
        this.localGameProfile = localGameProfile;
        this.commandSink = commandSink;
    }

    public GameProfile getLocalGameProfile() { return localGameProfile; }

    /** Sends a command without its leading slash to the server. */
    public void m_246623_(String command) { if (commandSink != null) commandSink.accept(command); }
}
