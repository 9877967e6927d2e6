/*
 * Decides on the server whether a player may cast without a ring and mirrors that state to the
 * player's own client. The facts come from the player's EmotionProfile, and each read first
 * records a completed recruitment onto the profile. `available` adds checks on the player's state
 * and on SpaceTravel. `sync` builds a Status on login, on respawn and at the end of every player
 * tick, but sends it only when it differs from the last one sent to that player. The SENT cache is
 * cleared on logout and server stop. `init` registers the message that `sync` sends.
 */
package dev.lanterns.space.lantern;

import dev.lanterns.space.SpaceTravel;
import dev.lanterns.space.client.lantern.RinglessClient;
import dev.lanterns.space.lantern.emotion.Emotion;
import dev.lanterns.space.lantern.emotion.EmotionData;
import dev.lanterns.space.lantern.emotion.EmotionProfile;
import dev.lanterns.space.lantern.recruitment.RecruitmentData;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** Server authority for ringless casting, synced to each player's client. */
@Mod.EventBusSubscriber(modid = "lanternsspace")
public final class RinglessCasting {
    /**
     * Both sides must report protocol "1" for the channel to accept a connection.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("lanternsspace", "ringless"),
            () -> "1", v -> "1".equals(v), v -> "1".equals(v));
    /**
     * Weak keys keep cached statuses from holding players in memory. `logout` also removes entries
     * explicitly.
     */
    private static final Map<ServerPlayer, Status> SENT = new WeakHashMap<>();

    /**
     * Record equality across all six fields is what `sync` uses to detect a change.
     */
    public record Status(UUID player, int will, boolean earnedGreen, boolean eligible,
                         boolean qualified, boolean usable) {}

    public static void init() {
        // Message id 0. The encoder's field order must match the decoder's exactly: UUID, the will
        // score, then the four booleans.
        CHANNEL.registerMessage(0, Status.class, (s, b) -> {
            b.m_130077_(s.player); b.m_130130_(s.will); b.writeBoolean(s.earnedGreen);
            b.writeBoolean(s.eligible); b.writeBoolean(s.qualified); b.writeBoolean(s.usable);
        }, b -> new Status(b.m_130259_(), b.m_130242_(), b.readBoolean(), b.readBoolean(),
                b.readBoolean(), b.readBoolean()), (s, c) -> {
                    // DistExecutor keeps the RinglessClient reference from running anywhere but
                    // the client side.
                    c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> RinglessClient.update(s)));
                    c.get().setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /**
     * Reading has a side effect: when recruitment shows Completed and `observeEarnedGreen` returns
     * true, the emotion data is marked. Every accessor below goes through here.
     */
    public static EmotionProfile profile(ServerPlayer player) {
        EmotionData data = EmotionData.get(player.f_8924_);
        EmotionProfile profile = data.profile(player.m_20148_());
        // A completed recruitment marks Green as earned on the profile.
        if (RecruitmentData.get(player.f_8924_).player(player.m_20148_()).m_128471_("Completed")
                && profile.observeEarnedGreen()) data.m_77762_();
        return profile;
    }
    public static boolean earnedGreen(ServerPlayer player) {
        return profile(player).earnedGreen();
    }
    public static boolean eligible(ServerPlayer player) {
        return profile(player).ringlessEligible();
    }
    public static boolean qualified(ServerPlayer player) {
        return profile(player).ringlessQualified();
    }
    /**
     * Null-safe. Any failed player or travel check returns false before the profile is consulted.
     */
    public static boolean available(ServerPlayer player) {
        return player != null && player.m_6084_() && !player.m_5833_()
                && !SpaceTravel.active(player)
                && profile(player).ringlessAvailable();
    }

    /** Whether a single-block projection can be sustained without a ring. */
    public static boolean canSustainSingle(ServerPlayer player) {
        // ProjectionLifetime uses this to keep a ring-free one-block group alive, so it follows
        // every rule in `available`.
        return available(player);
    }

    public static void sync(ServerPlayer player) {
        EmotionProfile profile = profile(player);
        Status status = new Status(player.m_20148_(), profile.score(Emotion.WILL),
                profile.earnedGreen(), profile.ringlessEligible(),
                profile.ringlessQualified(), available(player));
        // `put` returns the previous status, which is null on a first sync, so the first status
        // always goes out.
        if (!status.equals(SENT.put(player, status))) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), status);
        }
    }

    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) sync(player);
    }
    @SubscribeEvent public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) sync(player);
    }
    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs every server player tick; the equality check in `sync` limits network traffic to
        // actual changes.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) sync(player);
    }
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) SENT.remove(player);
    }
    @SubscribeEvent public static void stop(ServerStoppedEvent event) { SENT.clear(); }

    private RinglessCasting() {}
}
