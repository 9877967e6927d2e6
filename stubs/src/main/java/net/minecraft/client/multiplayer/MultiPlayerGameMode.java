// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The client's side of the player's actions; in Minecraft it sends them to the server. This one
 * sends nothing and answers PASS: the launcher gives the client a subclass that hands each action
 * to the in-process server.
 */
public class MultiPlayerGameMode {
    public InteractionResult m_233721_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public InteractionResult m_233732_(LocalPlayer player, InteractionHand hand, BlockHitResult hit) { return InteractionResult.PASS; }
    public InteractionResult m_105226_(Player player, Entity target, InteractionHand hand) { return InteractionResult.PASS; }
    public void m_105223_(Player player, Entity target) {}
    public boolean m_105269_(BlockPos pos, Direction face) { return false; }
    public void m_105277_(Player player) {}
}
