// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;

public class ServerPlayerGameMode {
    protected final ServerPlayer f_9245_;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    private BlockPos destroying;
    private long destroyStart;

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
        // Adventure players never break blocks here, unlike vanilla, which lets them break blocks
        // their held item is allowed to destroy.
        if (gameModeForPlayer == GameType.SPECTATOR || gameModeForPlayer == GameType.ADVENTURE) return false;
        if (level.m_8055_(pos).m_60795_()) return false;
        if (ForgeHooks.onBlockBreakEvent(level, gameModeForPlayer, f_9245_, pos) == -1) return false;
        // The drop flag ignores the tool, unlike vanilla, which drops only when the player has the
        // right tool, and which also wears the tool.
        return level.m_46961_(pos, !m_9295_());
    }

    /**
     * Left click on a block (handleBlockBreakAction, START_DESTROY_BLOCK): Forge's LeftClickBlock may
     * cancel it; a creative player, or one whose first tick of digging already finishes it, breaks
     * the block at once; otherwise digging it starts.
     */
    public void startDestroyBlock(BlockPos pos, Direction face) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(f_9245_, pos, face, PlayerInteractEvent.LeftClickBlock.Action.START))) return;
        ServerLevel level = f_9245_.m_284548_();
        // The block's attack hook is never called here, unlike vanilla, which calls it when a
        // player starts digging a block that is not air.
        if (m_9295_() || level.m_8055_(pos).m_60625_(f_9245_, level, pos) >= 1F) { m_9280_(pos); return; }
        destroying = pos.m_7949_();
        destroyStart = level.m_46467_();
    }

    /** STOP_DESTROY_BLOCK: the client finished digging; the block breaks if the ticks dug since the start get it (nearly) done. */
    public void stopDestroyBlock(BlockPos pos) {
        if (!pos.equals(destroying)) return;
        ServerLevel level = f_9245_.m_284548_();
        destroying = null;
        if (level.m_8055_(pos).m_60625_(f_9245_, level, pos) * (level.m_46467_() - destroyStart + 1) >= .7F) m_9280_(pos);
    }

    /** useItemOn: the server's player uses the block, or the held stack on it (see useItemOn below). */
    public InteractionResult m_7179_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        return useItemOn(player, level, stack, hand, hit, gameModeForPlayer == GameType.SPECTATOR, m_9295_());
    }

    /**
     * useItemOn, as the server and the client each run it: Forge's RightClickBlock first; then the
     * block's use, unless the player sneaks with something in hand that does not let sneaking
     * through; then the item's use on the block: on the server Forge's placing (with its place
     * event), on the client the item's own. A creative player keeps the stack's count.
     */
    public static InteractionResult useItemOn(Player player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit, boolean spectator, boolean creative) {
        BlockPos pos = hit.m_82425_();
        PlayerInteractEvent.RightClickBlock event = ForgeHooks.onRightClickBlock(player, hand, pos, hit);
        if (event.isCanceled()) return event.getCancellationResult();
        if (spectator) return InteractionResult.PASS;
        ItemStack main = player.m_21205_(), off = player.m_21206_();
        boolean holding = !main.m_41619_() || !off.m_41619_();
        boolean bypass = (main.m_41619_() || main.m_41720_().doesSneakBypassUse(main, level, pos, player))
                && (off.m_41619_() || off.m_41720_().doesSneakBypassUse(off, level, pos, player));
        if (event.getUseBlock() == Event.Result.ALLOW || event.getUseBlock() != Event.Result.DENY && !(player.m_6144_() && holding && !bypass)) {
            InteractionResult result = level.m_8055_(pos).m_60664_(level, player, hand, hit);
            if (result.m_19077_()) return result;
        }
        if (event.getUseItem() == Event.Result.DENY || stack.m_41619_() || player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        int count = stack.m_41613_();
        UseOnContext context = new UseOnContext(player, hand, hit);
        InteractionResult result = level.f_46443_ ? stack.m_41661_(context) : ForgeHooks.onPlaceItemIntoWorld(context);
        if (creative) stack.m_41764_(count);
        return result;
    }

    /** useItem: the held stack's use runs unless the player spectates or the item cools down; its result takes the hand. */
    public InteractionResult m_6261_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        // Forge's RightClickItem is never posted here, and a creative player's stack is not
        // restored, unlike Forge's useItem.
        if (gameModeForPlayer == GameType.SPECTATOR || player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> result = stack.m_41682_(level, player, hand);
        if (result.m_19095_() != stack) player.m_21008_(hand, result.m_19095_());
        return result.m_19089_();
    }
}
