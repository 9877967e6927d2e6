/*
 * Manages the server side of ring-bound Cognitive Back-ups: saving a player snapshot, spawning it
 * as a DigitalEcho, keeping it alive and routing questions to it. create stores a snapshot under
 * the ring's RingId in BackupData. summon spawns an echo from that entry and registers it in
 * ACTIVE and SUPPORT. follow re-checks an echo's stored revision and its holder or Will carrier,
 * dismissing it when neither qualifies. Chat and commands funnel into ask, which enforces range,
 * length, cooldown and revision before answering, recording the exchange in UI_HISTORY and
 * charging the ring. The server tick, logout and server stop prune or clear the static maps.
 */
package dev.lanterns.space.lantern.backup;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.lanterns.space.SpaceTravel;
import dev.lanterns.space.corps.ConversationJournal;
import dev.lanterns.space.lantern.ConstructLibrary;
import dev.lanterns.space.lantern.GreenLantern;
import dev.lanterns.space.lantern.LanternContent;
import dev.lanterns.space.lantern.LanternFlight;
import dev.lanterns.space.lantern.RinglessCasting;
import dev.lanterns.space.lantern.backup.conversation.LocalConversation;

import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// The application boundary for Green Lantern backup projection: arbitrate activation, state, and failures.
@Mod.EventBusSubscriber(modid = "lanternsspace")
public final class BackupService {
    /**
     * Maps each ring id to its single live projection. summon caps new rings at 32 entries, and
     * the server tick drops entities that have been removed.
     */
    private static final Map<UUID, DigitalEcho> ACTIVE = new HashMap<>();
    /**
     * carrier is the player last recorded as sustaining the echo and revision is the snapshot
     * revision that record applies to. will is true when that player sustained it through
     * RinglessCasting rather than by holding the ring.
     */
    private record Support(UUID carrier, UUID revision, boolean will) {}
    private static final Map<UUID, Support> SUPPORT = new HashMap<>();
    /**
     * Keyed weakly by player object so a stale player does not stay reachable; logout also removes
     * the entry explicitly.
     */
    private static final Map<ServerPlayer, ConversationJournal> UI_HISTORY = new WeakHashMap<>();
    /**
     * Builds a name-based UUID from "ring:revision", so each snapshot revision of a ring keeps its
     * own message thread in a player's journal, and a changed revision starts an empty one.
     */
    private static UUID historyKey(UUID ring, UUID revision) {
        return UUID.nameUUIDFromBytes((ring + ":" + revision).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Creates the player's journal on first use, then appends one line to the thread for this ring
     * and revision.
     */
    private static void record(ServerPlayer player, UUID ring, UUID revision,
                               boolean fromPlayer, String text) {
        UI_HISTORY.computeIfAbsent(player, ignored -> new ConversationJournal())
                .append(historyKey(ring, revision), fromPlayer, text);
    }

    /**
     * Returns an empty list when the player has no journal yet. Each entry carries Id, Player
     * (true for lines the player wrote) and Text, in the order messages returns them.
     */
    public static ListTag transcript(ServerPlayer player, UUID ring, UUID revision) {
        ListTag list = new ListTag();
        ConversationJournal history = UI_HISTORY.get(player);
        if (history == null) return list;
        for (ConversationJournal.Message message : history.messages(historyKey(ring, revision))) {
            CompoundTag entry = new CompoundTag();
            entry.m_128356_("Id", message.id());
            entry.m_128379_("Player", message.player());
            entry.m_128359_("Text", message.text());
            list.add(entry);
        }
        return list;
    }
    /**
     * Yields null for an empty stack, a stack without a tag, or a tag whose RingId is not stored
     * as a UUID, so callers must handle null.
     */
    public static UUID ringId(ItemStack ring) { return !ring.m_41619_() && ring.m_41782_() && ring.m_41783_().m_128403_("RingId") ? ring.m_41783_().m_128342_("RingId") : null; }

    /**
     * The steps run in order: ring checks, cooldown, construct setup, capture, store. Only a
     * successful store dismisses the old projection, updates the ring and arms the cooldown, so
     * any earlier failure leaves the previous backup and its projection untouched.
     */
    public static boolean create(ServerPlayer p) {
        ItemStack ring = GreenLantern.ring(p);
        if (!ready(p, ring)) return false;
        long now = p.f_8924_.m_129783_().m_46467_();
        // An absent key reads as 0, so the first snapshot always passes. After a save at game time
        // 1000, further saves are refused until 1100.
        if (now < p.getPersistentData().m_128454_("LanternsBackupNext")) { say(p, "Wait a moment before creating another snapshot."); return false; }
        ConstructLibrary.ensure(ring);
        CompoundTag snapshot;
        // capture signals an unusable state with IllegalArgumentException, and its message is
        // shown to the player as is.
        try { snapshot = BackupSnapshot.capture(p); }
        catch (IllegalArgumentException bad) { say(p, bad.getMessage()); return false; }
        BackupData data = BackupData.get(p.f_8924_);
        UUID id = ringId(ring);
        // When replace returns false the method stops before touching the ring tags, the cooldown
        // or the live projection.
        if (!data.replace(id, snapshot)) { say(p, "This world's backup capacity is full; no existing memory was changed."); return false; }
        // Any projection of the earlier snapshot is removed, since its revision no longer matches
        // the stored entry.
        dismiss(id);
        ring.m_41784_().m_128359_("BackupName", snapshot.m_128461_("Name"));
        ring.m_41784_().m_128356_("BackupDay", snapshot.m_128454_("Day"));
        p.getPersistentData().m_128356_("LanternsBackupNext", now + 100L);
        say(p, "Cognitive Back-up saved to this ring. Inventory and memories are frozen; previous conversations have reset.");
        return true;
    }

    /**
     * Requires a non-empty ring and a player who is not in a SpaceTravel transition and passes the
     * two player-state checks; otherwise the player is told why.
     */
    private static boolean ready(ServerPlayer p, ItemStack ring) {
        if (p.m_6084_() && !p.m_5833_() && !SpaceTravel.active(p) && !ring.m_41619_()) return true;
        say(p, "Hold your ring outside a travel transition first."); return false;
    }

    public static boolean summon(ServerPlayer p) {
        ItemStack ring = GreenLantern.ring(p);
        if (!ready(p, ring)) return false;
        // entry is null either when the ring has no id or when the world holds no backup for that
        // id.
        UUID id = ringId(ring); BackupData data = BackupData.get(p.f_8924_); CompoundTag entry = id == null ? null : data.ring(id);
        if (entry == null) { say(p, "This ring has no Cognitive Back-up. Create one in the Cognitive Back-up menu first."); return false; }
        // The 32 cap counts distinct rings only. Re-summoning a ring that is already active is
        // allowed even at 32, because that projection is replaced.
        if (!ACTIVE.containsKey(id) && ACTIVE.size() >= 32) { say(p, "Too many projections are active in this world. Dismiss one first."); return false; }
        DigitalEcho echo = LanternContent.ECHO.get().m_20615_(p.m_9236_());
        echo.ringId = id; echo.revision = entry.m_128342_("Revision");
        // The visual copy is tagged with the revision so it matches this entry.
        CompoundTag visual = BackupSnapshot.visual(entry.m_128469_("Snapshot")); visual.m_128362_("Revision", echo.revision); echo.visual(visual);
        CompoundTag appearance = entry.m_128469_("Presentation");
        // Opacity defaults to 72 and tint to 25 when Presentation lacks them; the colour comes
        // from the ring.
        echo.appearance(appearance.m_128441_("Opacity") ? appearance.m_128451_("Opacity") : 72, appearance.m_128441_("Tint") ? appearance.m_128451_("Tint") : 25, GreenLantern.color(ring));
        echo.m_6593_(Component.m_237113_(entry.m_128469_("Snapshot").m_128461_("Name") + " · Cognitive Back-up")); echo.m_20340_(true);
        Vec3 spawn = EchoNavigation.inFront(p);
        if (spawn == null) { say(p, "No visible, clear ground ahead for your copy. Face an open area and summon again."); return false; }
        // Yaw that turns the echo toward the player. For a spawn 3 blocks north of the player (dx
        // 0, dz 3), atan2(0, 3) gives 0, which faces south, back at the player.
        float facing = (float) Math.toDegrees(Math.atan2(spawn.f_82479_ - p.m_20185_(), p.m_20189_() - spawn.f_82481_));
        echo.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, facing, 0); echo.look(echo.m_146908_(), 0);
        echo.navigation.converse(p);
        // If spawning fails the method returns before the registries change, so an existing
        // projection stays active.
        if (!p.m_284548_().m_7967_(echo)) { say(p, "The projection could not appear here."); return false; }
        // The old projection is removed only after the new one exists, keeping one echo per ring.
        // Support starts at the summoner with will false.
        dismiss(id); ACTIVE.put(id, echo); SUPPORT.put(id, new Support(p.m_20148_(), echo.revision, false));
        String greeting = BackupDialogue.greet(entry, p);
        record(p, id, echo.revision, false, greeting);
        // Flags the world data for saving after the greeting step.
        speak(p, entry, greeting); data.m_77762_();
        return true;
    }

    /**
     * Clears both registries for the ring and discards the entity only if one was registered.
     */
    public static void dismiss(UUID id) { DigitalEcho e = ACTIVE.remove(id); SUPPORT.remove(id); if (e != null) e.m_146870_(); }
    public static void dismiss(ServerPlayer p) {
        // With an identifiable ring, its projection is dismissed at any distance. Without one,
        // every projection within 12 blocks (144 squared) that the player could direct is
        // dismissed. The values are copied first because dismiss mutates ACTIVE during the loop.
        UUID id = ringId(GreenLantern.ring(p)); if (id != null) dismiss(id); else for (DigitalEcho echo : java.util.List.copyOf(ACTIVE.values())) if (echo.m_9236_() == p.m_9236_() && echo.m_20280_(p) <= 144 && canDismiss(p, echo)) dismiss(echo.ringId);
    }

    /**
     * Scans every inventory slot and returns the first ring stack with this id, or the empty
     * stack.
     */
    public static ItemStack ringFor(ServerPlayer p, UUID id) {
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
            ItemStack s = p.m_150109_().m_8020_(i); if (s.m_150930_(LanternContent.RING.get()) && id.equals(ringId(s))) return s;
        }
        return ItemStack.f_41583_;
    }

    /**
     * Only the two hands count, the offhand before the main hand; a null id matches nothing.
     */
    public static ItemStack heldRingFor(ServerPlayer player, UUID id) {
        if (id == null) return ItemStack.f_41583_;
        ItemStack offhand = player.m_21206_();
        if (offhand.m_150930_(LanternContent.RING.get()) && id.equals(ringId(offhand))) {
            return offhand;
        }
        ItemStack main = player.m_21205_();
        return main.m_150930_(LanternContent.RING.get()) && id.equals(ringId(main))
                ? main
                : ItemStack.f_41583_;
    }

    /**
     * True only while Will is recorded for this echo's exact revision and the echo is still the
     * registered one for its ring.
     */
    public static boolean sustainedByWill(DigitalEcho echo) {
        Support support = SUPPORT.get(echo.ringId);
        return support != null
                && support.will
                && support.revision.equals(echo.revision)
                && ACTIVE.get(echo.ringId) == echo;
    }

    /**
     * All checks must pass: same level, recorded carrier, matching revision, registered echo and
     * RinglessCasting available. Any online player holding the ring in either hand then overrides
     * Will.
     */
    public static boolean poweredByWill(ServerPlayer player, DigitalEcho echo) {
        if (player == null || echo == null || echo.m_213877_()
                || echo.m_9236_() != player.m_9236_()) {
            return false;
        }
        Support support = SUPPORT.get(echo.ringId);
        if (support == null
                || !support.carrier.equals(player.m_20148_())
                || !support.revision.equals(echo.revision)
                || ACTIVE.get(echo.ringId) != echo
                || !RinglessCasting.available(player)) {
            return false;
        }
        // Will cannot power the copy while any player holds its ring.
        for (ServerPlayer other : player.f_8924_.m_6846_().m_11314_()) {
            if (!heldRingFor(other, echo.ringId).m_41619_()) return false;
        }
        return true;
    }

    /**
     * Directing requires a usable player in the echo's level, the registered echo and a stored
     * entry whose revision matches. The player must also either hold the ring or power the echo by
     * Will.
     */
    public static boolean canDirect(ServerPlayer player, DigitalEcho echo) {
        if (player == null || echo == null || echo.m_213877_()
                || echo.m_9236_() != player.m_9236_()
                || !player.m_6084_() || player.m_5833_()
                || SpaceTravel.active(player)
                || ACTIVE.get(echo.ringId) != echo) return false;
        CompoundTag entry = BackupData.get(player.f_8924_).ring(echo.ringId);
        return entry != null && entry.m_128342_("Revision").equals(echo.revision)
                && (!heldRingFor(player, echo.ringId).m_41619_()
                || poweredByWill(player, echo));
    }

    /**
     * Negative amounts are refused. A Will-powered echo passes at any amount; otherwise the held
     * ring must have at least amount charge.
     */
    public static boolean canPay(ServerPlayer player, DigitalEcho echo, int amount) {
        return amount >= 0 && canDirect(player, echo)
                && (poweredByWill(player, echo)
                || GreenLantern.charge(
                heldRingFor(player, echo.ringId)) >= amount);
    }

    public static boolean pay(ServerPlayer player, DigitalEcho echo, int amount) {
        if (!canPay(player, echo, amount)) return false;
        // Will-powered actions cost nothing and do not mark flight use.
        if (poweredByWill(player, echo)) return true;
        if (!GreenLantern.spend(heldRingFor(player, echo.ringId), amount)) return false;
        // Spending from the ring marks the player's flight as used with a value of 20, versus 10
        // for a spoken answer in ask.
        LanternFlight.markUsed(player, 20);
        return true;
    }
    public static boolean canDismiss(ServerPlayer player, DigitalEcho echo) { return canDirect(player, echo); }

    /**
     * Keeps an echo bound to its current holder or Will carrier and drives its tasks and
     * navigation with that player. A missing or outdated stored entry ends it at once.
     */
    public static void follow(DigitalEcho echo) {
        MinecraftServer server = echo.m_20194_();
        CompoundTag entry = echo.ringId == null ? null : BackupData.get(server).ring(echo.ringId);
        if (entry == null || !entry.m_128342_("Revision").equals(echo.revision)) { dismiss(echo.ringId); echo.m_146870_(); return; }
        ServerPlayer holder = null;
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            // The first online player found holding the ring in either hand wins, regardless of
            // distance or level; those are checked afterwards.
            if (!heldRingFor(p, echo.ringId).m_41619_()) {
                holder = p;
                break;
            }
        }
        boolean will = false;
        // Falls back to the last recorded carrier only when no one holds the ring and the record
        // is for this revision.
        if (holder == null) {
            Support support = SUPPORT.get(echo.ringId);
            if (support != null && support.revision.equals(echo.revision)) {
                ServerPlayer previous = server.m_6846_().m_11259_(support.carrier);
                if (RinglessCasting.available(previous)) {
                    holder = previous;
                    will = true;
                } else if (previous != null && previous.m_6084_()
                        && previous.m_9236_() == echo.m_9236_() && support.will) {
                    SpaceTravel.message(previous,
                            "The Back-up faded: character Will must stay at 100% without its ring.");
                }
            }
        }
        // A holder who is not alive, is in another level, fails the player-state check or is
        // travelling ends the projection.
        if (holder == null || !holder.m_6084_() || holder.m_5833_()
                || holder.m_9236_() != echo.m_9236_() || SpaceTravel.active(holder)) { dismiss(echo.ringId); return; }
        // The returned previous record lets the code spot the change into Will mode.
        Support previousSupport =
                SUPPORT.put(echo.ringId, new Support(holder.m_20148_(), echo.revision, will));
        CompoundTag appearance = entry.m_128469_("Presentation");
        echo.appearance(appearance.m_128441_("Opacity") ? appearance.m_128451_("Opacity") : 72,
                appearance.m_128441_("Tint") ? appearance.m_128451_("Tint") : 25,
                will ? echo.color() : GreenLantern.color(
                        heldRingFor(holder, echo.ringId)));
        // Announced only on the tick the echo switches into Will mode, not on every tick.
        if (will && (previousSupport == null || !previousSupport.will)) {
            SpaceTravel.message(holder,
                    "100% character Will powers your existing Back-up. Its original ring is still required to create or summon a copy.");
        }
        echo.tasks.tick(holder);
        echo.navigation.tick(holder);
    }

    /**
     * The box search is widened by 12 and then filtered by squared distance 144, so only echoes
     * within a 12-block sphere are considered; the closest wins.
     */
    public static DigitalEcho nearest(ServerPlayer p) { return p.m_9236_().m_6443_(DigitalEcho.class, p.m_20191_().m_82400_(12), e -> !e.m_213877_() && e.m_20280_(p) <= 144).stream().min(Comparator.comparingDouble(e -> e.m_20280_(p))).orElse(null); }
    /**
     * Returns this ring's registered echo only when it is live, in the player's level and within
     * 12 blocks.
     */
    public static DigitalEcho nearby(ServerPlayer p, UUID ring) { DigitalEcho e = ACTIVE.get(ring); return e != null && !e.m_213877_() && e.m_9236_() == p.m_9236_() && e.m_20280_(p) <= 144 ? e : null; }
    public static boolean ask(ServerPlayer p, DigitalEcho echo, String question) {
        if (echo == null || echo.m_9236_() != p.m_9236_() || echo.m_20280_(p) > 144 || echo.m_213877_()) {
            say(p, "Stand within 12 blocks of a Cognitive Back-up to talk to it."); return false;
        }
        // Length and cooldown rejections only give feedback inside the menu, so plain chat stays
        // silent.
        if (question.isBlank() || question.length() > 256) {
            if (BackupNetwork.inMenu(p)) say(p, "Type a question of at most 256 characters.");
            return false;
        }
        long now = p.f_8924_.m_129783_().m_46467_(); long next = p.getPersistentData().m_128454_("LanternsEchoQuestionNext");
        if (now < next) { if (BackupNetwork.inMenu(p)) say(p, "Please wait a moment before the next question."); return false; }
        // The 10-tick cooldown is armed before the revision check, so a question to an outdated
        // projection still uses it up.
        p.getPersistentData().m_128356_("LanternsEchoQuestionNext", now + 10);
        BackupData data = BackupData.get(p.f_8924_); CompoundTag entry = data.ring(echo.ringId);
        if (entry == null || !entry.m_128342_("Revision").equals(echo.revision)) { say(p, "That projection has been replaced. Open the current copy to continue."); return false; }
        echo.navigation.converse(p);
        EchoConversation.Reply reply = EchoConversation.answer(entry, p, echo, question);
        record(p, echo.ringId, echo.revision, true, question);
        record(p, echo.ringId, echo.revision, false, reply.text());
        // A closing reply shuts the menu and ends the chat session. Otherwise the session is
        // extended 400 game ticks, and chatTarget uses it to route follow-up chat.
        if (reply.close()) BackupNetwork.closeMenu(p);
        if (reply.close()) CHAT_SESSIONS.remove(p.m_20148_());
        else CHAT_SESSIONS.put(p.m_20148_(), new ChatSession(echo.ringId, p.m_9236_().m_46467_() + 400));
        // Private replies and menu conversations go only to the asker. Otherwise the question and
        // the answer reach every player within 12 blocks of the echo.
        if (reply.privateReply() || BackupNetwork.inMenu(p)) speak(p, entry, reply.text());
        else {
            for (ServerPlayer listener : p.f_8924_.m_6846_().m_11314_()) if (listener.m_9236_() == echo.m_9236_() && listener.m_20280_(echo) <= 144)
                    listener.m_213846_(Component.m_237113_("<" + p.m_36316_().getName() + " → Back-up> " + question));
            announce(echo, reply.text());
        }
        // One charge is taken from the first online player holding the ring. When nobody holds it,
        // as with a Will-powered echo, the answer is free.
        for (ServerPlayer carrier : p.f_8924_.m_6846_().m_11314_()) {
            ItemStack ring = heldRingFor(carrier, echo.ringId);
            if (!ring.m_41619_()) {
                GreenLantern.spend(ring, 1);
                LanternFlight.markUsed(carrier, 10);
                break;
            }
        }
        // A dismissal phrase ends the projection only if the asker could direct it.
        if (EchoLanguage.dismiss(question) && canDismiss(p, echo)) BackupService.dismiss(echo.ringId);
        data.m_77762_(); return true;
    }
    private static void speak(ServerPlayer p, CompoundTag entry, String words) {
        // When the menu takes the text, the chat line is not sent.
        if (BackupNetwork.captureMenuReply(p, words)) return;
        // The line is prefixed with the snapshot name and coloured by the snapshot's stored Color.
        p.m_213846_(Component.m_237113_("[" + entry.m_128469_("Snapshot").m_128461_("Name") + " · Back-up] " + words).m_130938_(s -> s.m_178520_(entry.m_128469_("Snapshot").m_128451_("Color"))));
    }

    /**
     * Does nothing once the ring has no stored entry; otherwise each player within 12 blocks in
     * the echo's level hears the words.
     */
    public static void announce(DigitalEcho echo, String words) {
        CompoundTag entry = BackupData.get(echo.m_20194_()).ring(echo.ringId);
        if (entry == null) return;
        for (ServerPlayer listener : echo.m_20194_().m_6846_().m_11314_()) {
            if (listener.m_9236_() != echo.m_9236_() || listener.m_20280_(echo) > 144) continue;
            speak(listener, entry, words);
        }
    }
    /**
     * Menu capture takes precedence, as in speak; otherwise a prefixed chat line is sent.
     */
    public static void say(ServerPlayer p, String text) { if (BackupNetwork.captureMenuReply(p, text)) return; p.m_213846_(Component.m_237113_("[Cognitive Back-up] " + text)); }
    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent e) {
        if (e.phase == TickEvent.Phase.END) {
            // Removed echoes leave ACTIVE first, so the next line also drops their support
            // records.
            ACTIVE.values().removeIf(Entity::m_213877_);
            SUPPORT.keySet().retainAll(ACTIVE.keySet());
            HomeMemory.tick(e.getServer());
        }
    }

    /**
     * ring names the echo last talked to; expires is the game time after which unaddressed
     * follow-up chat no longer reaches it.
     */
    private record ChatSession(UUID ring, long expires) {}
    private static final Map<UUID, ChatSession> CHAT_SESSIONS = new HashMap<>();

    /**
     * Picks the echo a player is looking at for plain chat. It must be within 8 blocks (64
     * squared), with the sight line to a point 1.45 above the echo's base within roughly 20
     * degrees of the view (dot at least .94) and unobstructed by block colliders. Failing that, a
     * live session can match chat that reads like echo talk.
     */
    public static DigitalEcho chatTarget(ServerPlayer p, String words) {
        Vec3 eye = p.m_146892_();
        DigitalEcho target = p.m_9236_().m_6443_(DigitalEcho.class,
                p.m_20191_().m_82400_(8), e -> !e.m_213877_()
                        && e.m_20280_(p) <= 64).stream().filter(e -> {
            Vec3 toward = e.m_20182_().m_82520_(0, 1.45, 0).m_82546_(eye);
            if (toward.m_82541_().m_82526_(p.m_20154_()) < .94D) return false;
            AABB bounds = new AABB(eye, eye.m_82549_(toward));
            // The blocks spanned by the sight line must be available before the raycast runs; the
            // echo counts as seen only if the ray misses every block.
            return p.m_9236_().m_46832_(BlockPos.m_274561_(bounds.f_82288_, bounds.f_82289_, bounds.f_82290_), BlockPos.m_274561_(bounds.f_82291_, bounds.f_82292_, bounds.f_82293_))
                    && p.m_9236_().m_45547_(new ClipContext(eye, eye.m_82549_(toward), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p)).m_6662_() == HitResult.Type.MISS;
        }).min(Comparator.comparingDouble(e -> e.m_20280_(p))).orElse(null);
        if (target == null) {
            ChatSession session = CHAT_SESSIONS.get(p.m_20148_());
            // A session counts only until its expiry time and only when the words match one of the
            // language checks, so ordinary chat nearby is not captured.
            boolean likelyEcho = session != null && session.expires >= p.m_9236_().m_46467_()
                    && (EchoLanguage.match(words) != null || EchoLanguage.task(words) != null
                    || EchoLanguage.topic(words) != EchoLanguage.Topic.NONE
                    || LocalConversation.defaults().recognizes(words));
            if (likelyEcho) target = nearby(p, session.ring);
            else if (session != null && session.expires < p.m_9236_().m_46467_()) {
                CHAT_SESSIONS.remove(p.m_20148_());
            }
        }
        // A copy set to quiet for this visitor ignores unaddressed chat.
        if (target != null) {
            CompoundTag entry = BackupData.get(p.f_8924_).ring(target.ringId);
            if (entry != null && BackupDialogue
                    .visitor(entry, p).m_128469_("Dialogue").m_128471_("Quiet")) {
                return null;
            }
        }
        return target;
    }

    /**
     * Explicitly addressed chat goes to the nearest echo and clears that visitor's Quiet flag, the
     * one chatTarget checks. Other chat is only taken when chatTarget finds a target. Chat over
     * 256 characters is always left alone.
     */
    @SubscribeEvent public static void chat(ServerChatEvent e) {
        String words = e.getRawText().strip();
        if (words.length() > 256) return;
        String addressed = EchoLanguage.addressed(words);
        DigitalEcho target;
        String question;
        if (addressed != null) {
            target = nearest(e.getPlayer()); question = addressed;
            if (target != null) {
                CompoundTag entry = BackupData.get(e.getPlayer().f_8924_).ring(target.ringId);
                if (entry != null) BackupDialogue.visitor(entry, e.getPlayer()).m_128469_("Dialogue").m_128379_("Quiet", false);
            }
        } else {
            target = chatTarget(e.getPlayer(), words); question = words; if (target == null) return;
        }
        // The message is cancelled so it is not broadcast as chat. The answer runs later on the
        // server thread through execute, using the effectively final copy.
        e.setCanceled(true); DigitalEcho selected = target;
        e.getPlayer().f_8924_.execute(() -> ask(e.getPlayer(), selected, question));
    }

    /**
     * Registers /backup with status as the default and create, summon, dismiss and ask below it,
     * plus /echo as a shortcut for ask. Each returns 1 on success and 0 on refusal.
     */
    @SubscribeEvent public static void commands(RegisterCommandsEvent e) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("backup");
        root.executes(c -> { BackupNetwork.status(c.getSource().m_81375_()); return 1; });
        root.then(Commands.m_82127_("create").executes(c -> create(c.getSource().m_81375_()) ? 1 : 0));
        root.then(Commands.m_82127_("summon").executes(c -> summon(c.getSource().m_81375_()) ? 1 : 0));
        root.then(Commands.m_82127_("dismiss").executes(c -> { dismiss(c.getSource().m_81375_()); return 1; }));
        root.then(Commands.m_82127_("ask").then(Commands.m_82129_("question", StringArgumentType.greedyString()).executes(c -> { ServerPlayer p = c.getSource().m_81375_(); return ask(p, nearest(p), StringArgumentType.getString(c, "question")) ? 1 : 0; })));
        e.getDispatcher().register(root);
        e.getDispatcher().register(Commands.m_82127_("echo").then(Commands.m_82129_("question", StringArgumentType.greedyString()).executes(c -> { ServerPlayer p = c.getSource().m_81375_(); return ask(p, nearest(p), StringArgumentType.getString(c, "question")) ? 1 : 0; })));
    }

    /**
     * The chat session is keyed by UUID, so it is cleared for any entity type; the journal is
     * dropped only for a ServerPlayer.
     */
    @SubscribeEvent public static void disconnect(PlayerEvent.PlayerLoggedOutEvent e) {
        CHAT_SESSIONS.remove(e.getEntity().m_20148_());
        if (e.getEntity() instanceof ServerPlayer player) UI_HISTORY.remove(player);
    }
    /**
     * Discards every live projection and empties all static state, including HomeMemory.
     */
    @SubscribeEvent public static void stop(ServerStoppingEvent e) { ACTIVE.values().forEach(Entity::m_146870_); ACTIVE.clear(); SUPPORT.clear(); CHAT_SESSIONS.clear(); UI_HISTORY.clear(); HomeMemory.clear(); }
    private BackupService() {}
}
