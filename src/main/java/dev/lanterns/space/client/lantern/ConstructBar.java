/*
 * Client-side construct bar and placement preview, kept entirely in static state and driven by
 * Forge input, tick and render events plus the public tick method. Input handlers and tick turn
 * key and mouse actions into ConstructNetwork.Input messages through send, each carrying the
 * selected slot, current rotation, preview origin and the worn ring's id. A use click on the open
 * bar calls begin, which bakes the selected slot's pattern; while the preview lasts, tick calls
 * update to recompute origin, validity and the status text, and releasing use sends PLACE.
 * Changing player, level or worn ring resets the bar, and hud and render draw the slots and the
 * preview from the same fields.
 */
package dev.lanterns.space.client.lantern;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.lanterns.space.client.SpaceClient;
import dev.lanterns.space.lantern.ConstructActor;
import dev.lanterns.space.lantern.ConstructBlueprint;
import dev.lanterns.space.lantern.ConstructLibrary;
import dev.lanterns.space.lantern.ConstructNetwork;
import dev.lanterns.space.lantern.ConstructPattern;
import dev.lanterns.space.lantern.ConstructPlacement;
import dev.lanterns.space.lantern.ConstructRoles;
import dev.lanterns.space.lantern.ConstructVehicle;
import dev.lanterns.space.lantern.EnergyArrow;
import dev.lanterns.space.lantern.EnergyBolt;
import dev.lanterns.space.lantern.EnergyCircuits;
import dev.lanterns.space.lantern.EnergyEquipment;
import dev.lanterns.space.lantern.EnergyTnt;
import dev.lanterns.space.lantern.FloatingTool;
import dev.lanterns.space.lantern.GreenLantern;
import dev.lanterns.space.lantern.LanternContent;
import dev.lanterns.space.lantern.backup.BackupService;
import dev.lanterns.space.lantern.backup.DigitalEcho;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.SortedMap;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/** Nine persistent action slots and the preview-based freeform construction input/renderer. */
@Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT)
public final class ConstructBar {
    /**
     * TOGGLE presses are drained in tick through toggle; FREEZE is checked both in the key handler
     * and in tick, and its queued presses are also drained whenever a screen is open or input is
     * blocked.
     */
    public static final KeyMapping TOGGLE = new KeyMapping("key.lanternsspace.construct_bar", 342, "key.categories.lanternsspace");
    public static final KeyMapping FREEZE = new KeyMapping("key.lanternsspace.freeze", GLFW.GLFW_KEY_F, "key.categories.lanternsspace");
    /**
     * valid holds the last result of update and decides whether releasing use sends PLACE;
     * cancelUntilRelease stops a new preview from starting until the use key is released;
     * wasScreen marks that a screen was open so the selection can be re-read afterwards.
     */
    private static boolean enabled, preview, valid, cancelUntilRelease, wasScreen;
    /**
     * selected wraps within 0–8; turn is a quarter-turn count 0–3; inventorySlot is the held slot
     * saved when the bar opened; a preparedSlot of -1 means no slot is queued.
     */
    private static int selected, inventorySlot, turn, preparedSlot = -1;
    /**
     * preparedRing is the ring id captured by prepare; ringId and the two fields below it are what
     * tick compares to spot a change of ring, player or level.
     */
    private static UUID preparedRing, ringId;
    private static LocalPlayer traveler;
    private static ClientLevel world;
    /**
     * design is the slot tag captured by begin, and origin and geometry are derived from it; send
     * reads origin even when no preview is running.
     */
    private static CompoundTag design = new CompoundTag();
    private static BlockPos origin = BlockPos.f_121853_;
    private static Map<BlockPos, List<ConstructPattern.Piece>> geometry = Map.of();
    private static String reason = "";
    /**
     * pulling records whether the previous tick sent PULL true, so that exactly one PULL false
     * follows when pulling stops; the two gesture flags stay latched until their key is released.
     */
    private static boolean pulling, flightGesture, freezeGesture;
    /**
     * update resets circuit and blueprint to null each time, so at most one of them is set,
     * depending on which branch the design takes.
     */
    private static EnergyCircuits.Preview circuit;
    private static ConstructBlueprint.Plan blueprint;
    /**
     * Private buffer source used only by render, which draws everything into it and ends the batch
     * once per frame.
     */
    private static final MultiBufferSource.BufferSource buffers = MultiBufferSource.m_109898_(new BufferBuilder(32_768));

    public static boolean enabled() { return enabled; }
    public static boolean previewing() { return preview; }

    /** Whether freeze has a target: a suspendable grip, a projection entity, or a construct or circuit block in view. */
    private static boolean canFreeze() {
        // Ray of 18 blocks from the eye, stopped by block outlines and ignoring fluids; its end
        // point bounds the entity search below.
        if (GripVisuals.canSuspend()) return true;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || LanternInput.blocked()) return false;
        Vec3 eye = mc.f_91074_.m_146892_();
        BlockHitResult hit = mc.f_91073_.m_45547_(new ClipContext(eye, eye.m_82549_(mc.f_91074_.m_20154_().m_82490_(18D)), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, mc.f_91074_));
        // best starts as the squared distance to the block hit, so an entity is chosen only if its
        // clipped box meets the ray before that block. Candidates come from the narrow query grown
        // by 40, but outside ConstructActor they must still touch the narrow query.
        double best = eye.m_82557_(hit.m_82450_()); Entity picked = null;
        AABB query = new AABB(eye, hit.m_82450_()).m_82400_(.3D);
        for (Entity e : mc.f_91073_.m_6249_(mc.f_91074_, query.m_82400_(40D), ent -> ent.m_6084_() && !ent.m_213877_()
            && !(ent instanceof PartEntity<?>) && (ent.m_6087_() || projectionEntity(ent))
            && (ent instanceof ConstructActor || ent.m_20191_().m_82381_(query)))) {
            // ConstructActor uses its own projectionClip; every other entity is clipped against
            // its bounding box grown by .15.
            Optional<Vec3> edge = e instanceof ConstructActor actor ? actor.projectionClip(eye, hit.m_82450_()) : e.m_20191_().m_82400_(.15D).m_82371_(eye, hit.m_82450_());
            if (edge.isPresent() && eye.m_82557_(edge.get()) < best) { best = eye.m_82557_(edge.get()); picked = e; }
        }
        // The nearest entity decides the result: if it is pickable but not a projection type,
        // freeze has no target even when a construct block lies behind it.
        if (picked != null) return projectionEntity(picked);
        return hit.m_6662_() == HitResult.Type.BLOCK && (mc.f_91073_.m_7702_(hit.m_82425_()) instanceof LanternContent.ConstructData
            || CircuitVisuals.owns(hit.m_82425_()));
    }

    private static boolean projectionEntity(Entity e) {
        return e instanceof ConstructActor || e instanceof FloatingTool || e instanceof EnergyTnt
            || e instanceof EnergyBolt || e instanceof EnergyArrow || e instanceof DigitalEcho;
    }

    /** Discards an unconfirmed preview and persists that cancellation while the use key stays held. */
    public static void cancelPreview() { preview = false; cancelUntilRelease = true; }
    public static int selected() { return selected; }
    public static BlockPos previewOrigin() { return origin; }

    /**
     * Uses the current preview rotation; DRIVE calls the wider overload so that this slot carries
     * a key bitmask instead.
     */
    public static void send(int op, float x, float y, boolean z) { send(op, x, y, z, turn); }
    public static void send(int op, float x, float y, boolean z, int rotation) {
        Minecraft mc = Minecraft.m_91087_(); if (mc.f_91074_ == null) return;
        ItemStack stack = GreenLantern.ring(mc.f_91074_); UUID id;
        if (stack.m_41619_()) {
            // Without a ring only MODAL and LEAVE, or FREEZE when ringless casting is available, go
            // through; they use the shared will source id instead of a ring id.
            if (op != ConstructNetwork.MODAL && op != ConstructNetwork.LEAVE && !(op == ConstructNetwork.FREEZE && RinglessClient.available())) return;
            id = EnergyEquipment.WILL_SOURCE;
        } else if (stack.m_41784_().m_128403_("RingId")) {
            id = stack.m_41784_().m_128342_("RingId");
        } else return;
        ConstructNetwork.send(new ConstructNetwork.Input(op, selected, rotation, origin, x, y, z, id));
    }

    /** Selects a slot, drops any preview and notifies the server. */
    private static void select(int index) {
        // floorMod wraps out-of-range indices, for example -1 becomes 8 and 9 becomes 0.
        // cancelUntilRelease copies the use key's held state, so switching slots mid-hold cannot
        // start a preview on the new slot.
        selected = Math.floorMod(index, 9); preview = false; cancelUntilRelease = Minecraft.m_91087_().f_91066_.f_92095_.m_90857_();
        send(ConstructNetwork.SELECT, 0, 0, false);
    }

    /** Queues a slot to open the bar on next tick if the same ring is still worn, and closes the current screen. */
    public static void prepare(int index) { preparedSlot = index; preparedRing = BackupService.ringId(GreenLantern.ring(Minecraft.m_91087_().f_91074_)); Minecraft.m_91087_().m_91152_(null); }

    /** Opens or closes the bar while a ring is worn. */
    public static void toggle() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || GreenLantern.ring(mc.f_91074_).m_41619_()) return;
        // Saves the held hotbar slot so start can pin it while the bar is open, and reloads the
        // selection stored in the ring's library before notifying the server.
        enabled = !enabled; preview = false; inventorySlot = mc.f_91074_.m_150109_().f_35977_;
        selected = ConstructLibrary.selected(GreenLantern.ring(mc.f_91074_)); send(ConstructNetwork.BAR, 0, 0, enabled);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void key(InputEvent.Key event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91080_ != null) return;
        // While the bar is open, every queued press of the nine number mappings becomes a slot
        // selection, so those presses are used up here.
        if (enabled) for (int i = 0; i < 9; i++) while (mc.f_91066_.f_92056_[i].m_90859_()) select(i);
        // When FREEZE matches a press or repeat and something can be frozen, pending clicks of the
        // f_92093_ mapping are drained so that press does not also trigger it.
        if (canFreeze() && FREEZE.m_90832_(event.getKey(), event.getScanCode()) && event.getAction() != GLFW.GLFW_RELEASE)
            while (mc.f_91066_.f_92093_.m_90859_()) {}
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void scroll(InputEvent.MouseScrollingEvent event) {
        Minecraft mc = Minecraft.m_91087_(); if (!enabled || mc.f_91080_ != null || mc.f_91074_ == null) return;
        // Scrolling up gives a positive delta and moves to the previous slot, for example from
        // slot 0 to -1, which select wraps to 8.
        event.setCanceled(true); select(selected - (int) Math.signum(event.getScrollDelta()));
    }

    /** Routes attack and use clicks to gestures, grabs and construct previews; other clicks pass through. */
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void click(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.m_91087_(); if (event.isCanceled() || mc.f_91074_ == null || mc.f_91080_ != null) return;
        // Blocked input swallows every interaction click without a swing.
        if (LanternInput.blocked()) { event.setCanceled(true); event.setSwingHand(false); return; }
        // The flight gesture latches only when the flight key is held and shares the clicked mouse
        // button; once latched it ignores the ring and target conditions until tick clears it on
        // key release.
        if (SpaceClient.FLIGHT.m_90857_() && sharedWorldButton(event, SpaceClient.FLIGHT)
            && (flightGesture || !GreenLantern.ring(mc.f_91074_).m_41619_() || RinglessClient.earnedGreen()
            || canFreeze())) flightGesture = true;
        if (FREEZE.m_90857_() && sharedWorldButton(event, FREEZE) && (freezeGesture || canFreeze())) freezeGesture = true;
        // A latched gesture swallows clicks from its shared button so the vanilla attack or use
        // does not fire alongside it.
        if ((flightGesture && sharedWorldButton(event, SpaceClient.FLIGHT))
            || (freezeGesture && sharedWorldButton(event, FREEZE))) {
            event.setCanceled(true); event.setSwingHand(false); return;
        }
        // All handling below needs a worn ring; without one, clicks pass through unchanged.
        if (GreenLantern.ring(mc.f_91074_).m_41619_()) return;
        boolean grabHandlesThis = GripVisuals.held() != null;
        // A plain use click on an interactive circuit block closes the bar and returns without
        // cancelling, so the normal interaction with that block still happens.
        if (enabled && !grabHandlesThis && !preview && event.isUseItem() && !mc.f_91074_.m_6144_()
            && mc.f_91077_ instanceof BlockHitResult b && CircuitVisuals.owns(b.m_82425_())
            && EnergyCircuits.interactive(mc.f_91073_.m_8055_(b.m_82425_()))) {
            enabled = false; send(ConstructNetwork.BAR, 0, 0, false); return;
        }
        // Attack is taken over while a grip is held, the bar is open or the player rides a
        // ConstructVehicle; use only for a grip or the open bar.
        if ((event.isAttack() && (grabHandlesThis || enabled || mc.f_91074_.m_20202_() instanceof ConstructVehicle))
            || (event.isUseItem() && (grabHandlesThis || enabled))) {
            event.setCanceled(true); event.setSwingHand(false);
            // Attack cancels a pending preview, or else sends FIRE; use either pulls the held grip
            // or starts a preview when none is latched off.
            if (event.isAttack()) { if (preview && !grabHandlesThis) { preview = false; cancelUntilRelease = true; } else send(ConstructNetwork.FIRE, 0, 0, false); }
            else if (grabHandlesThis) send(ConstructNetwork.PULL, 0, 0, true);
            else if (!preview && !cancelUntilRelease) begin();
        }
    }

    /**
     * Operator precedence groups this as (attack and same key as the attack mapping) or (use and
     * same key as the use mapping).
     */
    private static boolean sharedWorldButton(InputEvent.InteractionKeyMappingTriggered event, KeyMapping key) {
        Options o = Minecraft.m_91087_().f_91066_;
        return event.isAttack() && key.getKey().equals(o.f_92096_.getKey()) || event.isUseItem() && key.getKey().equals(o.f_92095_.getKey());
    }

    public static void begin() {
        // Returns early, leaving state untouched, when the player is null or m_20159_ is true.
        Minecraft mc = Minecraft.m_91087_(); if (mc.f_91074_ == null || mc.f_91074_.m_20159_()) return;
        design = ConstructLibrary.slot(GreenLantern.ring(mc.f_91074_), selected);
        // An empty slot starts no preview and leaves reason unchanged.
        if (ConstructLibrary.empty(design)) return;
        // Behavior 3 always starts at turn 0; otherwise yaw divided by 90 is rounded and wrapped,
        // for example yaw 135 gives 1.5, rounds to 2, and yaw -90 gives -1, which floorMod turns
        // into 3.
        turn = design.m_128451_("Behavior") == 3 ? 0 : Math.floorMod(Math.round(mc.f_91074_.m_146908_() / 90F), 4);
        // If validation or baking throws, preview stays off and only reason records the message.
        try { ConstructLibrary.validate(design);
            geometry = ConstructPattern.bake(design.m_128465_("Pattern"), ConstructPattern.scale(design), turn);
            // update runs at once so origin, validity and reason exist before the first render of
            // the new preview.
            preview = true; update(); }
        catch (IllegalArgumentException exception) { reason = exception.getMessage(); }
    }

    private static void update() {
        Minecraft mc = Minecraft.m_91087_(); LocalPlayer player = mc.f_91074_; if (player == null) return;
        // Branch order matters: blueprint designs win over behavior 3, and rideable designs win
        // over the plain behavior checks.
        int mode = design.m_128451_("Behavior"); circuit = null; blueprint = null; String blueprintReason = null;
        origin = ConstructPlacement.origin(player, design, turn);
        if (ConstructBlueprint.active(design)) {
            blueprint = ConstructBlueprint.plan(design, origin, turn);
            blueprintReason = ConstructBlueprint.validationError(player, blueprint);
            valid = blueprintReason == null;
        } else if (mode == 3) {
            // A null circuit preview is invalid; a non-null one moves origin to its own position.
            circuit = EnergyCircuits.preview(player, design, turn); valid = circuit != null && circuit.valid(); if (circuit != null) origin = circuit.pos();
        } else if (ConstructLibrary.rideable(design)) {
            // The rideable bounds are placed at origin and must pass three level checks on their
            // corner positions, the world border and collision space before the vehicle counts as
            // valid.
            AABB box = ConstructPlacement.bounds(design, turn).m_82338_(origin); valid = player.m_9236_().m_46832_(BlockPos.m_274561_(box.f_82288_, box.f_82289_,
                box.f_82290_), BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_)) && player.m_9236_().m_6857_().m_61935_(box) && player.m_9236_().m_45756_(null, box);
        } else if (mode == 1 || mode == 2 || mode == 4) valid = true; else { valid = !geometry.isEmpty(); for (var e : geometry.entrySet()) { BlockPos pos = origin.m_121955_(e.getKey());
            if (!player.m_9236_().m_46805_(pos) || !player.m_9236_().m_46739_(pos) || !player.m_9236_().m_6857_().m_61937_(pos) || !player.m_9236_().m_46859_(pos)) { valid = false; break; }
            for (ConstructPattern.Piece p : e.getValue()) if (!player.m_9236_().m_45933_(null, p.box().m_82338_(pos)).isEmpty()) { valid = false; break; } }
        }
        // Worked costs: a blueprint uses its own cost, a rideable design costs 60, and behavior 0
        // costs 20 plus the larger of pattern length and baked cell count, so 10 codes baked into
        // 12 cells cost 32. A behavior 3 tnt costs 150, any other circuit 15, and everything else
        // 30.
        int cost = blueprint != null ? blueprint.cost() : ConstructLibrary.rideable(design) ? 60 : mode == 0
            ? 20 + Math.max(design.m_128465_("Pattern").length, geometry.size())
            : mode == 3 ? (EnergyCircuits.IDS[EnergyCircuits.index(design.m_128451_("Component"))].equals("tnt") ? 150 : 15) : 30;
        reason = valid ? "Release to " + ((mode == 1 || mode == 2 || mode == 4 || ConstructLibrary.rideable(design)) ? "summon" : "place")
            + "  /  " + LanternClient.GRAB.m_90863_().getString() + " rotate  /  " + mc.f_91066_.f_92096_.m_90863_().getString() + " cancel"
            : (mode == 3 && circuit == null ? "Point at a surface within 12 blocks" : "Blocked / move the preview");
        // A blueprint's own error text replaces the generic blocked message.
        if (blueprintReason != null) reason = blueprintReason;
        // The charge check runs last, so too little charge overrides every earlier verdict and
        // message.
        if (GreenLantern.charge(GreenLantern.ring(player)) < cost) { valid = false; reason = "Charge your ring at the lantern"; }
    }

    public static void tick() {
        Minecraft mc = Minecraft.m_91087_(); LanternInput.tick();
        // Gesture latches last only while their key is held.
        if (!SpaceClient.FLIGHT.m_90857_()) flightGesture = false; if (!FREEZE.m_90857_()) freezeGesture = false;
        // With no player or level, the bar, the preview and both gestures switch off and the
        // change-detection fields are cleared.
        if (mc.f_91074_ == null || mc.f_91073_ == null) { freezeGesture = flightGesture = preview = enabled = false; ringId = null; world = null; return; }
        ItemStack stack = GreenLantern.ring(mc.f_91074_); UUID id = stack.m_41619_() || !stack.m_41784_().m_128403_("RingId")
            ? null : stack.m_41784_().m_128342_("RingId");
        // Changing player, level or worn ring resets the bar and preview; if the bar was open the
        // server is told it closed (BAR, false) before the state is cleared.
        if (traveler != mc.f_91074_ || world != mc.f_91073_ || !Objects.equals(ringId, id)) { if (enabled) send(ConstructNetwork.BAR, 0, 0, false); preview = false; enabled = false; world = mc.f_91073_; ringId = id; traveler = mc.f_91074_; }
        // While a screen is open the preview is dropped, a new one is latched off, and toggle and
        // freeze presses are thrown away, but grips keep ticking.
        if (mc.f_91080_ != null) { wasScreen = true; preview = false; cancelUntilRelease = true; while (TOGGLE.m_90859_()) {} while (FREEZE.m_90859_()) {} GripVisuals.tick(); return; }
        if (LanternInput.blocked()) {
            // Blocked input ends any pull with one PULL false and discards queued grab and freeze
            // presses.
            cancelPreview(); if (pulling) send(ConstructNetwork.PULL, 0, 0, false); pulling = false;
            while (LanternClient.GRAB.m_90859_()) {} while (FREEZE.m_90859_()) {} GripVisuals.tick(); return;
        } else if (wasScreen) { selected = ConstructLibrary.selected(stack); wasScreen = false; }
        if (preparedSlot >= 0) {
            // The prepared slot is cleared before the ring check, so a mismatched ring simply
            // drops the request.
            int index = preparedSlot; preparedSlot = -1; if (Objects.equals(preparedRing, ringId)) { enabled = true; inventorySlot = mc.f_91074_.m_150109_().f_35977_; select(index); send(ConstructNetwork.BAR, 0, 0, true); }
        }
        // Releasing use clears the latch, so the next use click can begin a preview.
        if (!mc.f_91066_.f_92095_.m_90857_()) cancelUntilRelease = false;
        while (TOGGLE.m_90859_()) toggle();
        // FREEZE presses with nothing to freeze are consumed silently; without a ring and without
        // ringless casting, the player gets a message instead of a FREEZE message.
        while (FREEZE.m_90859_()) if (canFreeze()) {
            if (stack.m_41619_() && !RinglessClient.available()) { mc.f_91074_.m_5661_(Component.m_237113_(
                "Releasing projections requires your ring or earned ringless casting at 100% Will."), true); continue; }
            send(ConstructNetwork.FREEZE, 0, 0, false);
        }
        while (LanternClient.GRAB.m_90859_()) {
            // With a grip held, the rotate key sends RELEASE only when a particular key is also down;
            // otherwise it does nothing.
            if (GripVisuals.held() != null) { if (mc.f_91066_.f_92090_.m_90857_()) send(ConstructNetwork.RELEASE, 0, 0, false); continue; }
            // While previewing, the rotate key steps turn 0→1→2→3→0 and rebakes the geometry; the
            // update later in this tick re-checks the new layout.
            if (preview) { turn = (turn + 1) % 4; geometry = ConstructPattern.bake(design.m_128465_("Pattern"), ConstructPattern.scale(design), turn); continue; }
            // With no grip and no preview, the key sends GRAB.
            if (GripVisuals.held() == null) send(ConstructNetwork.GRAB, 0, 0, false);
        }
        // Holding use pulls a held grip unless that click belongs to a flight or freeze gesture.
        boolean pull = GripVisuals.held() != null && mc.f_91066_.f_92095_.m_90857_() && !flightGesture && !freezeGesture;
        // When pulling stops, one final PULL with false is sent so the server sees the release.
        if (pull || pulling) send(ConstructNetwork.PULL, 0, 0, pull); pulling = pull; GripVisuals.tick();
        // The preview is dropped without update when the bar is closed, the player rides
        // something, or either of the two player state checks is true.
        if (preview) { if (!enabled || mc.f_91074_.m_20159_() || mc.f_91074_.m_21224_() || mc.f_91074_.m_5833_()) { preview = false; return; } update();
            // Releasing the use key confirms the preview: PLACE is sent only if the last update
            // found it valid, and the preview ends either way.
            if (!mc.f_91066_.f_92095_.m_90857_()) { if (valid) send(ConstructNetwork.PLACE, 0, 0, false); preview = false; } }
        // Vehicle input is sent every third tick: DRIVE carries the two movement inputs, one key
        // flag, and a bitmask with 1 and 2 for two more held keys.
        if (mc.f_91074_.m_20202_() instanceof ConstructVehicle && mc.f_91074_.f_19797_ % 3 == 0) send(ConstructNetwork.DRIVE, mc.f_91074_.f_108618_.f_108567_,
            mc.f_91074_.f_108618_.f_108566_, mc.f_91066_.f_92091_.m_90857_(), (mc.f_91066_.f_92089_.m_90857_() ? 1 : 0) | (mc.f_91066_.f_92090_.m_90857_() ? 2 : 0));
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void start(TickEvent.ClientTickEvent event) {
        // At tick start, while the bar is open and no screen is shown, the held hotbar slot is
        // forced back to the one saved when the bar opened.
        if (event.phase == TickEvent.Phase.START && enabled) { Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null && mc.f_91080_ == null) mc.f_91074_.m_150109_().f_35977_ = inventorySlot; }
    }

    /**
     * The vanilla hotbar overlay is cancelled while the bar is open, since hud draws the nine
     * slots in its place.
     */
    @SubscribeEvent public static void overlay(RenderGuiOverlayEvent.Pre event) { if (enabled && event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) event.setCanceled(true); }

    @SubscribeEvent public static void hud(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_(); if (!enabled || mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91080_ != null) return;
        // Nine 19×21 cells sit 20 pixels apart, 180 wide in all, so x starts 90 pixels left of the
        // screen centre.
        GuiGraphics g = event.getGuiGraphics(); int x = g.m_280182_() / 2 - 90, y = g.m_280206_() - 24; ItemStack ring = GreenLantern.ring(mc.f_91074_);
        for (int i = 0; i < 9; i++) { CompoundTag d = ConstructLibrary.slot(ring, i); int sx = x + i * 20;
            g.m_280509_(sx, y, sx + 19, y + 21, i == selected ? LanternUi.shade(.25F) : LanternUi.shade(.05F));
            g.m_280637_(sx, y, 19, 21, i == selected ? LanternUi.text() : LanternUi.shade(.35F)); g.m_280056_(mc.f_91062_, "" + (i + 1), sx + 2, y + 2, LanternUi.text(), false);
            // Each pattern code draws one pixel: the low nibble and the next nibble, each halved,
            // give the offsets, so code 0x0A3 lands at column 5 + 1 and row y + 18 - 5.
            for (int c : d.m_128465_("Pattern")) { int px = sx + 5 + ((c & 15) / 2), py = y + 18 - (((c >> 4) & 15) / 2);
                g.m_280509_(px, py, px + 1, py + 1, LanternUi.accent()); }
            // Circuit slots also show the item of their component.
            if (d.m_128451_("Behavior") == 3) g.m_280480_(new ItemStack(EnergyCircuits.item(d.m_128451_("Component"))), sx + 2, y + 4); }
        g.m_280137_(mc.f_91062_, "CONSTRUCT " + (selected + 1) + "  /  " + ConstructLibrary.name(ConstructLibrary.slot(ring, selected))
            + "  /  hold " + mc.f_91066_.f_92095_.m_90863_().getString(), g.m_280182_() / 2, g.m_280206_() - 104, LanternUi.text());
        // The reason text turns a fixed red-orange when the last update found the preview invalid.
        if (preview) g.m_280137_(mc.f_91062_, reason, g.m_280182_() / 2, g.m_280206_() / 2 + 28, valid ? LanternUi.text() : 0xFFFFA28C);
    }

    @SubscribeEvent public static void render(RenderLevelStageEvent event) {
        if (!preview || event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.m_91087_(); if (mc.f_91074_ == null) return; PoseStack pose = event.getPoseStack(); Vec3 cam = event.getCamera().m_90583_();
        // Valid previews use the ring's colour, invalid ones a fixed red.
        int color = valid ? GreenLantern.color(GreenLantern.ring(mc.f_91074_)) : 0xFF614D; VertexConsumer out = buffers.m_6299_(EnergyRender.SURFACE); pose.m_85836_();
        int mode = design.m_128451_("Behavior"); boolean vehicle = ConstructLibrary.rideable(design);
        // Summoned and rideable designs are drawn as raw pattern cells around one anchor point
        // instead of from the baked block geometry.
        if (mode == 1 || mode == 2 || mode == 4 || vehicle) {
            // A vehicle anchors half a block below the centre of origin; other summons anchor at
            // ConstructActor.followPosition.
            Vec3 p = vehicle ? origin.m_252807_().m_82520_(0, -.5D, 0) : ConstructActor.followPosition(mc.f_91074_, design); pose.m_85837_(p.f_82479_ - cam.f_82479_, p.f_82480_ - cam.f_82480_, p.f_82481_ - cam.f_82481_);
            // A vehicle turns only by its quarter-turns; other summons follow the player's yaw and
            // pitch, then apply the quarter-turns.
            pose.m_252781_(Axis.f_252436_.m_252977_(vehicle ? -turn * 90 : -mc.f_91074_.m_146908_()));
            if (!vehicle) { pose.m_252781_(Axis.f_252529_.m_252977_(mc.f_91074_.m_146909_())); pose.m_252781_(Axis.f_252436_.m_252977_(-turn * 90)); }
            double scale = ConstructPattern.SCALES[ConstructPattern.scale(design)]; int minY = 16, maxY = 0;
            for (int c : design.m_128465_("Pattern")) { minY = Math.min(minY, (c >> 4) & 15); maxY = Math.max(maxY, (c >> 4) & 15); }
            // A vehicle's lowest row sits at the anchor; other summons centre vertically, for
            // example rows 2 to 5 give pivot 4, spanning -2 to +2 cells.
            double pivot = vehicle ? minY : (minY + maxY + 1) * .5D;
            SortedMap<Integer, Integer> roles = ConstructRoles.of(design);
            // The low and high nibbles minus 8 centre each cell on x and z, and every offset is
            // multiplied by the design's scale.
            for (int c : design.m_128465_("Pattern")) { double x = ((c & 15) - 8) * scale, y = (((c >> 4) & 15) - pivot) * scale, z = (((c >> 8) & 15) - 8) * scale;
                EnergyRender.box(pose, out, new AABB(x, y, z, x + scale, y + scale, z + scale).m_82406_(.003D),
                    ConstructActorRenderer.roleColor(roles.getOrDefault(c, ConstructRoles.NONE), color), .28F); }
        } else {
            // Placed designs are drawn in block coordinates relative to origin, after translating
            // to origin minus the camera.
            pose.m_85837_(origin.m_123341_() - cam.f_82479_, origin.m_123342_() - cam.f_82480_, origin.m_123343_() - cam.f_82481_);
            if (blueprint != null) { VertexConsumer circuits = buffers.m_6299_(EnergyRender.CIRCUIT);
                // Blueprint part positions are absolute, so each is made relative to origin and
                // drawn inside its own push and pop.
                for (ConstructBlueprint.Part part : blueprint.parts()) { pose.m_85836_(); BlockPos p = part.pos().m_121996_(origin);
                    pose.m_252880_(p.m_123341_(), p.m_123342_(), p.m_123343_()); CircuitVisuals.model(pose, circuits, part.state(), color, .4F); pose.m_85849_(); } }
            else if (mode == 3) { if (circuit != null) { VoxelShape shape = circuit.state().m_60808_(mc.f_91073_, circuit.pos());
                for (AABB b : shape.m_83299_()) EnergyRender.box(pose, out, b, color, .35F); } }
            else for (var e : geometry.entrySet()) for (ConstructPattern.Piece p : e.getValue()) EnergyRender.box(pose, out, p.box().m_82338_(e.getKey()).m_82406_(.003D), color, .28F);
        }
        // Pops the pose pushed before drawing, then ends the batch so everything queued this frame
        // is drawn.
        pose.m_85849_(); buffers.m_109911_();
    }
}
