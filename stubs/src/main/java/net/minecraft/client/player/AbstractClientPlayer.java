// Stand-in for Minecraft's net.minecraft.client.player.AbstractClientPlayer.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public abstract class AbstractClientPlayer extends Player {
    /** The game mode the server last told the client about (Minecraft keeps it in the player info). */
    public GameType gameMode = GameType.SURVIVAL;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, BlockPos.f_121853_, 0.0F, profile);
    }

    public boolean m_5833_() { return gameMode == GameType.SPECTATOR; }
    public boolean m_7500_() { return gameMode == GameType.CREATIVE; }

    /**
     * Always false here; Minecraft's reports the profile's fetched skin, cape and elytra.
     */
    public boolean m_108555_() { return false; }  // cape loaded
    public boolean m_108559_() { return false; }  // skin loaded
    public boolean m_108562_() { return false; }  // elytra loaded
    public ResourceLocation m_108560_() { return DefaultPlayerSkin.m_118627_(m_20148_()); }
    public ResourceLocation m_108561_() { return null; }
    public ResourceLocation m_108563_() { return null; }
    public String m_108564_() { return DefaultPlayerSkin.m_118629_(m_20148_()); }
}
