// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.server.level.ServerPlayerGameMode;

/**
 * The client's side of the player's actions: each is sent to the server (handled at its next tick)
 * and, where Minecraft's client does, also run on the client's own side at once.
 */
public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(ClientPacketListener connection) { this.connection = connection; }

    /** useItem: the server uses the held stack; so does the client, whose result takes the hand. */
    public InteractionResult m_233721_(Player player, InteractionHand hand) {
        if (player.m_5833_()) return InteractionResult.PASS;
        connection.send(c -> c.f_9743_.f_8941_.m_6261_(c.f_9743_, c.f_9743_.m_284548_(), c.f_9743_.m_21120_(hand), hand));
        ItemStack stack = player.m_21120_(hand);
        if (player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> result = stack.m_41682_(player.m_9236_(), player, hand);
        if (result.m_19095_() != stack) player.m_21008_(hand, result.m_19095_());
        return result.m_19089_();
    }

    /** useItemOn: the server uses the block or the held stack on it; the client runs the same on its own level at once. */
    public InteractionResult m_233732_(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        if (player.m_5833_()) return InteractionResult.PASS;
        connection.send(c -> c.f_9743_.f_8941_.m_7179_(c.f_9743_, c.f_9743_.m_284548_(), c.f_9743_.m_21120_(hand), hand, hit));
        return ServerPlayerGameMode.useItemOn(player, player.m_9236_(), player.m_21120_(hand), hand, hit, false, player.m_150110_().f_35937_);
    }

    /** interact: a right click on an entity, by the server's player on its entity, and by the client's on its copy. */
    public InteractionResult m_105226_(Player player, Entity target, InteractionHand hand) {
        if (player.m_5833_()) return InteractionResult.PASS;
        int id = target.m_19879_();
        connection.send(c -> { Entity at = c.f_9743_.m_9236_().m_6815_(id); if (at != null) c.f_9743_.m_36157_(at, hand); });
        return player.m_36157_(target, hand);
    }

    /** attack: a left click on an entity; the server's player attacks it, the client's swing recharges. */
    public void m_105223_(Player player, Entity target) {
        int id = target.m_19879_();
        connection.send(c -> { Entity at = c.f_9743_.m_9236_().m_6815_(id); if (at != null) c.f_9743_.m_5706_(at); });
        // The client's player does not attack the copy; Minecraft's runs attack and then
        // recharges, skipping both for spectators.
        if (!player.m_5833_()) player.m_36334_();
    }

    /** startDestroyBlock: a left click on a block; the server starts digging it. */
    public boolean m_105269_(BlockPos pos, Direction face) {
        connection.send(c -> c.f_9743_.f_8941_.startDestroyBlock(pos, face));
        // Always true; Minecraft's returns false outside the world border.
        return true;
    }

    /** releaseUsingItem: the held use is let go, on the server and on the client. */
    public void m_105277_(Player player) {
        connection.send(c -> c.f_9743_.m_21253_());
        player.m_21253_();
    }
}
