/*
 * Keeps a per-player ring bond for four colours (red, orange, indigo, black), holds the bonded
 * ring fixed in the offhand, and applies effects tied to each colour. bind writes the player's
 * record in SpectrumData, stows any earlier offhand item, places a freshly tagged ring and
 * recruits the emotion profile; release undoes the same steps. The event handlers and the menu and
 * swap hooks stop bonded stacks from being tossed, moved, used on entities or dropped. The player
 * tick puts the ring back from its saved copy and redoes the upkeep every 20 ticks. The Black bond
 * adds a sever countdown and a fatal path that FINAL_DEATH guards against re-entry.
 */
package dev.lanterns.space.lantern.recruitment;

import dev.lanterns.space.SpaceTravel;
import dev.lanterns.space.corps.world.CorpsWorlds;
import dev.lanterns.space.lantern.ConstructLibrary;
import dev.lanterns.space.lantern.GreenLantern;
import dev.lanterns.space.lantern.LanternContent;
import dev.lanterns.space.lantern.LanternCreative;
import dev.lanterns.space.lantern.LanternPalette;
import dev.lanterns.space.lantern.emotion.Emotion;
import dev.lanterns.space.lantern.emotion.EmotionData;
import dev.lanterns.space.lantern.emotion.EmotionProfile;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Ring-bond bookkeeping for the bonded Spectrum colours. */
@Mod.EventBusSubscriber(modid = "lanternsspace")
public final class SpectrumBonds {
    /**
     * Fixed modifier id so that health() can find the red bonus, never add it twice and remove
     * exactly that modifier later.
     */
    private static final UUID HEALTH = UUID.fromString("fbc8b86b-3c7b-4326-af98-12262ff70a8b");
    /**
     * Holds the UUIDs of players currently inside fatal(); fatal() ignores re-entry while its
     * release-and-kill runs, and death() skips its Black-claim roll for that death; entries leave
     * in fatal()'s finally block.
     */
    private static final Set<UUID> FINAL_DEATH = new HashSet<>();

    private SpectrumBonds() {}

    /**
     * Every helper below reads and writes this compound in place, so a change persists only after
     * dirty() or another call that marks SpectrumData changed.
     */
    public static CompoundTag record(ServerPlayer player) { return SpectrumData.get(player.f_8924_).player(player.m_20148_()); }
    public static String color(ServerPlayer player) { return record(player).m_128461_("Bond"); }
    /**
     * Checks only that a BondOwner entry exists, whoever the owner is; matches() narrows this to
     * the current bond.
     */
    public static boolean marked(ItemStack stack) { return stack.m_41782_() && stack.m_41783_().m_128403_("BondOwner"); }
    /**
     * Needs both the owner and the RingId to agree with the record, and bind draws a fresh random
     * RingId each time, so a ring left over from an earlier bond stops matching once the player
     * binds again.
     */
    public static boolean matches(ItemStack stack, ServerPlayer player) {
        return marked(stack)
                && stack.m_41783_().m_128342_("BondOwner").equals(player.m_20148_())
                && stack.m_41783_().m_128403_("RingId") && record(player).m_128403_("RingId")
                && stack.m_41783_().m_128342_("RingId").equals(record(player).m_128342_("RingId"));
    }
    /**
     * On the client side the record cannot be read, so any marked stack counts as locked; on the
     * server only stacks matching this player count.
     */
    public static boolean locked(Player player, ItemStack stack) {
        return marked(stack) && (player.m_9236_().f_46443_
                || player instanceof ServerPlayer serverPlayer && matches(stack, serverPlayer));
    }

    private static void dirty(ServerPlayer player) { SpectrumData.get(player.f_8924_).m_77762_(); }
    /**
     * Sends at most one message per 20 game ticks by keeping the next allowed time in FeedbackAt;
     * a message sent at time 1000 blocks others until 1020.
     */
    private static void feedback(ServerPlayer player, String text) {
        long now = player.f_8924_.m_129783_().m_46467_();
        CompoundTag tag = record(player);
        if (now >= tag.m_128454_("FeedbackAt")) {
            SpaceTravel.message(player, text);
            tag.m_128356_("FeedbackAt", now + 20L);
        }
    }

    /**
     * Returns a message for the caller; the three refusals return before anything is written. The
     * colour is checked against the four supported names, an existing bond is refused, and so is a
     * pending stowed item.
     */
    public static String bind(ServerPlayer player, String color) {
        if (!Set.of("red", "orange", "indigo", "black").contains(color)) return "Unsupported ring bond.";
        CompoundTag tag = record(player);
        if (!tag.m_128461_("Bond").isEmpty()) return "A ring already holds this bond. Use /lantern release to end it first.";
        // StowedOffhand holds a single item, and binding stores the current offhand item under
        // that key, so a pending one would be overwritten.
        if (tag.m_128441_("StowedOffhand")) return "Recover your reserved offhand item with /lantern receive first.";
        ItemStack ring = LanternCreative.ring(LanternPalette.forId(color));
        UUID id = UUID.randomUUID();
        ring.m_41784_().m_128362_("RingId", id);
        ring.m_41784_().m_128362_("BondOwner", player.m_20148_());
        ConstructLibrary.ensure(ring);
        // The offhand item is saved into the record before the ring replaces it; receive() later
        // moves it into a free slot.
        if (!player.m_21206_().m_41619_()) tag.m_128365_("StowedOffhand", player.m_21206_().m_41739_(new CompoundTag()));
        tag.m_128359_("Bond", color); tag.m_128362_("RingId", id);
        tag.m_128365_("Ring", ring.m_41739_(new CompoundTag()));
        tag.m_128379_("Earned_" + color, true);
        tag.m_128473_("Severed");
        dirty(player);
        // Write the saved data out at once.
        player.f_8924_.m_129783_().m_8895_().m_78151_();
        player.m_21008_(InteractionHand.OFF_HAND, ring);
        EmotionData emotions = EmotionData.get(player.f_8924_);
        // Saves the player's earlier corps so release() can restore it; when there was none or it
        // is the same colour, any stale value is cleared.
        String prior = emotions.profile(player.m_20148_()).corps();
        if (!prior.isEmpty() && !prior.equals(color)) tag.m_128359_("PriorCorps", prior);
        else tag.m_128473_("PriorCorps");
        emotions.profile(player.m_20148_()).recruit(color);
        // Orange pins GREED at 1000 here, and tick() sets it again every 20 ticks.
        if (color.equals("orange")) emotions.profile(player.m_20148_()).set(Emotion.GREED, 1_000);
        emotions.m_77762_();
        // Runs at once so the stowed offhand item goes back into the inventory now if a slot is
        // free.
        receive(player);
        health(player, color);
        // Heals after health() so a red bond starts with its extra 20 points filled.
        player.m_21153_(player.m_21233_());
        player.f_36095_.m_38946_();
        player.f_8924_.m_6846_().m_11302_();
        return "The " + color + " ring has chosen you.";
    }

    /**
     * Puts the stowed offhand item into the first free slot; the free-slot index is negative when
     * none is left. For an orange bond it also hands out the saved OrangeLantern again when no
     * matching lantern is found on the cursor or in the inventory.
     */
    public static void receive(ServerPlayer player) {
        CompoundTag tag = record(player);
        if (tag.m_128441_("StowedOffhand") && player.m_150109_().m_36062_() >= 0) {
            player.m_150109_().m_6836_(player.m_150109_().m_36062_(),
                    ItemStack.m_41712_(tag.m_128469_("StowedOffhand")));
            tag.m_128473_("StowedOffhand");
            dirty(player);
        }
        // The item is still stowed only when no slot was free, so the player is told, at most once
        // per feedback interval.
        if (tag.m_128441_("StowedOffhand")) feedback(player, "Your previous offhand item is reserved. Free a slot, then /lantern receive.");
        if (color(player).equals("orange") && tag.m_128441_("OrangeLantern")) {
            // The cursor is checked too, so a lantern being dragged in a menu is not given out a
            // second time.
            boolean exists = matches(player.f_36096_.m_142621_(), player)
                    && player.f_36096_.m_142621_().m_150930_(LanternContent.LANTERN.get());
            for (int i = 0; i < player.m_150109_().m_6643_(); i++)
                if (matches(player.m_150109_().m_8020_(i), player)
                        && player.m_150109_().m_8020_(i).m_150930_(LanternContent.LANTERN.get())) exists = true;
            if (!exists && player.m_150109_().m_36062_() >= 0) {
                player.m_150109_().m_36054_(ItemStack.m_41712_(tag.m_128469_("OrangeLantern")));
                tag.m_128379_("OrangeDelivered", true); dirty(player);
            }
        }
        player.f_36095_.m_38946_();
    }

    /**
     * A red bond adds a +20 max-health modifier once. Any other colour, including the empty string
     * passed by release() and by the bondless tick, removes it and lowers current health to the
     * new maximum. For example, 35 health with a maximum of 40 becomes 20 once the maximum drops
     * to 20.
     */
    private static void health(ServerPlayer player, String color) {
        AttributeInstance attribute = player.m_21051_(Attributes.f_22276_);
        if (attribute == null) return;
        if (color.equals("red")) {
            if (attribute.m_22111_(HEALTH) == null) attribute.m_22125_(
                    new AttributeModifier(HEALTH, "Rage heart", 20.0D, AttributeModifier.Operation.ADDITION));
        } else if (attribute.m_22111_(HEALTH) != null) {
            attribute.m_22120_(HEALTH);
            player.m_21153_(Math.min(player.m_21223_(), player.m_21233_()));
        }
    }

    public static void release(ServerPlayer player) {
        CompoundTag tag = record(player);
        String bonded = tag.m_128461_("Bond");
        String prior = tag.m_128461_("PriorCorps");
        // PriorCorps is removed before use, so it is gone even when the restore below does not
        // happen.
        tag.m_128473_("PriorCorps");
        if (!prior.isEmpty() && !bonded.isEmpty()) {
            EmotionProfile profile = EmotionData.get(player.f_8924_).profile(player.m_20148_());
            // The earlier corps is restored only while the profile still shows the bonded colour.
            if (profile.corps().equals(bonded) && profile.restoreCorps(prior))
                EmotionData.get(player.f_8924_).m_77762_();
        }
        // Deletes every stack matching this bond from the inventory; the cursor stack is handled
        // on the next line.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++)
            if (matches(player.m_150109_().m_8020_(i), player)) player.m_150109_().m_6836_(i, ItemStack.f_41583_);
        if (matches(player.f_36096_.m_142621_(), player)) player.f_36096_.m_142503_(ItemStack.f_41583_);
        tag.m_128473_("OrangeLantern"); tag.m_128473_("OrangeDelivered"); tag.m_128473_("Bond"); tag.m_128473_("RingId"); tag.m_128473_("Ring");
        tag.m_128473_("Severed"); tag.m_128473_("SeverTicks");
        health(player, ""); dirty(player); receive(player);
        GreenLantern.restore(player);
        player.f_36095_.m_38946_();
    }

    /**
     * Returns true to veto a click. A locked ring in the clicked slot or the swap target is always
     * refused. Any other locked stack, on the cursor as well, is refused outside the player's own
     * inventory slots, for throw or pickup-all clicks, and for quick-moves in any menu other than
     * the player's own inventory menu.
     */
    public static boolean menu(Player player, AbstractContainerMenu menu, int index, int button, ClickType type) {
        // An index outside the menu, such as a click outside the window, gives an empty stack,
        // which is never locked.
        ItemStack slotStack = index >= 0 && index < menu.f_38839_.size() ? menu.m_38853_(index).m_7993_() : ItemStack.f_41583_;
        // For SWAP clicks the button value is read as an index into the player's inventory.
        ItemStack swapStack = type == ClickType.SWAP && button >= 0 && button < player.m_150109_().m_6643_()
                ? player.m_150109_().m_8020_(button) : ItemStack.f_41583_;
        boolean ring = locked(player, slotStack) && slotStack.m_150930_(LanternContent.RING.get())
                || locked(player, swapStack) && swapStack.m_150930_(LanternContent.RING.get());
        boolean carrying = locked(player, menu.m_142621_());
        boolean lantern = locked(player, slotStack) || locked(player, swapStack) || carrying;
        boolean own = index >= 0 && index < menu.f_38839_.size() && menu.m_38853_(index).f_40218_ == player.m_150109_();
        boolean deny = ring || lantern && (!own || type == ClickType.THROW || type == ClickType.PICKUP_ALL
                || type == ClickType.QUICK_MOVE && menu != player.f_36095_);
        if (deny && player instanceof ServerPlayer serverPlayer) {
            // Trying to move a Black ring ends in fatal() rather than a warning.
            if (ring && color(serverPlayer).equals("black")) fatal(serverPlayer);
            else feedback(serverPlayer, "This ring bond cannot be removed or stored. Orange can be returned to its Okaara altar; operators can use /lantern release.");
        }
        return deny;
    }

    /**
     * Blocks swapping hands whenever either hand holds a locked stack.
     */
    public static boolean swap(Player player) {
        if (!locked(player, player.m_21206_()) && !locked(player, player.m_21205_())) return false;
        if (player instanceof ServerPlayer serverPlayer) {
            if (color(serverPlayer).equals("black")) fatal(serverPlayer);
            else feedback(serverPlayer, "The ring is bound to your offhand.");
        }
        return true;
    }

    @SubscribeEvent
    public static void toss(ItemTossEvent e) {
        // Only tosses of a stack matching the thrower's bond are handled.
        if (!(e.getPlayer() instanceof ServerPlayer player) || !matches(e.getEntity().m_32055_(), player)) return;
        e.setCanceled(true); ItemStack stack = e.getEntity().m_32055_();
        if (stack.m_150930_(LanternContent.RING.get()) && color(player).equals("black")) { fatal(player); return; }
        // The cancelled toss is put back into the inventory; if part of it does not fit, that
        // remainder is saved as StowedOffhand for receive().
        player.m_150109_().m_36054_(stack);
        if (!stack.m_41619_()) { record(player).m_128365_("StowedOffhand", stack.m_41739_(new CompoundTag())); dirty(player); }
        feedback(player, "The bound light will not leave you.");
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void entityUse(PlayerInteractEvent.EntityInteract e) { guardEntityUse(e, e.getTarget()); }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void entityUseAt(PlayerInteractEvent.EntityInteractSpecific e) { guardEntityUse(e, e.getTarget()); }

    /**
     * Cancels use of a locked stack on an entity with a FAIL result, at highest priority so later
     * handlers see the cancellation.
     */
    private static void guardEntityUse(PlayerInteractEvent interaction, Entity target) {
        // Entities holding a corps role may still be interacted with.
        if (!CorpsWorlds.role(target).isEmpty()) return;
        if (!locked(interaction.getEntity(), interaction.getItemStack())) return;
        interaction.setCanceled(true);
        interaction.setCancellationResult(InteractionResult.FAIL);
        if (interaction.getEntity() instanceof ServerPlayer player) {
            feedback(player, "Your bonded " + (interaction.getItemStack().m_150930_(LanternContent.LANTERN.get()) ? "lantern" : "ring") + " stays with you.");
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void pickup(EntityItemPickupEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer player) || !marked(e.getItem().m_32055_())) return;
        ItemStack stack = e.getItem().m_32055_();
        if (!matches(stack, player)) {
            if (stack.m_41783_().m_128342_("BondOwner").equals(player.m_20148_()) && color(player).isEmpty()) stack.m_41783_().m_128473_("BondOwner");
            else e.setCanceled(true);
            return;
        }
        // Matching stacks are picked up normally unless the Black ring is severed.
        if (!color(player).equals("black") || !record(player).m_128471_("Severed")) return;
        e.setCanceled(true);
        // While the offhand is occupied the pickup stays cancelled and the severed ring stays on
        // the ground, so the countdown keeps running.
        if (!player.m_21206_().m_41619_()) return;
        // A copy goes straight into the offhand and the ground entity is removed, which ends the
        // sever countdown.
        player.m_21008_(InteractionHand.OFF_HAND, stack.m_41777_());
        e.getItem().m_146870_();
        record(player).m_128473_("Severed"); record(player).m_128473_("SeverTicks"); dirty(player);
        SpaceTravel.message(player, "The Black ring restores its hold.");
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void protect(LivingAttackEvent e) {
        if (!(e.getSource().m_7639_() instanceof ServerPlayer player)) return;
        if (color(player).equals("indigo") && e.getEntity() != player && !(e.getEntity() instanceof Enemy)
                && !(e.getEntity() instanceof Player)) {
            e.setCanceled(true);
            if (!GreenLantern.spend(GreenLantern.ring(player), 100)) player.m_6469_(player.m_269291_().m_269425_(), 2f);
            feedback(player, "Compassion refuses harm to peaceful life. Your ring bears the cost.");
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void struck(LivingDamageEvent e) {
        if (e.getAmount() <= 0 || !(e.getEntity() instanceof ServerPlayer player)) return;
        if (!color(player).equals("black") || record(player).m_128471_("Severed")) return;
        if (!(e.getSource().m_7640_() instanceof LivingEntity attacker)) return;
        if ((attacker.m_21205_().m_41720_() instanceof SwordItem
                || attacker.m_21205_().m_41720_() instanceof AxeItem)
                && player.m_217043_().m_188501_() < .05f) sever(player);
    }

    /** Knocks the Black ring out of the offhand; it must be picked up again before the countdown ends. */
    public static void sever(ServerPlayer player) {
        // Acts only on a Black bond that is not already severed and whose matching ring is in the
        // offhand.
        if (!color(player).equals("black") || record(player).m_128471_("Severed")
                || !matches(player.m_21206_(), player)) return;
        ItemEntity item = new ItemEntity(player.m_9236_(), player.m_20185_(), player.m_20186_() + .25d, player.m_20189_(),
                player.m_21206_().m_41777_());
        // The dropped copy cannot be picked up for its first 10 ticks.
        item.m_32010_(10); item.m_32064_(); item.m_20331_(true);
        item.m_20256_(player.m_20154_().m_82490_(1.2d).m_82520_(0, .15d, 0));
        player.m_284548_().m_7967_(item);
        player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        // 60 ticks is three seconds at 20 ticks per second; tick() counts down by one per tick and
        // calls fatal() at zero.
        record(player).m_128379_("Severed", true); record(player).m_128405_("SeverTicks", 60);
        dirty(player); SpaceTravel.message(player, "Your ring was severed! Recover it within three seconds.");
    }

    /**
     * Ends any WillRecruitment dream, releases the bond and then deals Float.MAX_VALUE damage.
     * Once release() has run the player has no bond, so death() would otherwise roll its 1% Black
     * claim; the set entry stops that.
     */
    private static void fatal(ServerPlayer player) {
        if (FINAL_DEATH.contains(player.m_20148_())) return;
        FINAL_DEATH.add(player.m_20148_());
        try {
            if (WillRecruitment.dreaming(player)) WillRecruitment.finish(player,
                    "The Black bond fails. You wake as its hold ends.");
            release(player); player.m_6469_(player.m_269291_().m_269341_(), Float.MAX_VALUE);
        } finally { FINAL_DEATH.remove(player.m_20148_()); }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer player) || FINAL_DEATH.contains(player.m_20148_())
                || !color(player).isEmpty() || player.m_7500_() || player.m_5833_()) return;
        // The roll is a float in [0, 1); any value of 0.01 or more returns, which leaves a
        // 1-in-100 chance.
        if (player.m_217043_().m_188501_() >= .01f) return;
        bind(player, "black");
        // bind() can refuse, for example while an offhand item is still stowed, so the death is
        // cancelled only if the bond really took hold.
        if (color(player).equals("black")) { e.setCanceled(true); player.m_21219_(); SpaceTravel.message(player, "RISE. The Black ring has claimed your body."); }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void drops(LivingDropsEvent e) {
        if (e.getEntity() instanceof ServerPlayer player && !color(player).isEmpty())
            e.getDrops().removeIf(item -> matches(item.m_32055_(), player));
        if (e.getSource().m_7639_() instanceof ServerPlayer killer && color(killer).equals("black")
                && (e.getEntity() instanceof Player || e.getEntity() instanceof Villager)) {
            e.getDrops().add(new ItemEntity(e.getEntity().m_9236_(), e.getEntity().m_20185_(), e.getEntity().m_20186_(),
                    e.getEntity().m_20189_(), new ItemStack(LanternContent.HEART.get())));
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e) {
        // Runs once per tick at the end phase, for living server players only.
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer player) || !player.m_6084_()) return;
        CompoundTag tag = record(player); String color = tag.m_128461_("Bond");
        // Without a bond, the red modifier is still removed every 20 ticks.
        if (color.isEmpty()) { if (player.f_19797_ % 20 == 0) health(player, ""); return; }
        if (tag.m_128471_("Severed")) {
            // While severed, the countdown drops one per tick and all other upkeep is skipped; 60
            // ticks after sever(), fatal() runs.
            int time = tag.m_128451_("SeverTicks") - 1; tag.m_128405_("SeverTicks", time); dirty(player);
            if (time <= 0) fatal(player); return;
        }
        // When the offhand lacks the bonded ring, every other matching ring is deleted and a new
        // one is built from the saved Ring copy. This keeps a single bonded ring in existence.
        if (!matches(player.m_21206_(), player)) {
            for (int i = 0; i < player.m_150109_().m_6643_(); i++)
                if (player.m_150109_().m_8020_(i).m_150930_(LanternContent.RING.get()) && matches(player.m_150109_().m_8020_(i), player))
                    player.m_150109_().m_6836_(i, ItemStack.f_41583_);
            if (!player.m_21206_().m_41619_()) {
                // An occupied offhand cannot be stowed while another item is already stowed, so
                // the ring is not restored until the player clears the offhand.
                if (tag.m_128441_("StowedOffhand")) {
                    feedback(player, "Clear your offhand to restore the bonded ring; your reserved item is safe.");
                    return;
                }
                tag.m_128365_("StowedOffhand", player.m_21206_().m_41739_(new CompoundTag()));
            }
            player.m_21008_(InteractionHand.OFF_HAND, ItemStack.m_41712_(tag.m_128469_("Ring")));
            dirty(player);
        }
        // Below this point the upkeep runs only every 20 ticks.
        if (player.f_19797_ % 20 != 0) return;
        receive(player); health(player, color);
        // The saved ring copy is refreshed from the offhand, so a later restore carries the ring's
        // current tag data.
        tag.m_128365_("Ring", player.m_21206_().m_41739_(new CompoundTag())); dirty(player);
        if (color.equals("orange")) { EmotionData data = EmotionData.get(player.f_8924_); data.profile(player.m_20148_()).set(Emotion.GREED, 1_000); data.m_77762_(); }
        if (color.equals("black")) {
            player.m_5634_(2f);
            // After the FedUntil time has passed, an effect with amplifier 1 lasting 40 ticks is
            // applied. The 40 ticks outlast the 20-tick interval, so the effect does not lapse
            // between updates.
            if (player.f_8924_.m_129783_().m_46467_() >= tag.m_128454_("FedUntil"))
                player.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 40, 1, false, false, true));
        }
    }

    /**
     * Clears entries left in FINAL_DEATH when the server stops.
     */
    @SubscribeEvent public static void stopped(ServerStoppedEvent e) { FINAL_DEATH.clear(); }
}
