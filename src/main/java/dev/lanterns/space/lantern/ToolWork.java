/*
 * Queues area work for enlarged energy tools while events fire and then replays it at the end of
 * each server tick: mining the plane around a broken block, repeating a right-click use across a
 * plane, and spreading a melee hit to nearby living entities. Each queued record stores the
 * player, level, the tool's "Lease" UUID and its ToolSize, and tick() checks all of them again
 * before acting, so swapping, resizing or invalidating the tool in between drops the work.
 * EXPANDING and USING mark players whose expansion is running, so the breaks, uses and damage that
 * expansion causes do not queue more work. stop() clears all static state when the server stops.
 */
package dev.lanterns.space.lantern;

import dev.lanterns.space.SpaceTravel;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lanternsspace")
public final class ToolWork {
    /**
     * Snapshot of one primary block break; before is the state at queue time, and tick() only
     * expands once the block at pos no longer matches it.
     */
    private record Pending(
            ServerPlayer player, ServerLevel level, BlockPos pos, BlockState before,
            Direction face, UUID lease, ToolSize size) {
    }

    /**
     * Keyed by player UUID, so each player has at most one pending break per tick, and a later put
     * replaces an earlier one.
     */
    private static final Map<UUID, Pending> MINING = new LinkedHashMap<>();
    /**
     * Holds players whose mining plane or strike spread is running; queueMining and sweep ignore
     * them, so blocks broken and hits dealt by the expansion do not chain into further expansion.
     */
    private static final Set<UUID> EXPANDING = new HashSet<>();

    /**
     * health is the target's health when the hit was queued; tick() spreads the hit only if the
     * target ends the tick lower than that.
     */
    private record Strike(
            ServerPlayer player, LivingEntity target, float health,
            float damage, UUID lease, ToolSize size) {
    }

    private static final Map<UUID, Strike> STRIKES = new LinkedHashMap<>();

    /**
     * expected and adjacent are the clicked block and its neighbour on the clicked face as they
     * were right after the primary use, and tick() requires both to be unchanged.
     */
    private record Use(
            ServerPlayer player, ServerLevel level, UseOnContext context,
            HandheldAbility ability, BlockState expected, BlockState adjacent,
            UUID lease, ToolSize size) {
    }

    private static final Map<UUID, Use> USES = new LinkedHashMap<>();

    /**
     * Records a right-click use for replay only when the primary use visibly changed the world.
     * before and adjacentBefore are the states from before that use.
     */
    public static void queueUse(ServerPlayer p, UseOnContext context,
                                HandheldAbility ability, BlockState before, BlockState adjacentBefore) {
        ItemStack tool = p.m_21205_();
        if (!USING.contains(p.m_20148_()) && !p.m_6144_() && ToolSize.of(tool) != ToolSize.HANDHELD) {
            BlockState expected = p.m_9236_().m_8055_(context.m_8083_());
            BlockState adjacent = p.m_9236_().m_8055_(context.m_8083_().m_121945_(context.m_43719_()));
            // Both states unchanged means the use did nothing, for example a hoe on stone, so
            // nothing is queued.
            if (expected.equals(before) && adjacent.equals(adjacentBefore)) {
                return;
            }
            USES.put(p.m_20148_(), new Use(p, p.m_284548_(), context, ability, expected, adjacent,
                    tool.m_41783_().m_128342_("Lease"), ToolSize.of(tool)));
        }
    }

    /**
     * Records a block break for area mining. It only applies to non-handheld energy tools with a
     * mining ability, and only when the player is not sneaking and not already expanding.
     */
    public static void queueMining(ServerPlayer p, BlockPos pos, BlockState before) {
        ItemStack tool = p.m_21205_();
        if (!EXPANDING.contains(p.m_20148_()) && !p.m_6144_() && ToolSize.of(tool) != ToolSize.HANDHELD
                && tool.m_41720_() instanceof EnergyTool energy && mining(energy.ability)) {
            // Capture the face actually struck now, while the block is still there.
            BlockHitResult hit = p.m_9236_().m_45547_(new ClipContext(p.m_146892_(),
                    p.m_146892_().m_82549_(p.m_20154_().m_82490_(6)), ClipContext.Block.OUTLINE,
                    ClipContext.Fluid.NONE, p));
            // The break is queued only if a 6-block ray along the look vector hits this exact
            // position, so the stored face is the one the player aimed at.
            if (hit.m_6662_() == HitResult.Type.BLOCK && hit.m_82425_().equals(pos)) {
                MINING.put(p.m_20148_(), new Pending(p, p.m_284548_(), pos.m_7949_(), before,
                        hit.m_82434_(), tool.m_41783_().m_128342_("Lease"), ToolSize.of(tool)));
            }
        }
    }

    /**
     * Lists the abilities that take part in area mining. IGNITER and SWORD are left out, so they
     * never queue a break.
     */
    private static boolean mining(HandheldAbility ability) {
        return ability == HandheldAbility.PICKAXE || ability == HandheldAbility.AXE
                || ability == HandheldAbility.SHOVEL || ability == HandheldAbility.HOE;
    }

    /**
     * Aims a COLLIDER ray from the eye at a point 0.001 outside the given face. For pos (0,64,0)
     * and face UP, the target is (0.5, 65.001, 0.5). The face counts as visible if the ray hits
     * nothing or hits only this block.
     */
    public static boolean visible(ServerPlayer p, BlockPos pos, Direction face) {
        Vec3 point = Vec3.m_82512_(pos).m_82549_(Vec3.m_82528_(face.m_122436_()).m_82490_(0.501));
        BlockHitResult hit = p.m_9236_().m_45547_(new ClipContext(p.m_146892_(), point,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        return hit.m_6662_() == HitResult.Type.MISS || hit.m_82425_().equals(pos);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // The queues are drained once per tick, in the END phase, after that tick's events have
        // filled them.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // The queue is copied and then cleared, so any entry added while processing waits for the
        // next tick and is not handled in this loop.
        List<Pending> work = List.copyOf(MINING.values());
        MINING.clear();
        for (Pending next : work) {
            ServerPlayer p = next.player;
            ItemStack tool = p.m_21205_();
            ServerLevel level = p.m_284548_();
            // Skips the work when the player changed level, the tool or input check fails, the
            // tool now has a different lease or size, or the original block still equals its old
            // state (the break did not happen).
            if (level != next.level || !EnergyEquipment.valid(p, tool) || !EnergyEquipment.ownsInput(p)
                    || !next.lease.equals(tool.m_41783_().m_128342_("Lease")) || ToolSize.of(tool) != next.size
                    || level.m_8055_(next.pos).equals(next.before)) {
                continue;
            }
            // Starts at 1 to count the primary block, which the player already broke.
            int broken = 1;
            EXPANDING.add(p.m_20148_());
            try {
                // The plane is built from the stored face, so mining a wall face spreads sideways
                // and up, and mining a floor spreads horizontally.
                for (BlockPos pos : next.size.plane(next.pos, next.face)) {
                    // Rejects the centre block, positions with no loaded chunk, positions outside
                    // the world border, positions past 81 squared distance (nine blocks) from the
                    // player, and positions the player may not interact with. The tool is also
                    // checked again for each block, since breaking can wear or change it.
                    if (pos.equals(next.pos) || !level.m_46805_(pos) || !level.m_6857_().m_61937_(pos)
                            || p.m_20238_(Vec3.m_82512_(pos)) > 81 || !EnergyEquipment.valid(p, tool)
                            || !p.m_36326_() || !level.m_7966_(p, pos)) {
                        continue;
                    }
                    BlockState state = level.m_8055_(pos);
                    // Skips air, blocks holding a fluid, block entities, blocks with a negative
                    // destroy value, blocks this tool mines at speed 1.0 or less, blocks needing a
                    // correct tool this one isn't, loot blocks claimed by EnergyCircuits, and
                    // blocks whose face is hidden from the player.
                    if (state.m_60795_() || !state.m_60819_().m_76178_() || state.m_155947_()
                            || state.m_60800_(level, pos) < 0 || tool.m_41691_(state) <= 1.0F
                            || state.m_60834_() && !tool.m_41735_(state)
                            || EnergyCircuits.ownsLoot(level, pos, state) || !visible(p, pos, next.face)) {
                        continue;
                    }
                    // Only successful breaks add to the count shown in the message.
                    if (p.f_8941_.m_9280_(pos)) {
                        broken++;
                    }
                    // Once the off-hand charge drops below 4, the rest of the plane is left
                    // unmined.
                    if (GreenLantern.charge(p.m_21206_()) < 4) {
                        break;
                    }
                }
            } finally {
                // This runs in finally so that an exception during a break cannot leave the player
                // marked as expanding, which would block all later area mining and sweeps.
                EXPANDING.remove(p.m_20148_());
            }
            SpaceTravel.message(p, next.size.label + ": " + broken
                    + " blocks mined. Sneak mines one.");
        }
        List<Use> uses = List.copyOf(USES.values());
        USES.clear();
        for (Use use : uses) {
            ServerPlayer p = use.player;
            ItemStack tool = p.m_21205_();
            BlockPos pos = use.context.m_8083_();
            // Replays the use only if the tool and lease still match and both blocks still hold
            // the states recorded right after the primary use.
            if (p.m_9236_() != use.level || !EnergyEquipment.valid(p, tool) || !EnergyEquipment.ownsInput(p)
                    || !use.lease.equals(tool.m_41783_().m_128342_("Lease"))
                    || ToolSize.of(tool) != use.size
                    || !p.m_9236_().m_8055_(pos).equals(use.expected)
                    || !p.m_9236_().m_8055_(pos.m_121945_(use.context.m_43719_())).equals(use.adjacent)) {
                continue;
            }
            extraUse(p, use.context, use.ability);
        }
        List<Strike> strikes = List.copyOf(STRIKES.values());
        STRIKES.clear();
        for (Strike strike : strikes) {
            ServerPlayer p = strike.player;
            ItemStack tool = p.m_21205_();
            // The spread happens only if the hit really lowered the target's health and the target
            // is still in the player's level.
            if (p.m_9236_() == strike.target.m_9236_() && strike.target.m_21223_() < strike.health
                    && EnergyEquipment.valid(p, tool) && EnergyEquipment.ownsInput(p)
                    && strike.lease.equals(tool.m_41783_().m_128342_("Lease"))
                    && ToolSize.of(tool) == strike.size) {
                expandStrike(p, strike.target, strike.size, strike.damage);
            }
        }
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        // Static maps outlive a server, so stopping one clears every queue and guard before
        // another server starts in the same process.
        MINING.clear();
        STRIKES.clear();
        EXPANDING.clear();
        USES.clear();
        USING.clear();
        FloatingTool.clear();
    }

    private static final Set<UUID> USING = new HashSet<>();

    /**
     * Applies the same use to each position in the plane around the clicked block, re-entering the
     * tool's own use logic for each one.
     */
    private static void extraUse(ServerPlayer p, UseOnContext context, HandheldAbility ability) {
        ItemStack tool = p.m_21205_();
        ToolSize size = ToolSize.of(tool);
        // USING.add returns false while an expansion for this player is running. That guards
        // against re-entry, because the nested use call also reaches queueUse, which checks USING.
        if (size == ToolSize.HANDHELD || p.m_6144_() || !USING.add(p.m_20148_())) {
            return;
        }
        try {
            // An axe strips across the clicked face, for example a log wall. Hoe, shovel and
            // igniter always work on a horizontal plane facing up.
            Direction sharedFace = ability == HandheldAbility.AXE ? context.m_43719_() : Direction.UP;
            for (BlockPos pos : size.plane(context.m_8083_(), sharedFace)) {
                if (pos.equals(context.m_8083_()) || !p.m_9236_().m_46805_(pos)
                        || !p.m_9236_().m_6857_().m_61937_(pos) || !p.m_36326_()
                        || !p.m_9236_().m_7966_(p, pos) || !EnergyEquipment.canPay(p, tool, 15)) {
                    continue;
                }
                BlockState state = p.m_9236_().m_8055_(pos);
                if (state.m_155947_() || EnergyCircuits.ownsLoot(p.m_284548_(), pos, state)
                        || !visible(p, pos, sharedFace)) {
                    continue;
                }
                // A fake hit at the centre of the shared face lets each position be used as if the
                // player had clicked it.
                BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos)
                        .m_82549_(Vec3.m_82528_(sharedFace.m_122436_()).m_82490_(0.5)), sharedFace, pos, false);
                UseOnContext secondary = new UseOnContext(p, InteractionHand.MAIN_HAND, hit);
                boolean eligible = switch (ability) {
                    // The true flag only simulates the change, so it checks eligibility without
                    // changing the block.
                    case HOE -> state.getToolModifiedState(secondary, ToolActions.HOE_TILL, true) != null;
                    case SHOVEL -> state.getToolModifiedState(secondary, ToolActions.SHOVEL_FLATTEN, true) != null;
                    case AXE -> state.getToolModifiedState(secondary, ToolActions.AXE_STRIP, true) != null;
                    // The igniter only acts on blocks that pass this solidity check and have air
                    // directly above them.
                    case IGNITER -> state.m_60804_(p.m_9236_(), pos)
                            && p.m_9236_().m_8055_(pos.m_7494_()).m_60795_();
                    default -> false;
                };
                if (!eligible) {
                    continue;
                }
                // Forge listeners may cancel or deny the extra use.
                PlayerInteractEvent.RightClickBlock vetoed = ForgeHooks.onRightClickBlock(
                        p, InteractionHand.MAIN_HAND, pos, hit);
                // A cancelled event or a denied item use skips just this position, and the rest of
                // the plane still goes ahead.
                if (vetoed.isCanceled() || vetoed.getUseItem() == Event.Result.DENY) {
                    continue;
                }
                // The tool's own use logic does the real change on this block.
                tool.m_41661_(secondary);
            }
        } finally {
            USING.remove(p.m_20148_());
        }
    }

    /**
     * LOWEST priority lets this listener see the final amount after other listeners, and cancelled
     * or zero-damage events are skipped.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void sweep(LivingDamageEvent event) {
        if (!event.isCanceled() && event.getSource().m_7640_() instanceof ServerPlayer p
                && event.getAmount() > 0 && !EXPANDING.contains(p.m_20148_()) && !p.m_6144_()) {
            ItemStack tool = p.m_21205_();
            ToolSize size = ToolSize.of(tool);
            if (EnergyEquipment.valid(p, tool) && size != ToolSize.HANDHELD
                    && tool.m_41720_() instanceof EnergyTool energy
                    && (energy.ability == HandheldAbility.SWORD || energy.ability == HandheldAbility.AXE)) {
                // Defer the area hit to the end of the server tick.
                LivingEntity primary = event.getEntity();
                // putIfAbsent keeps the first qualifying hit of the tick, so several hits in one
                // tick spread only once.
                STRIKES.putIfAbsent(p.m_20148_(), new Strike(p, primary, primary.m_21223_(),
                        event.getAmount(), tool.m_41783_().m_128342_("Lease"), size));
            }
        }
    }

    /**
     * Hurts living entities near the primary target with the same hit, capped at 20, and charges 8
     * energy for each hurt that lands.
     */
    private static void expandStrike(ServerPlayer p, LivingEntity primary, ToolSize size, float damage) {
        ItemStack tool = p.m_21205_();
        // The search box grows by the size radius sideways and by 1 block up and down. It excludes
        // the attacker, the primary target, allies, the player's own tamed animals, anything out
        // of sight, and anything past 49 squared distance (seven blocks).
        List<LivingEntity> victims = p.m_9236_().m_6443_(LivingEntity.class,
                primary.m_20191_().m_82377_(size.radius, 1, size.radius),
                e -> e != p && e != primary && e.m_6084_() && !e.m_7307_(p)
                        && !(e instanceof TamableAnimal owned && owned.m_21830_(p))
                        && p.m_142582_(e) && p.m_20280_(e) <= 49);
        EXPANDING.add(p.m_20148_());
        try {
            int count = 0;
            for (LivingEntity victim : victims) {
                // The counter is incremented before the comparison, so at most 24 victims are
                // processed. The spread also stops once 8 energy can no longer be paid.
                if (++count > 24 || !EnergyEquipment.canPay(p, tool, 8)) {
                    break;
                }
                // Other players are hit only when the attacker is allowed to harm them.
                if (victim instanceof Player player && !p.m_7099_(player)) {
                    continue;
                }
                if (victim.m_6469_(p.m_269291_().m_269075_(p), Math.min(20, damage))) {
                    // Energy is charged only when the hurt call reports that damage was applied.
                    EnergyEquipment.pay(p, tool, 8);
                }
            }
        } finally {
            EXPANDING.remove(p.m_20148_());
        }
    }

    /**
     * All members are static, so no instances are made.
     */
    private ToolWork() {
    }
}
