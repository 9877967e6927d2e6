// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** An entity's id and its motion when the packet was made. */
public class ClientboundSetEntityMotionPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final Vec3 motion;

    /**
     * The motion is kept exact here, unlike Minecraft, which clamps each axis to ±3.9.
     */
    public ClientboundSetEntityMotionPacket(Entity entity) { this.id = entity.m_19879_(); this.motion = entity.m_20184_(); }

    public int id() { return id; }
    public Vec3 motion() { return motion; }
}
