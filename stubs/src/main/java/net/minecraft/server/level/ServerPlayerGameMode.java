// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.ForgeHooks;

public class ServerPlayerGameMode {
    protected final ServerPlayer f_9245_;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) { f_9245_ = player; }

    public GameType m_9290_() { return gameModeForPlayer; }
    public boolean m_9295_() { return gameModeForPlayer == GameType.CREATIVE; }

    /** Sets the game mode and the abilities that go with it; false when it already was that mode. */
    public boolean m_143473_(GameType mode) {
        if (mode == gameModeForPlayer) return false;
        gameModeForPlayer = mode;
        Abilities a = f_9245_.m_150110_();
        boolean creative = mode == GameType.CREATIVE, spectator = mode == GameType.SPECTATOR;
        a.f_35936_ = creative || spectator;
        a.f_35937_ = creative;
        a.f_35934_ = creative || spectator;
        if (!a.f_35936_) a.f_35935_ = false;
        if (spectator) a.f_35935_ = true;
        a.f_146793_ = mode != GameType.ADVENTURE && !spectator;
        f_9245_.m_6885_();
        return true;
    }

    /** Breaks the block as the player: Forge's BreakEvent may refuse it; survival players get the drops. */
    public boolean m_9280_(BlockPos pos) {
        ServerLevel level = f_9245_.m_284548_();
        if (gameModeForPlayer == GameType.SPECTATOR || gameModeForPlayer == GameType.ADVENTURE) return false;
        if (level.m_8055_(pos).m_60795_()) return false;
        if (ForgeHooks.onBlockBreakEvent(level, gameModeForPlayer, f_9245_, pos) == -1) return false;
        return level.m_46961_(pos, !m_9295_());
    }
}
