/*
 * Server-side homing-bolt targeting for a player who holds the ring while in flight mode 2. begin
 * opens a Session in the static map, keyed by player UUID, and tags the ring with
 * "FlightCombatUse". tick then runs once per server tick: it picks the visible mob nearest the aim
 * direction, feeds that mob's id to the session's TargetLock, fires EnergyBolt.homing at the
 * CADENCE, and every other tick sends a Status packet to that player's client. release and clear
 * end the session and send a reset Status, so tick does nothing until begin runs again.
 */
package dev.lanterns.space.lantern;

import dev.lanterns.space.SpaceTravel;
import dev.lanterns.space.client.lantern.FlightCombatVisuals;
import dev.lanterns.space.lantern.backup.BackupService;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class FlightCombat {
    /**
     * Search radius in blocks; distances are compared squared, so the real limit is 56 * 56 =
     * 3136.
     */
    public static final int RANGE = 56;
    /**
     * Minimum ring charge for targeting to go on; tick clears the session below this but does not
     * deduct it.
     */
    public static final int COST = 24;
    /**
     * Ticks between shots; a bolt fired at game time 1000 allows the next one at 1012.
     */
    public static final int CADENCE = 12;

    /**
     * One entry per player, from begin until clear; tick returns early for players with no entry.
     */
    private static final Map<UUID, Session> sessions = new HashMap<>();
    private static final class Session {
        /**
         * ring is bound at begin and the session ends if the held ring's id changes; lastSeen is
         * the game time the lock last confirmed the target.
         */
        UUID ring; final TargetLock lock = new TargetLock(); Mob target; long nextShot, lastSeen;
    }
    /**
     * target is an entity id, or -1 for none; progress is written as a byte and read unsigned, so
     * the client sees 0 to 255.
     */
    public record Status(UUID ring, ResourceLocation dimension, int target, int progress, boolean locked) {}
    /**
     * Both sides must report version "1" or the channel is refused.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("lanternsspace", "flight_combat"), () -> "1", "1"::equals, "1"::equals);

    /**
     * The encoder and decoder must read and write the fields in the same order; the handler queues
     * the work onto the main thread and runs the visuals only on the client distribution.
     */
    public static void init() { CHANNEL.registerMessage(0, Status.class, (m, b) -> { b.m_130077_(m.ring); b.m_130085_(m.dimension); b.writeInt(m.target); b.writeByte(m.progress); b.writeBoolean(m.locked); }, b -> new Status(b.m_130259_(), b.m_130281_(), b.readInt(), b.readUnsignedByte(), b.readBoolean()), (m, c) -> { c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> FlightCombatVisuals.receive(m))); c.get().setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_CLIENT)); }
    public static boolean canAim(Player p) { return p.m_6084_() && !p.m_5833_() && !p.m_20159_() && LanternFlight.mode(p) == 2 && !GreenLantern.ring(p).m_41619_() && !EnergyEquipment.isEnergy(p.m_21205_()) && p.m_21205_().m_41780_() == UseAnim.NONE && !LanternCharging.portable(p); }

    /**
     * The flag is removed first and set again only after every check and a non-null ring id pass,
     * so a refused begin leaves no stale flag; nextShot comes from persistent player data so the
     * shot cooldown carries across separate holds.
     */
    public static void begin(ServerPlayer p, ItemStack r) { r.m_41784_().m_128473_("FlightCombatUse"); if (!canAim(p) || SpaceTravel.active(p)) return; Session s = new Session(); s.ring = BackupService.ringId(r); s.nextShot = p.getPersistentData().m_128454_("LanternsHomingNext"); if (s.ring == null) return; r.m_41784_().m_128379_("FlightCombatUse", true); sessions.put(p.m_20148_(), s); }
    /**
     * True only for a use that begin accepted, held at least 6 ticks or ended because aiming
     * stopped being possible; a 4-tick hold while still able to aim returns false.
     */
    public static boolean release(ServerPlayer p, ItemStack r, int held) { boolean used = r.m_41784_().m_128471_("FlightCombatUse"); r.m_41784_().m_128473_("FlightCombatUse"); clear(p); return used && (held >= 6 || !canAim(p)); }

    public static boolean supported(ServerPlayer p, Mob m) { return m.m_6084_() && !m.m_20147_() && !m.m_20177_(p) && !m.m_7307_(p) && m.m_20201_() != p.m_20201_() && !(m instanceof TamableAnimal t && t.m_21824_()); }
    /**
     * The ray runs from the eyes to the centre of the mob's bounding box against block colliders,
     * ignoring fluids; only a clean miss counts as visible.
     */
    private static boolean visible(ServerPlayer p, Mob m) { if (!p.m_9236_().m_46832_(p.m_20183_(), m.m_20183_())) return false; return p.m_9236_().m_45547_(new ClipContext(p.m_146892_(), m.m_20191_().m_82399_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p)).m_6662_() == HitResult.Type.MISS; }
    /**
     * Any failed precondition, including charge below COST or a swapped ring, ends the session.
     * The starting threshold bd is cos 8 degrees, about 0.990, so only mobs whose direction has a
     * dot product with aim above it are considered.
     */
    public static void tick(ServerPlayer p) { Session s = sessions.get(p.m_20148_()); if (s == null) return; if (!canAim(p) || !p.m_6117_() || !p.m_21211_().m_150930_(LanternContent.RING.get()) || SpaceTravel.active(p) || ConstructNetwork.modal(p) || ConstructNetwork.bar(p) || PhysicsGrab.held(p) != null || GreenLantern.charge(GreenLantern.ring(p)) < COST || !Objects.equals(s.ring, BackupService.ringId(GreenLantern.ring(p)))) { clear(p); return; } long now = p.m_9236_().m_46467_(); Vec3 eye = p.m_146892_(), aim = FlightNetwork.aim(p); Mob best = null; double bd = Math.cos(Math.toRadians(8));
        // Pick the visible mob closest to the aim direction within an 8 degree cone.
        for (Mob m : p.m_284548_().m_45976_(Mob.class, p.m_20191_().m_82400_(RANGE))) if (supported(p, m) && !(p.m_20280_(m) > RANGE * RANGE)) { double d = m.m_20191_().m_82399_().m_82546_(eye).m_82541_().m_82526_(aim); if (d > bd && visible(p, m)) { bd = d; best = m; } }
        // When the lock reports a hold on the candidate, the current best becomes the target and
        // lastSeen is refreshed.
        if (s.lock.tick(best == null ? -1 : best.m_19879_())) { s.target = best; s.lastSeen = now; }
        // The target is dropped if it becomes unsupported, changes level, leaves range, gets
        // occluded, or goes more than 40 ticks without reconfirmation. A shot is recorded only
        // when homing reports success, and the new nextShot is saved to player data.
        if (s.target != null) { if (!supported(p, s.target) || s.target.m_9236_() != p.m_9236_() || p.m_20280_(s.target) > RANGE * RANGE || !visible(p, s.target) || now - s.lastSeen > 40) s.target = null; else if (now >= s.nextShot && EnergyBolt.homing(p, s.target, aim)) { s.nextShot = now + CADENCE; p.getPersistentData().m_128356_("LanternsHomingNext", s.nextShot); } }
        // While nothing is locked, the client is sent the lock's candidate and progress so it can
        // show the lock forming.
        if (p.f_19797_ % 2 == 0) CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new Status(s.ring, p.m_9236_().m_46472_().m_135782_(), s.target == null ? s.lock.candidate() : s.target.m_19879_(), s.lock.progress(), s.target != null)); }
    /**
     * The reset Status carries -1, 0 and false, and is sent only when an entry existed and
     * p.f_8906_ is non-null.
     */
    public static void clear(ServerPlayer p) { Session old = sessions.remove(p.m_20148_()); if (old != null && p.f_8906_ != null) CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new Status(old.ring, p.m_9236_().m_46472_().m_135782_(), -1, 0, false)); }
    private FlightCombat() {}
}
