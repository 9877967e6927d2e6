/*
 * Runs server-side ring charging sessions, either from a battery block the player aims at or from
 * a lantern item held in the other hand. begin checks the request, records a Session in ACTIVE and
 * flags the ring with "LanternCharging". tick then rechecks every condition on each player tick:
 * it ends the session with clear on any mismatch, and otherwise adds charge and shows effects.
 * pickup and collect let a sneaking player left-click a battery to take it into a free slot as a
 * lantern item that keeps its block data.
 */
package dev.lanterns.space.lantern;

import dev.lanterns.space.SpaceTravel;
import dev.lanterns.space.lantern.backup.BackupService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "lanternsspace")
public final class LanternCharging {
    /**
     * Snapshot that tick compares against each tick. ring is the BackupService id, source is null
     * for portable charging, hand holds the ring, and lantern is the other-hand stack, compared by
     * reference.
     */
    private record Session(UUID ring, String dimension, BlockPos source, InteractionHand hand, ItemStack lantern) {}

    /**
     * One session per player UUID. Held only in memory, so sessions do not survive a restart, but
     * the ring tags do.
     */
    private static final Map<UUID, Session> ACTIVE = new HashMap<>();

    public static boolean tagged(ItemStack ring) { return ring.m_41782_() && ring.m_41783_().m_128471_("LanternCharging"); }

    public static boolean active(Player p) { return tagged(GreenLantern.ring(p)); }

    /**
     * Charging is refused while space travel is active, a construct modal or bar is open, or
     * PhysicsGrab reports a held object. Two player-state checks also apply.
     */
    public static boolean owns(ServerPlayer p) {
        return p.m_6084_() && !p.m_5833_() && !SpaceTravel.active(p) && !ConstructNetwork.modal(p) && !ConstructNetwork.bar(p) && PhysicsGrab.held(p) == null;
    }

    /**
     * Ring in one hand and lantern in the other, in either arrangement.
     */
    public static boolean portable(Player p) {
        return p.m_21205_().m_150930_(LanternContent.RING.get()) && p.m_21206_().m_150930_(LanternContent.LANTERN.get())
                || p.m_21206_().m_150930_(LanternContent.RING.get()) && p.m_21205_().m_150930_(LanternContent.LANTERN.get());
    }

    /**
     * Without a source, a portable pair is required. Client players skip the whole server block
     * and only start using the ring hand, so both sides still return true.
     */
    public static boolean begin(Player p, BlockPos source) {
        ItemStack ring = GreenLantern.ring(p);
        if (ring.m_41619_() || source == null && !portable(p)) return false;
        // The ring's hand is found by reference comparison with the main-hand stack; any other
        // case is treated as the off hand.
        InteractionHand hand = p.m_21205_() == ring ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        if (p instanceof ServerPlayer sp) {
            if (!owns(sp) || source != null && (!validBlock(sp, source) || !sp.m_9236_().m_7966_(sp, source))) return false;
            ConstructLibrary.ensure(ring);
            // Must run before ACTIVE.put and the tagging, because clear removes the map entry and
            // strips both ring keys.
            clear(sp);
            ItemStack other = p.m_21120_(hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
            ACTIVE.put(p.m_20148_(), new Session(BackupService.ringId(ring), p.m_9236_().m_46472_().m_135782_().toString(), source == null ? null : source.m_7949_(), hand, other));
            ring.m_41784_().m_128379_("LanternCharging", true);
            if (source != null) {
                // Stores the battery position packed into a long for other readers of the ring
                // tag.
                ring.m_41783_().m_128356_("LanternChargeSource", source.m_121878_());
                if (p.m_9236_().m_7702_(source) instanceof BatteryData b) { b.copyPalette(ring); b.pulse(); }
            } else { ring.m_41783_().m_128473_("LanternChargeSource"); LanternPalette.copyToLantern(other, ring); }
            p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 0.35F, 1.5F);
        }
        p.m_6672_(hand); return true;
    }

    // The battery must be loaded, within five blocks and the block the player is looking at.
    private static boolean validBlock(ServerPlayer p, BlockPos pos) {
        if (!p.m_9236_().m_46805_(pos) || p.m_20238_(pos.m_252807_()) > 25 || !p.m_9236_().m_8055_(pos).m_60713_(LanternContent.BATTERY.get())) return false;
        BlockHitResult hit = p.m_9236_().m_45547_(new ClipContext(p.m_146892_(), p.m_146892_().m_82549_(p.m_20154_().m_82490_(5)), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, p));
        return hit.m_6662_() == HitResult.Type.BLOCK && hit.m_82425_().equals(pos);
    }

    /**
     * Returns false only when there is neither a session nor a tagged ring; otherwise clears both.
     */
    public static boolean release(ServerPlayer p) { if (!ACTIVE.containsKey(p.m_20148_()) && !active(p)) return false; clear(p); return true; }

    public static void clear(ServerPlayer p) {
        ACTIVE.remove(p.m_20148_());
        // Strips the tags from rings in two of the inventory's stack lists, not only the held
        // ring.
        for (ItemStack s : p.m_150109_().f_35974_) clean(s); for (ItemStack s : p.m_150109_().f_35976_) clean(s);
    }

    private static void clean(ItemStack s) { if (s.m_150930_(LanternContent.RING.get()) && s.m_41782_()) { s.m_41783_().m_128473_("LanternCharging"); s.m_41783_().m_128473_("LanternChargeSource"); } }

    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent e) {
        // Only the END phase on the server is handled.
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        Session s = ACTIVE.get(p.m_20148_()); ItemStack ring = GreenLantern.ring(p);
        // Without a session, for example after a restart empties ACTIVE, a leftover tag is
        // removed.
        if (s == null) { if (tagged(ring)) clean(ring); return; }
        // Any broken condition ends the session: a lost owns state, the ring no longer in use in
        // the same hand, a different ring id or dimension, the battery no longer valid, or the
        // portable pair gone or its lantern stack replaced.
        if (!owns(p) || !p.m_6117_() || p.m_7655_() != s.hand || p.m_21211_() != ring
                || !s.ring.equals(BackupService.ringId(ring)) || !s.dimension.equals(p.m_9236_().m_46472_().m_135782_().toString())
                || (s.source != null ? !validBlock(p, s.source) : !portable(p) || p.m_21120_(s.hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND) != s.lantern)) {
            clear(p); p.m_5810_(); return;
        }
        // At full charge the tick returns early, so the session stays open but no effects run.
        int before = GreenLantern.charge(ring); if (before >= GreenLantern.CAPACITY) return;
        // Adds 100 per tick, capped. With before = CAPACITY - 30, the result is CAPACITY, not
        // CAPACITY + 70.
        ring.m_41784_().m_128405_("Charge", Math.min(GreenLantern.CAPACITY, before + 100));
        if (s.source != null && p.m_9236_().m_7702_(s.source) instanceof BatteryData b) b.pulse();
        int rgb = GreenLantern.color(ring);
        // Unpacks 0xRRGGBB into 0..1 floats. For example, 0x33CC66 gives 0.2, 0.8, 0.4.
        Vector3f color = new Vector3f(((rgb >> 16) & 255) / 255F, ((rgb >> 8) & 255) / 255F, (rgb & 255) / 255F);
        Vec3 origin = s.source == null ? p.m_20182_().m_82520_(0, 0.95, 0) : s.source.m_252807_().m_82520_(0, 0.04, 0);
        // Three dust particles every third player tick.
        if (p.f_19797_ % 3 == 0) p.m_284548_().m_8767_(new DustParticleOptions(color, 1.0F), origin.f_82479_, origin.f_82480_, origin.f_82481_, 3, 0.18, 0.2, 0.18, 0);
        if (s.source != null && p.m_9236_().m_7702_(s.source) instanceof BatteryData lantern) signature(p.m_284548_(), lantern.powerId, origin, p.f_19797_);
        // Plays only on the tick that reaches capacity, because the next tick returns early.
        if (before + 100 >= GreenLantern.CAPACITY) p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.7F, 1.15F);
    }

    // Extra particles per power type while charging from a battery.
    static void signature(ServerLevel level, String power, Vec3 at, int tick) {
        // A null power maps to "", which falls to default and adds no particles. Each power has
        // its own tick interval and spread.
        switch (power == null ? "" : power) {
            case "red" -> { if (tick % 6 == 0) level.m_8767_(ParticleTypes.f_175834_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 1, 0.1, 0.06, 0.1, 0.01); }
            case "orange" -> { if (tick % 5 == 0) level.m_8767_(ParticleTypes.f_175828_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 3, 0.3, 0.35, 0.3, 0.2); }
            case "violet" -> { if (tick % 14 == 0) level.m_8767_(ParticleTypes.f_123750_, at.f_82479_, at.f_82480_ + 0.65, at.f_82481_, 1, 0.12, 0.05, 0.12, 0); }
            case "blue" -> { if (tick % 6 == 0) level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_ + 0.6, at.f_82481_, 1, 0.08, 0.05, 0.08, 0.02); }
            case "indigo" -> { if (tick % 3 == 0) level.m_8767_(ParticleTypes.f_123809_, at.f_82479_, at.f_82480_ + 0.1, at.f_82481_, 4, 0.5, 0.4, 0.5, 0.4); }
            case "black" -> { if (tick % 4 == 0) level.m_8767_(ParticleTypes.f_123762_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 2, 0.12, 0.1, 0.12, 0.005); }
            case "white" -> { if (tick % 8 == 0) level.m_8767_(ParticleTypes.f_123748_, at.f_82479_, at.f_82480_ + 0.35, at.f_82481_, 1, 0.25, 0.25, 0.25, 0); }
            default -> {}
        }
    }

    /**
     * LOWEST priority lets earlier handlers cancel first. A sneaking left-click on a battery is
     * cancelled, which stops normal breaking.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST) public static void pickup(PlayerInteractEvent.LeftClickBlock e) {
        Player p = e.getEntity(); if (e.isCanceled() || !p.m_6144_() || !p.m_9236_().m_8055_(e.getPos()).m_60713_(LanternContent.BATTERY.get())) return;
        // The client cannot run the owns check, so it always cancels. The server cancels only for
        // an owning player, and collects only on the START action.
        if (p instanceof ServerPlayer sp && !owns(sp)) return; e.setCanceled(true);
        if (p instanceof ServerPlayer sp && e.getAction() == PlayerInteractEvent.LeftClickBlock.Action.START) collect(sp, e.getPos());
    }

    /**
     * A break event is posted so other handlers can veto the pickup. Block-entity data is saved
     * into BlockEntityTag before removal, and the slot is filled only after the block is actually
     * removed.
     */
    public static boolean collect(ServerPlayer p, BlockPos pos) {
        if (!owns(p) || !p.m_36326_() || !validBlock(p, pos) || !p.m_9236_().m_7966_(p, pos)) return false;
        int slot = p.m_150109_().m_36062_(); if (slot < 0) { SpaceTravel.message(p, "Free one inventory slot to pick up your lantern."); return false; }
        BlockState state = p.m_9236_().m_8055_(pos);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(p.m_9236_(), pos, state, p))) return false;
        ItemStack stack = new ItemStack(LanternContent.LANTERN.get());
        if (p.m_9236_().m_7702_(pos) instanceof BatteryData b) stack.m_41784_().m_128365_("BlockEntityTag", b.m_187482_());
        if (!p.m_9236_().m_7471_(pos, false)) return false;
        p.m_150109_().m_6836_(slot, stack); p.f_36095_.m_38946_(); p.m_9236_().m_5594_(null, pos, SoundEvents.f_12019_, SoundSource.PLAYERS, 0.5F, 1);
        return true;
    }

    private LanternCharging() {}
}
