// Stand-in for Forge's net.minecraftforge.common.util.FakePlayer.
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** A server player that no person controls: not in the level, silent, does not tick. */
public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile name) {
        super(level.m_7654_(), level, name);
    }

    public void m_240418_(Component message, boolean overlay) {}
    public void m_8119_() {}
    public boolean m_6673_(net.minecraft.world.damagesource.DamageSource source) { return true; }
}
