/*
 * Keeps one planet body, its altar on the planet surface dimension and a bond that only one player
 * can hold at a time, tied to an orange battery on that altar. definition registers the body once
 * at a position derived from the seed. Every 20 ticks, tick records the altar spot once the
 * terrain is ready and then places the battery there. Right-clicking the altar either binds the
 * player and gives out a lantern, or, for the current holder carrying a matching lantern, puts the
 * battery back and releases the bond. World-wide state lives in SpectrumData's okaara compound
 * under Altar, Installed, Drained and Holder, and per-player flags live in the SpectrumBonds
 * record.
 */
package dev.lanterns.space.lantern.recruitment;

import dev.lanterns.space.PlanetRegionData;
import dev.lanterns.space.PlanetSurfaceTerrain;
import dev.lanterns.space.SpaceDimensions;
import dev.lanterns.space.SpaceHash;
import dev.lanterns.space.SpaceNetwork;
import dev.lanterns.space.SpaceTravel;
import dev.lanterns.space.UniverseData;
import dev.lanterns.space.lantern.BatteryData;
import dev.lanterns.space.lantern.LanternContent;
import dev.lanterns.space.lantern.LanternCreative;
import dev.lanterns.space.lantern.LanternPalette;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/** Okaara, the fixed planet whose Orange light may bind one bearer at a time. */
@Mod.EventBusSubscriber(modid = "lanternsspace")
public final class Okaara {
    /**
     * A fixed key gives the same id in every world and after every restart; it keys both the
     * universe body and the surface region.
     */
    public static final long ID = SpaceHash.stableId("corps:okaara");
    /**
     * Palette used while the light sits on the altar; display swaps it for DRAINED while a player
     * holds the bond.
     */
    public static final int PALETTE = 0x30;
    public static final int DRAINED = 0x31;

    /**
     * True only after unlock has set the per-player flag; interact and operatorRelease use it to
     * choose which players get a network resync.
     */
    public static boolean visible(ServerPlayer player) {
        return SpectrumBonds.record(player).m_128471_("OkaaraKnown");
    }

    /**
     * This world-wide flag is set by a successful bind and cleared by a return or by
     * operatorRelease.
     */
    public static boolean drained(MinecraftServer server) {
        return SpectrumData.get(server).okaara.m_128471_("Drained");
    }

    /** Creates Okaara deterministically on the first definition request. */
    public static UniverseData.Body definition(MinecraftServer server) {
        UniverseData universe = UniverseData.get(server.m_129783_());
        UniverseData.Body existing = universe.body(ID);
        // A stored body is returned as is, so the position below is computed only when the body is
        // absent.
        if (existing != null) return existing;

        // XOR with the world seed gives each world its own spot. For example, if seed mod 62832 is
        // 31416 and (seed >>> 16) mod 8000 is 5000, the angle is 3.1416 and the radius is 29000,
        // putting the planet near x = -29000, z = 0 at height 170 with body radius 85.
        long seed = SpaceHash.mix64(server.m_129783_().m_7328_() ^ ID);
        // Seed-derived angle in [0, 2π) on a ring 24000 to 32000 blocks out.
        double angle = (Math.floorMod(seed, 62_832)) / 10_000D;
        double radius = 24_000D + Math.floorMod(seed >>> 16, 8_000);
        return universe.registerDestination(new UniverseData.Body(
                ID, seed, "Okaara", UniverseData.Kind.PLANET, 0L,
                new Vec3(Math.cos(angle) * radius, 170D, Math.sin(angle) * radius),
                85D, PALETTE));
    }

    /** The shared display layer changes only Okaara's appearance, not its destination identity. */
    public static UniverseData.Body display(MinecraftServer server, UniverseData.Body body) {
        // Other bodies, and Okaara while not drained, pass through unchanged; otherwise a copy
        // differs only in palette, keeping the id and position that travel selects by.
        if (body.id() != ID || !drained(server)) return body;
        return new UniverseData.Body(body.id(), body.seed(), body.name(), body.kind(), body.parent(),
                body.position(), body.radius(), DRAINED);
    }

    public static void unlock(ServerPlayer player) {
        // The body is created before the sync and select below so both can find it; calling unlock
        // again repeats the same steps.
        Okaara.definition(player.f_8924_);
        SpectrumBonds.record(player).m_128379_("OkaaraKnown", true);
        SpectrumData.get(player.f_8924_).m_77762_();
        SpaceNetwork.sync(player);
        SpaceTravel.select(player, ID);
        SpaceTravel.message(player, "The locator reveals Okaara. Its coordinates are now in your Atlas.");
    }

    public static BlockPos altar(MinecraftServer server) {
        CompoundTag tag = SpectrumData.get(server).okaara;
        // The position is stored as a packed long and is null until tick has chosen a spot, so
        // every caller null-checks it.
        return tag.m_128441_("Altar") ? BlockPos.m_122022_(tag.m_128454_("Altar")) : null;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Runs only in the END phase on tick counts divisible by 20: tick 40 runs, tick 41
        // returns.
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % 20 != 0) return;
        MinecraftServer server = event.getServer();
        ServerLevel planet = server.m_129880_(SpaceDimensions.SURFACE);
        // The altar is placed only once the surface terrain around its spot is ready.
        if (planet == null || UniverseData.get(server.m_129783_()).body(ID) == null) return;
        PlanetRegionData.Region region = PlanetRegionData.get(planet).get(ID);
        // Terrain is checked at the column 12 blocks toward +z from the region centre, which is
        // the same column the altar uses.
        if (region == null || !PlanetSurfaceTerrain.ready(planet, region, region.x(), region.z() + 12, 0))
            return;
        SpectrumData data = SpectrumData.get(server);
        CompoundTag tag = data.okaara;
        if (!tag.m_128441_("Altar")) {
            BlockPos pos = new BlockPos(region.x(), 85, region.z() + 12);
            // Both the altar block and the one above must be empty; otherwise the spot is retried
            // on the next 20-tick pass.
            if (!planet.m_46859_(pos) || !planet.m_46859_(pos.m_7494_())) return;
            tag.m_128356_("Altar", pos.m_121878_());
            data.m_77762_();
            // Writes the overworld data storage now, so the chosen spot is on disk before the next
            // autosave.
            server.m_129783_().m_8895_().m_78151_();
        }
        BlockPos altar = altar(server);
        // While drained, an orange battery found at the altar is removed, so the altar stays empty
        // until the lantern is returned.
        if (drained(server) && planet.m_7702_(altar) instanceof BatteryData battery
                && battery.powerId.equals("orange")) planet.m_7471_(altar, false);
        if (!tag.m_128471_("Installed") && !drained(server)) {
            // An orange battery already standing there counts as installed and is left untouched.
            if (planet.m_7702_(altar) instanceof BatteryData battery
                    && battery.powerId.equals("orange")) {
                tag.m_128379_("Installed", true);
                data.m_77762_();
                return;
            }
            // Placement waits until the altar spot is empty and the block below has a sturdy top
            // face.
            if (!planet.m_46859_(altar)
                    || !planet.m_8055_(altar.m_7495_()).m_60783_(planet, altar.m_7495_(), Direction.UP)) return;
            BlockState under = planet.m_8055_(altar.m_7495_());
            // Three specific block types beneath are swapped for another block first; flag value 3
            // updates neighbours and sends the change to clients.
            if (under.m_60713_(Blocks.f_50137_) || under.m_60713_(Blocks.f_50730_) || under.m_60713_(Blocks.f_50352_)) planet.m_7731_(altar.m_7495_(), Blocks.f_50706_.m_49966_(), 3);
            planet.m_7731_(altar, LanternContent.BATTERY.get().m_49966_(), 3);
            if (planet.m_7702_(altar) instanceof BatteryData battery)
                battery.copyPalette(LanternCreative.ring(LanternPalette.ORANGE));
            // Installed is set even if no battery block entity was found, so placement is tried
            // only once per Installed cycle.
            tag.m_128379_("Installed", true);
            data.m_77762_();
        }
    }

    private static boolean atAltar(ServerPlayer player, BlockPos pos) {
        BlockPos altar = altar(player.f_8924_);
        // All four checks must pass: surface dimension, the recorded altar position, squared
        // distance at most 36 (within 6 blocks of the block centre) and the level allowing this
        // player to interact there.
        return player.m_9236_().m_46472_().equals(SpaceDimensions.SURFACE) && altar != null && altar.equals(pos)
                && player.m_20238_(Vec3.m_82512_(pos)) <= 36D && player.m_9236_().m_7966_(player, pos);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interact(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        BlockPos pos = event.getPos();
        BlockPos altar = altar(player.f_8924_);
        // A click on the block under the altar is treated as a click on the altar.
        if (altar != null && pos.equals(altar.m_7495_())) pos = altar;
        if (!atAltar(player, pos)) return;
        // Once the player is at the altar, every outcome cancels the normal interaction, refusals
        // included.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        SpectrumData data = SpectrumData.get(player.f_8924_);
        CompoundTag tag = data.okaara;
        if (!drained(player.f_8924_)) {
            // A player already bonded to any colour is refused before anything changes.
            if (!SpectrumBonds.color(player).isEmpty()) {
                SpaceTravel.message(player, "Another light already holds you."); return;
            }
            // A negative free-slot index means the inventory is full.
            if (player.m_150109_().m_36062_() < 0) {
                SpaceTravel.message(player, "Free one inventory slot for the Orange lantern."); return;
            }
            if (!(player.m_9236_().m_7702_(pos) instanceof BatteryData)) return;
            String status = SpectrumBonds.bind(player, "orange");
            // bind returns a message; success is judged by the resulting colour, and on failure
            // that message is shown instead.
            if (!SpectrumBonds.color(player).equals("orange")) { SpaceTravel.message(player, status); return; }

            ItemStack lantern = LanternCreative.lantern(LanternPalette.ORANGE);
            // The lantern is tagged with the owner's UUID and ring id, and a saved copy goes into
            // the record as OrangeLantern.
            lantern.m_41784_().m_128362_("BondOwner", player.m_20148_());
            lantern.m_41784_().m_128362_("RingId", SpectrumBonds.record(player).m_128342_("RingId"));
            // World state is set and saved before the item is given, so a full inventory still
            // leaves the bond recorded; OrangeDelivered is set only when the add succeeds.
            tag.m_128379_("Drained", true);
            tag.m_128362_("Holder", player.m_20148_());
            SpectrumBonds.record(player).m_128365_("OrangeLantern", lantern.m_41739_(new CompoundTag()));
            data.m_77762_();
            player.f_8924_.m_129783_().m_8895_().m_78151_();
            if (!player.m_150109_().m_36054_(lantern)) SpaceTravel.message(player, "Your Orange lantern is reserved; free a slot and /lantern receive.");
            else SpectrumBonds.record(player).m_128379_("OrangeDelivered", true);
            // The battery is removed without drops, leaving the altar empty while drained, and all
            // player data is saved.
            player.m_9236_().m_7471_(pos, false);
            player.f_8924_.m_6846_().m_11302_();
            SpaceTravel.message(player, "MINE. Okaara's light enters you. Greed is now 100%. Return this lantern here to release the bond.");
            player.m_284548_().m_8767_(new DustParticleOptions(new Vector3f(1F, .32F, .01F), 2F),
                    player.m_20185_(), player.m_20186_() + 1D, player.m_20189_(), 250, 4D, 2D, 4D, .05D);
        } else if (tag.m_128403_("Holder") && tag.m_128342_("Holder").equals(player.m_20148_())
                && SpectrumBonds.color(player).equals("orange")) {
            ItemStack lantern = player.m_21120_(event.getHand());
            if (!lantern.m_150930_(LanternContent.LANTERN.get()) || !SpectrumBonds.matches(lantern, player)) {
                SpaceTravel.message(player, "Hold the original Orange lantern and use this altar to return it."); return;
            }
            if (!player.m_9236_().m_46859_(pos)) {
                SpaceTravel.message(player, "Clear the original altar space before returning the lantern."); return;
            }
            // The snapshot is taken before the battery is placed, so a cancelled Forge place event
            // can restore the earlier block.
            BlockSnapshot snapshot = BlockSnapshot.create(player.m_9236_().m_46472_(), player.m_9236_(), pos);
            player.m_9236_().m_7731_(pos, LanternContent.BATTERY.get().m_49966_(), 3);
            if (ForgeEventFactory.onBlockPlace(player, snapshot, Direction.UP)) {
                snapshot.restore(true, false); SpaceTravel.message(player, "Placement was refused here."); return;
            }
            if (player.m_9236_().m_7702_(pos) instanceof BatteryData battery)
                battery.copyPalette(LanternCreative.ring(LanternPalette.ORANGE));
            // Installed stays true here, so tick does not place a second battery on top of the
            // returned one.
            SpectrumBonds.release(player);
            tag.m_128379_("Drained", false);
            tag.m_128473_("Holder");
            SpectrumBonds.record(player).m_128473_("OrangeLantern");
            SpectrumBonds.record(player).m_128473_("OrangeDelivered");
            SpaceTravel.message(player, "The light returns to Okaara. The Orange bond releases you.");
        } else {
            SpaceTravel.message(player, "Okaara's lantern is held by another bearer.");
        }
        // After any branch the data is marked for saving, and each player who knows Okaara is
        // resynced so the displayed palette follows Drained.
        data.m_77762_();
        for (ServerPlayer known : player.f_8924_.m_6846_().m_11314_())
            if (visible(known)) SpaceNetwork.sync(known);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void breakAltar(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)
                || !player.m_9236_().m_46472_().equals(SpaceDimensions.SURFACE)) return;
        BlockPos altar = altar(player.f_8924_);
        // Breaking both the altar and its supporting block is cancelled, whichever player tries
        // it.
        if (altar != null && (event.getPos().equals(altar) || event.getPos().equals(altar.m_7495_()))) {
            event.setCanceled(true);
            SpaceTravel.message(player, "Use the Okaara lantern to take it, or return its light here.");
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void left(PlayerInteractEvent.LeftClickBlock event) {
        // Left-clicks are cancelled only on the altar itself; the block below is covered by
        // breakAltar.
        if (event.getEntity() instanceof ServerPlayer player && atAltar(player, event.getPos()))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void explosion(ExplosionEvent.Detonate event) {
        // Client levels and dimensions other than the surface are ignored.
        if (event.getLevel().f_46443_ || !event.getLevel().m_46472_().equals(SpaceDimensions.SURFACE)) return;
        BlockPos altar = altar(event.getLevel().m_7654_());
        // Dropping both positions from the affected list lets the explosion destroy everything
        // around them.
        if (altar != null) event.getAffectedBlocks().removeIf(block -> block.equals(altar) || block.equals(altar.m_7495_()));
    }

    /** Operator recovery: frees Okaara from its current bearer without the lantern being returned. */
    public static void operatorRelease(ServerPlayer player) {
        SpectrumData data = SpectrumData.get(player.f_8924_);
        CompoundTag tag = data.okaara;
        // Nothing happens unless this player is the recorded holder and still bonded to orange.
        if (tag.m_128403_("Holder") && tag.m_128342_("Holder").equals(player.m_20148_())
                && SpectrumBonds.color(player).equals("orange")) {
            tag.m_128379_("Drained", false);
            tag.m_128379_("Installed", false); // the altar was consumed; let the tick reinstall it
            tag.m_128473_("Holder");
            data.m_77762_();
            // Players who know Okaara are resynced so they see the undrained palette again.
            for (ServerPlayer known : player.f_8924_.m_6846_().m_11314_())
                if (visible(known)) SpaceNetwork.sync(known);
        }
    }

    private Okaara() {}
}
