/*
 * Ties player-formed energy tools to leases in the EquipmentData journal. equip and equipWithWill
 * issue a lease and write its Lease, Owner and RingId into the new stack's tag. authorized
 * re-checks that tag against the journal permit, and valid, powered, canPay and pay gate each use
 * of the held stack on either a matching charged ring or Will. The per-tick handler zeroes copied
 * or unauthorized stacks, discards tools whose source is gone, refreshes Active and colour, and
 * strips tools from foreign container slots. The other handlers keep tools out of drops, item
 * entities and anvils, charge for mining and attacks, and block input while a modal owner holds
 * it.
 */
package dev.lanterns.space.lantern;

import dev.lanterns.space.SpaceTravel;
import dev.lanterns.space.lantern.backup.BackupService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Continuous ring authorization for player-formed tools. */
@Mod.EventBusSubscriber(modid = "lanternsspace")
public final class EnergyEquipment {
  /** Reserved ring id for tools formed by Will instead of a ring. */
  public static final UUID WILL_SOURCE = new UUID(0L, 0L);

  /** Whether an item is any player-formed energy tool. */
  public static boolean isEnergy(ItemStack stack) {
    // The check is by item class, so every ability variant counts, whether or not it is authorized
    // or powered.
    return stack.m_41720_() instanceof EnergyTool;
  }

  /** Whether a single tool's tag matches its journal permit for this player. */
  public static boolean authorized(ServerPlayer player, ItemStack stack) {
    // A stack of more than one, or one with no tag, is refused before the journal is consulted, so
    // the tag reads below never see a missing tag.
    if (!isEnergy(stack) || stack.m_41613_() != 1 || !stack.m_41782_()) { return false; }
    CompoundTag tag = stack.m_41783_();
    if (!tag.m_128403_("Lease") || !tag.m_128403_("Owner") || !tag.m_128403_("RingId")) {
      return false;
    }
    // The permit is looked up by the tool's own Lease, so a revoked or unknown lease yields null
    // and fails the check.
    EquipmentData.Permit permit = EquipmentData.get(player.f_8924_).permit(tag.m_128342_("Lease"));
    // All of owner, ring, size and ability must agree between tag and permit, so editing any one
    // tag field, or resizing the tag without the journal, de-authorizes the tool.
    return permit != null && permit.owner().equals(player.m_20148_())
        && tag.m_128342_("Owner").equals(player.m_20148_())
        && permit.ring().equals(tag.m_128342_("RingId")) && ToolSize.valid(tag.m_128451_("ToolSize"))
        && permit.size() == tag.m_128451_("ToolSize")
        && permit.ability() == ((EnergyTool) stack.m_41720_()).ability.ordinal();
  }

  /** A mounted energy tool must be under the selected ring; authorization alone is not enough. */
  private static boolean powered(ServerPlayer player, ItemStack stack) {
    ItemStack mounted = player.m_21206_();
    // Because && binds tighter than ||, the parenthesized part is two alternatives. One is the
    // Will branch: no ring found, ringless casting available, handheld size and the only tool. The
    // other is the ring branch: a RING stack from m_21206_ with charge above zero whose ring id
    // matches the tool's RingId.
    return authorized(player, stack) && player.m_6084_() && !player.m_5833_()
        && !SpaceTravel.active(player) && (GreenLantern.ring(player).m_41619_()
            && RinglessCasting.available(player) && ToolSize.of(stack) == ToolSize.HANDHELD
            && soleTool(player, stack)
            || mounted.m_150930_(LanternContent.RING.get()) && GreenLantern.charge(mounted) > 0
                && stack.m_41783_().m_128342_("RingId").equals(BackupService.ringId(mounted)));
  }

  /** Will authorizes exactly one handheld tool, and none may be carried on the cursor. */
  private static boolean soleTool(ServerPlayer player, ItemStack selected) {
    // The whole inventory is counted, not just the hotbar, and the loop returns as soon as a
    // second authorized tool is seen.
    int active = 0;
    for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
      ItemStack stack = player.m_150109_().m_8020_(slot);
      if (isEnergy(stack) && authorized(player, stack) && ++active > 1) { return false; }
    }
    // Exactly one authorized tool must exist, and a tool held on the container cursor also fails
    // the check.
    return active == 1 && !isEnergy(player.f_36096_.m_142621_());
  }

  /** Charge/state checks used before a tool mutates the world. Use pay() for the actual cost. */
  public static boolean canPay(ServerPlayer player, ItemStack tool, int cost) {
    // Nothing is spent here. On the Will branch any cost passes; otherwise the charge must be at
    // least cost, so a cost of 0 passes at zero charge.
    return valid(player, tool) && ownsInput(player) && (GreenLantern.ring(player).m_41619_()
        && RinglessCasting.available(player)
        || GreenLantern.charge(player.m_21206_()) >= cost);
  }

  /** Full action-boundary validation: mounted and powered. */
  public static boolean valid(ServerPlayer player, ItemStack stack) {
    // The comparison is by identity, so an equal copy of the held stack is not valid.
    return player.m_21205_() == stack && powered(player, stack);
  }

  /** Whether no modal UI, grab, or bar currently owns the player's input. */
  public static boolean ownsInput(ServerPlayer player) {
    return !ConstructNetwork.modal(player) && PhysicsGrab.held(player) == null
        && !ConstructNetwork.bar(player);
  }

  /** Spend charge after a tool action has been allowed. Never spends during travel/death. */
  public static boolean pay(ServerPlayer player, ItemStack stack, int cost) {
    if (!valid(player, stack) || !ownsInput(player)) { return false; }
    // Will-formed tools cost nothing, so the ring charge is never touched on this branch.
    if (GreenLantern.ring(player).m_41619_() && RinglessCasting.available(player)) { return true; }
    if (GreenLantern.spend(player.m_21206_(), cost)) { return true; }
    // Only a failed spend on the ring branch shows the hint; refusals from validation or input
    // ownership stay silent.
    needsCharge(player, cost);
    return false;
  }

  /** Explain lantern-powered tool refusals without spamming every hotbar input. */
  public static void needsCharge(ServerPlayer player, int cost) {
    // The persistent value holds the earliest game time the hint may show again, so any call
    // before it returns without a message.
    if (player.m_9236_().m_46467_() < player.getPersistentData().m_128454_("LanternsChargeHint")) {
      return;
    }
    // For example, a hint at time 1000 stores 1030, so calls at 1010 or 1029 are silent and one at
    // 1030 shows the message again.
    player.getPersistentData().m_128356_("LanternsChargeHint",
        player.m_9236_().m_46467_() + 30L);
    SpaceTravel.message(player,
        "This action needs " + cost + " energy. Recharge at your personal lantern.");
  }

  /** Select or form a handheld tool leased to the player's active ring. Returns a status message. */
  public static String equip(ServerPlayer player, int choice) { return equip(player, choice, 0); }

  /** Select, resize, or form a tool with an explicit power-ring size. */
  public static String equip(ServerPlayer player, int choice, int sizeId) {
    if (!ToolSize.valid(sizeId)) { return "Unknown tool size."; }
    ToolSize size = ToolSize.of(sizeId);
    // A negative choice dismisses the selected tool; sizeId has already been validated but is
    // otherwise ignored here.
    if (choice < 0) {
      if (isEnergy(player.m_21205_())) {
        // The lease is revoked before the stack is cleared, while the tag can still be read and
        // authorized.
        revoke(player, player.m_21205_());
        player.m_5810_();
        player.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        player.f_36096_.m_38946_();
        return "Selected energy tool dismissed. Other tools remain in your inventory.";
      }
      return "Select an energy tool in your hotbar to dismiss it.";
    }
    // choice indexes HandheldAbility.values(), so its upper bound is the enum's length.
    if (choice >= HandheldAbility.values().length) { return "Unknown equipment."; }
    ItemStack ring = player.m_21206_();
    // The Will branch is taken before any ring checks, so no ring is needed there, but only
    // HANDHELD size is allowed.
    if (GreenLantern.ring(player).m_41619_() && RinglessCasting.available(player)) {
      if (size != ToolSize.HANDHELD) {
        return "Floating tools require the original ring. Full Will supports one handheld tool.";
      }
      return equipWithWill(player, choice);
    }
    if (!ring.m_150930_(LanternContent.RING.get())) {
      return "Put your ring in the offhand to equip a tool.";
    }
    if (!player.m_6084_() || player.m_5833_() || SpaceTravel.active(player)) {
      return "Finish travel before equipping.";
    }
    if (player.f_36096_ != player.f_36095_) {
      return "Close the container before equipping.";
    }
    // The ring's library is prepared before its id is read, so BackupService.ringId sees an
    // initialized ring.
    ConstructLibrary.ensure(ring);
    UUID id = BackupService.ringId(ring);
    HandheldAbility ability = HandheldAbility.values()[choice];
    int existing = -1;
    // Only the 36 main inventory slots are searched, and only for a tool of the same ability
    // leased to this same ring.
    for (int slot = 0; slot < 36; slot++) {
      ItemStack stack = player.m_150109_().m_8020_(slot);
      if (authorized(player, stack) && ((EnergyTool) stack.m_41720_()).ability == ability
          && stack.m_41783_().m_128342_("RingId").equals(id)) {
        existing = slot;
        break;
      }
    }
    if (existing >= 0) {
      ItemStack tool = player.m_150109_().m_8020_(existing);
      if (ToolSize.of(tool) != size) {
        // Shrinking to HANDHELD is free, while any other target size costs its full formation
        // cost.
        int cost = size == ToolSize.HANDHELD ? 0 : size.formationCost();
        if (GreenLantern.charge(ring) < cost) {
          return "Resizing this tool needs " + cost + " energy.";
        }
        // The journal size is updated before the tag, so permit and tag agree again once both
        // writes are done and authorized keeps passing.
        EquipmentData.get(player.f_8924_).resize(
            tool.m_41783_().m_128342_("Lease"), player.m_20148_(), sizeId);
        tool.m_41783_().m_128405_("ToolSize", sizeId);
        tool.m_41783_().m_128356_("FormedAt", player.m_9236_().m_46467_());
        GreenLantern.spend(ring, cost);
      }
      player.m_5810_();
      // Slots 0 to 8 are selected in place; any higher slot swaps its tool into the main hand and
      // puts the previous main-hand item back in that slot.
      if (existing < 9) { player.m_150109_().f_35977_ = existing; }
      else {
        ItemStack hand = player.m_150109_().m_8020_(existing);
        player.m_150109_().m_6836_(existing, player.m_21205_());
        player.m_8061_(EquipmentSlot.MAINHAND, hand);
      }
      sync(player);
      return ability.label + " selected / " + size.label
          + ". Scroll your hotbar to switch tools.";
    }
    if (GreenLantern.charge(ring) < size.formationCost()) {
      return "Forming this tool needs " + size.formationCost() + " energy.";
    }
    // An empty slot is found before a lease is issued, so a full inventory leaves the journal
    // unchanged.
    int empty = -1;
    for (int slot = 0; slot < 36; slot++) {
      if (player.m_150109_().m_8020_(slot).m_41619_()) { empty = slot; break; }
    }
    if (empty < 0) { return "No empty inventory slot. Free one first; your items have not moved."; }
    // The lease is issued before any inventory change, so when issue returns null no item has
    // moved.
    UUID lease = EquipmentData.get(player.f_8924_).issue(player.m_20148_(), id, choice);
    if (lease == null) { return "This world's equipment journal is full; no items were changed."; }
    // issue takes no size, so the size is recorded right away to keep the permit and the tag's
    // ToolSize in agreement.
    EquipmentData.get(player.f_8924_).resize(lease, player.m_20148_(), sizeId);
    // An empty hotbar slot becomes the selection; otherwise the current main-hand item moves to
    // the empty slot and the selection stays where it is.
    int hand = empty < 9 ? empty : player.m_150109_().f_35977_;
    if (empty >= 9) { player.m_150109_().m_6836_(empty, player.m_21205_()); }
    ItemStack tool = new ItemStack(LanternContent.EQUIPMENT.get(ability).get());
    CompoundTag tag = tool.m_41784_();
    tag.m_128362_("Lease", lease);
    tag.m_128362_("Owner", player.m_20148_());
    tag.m_128362_("RingId", id);
    tag.m_128405_("ToolSize", sizeId);
    tag.m_128405_("Hue", GreenLantern.hue(ring));
    tag.m_128405_("Color", GreenLantern.color(ring));
    tag.m_128356_("FormedAt", player.m_9236_().m_46467_());
    tag.m_128379_("Active", true);
    // Item use is stopped before the selection and main hand change, so a use in progress does not
    // carry over to the new tool.
    player.m_5810_();
    player.m_150109_().f_35977_ = hand;
    player.m_8061_(EquipmentSlot.MAINHAND, tool);
    // Charge is spent only after the tool is placed; the cost was checked against the same ring
    // above.
    GreenLantern.spend(ring, size.formationCost());
    LanternFlight.markUsed(player, 20);
    sync(player);
    return ability.label + " formed / " + size.label
        + (size == ToolSize.HANDHELD
            ? ". Scroll to switch."
            : ". Floats beside you; swing and use normally. V dismisses.");
  }

  /** Form one handheld tool by Will, discarding every other energy tool the player holds. */
  private static String equipWithWill(ServerPlayer player, int choice) {
    if (player.f_36096_ != player.f_36095_) {
      return "Close the container before equipping.";
    }
    HandheldAbility ability = HandheldAbility.values()[choice];
    // Slot priority is the selected slot if it holds an authorized tool, then the first authorized
    // tool in slots 0 to 35, then the first empty one; each loop stops once slot is set.
    int slot = -1;
    if (authorized(player, player.m_21205_())) {
      slot = player.m_150109_().f_35977_;
    }
    for (int candidate = 0; slot < 0 && candidate < 36; candidate++) {
      if (authorized(player, player.m_150109_().m_8020_(candidate))) { slot = candidate; }
    }
    for (int candidate = 0; slot < 0 && candidate < 36; candidate++) {
      if (player.m_150109_().m_8020_(candidate).m_41619_()) { slot = candidate; }
    }
    if (slot < 0) { return "No empty inventory slot. Free one first; your items have not moved."; }
    // The lease uses the reserved all-zero source id and is issued before any tool is discarded,
    // so a full journal leaves every existing tool in place.
    UUID lease = EquipmentData.get(player.f_8924_).issue(player.m_20148_(), WILL_SOURCE, choice);
    if (lease == null) { return "This world's equipment journal is full; no items were changed."; }
    // Every energy tool, including the one in the chosen slot, is revoked and emptied, which frees
    // that slot for the new tool.
    for (int candidate = 0; candidate < player.m_150109_().m_6643_(); candidate++) {
      ItemStack old = player.m_150109_().m_8020_(candidate);
      if (isEnergy(old)) { discard(player, old); }
    }
    if (isEnergy(player.f_36096_.m_142621_())) {
      discard(player, player.f_36096_.m_142621_());
    }
    ItemStack tool = new ItemStack(LanternContent.EQUIPMENT.get(ability).get());
    CompoundTag tag = tool.m_41784_();
    tag.m_128362_("Lease", lease);
    tag.m_128362_("Owner", player.m_20148_());
    tag.m_128362_("RingId", WILL_SOURCE);
    tag.m_128405_("Hue", LanternPalette.GREEN.defaultHue());
    tag.m_128405_("Color", LanternPalette.energy(LanternPalette.GREEN.defaultHue()));
    tag.m_128379_("Active", true);
    tag.m_128356_("FormedAt", player.m_9236_().m_46467_());
    // As in equip, a slot of 9 or above receives the current main-hand item and the selection
    // stays unchanged.
    if (slot >= 9) {
      player.m_150109_().m_6836_(slot, player.m_21205_());
      slot = player.m_150109_().f_35977_;
    }
    player.m_5810_();
    player.m_150109_().f_35977_ = slot;
    player.m_8061_(EquipmentSlot.MAINHAND, tool);
    sync(player);
    return ability.label + " formed by Will. One tool at a time; requires 100% character Will.";
  }

  /** Immediately push the normalized hotbar selection to the client predicting a tool swap. */
  private static void sync(ServerPlayer player) {
    // The selected-slot packet is sent first, then container changes are broadcast, so the client
    // shows the new main-hand tool at once.
    player.f_8906_.m_9829_(
        new ClientboundSetCarriedItemPacket(player.m_150109_().f_35977_));
    player.f_36096_.m_38946_();
  }

  /** Revoke the journal lease represented by an authorized tool. */
  private static void revoke(ServerPlayer player, ItemStack stack) {
    if (authorized(player, stack)) {
      EquipmentData.get(player.f_8924_).revoke(stack.m_41783_().m_128342_("Lease"));
    }
  }

  /** Remove all energy tools and revoke the player's leases immediately. */
  public static void dismiss(ServerPlayer player) {
    // All leases for the owner are revoked first, so any tool missed by the clearing below fails
    // authorized on the next tick.
    EquipmentData.get(player.f_8924_).revokeOwner(player.m_20148_());
    if (isEnergy(player.m_21211_())) { player.m_5810_(); }
    for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
      if (isEnergy(player.m_150109_().m_8020_(slot))) {
        player.m_150109_().m_6836_(slot, ItemStack.f_41583_);
      }
    }
    if (isEnergy(player.f_36096_.m_142621_())) {
      player.f_36096_.m_142503_(ItemStack.f_41583_);
    }
    player.f_36096_.m_38946_();
  }

  /** Revoke a player's journal lease and empty the tool stack. */
  public static void discard(ServerPlayer player, ItemStack stack) {
    revoke(player, stack);
    // Use is stopped only when the stack in use is this exact stack object.
    if (player.m_21211_() == stack) { player.m_5810_(); }
    // Setting the count to zero empties the stack in place, wherever it is held.
    stack.m_41764_(0);
  }

  /** Normalize active selection and immediately revoke inactive/spent leases. */
  @SubscribeEvent
  public static void tick(TickEvent.PlayerTickEvent event) {
    // Runs once per tick for server players only, after the player's own tick work.
    if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
      return;
    }
    HashSet<UUID> seen = new HashSet<>();
    List<ItemStack> ordered = new ArrayList<>();
    // The main-hand stack comes first and the selected slot is skipped below, so that stack is
    // visited once and wins any duplicate-lease contest. The cursor stack comes last.
    ordered.add(player.m_21205_());
    for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
      if (slot != player.m_150109_().f_35977_) {
        ordered.add(player.m_150109_().m_8020_(slot));
      }
    }
    ordered.add(player.f_36096_.m_142621_());
    ItemStack ring = GreenLantern.ring(player);
    boolean ringless = ring.m_41619_() && RinglessCasting.available(player);
    boolean retained = false;
    for (ItemStack stack : ordered) {
      if (!isEnergy(stack)) { continue; }
      // An unauthorized stack, or a second stack with an already-seen lease, is emptied without
      // revoking, so the first holder of that lease keeps it.
      if (!authorized(player, stack) || !seen.add(stack.m_41783_().m_128342_("Lease"))) {
        stack.m_41764_(0); continue;
      }
      UUID source = stack.m_41783_().m_128342_("RingId");
      boolean sourceHeld = !BackupService.heldRingFor(player, source).m_41619_();
      // With a ring, a tool is dropped when no held ring matches its source. When ringless, only
      // the first handheld tool in order survives and every later or non-handheld tool is
      // discarded.
      if (!sourceHeld && !ringless || ringless && (retained || ToolSize.of(stack) != ToolSize.HANDHELD)) {
        discard(player, stack); continue;
      }
      retained = true;
      boolean active = powered(player, stack);
      // Active is written even for retained but unpowered tools, and use is stopped on those
      // below.
      stack.m_41784_().m_128379_("Active", active);
      if (active && !ringless) {
        // Colour and hue follow the ring from m_21206_ only while active on the ring branch; Will
        // tools keep the colour set when they were formed.
        stack.m_41783_().m_128405_("Color", GreenLantern.color(player.m_21206_()));
        stack.m_41783_().m_128405_("Hue", GreenLantern.hue(player.m_21206_()));
      }
      if (!active && player.m_21211_() == stack) { player.m_5810_(); }
    }
    // Slots of any open container that do not belong to the player's own inventory never keep an
    // energy tool.
    for (Slot slot : player.f_36096_.f_38839_) {
      if (slot.f_40218_ != player.m_150109_() && isEnergy(slot.m_7993_())) {
        discard(player, slot.m_7993_());
        slot.m_5852_(ItemStack.f_41583_);
      }
    }
    // Floating tools are maintained only after this tick's discards and Active updates.
    FloatingTool.maintain(player);
  }

  /** Stop using an energy tool when the player logs out. */
  @SubscribeEvent
  public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
    if (event.getEntity() instanceof ServerPlayer player && isEnergy(player.m_21211_())) {
      player.m_5810_();
    }
  }

  /** Stop using an energy tool when the player changes dimension. */
  @SubscribeEvent
  public static void travel(PlayerEvent.PlayerChangedDimensionEvent event) {
    if (event.getEntity() instanceof ServerPlayer player && isEnergy(player.m_21211_())) {
      player.m_5810_();
    }
  }

  /** Revoke every lease on death unless keepInventory is enabled. */
  @SubscribeEvent
  public static void death(LivingDeathEvent event) {
    // Only when the keepInventory rule is off are leases revoked and tools removed; otherwise they
    // stay with the player.
    if (event.getEntity() instanceof ServerPlayer player
        && !player.m_284548_().m_46469_().m_46207_(GameRules.f_46133_)) {
      dismiss(player);
    }
  }

  /** Energy tools never appear in death drops. */
  @SubscribeEvent
  public static void drops(LivingDropsEvent event) {
    // This also covers tools still present if dismiss did not run, such as with keepInventory on.
    event.getDrops().removeIf(drop -> isEnergy(drop.m_32055_()));
  }

  /** Cancel any item entity carrying an energy tool before it enters the world. */
  @SubscribeEvent
  public static void join(EntityJoinLevelEvent event) {
    // Cancelled only when m_5776_ is false, so no item entity carrying an energy tool is ever
    // added to that level.
    if (!event.getLevel().m_5776_() && event.getEntity() instanceof ItemEntity item
        && isEnergy(item.m_32055_())) {
      event.setCanceled(true);
    }
  }

  /** Energy-tool mining costs charge scaled by hardness; sneaking on a battery is free. */
  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void mine(BlockEvent.BreakEvent event) {
    // LOWEST priority lets earlier handlers cancel first, so a cancelled break is never charged.
    if (event.isCanceled()
        || !(event.getPlayer() instanceof ServerPlayer player)
        || !isEnergy(player.m_21205_())) { return; }
    // Breaking a battery while m_6144_ is true is free and is not queued to ToolWork.
    if (player.m_6144_()
        && event.getState().m_60713_(LanternContent.BATTERY.get())) { return; }
    // For example, hardness 1.5 gives 4 + ceil(3.0) = 7, and a negative hardness is clamped to 0,
    // giving the minimum of 4.
    int cost = 4 + (int) Math.ceil(Math.max(0, event.getState().m_60800_(
        event.getLevel(), event.getPos())) * 2);
    // A refused payment cancels the break; a paid break is handed to ToolWork with its position
    // and state.
    if (!pay(player, player.m_21205_(), cost)) { event.setCanceled(true); }
    else { ToolWork.queueMining(player, event.getPos(), event.getState()); }
  }

  /** Modal input owners block attacks; energy-tool attacks cost charge. */
  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void attack(AttackEntityEvent event) {
    if (!(event.getEntity() instanceof ServerPlayer player)) { return; }
    // Input ownership cancels every attack, not only those with an energy tool.
    if (ConstructNetwork.modal(player) || PhysicsGrab.held(player) != null
        || ConstructNetwork.bar(player)) {
      event.setCanceled(true); return;
    }
    // Attacks already cancelled by other handlers are not charged; the flat cost is 8.
    if (!event.isCanceled() && isEnergy(player.m_21205_()) && !pay(player,
        player.m_21205_(), 8)) {
      event.setCanceled(true);
    }
  }

  /** Block world/entity interaction while a modal input owner holds the player's input. */
  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void interact(PlayerInteractEvent event) {
    if (!(event.getEntity() instanceof ServerPlayer player)) { return; }
    boolean owned = ConstructNetwork.modal(player) || PhysicsGrab.held(player) != null
        || ConstructNetwork.bar(player);
    // HIGHEST priority makes this cancel before other handlers act; events that cannot be
    // cancelled fall through to the checks below.
    if (owned && event.isCancelable()) { event.setCanceled(true); return; }
    // Using an energy tool on an entity is always refused, whether or not the tool is valid.
    if ((event instanceof PlayerInteractEvent.EntityInteract
        || event instanceof PlayerInteractEvent.EntityInteractSpecific)
        && isEnergy(event.getItemStack())) {
      event.setCanceled(true);
    }
    // A tool that is not valid may still right-click a battery, but only while a ring is found for
    // the player.
    if (event instanceof PlayerInteractEvent.RightClickBlock click
        && isEnergy(event.getItemStack()) && !valid(player, event.getItemStack())
        && (!player.m_9236_().m_8055_(click.getPos())
            .m_60713_(LanternContent.BATTERY.get()) || GreenLantern.ring(player).m_41619_())) {
      click.setCanceled(true);
    }
  }

  /** Energy tools cannot be used in an anvil. */
  @SubscribeEvent
  public static void anvil(AnvilUpdateEvent event) {
    // Either input slot holding an energy tool cancels the anvil result.
    if (isEnergy(event.getLeft()) || isEnergy(event.getRight())) { event.setCanceled(true); }
  }

  /**
   * Only static members exist, so the class has no instances.
   */
  private EnergyEquipment() {}
}
