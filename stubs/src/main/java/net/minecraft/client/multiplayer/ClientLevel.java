// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The client's copy of a level (a client-side Level); its sky effects come from the registered dimension effects. */
public class ClientLevel extends Level {
    private static final DimensionSpecialEffects OVERWORLD = new DimensionSpecialEffects.OverworldEffects();

    public ClientLevel(ResourceKey<Level> dimension) { super(dimension, true); }

    public DimensionSpecialEffects m_104583_() {
        return DimensionSpecialEffects.f_108857_.getOrDefault(m_46472_().m_135782_(), OVERWORLD);
    }

    /** A sound heard only here; nothing is played. */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}

    @Override public List<AbstractClientPlayer> m_6907_() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity e : allEntities()) if (e instanceof AbstractClientPlayer p) players.add(p);
        return players;
    }
}
