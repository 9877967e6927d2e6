/*
 * Hooks Forge game events to the Corps system: server start, tick and stop drive CorpsWorlds,
 * login runs CorpsService before syncing through CorpsNetwork, and the corps command opens
 * CorpsNetwork with an empty role. Clicking an entity that CorpsWorlds gives a role opens that
 * role, behind a short per-player cooldown. The other handlers cancel or trim block, fluid, fire,
 * explosion and piston actions at positions CorpsWorlds marks as protected or hazardous, and keep
 * role holders from mounting or being hit by explosions.
 */
package dev.lanterns.space.corps;

import dev.lanterns.space.SpaceTravel;
import dev.lanterns.space.corps.world.CorpsWorlds;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.player.FillBucketEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.PistonEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lanternsspace")
public final class CorpsEvents {
	@SubscribeEvent
	public static void start(ServerStartedEvent event) {
		CorpsWorlds.ensure(event.getServer());
	}

	@SubscribeEvent
	public static void tick(TickEvent.ServerTickEvent event) {
		// Only the END phase runs the world update, so it happens once per server tick rather than
		// twice.
		if (event.phase == TickEvent.Phase.END) {
			CorpsWorlds.tick(event.getServer());
		}
	}

	@SubscribeEvent
	public static void stop(ServerStoppingEvent event) {
		CorpsWorlds.clear();
	}

	@SubscribeEvent
	public static void login(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			CorpsService.login(player);
			CorpsNetwork.sync(player, false);
		}
	}

	/** Carries the Corps data over from the original player to its clone. */
	@SubscribeEvent
	public static void clonePlayer(PlayerEvent.Clone event) {
		CorpsService.clone(event.getOriginal(), event.getEntity());
	}

	@SubscribeEvent
	public static void commands(RegisterCommandsEvent event) {
		event.getDispatcher().register(Commands.m_82127_("corps")
				.executes(context -> {
					CorpsNetwork.open(context.getSource().m_81375_(), "");
					return 1;
				}));
	}

	private static void interact(PlayerInteractEvent event, Entity actor) {
		String role = CorpsWorlds.role(actor);
		// An empty role means the entity has no Corps role, so the event is left to normal
		// handling.
		if (role.isEmpty()) {
			return;
		}
		// Cancelled before the checks below, so a role holder never gets its default interaction,
		// not even from the off hand or from a player who fails a check.
		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.SUCCESS);
		// Only a main-hand click by a server player who passes every check on the player and the
		// actor goes on to open anything.
		if (event.getHand() != InteractionHand.MAIN_HAND
				|| !(event.getEntity() instanceof ServerPlayer player)
				|| !player.m_6084_() || player.m_5833_()
				|| player.m_20280_(actor) > 36
				|| !player.m_142582_(actor)) {
			return;
		}
		// The next allowed time lives in the player's persistent data: opening at game time 100
		// stores 104, so clicks at 101 to 103 are ignored and one at 104 opens again.
		long now = player.f_8924_.m_129783_().m_46467_();
		if (now < player.getPersistentData().m_128454_("LanternsCorpsNpcNext")) {
			return;
		}
		player.getPersistentData().m_128356_("LanternsCorpsNpcNext", now + 4L);
		CorpsNetwork.open(player, role);
	}

	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void interact(PlayerInteractEvent.EntityInteract event) {
		interact(event, event.getTarget());
	}

	/**
	 * Both interact variants share one handler, so either event gets the same treatment.
	 */
	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void interactSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
		interact(event, event.getTarget());
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void serviceActorMount(EntityMountEvent event) {
		// Only mounting is blocked; a role holder may still dismount.
		if (event.isMounting() && !CorpsWorlds.role(event.getEntityMounting()).isEmpty()) {
			event.setCanceled(true);
		}
	}

	/** Cancels bucket use aimed at or beside a hazard zone. */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void bucket(FillBucketEvent event) {
		// By operator precedence the last two tests group together, so the handler returns unless
		// both type checks match and at least one of the two positions is in a hazard zone.
		if (!(event.getLevel() instanceof ServerLevel level)
				|| !(event.getTarget() instanceof net.minecraft.world.phys.BlockHitResult hit)
				|| !CorpsWorlds.hazardZone(level, hit.m_82425_())
				&& !CorpsWorlds.hazardZone(level, hit.m_82425_().m_121945_(hit.m_82434_()))) {
			return;
		}
		event.setCanceled(true);
		// The event is cancelled whatever its entity, but only a server player gets the message.
		if (event.getEntity() instanceof ServerPlayer player) {
			SpaceTravel.message(player, "Keep fluids outside the Corps landing and service grounds.");
		}
	}

	/** Denies fire and bucket use on or against a hazard zone. */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void hazardousUse(PlayerInteractEvent.RightClickBlock event) {
		if (!(event.getLevel() instanceof ServerLevel level)) {
			return;
		}
		var used = event.getItemStack();
		// Any bucket item or flint and steel counts, plus two specific items.
		boolean hazard = used.m_41720_() instanceof net.minecraft.world.item.BucketItem
				|| used.m_41720_() instanceof net.minecraft.world.item.FlintAndSteelItem
				|| used.m_150930_(net.minecraft.world.item.Items.f_151055_)
				|| used.m_150930_(net.minecraft.world.item.Items.f_42613_);
		if (hazard && (CorpsWorlds.hazardZone(level, event.getPos())
				|| event.getFace() != null && CorpsWorlds.hazardZone(level, event.getPos().m_121945_(event.getFace())))) {
			event.setCanceled(true);
			event.setCancellationResult(InteractionResult.FAIL);
			if (event.getEntity() instanceof ServerPlayer player) {
				SpaceTravel.message(player, "Use fire and buckets outside the Corps landing and service grounds.");
			}
		}
	}

	/** Stops fluids from forming inside a hazard zone. */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void fluidBlock(BlockEvent.FluidPlaceBlockEvent event) {
		if (event.getLevel() instanceof ServerLevel level && CorpsWorlds.hazardZone(level, event.getPos())) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void breaking(BlockEvent.BreakEvent event) {
		// Breaking, tool modification and trampling test only the position, while placement also
		// passes the replaced block.
		if (event.getLevel() instanceof ServerLevel l && CorpsWorlds.protectedBlock(l, event.getPos())) {
			event.setCanceled(true);
		}
	}

	/** Checks the placed position and every block of a multi-block placement. */
	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void placing(BlockEvent.EntityPlaceEvent event) {
		if (!(event.getLevel() instanceof ServerLevel l)) {
			return;
		}
		// The multi-place branch is tried only when the single position passes; one protected
		// snapshot cancels the whole placement.
		if (CorpsWorlds.protectedBlock(l, event.getPos(),
				event.getBlockSnapshot().getReplacedBlock())
				|| event instanceof BlockEvent.EntityMultiPlaceEvent multi
				&& multi.getReplacedBlockSnapshots().stream().anyMatch(snapshot ->
				CorpsWorlds.protectedBlock(l, snapshot.getPos(), snapshot.getReplacedBlock()))) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void modifying(BlockEvent.BlockToolModificationEvent event) {
		if (event.getLevel() instanceof ServerLevel l && CorpsWorlds.protectedBlock(l, event.getPos())) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void trampling(BlockEvent.FarmlandTrampleEvent event) {
		if (event.getLevel() instanceof ServerLevel l && CorpsWorlds.protectedBlock(l, event.getPos())) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void exploding(ExplosionEvent.Detonate event) {
		if (event.getLevel() instanceof ServerLevel l) {
			// Trimming the affected lists lets the explosion go ahead elsewhere while sparing
			// protected blocks and every entity with a role.
			event.getAffectedBlocks().removeIf(pos -> CorpsWorlds.protectedBlock(l, pos));
			event.getAffectedEntities().removeIf(actor -> !CorpsWorlds.role(actor).isEmpty());
		}
	}

	/**
	 * Denies a piston move that touches a protected block, including the spots
	 * where pushed blocks would end up.
	 */
	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void piston(PistonEvent.Pre event) {
		if (!(event.getLevel() instanceof ServerLevel l)) {
			return;
		}
		// The piston's own position and its face offset position are checked before anything about
		// moved blocks.
		if (CorpsWorlds.protectedBlock(l, event.getPos())
				|| CorpsWorlds.protectedBlock(l, event.getFaceOffsetPos())) {
			event.setCanceled(true);
			return;
		}
		var helper = event.getStructureHelper();
		// With no helper, or when the helper's check returns false, the move is allowed without
		// testing moved blocks.
		if (helper == null || !helper.m_60422_()) {
			return;
		}
		// Extending uses the event's direction and other move types use the direction derived from
		// it, so the offset below lands where each block is headed.
		var direction = event.getPistonMoveType().isExtend
				? event.getDirection() : event.getDirection().m_122424_();
		// Blocks in the first list are tested where they stand and one step along that direction;
		// those in the second list only where they stand.
		if (helper.m_60436_().stream()
				.anyMatch(pos -> CorpsWorlds.protectedBlock(l, pos)
						|| CorpsWorlds.protectedBlock(l, pos.m_121945_(direction)))
				|| helper.m_60437_().stream().anyMatch(pos -> CorpsWorlds.protectedBlock(l, pos))) {
			event.setCanceled(true);
		}
	}
}
