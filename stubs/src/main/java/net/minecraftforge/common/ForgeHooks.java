// Stand-in for Forge's net.minecraftforge.common.ForgeHooks.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

public class ForgeHooks {
    public static PlayerInteractEvent.RightClickBlock onRightClickBlock(Player player, InteractionHand hand, BlockPos pos, BlockHitResult hitVec) {
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hitVec);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    /** Posts the break event; returns the experience to drop (0 here) or -1 if a listener cancelled it. */
    public static int onBlockBreakEvent(Level level, GameType gameType, ServerPlayer player, BlockPos pos) {
        // This stub ignores gameType. Unlike Forge, it never cancels the event in advance when the
        // held item cannot attack the block or when the game mode limits breaking.
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, level.m_8055_(pos), player);
        return MinecraftForge.EVENT_BUS.post(event) ? -1 : 0;
    }

    /**
     * Uses the item on the block with the level capturing what it changes, then posts the place
     * event for those changes; if a listener cancels, the blocks are put back and the stack count is
     * put back.
     */
    public static InteractionResult onPlaceItemIntoWorld(UseOnContext context) {
        ItemStack stack = context.m_43722_();
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        // Only the count is saved here. Forge also saves the stack's tag and puts it back before
        // the event.
        int size = stack.m_41613_();
        BlockPos at = context.m_8083_();
        BlockSnapshot before = BlockSnapshot.create(level.m_46472_(), level, at);
        // Capture is turned on for every item here, while Forge leaves it off for buckets.
        level.captureBlockSnapshots = true;
        InteractionResult result;
        try {
            result = stack.m_41720_().m_6225_(context);
        } finally {
            level.captureBlockSnapshots = false;
        }
        if (result.m_19077_()) {
            List<BlockSnapshot> snapshots = new ArrayList<>(level.capturedBlockSnapshots);
            level.capturedBlockSnapshots.clear();
            // If nothing was captured, this stub adds the snapshot it took first; Forge does not
            // do this.
            if (snapshots.isEmpty() && level.m_8055_(at) != before.getReplacedBlock()) snapshots.add(before);
            int newSize = stack.m_41613_();
            stack.m_41764_(size);
            boolean denied = snapshots.size() > 1
                    ? ForgeEventFactory.onMultiBlockPlace(player, snapshots, context.m_43719_())
                    : snapshots.size() == 1 && ForgeEventFactory.onBlockPlace(player, snapshots.get(0), context.m_43719_());
            if (denied) {
                result = InteractionResult.FAIL;
                boolean wasRestoring = level.restoringBlockSnapshots;
                level.restoringBlockSnapshots = true;
                try {
                    for (int i = snapshots.size() - 1; i >= 0; i--) snapshots.get(i).restore(true, false);
                } finally {
                    level.restoringBlockSnapshots = wasRestoring;
                }
            } else {
                // This stub only puts the count back, and it does not award the item-used stat to
                // the player as Forge does.
                stack.m_41764_(newSize);
                // The placed blocks now hear they were placed, and their neighbours that they changed.
                for (BlockSnapshot snapshot : snapshots) {
                    BlockState old = snapshot.getReplacedBlock(), placed = level.m_8055_(snapshot.getPos());
                    placed.m_60696_(level, snapshot.getPos(), old, false);
                    level.markAndNotifyBlock(snapshot.getPos(), level.m_46745_(snapshot.getPos()), old, placed, snapshot.getFlag(), 512);
                }
            }
        }
        level.capturedBlockSnapshots.clear();
        return result;
    }
}
