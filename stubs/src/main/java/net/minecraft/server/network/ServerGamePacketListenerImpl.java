// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl.
package net.minecraft.server.network;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;

/**
 * The server side of a player's connection. Packets have no remote client to go to; the few vanilla
 * updates a player's own client relies on (a teleport, its motion, abilities and game mode) are
 * copied straight to {@link #clientPlayer}, the client-side player of this process, when one is linked.
 */
public class ServerGamePacketListenerImpl {
    public ServerPlayer f_9743_;
    /** The client's own player for this connection (set by whoever sets the client up), or null. */
    public Player clientPlayer;
    /** How many times the server has moved the player itself (teleports, dimension changes). */
    public int teleports;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.f_9743_ = player;
    }

    /** send: of the vanilla packets the mod sends, a player's own motion reaches its client. */
    public void m_9829_(Packet<?> packet) {
        if (packet instanceof ClientboundSetEntityMotionPacket motion && clientPlayer != null && motion.id() == f_9743_.m_19879_())
            clientPlayer.m_20256_(motion.motion());
    }

    /**
     * handleChat: a chat line the player sent is handled on the server thread at the next tick;
     * Forge's ServerChatEvent may cancel it, otherwise every player sees it.
     */
    public void handleChat(String text) {
        f_9743_.f_8924_.m_6937_(() -> {
            ServerChatEvent event = new ServerChatEvent(f_9743_, text, Component.m_237113_(text));
            if (!MinecraftForge.EVENT_BUS.post(event))
                f_9743_.f_8924_.m_6846_().m_240416_(Component.m_237113_("<" + f_9743_.m_36316_().getName() + "> ").m_7220_(event.getMessage()), false);
        });
    }

    /**
     * handleMovePlayer: where the client moved its player this tick (position, rotation, ground);
     * the server takes it, unless the client sent it before it took the server's last teleport. A
     * passenger sends only its rotation: its vehicle places it.
     */
    public void handleMovePlayer(int teleport, double x, double y, double z, float yRot, float xRot, boolean onGround) {
        // Position is taken without movement checks, unlike vanilla, which rejects moves that are
        // too fast or that go into blocks.
        if (teleport != teleports) return;
        f_9743_.m_146922_(yRot); f_9743_.m_146926_(xRot);
        if (f_9743_.m_20159_()) return;
        f_9743_.m_6034_(x, y, z);
        f_9743_.setOnGround(onGround);
    }

    /** handlePlayerInput: a riding player's movement keys (strafe, forward, jump). */
    public void handlePlayerInput(float strafe, float forward, boolean jumping) {
        f_9743_.f_20900_ = strafe; f_9743_.f_20902_ = forward; f_9743_.f_20899_ = jumping;
    }

    /** handlePlayerCommand PRESS_SHIFT_KEY / RELEASE_SHIFT_KEY: the sneak key went down or up. */
    public void handleShiftKey(boolean down) { f_9743_.m_20260_(down); }

    /** handlePlayerAction SWAP_ITEM_WITH_OFFHAND (the swap-hands key): main hand and offhand trade stacks. */
    public void swapHands() {
        // The mod's mixin on the swap (a hook woven in the game; Mixin is not served here): a bonded ring may refuse it.
        if (dev.lanterns.space.lantern.recruitment.SpectrumBonds.swap(f_9743_)) return;
        net.minecraft.world.item.ItemStack offhand = f_9743_.m_21120_(net.minecraft.world.InteractionHand.OFF_HAND);
        f_9743_.m_21008_(net.minecraft.world.InteractionHand.OFF_HAND, f_9743_.m_21120_(net.minecraft.world.InteractionHand.MAIN_HAND));
        f_9743_.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, offhand);
        f_9743_.m_5810_();
    }

    /**
     * handleContainerClick: a click on a slot of the menu the client has open; it reaches the player's
     * open menu if that is the one (by id) and still valid, and not for a spectator.
     */
    public void handleContainerClick(int containerId, int slot, int button, net.minecraft.world.inventory.ClickType type) {
        var menu = f_9743_.f_36096_;
        // There is no slot index check here, unlike vanilla, which drops a click on a slot the
        // menu does not have.
        if (f_9743_.m_5833_() || menu.f_38840_ != containerId || !menu.m_6875_(f_9743_)) return;
        menu.m_150399_(slot, button, type, f_9743_);
        menu.m_38946_();
    }

    /** handleContainerClose: the client closed its container screen; the player's open menu closes. */
    public void handleContainerClose(int containerId) {
        if (f_9743_.f_36096_.f_38840_ == containerId) f_9743_.m_6915_();
    }

    /** Teleports the player within its level; its client takes the new position (keeping its motion), and moves it sent before are dropped. */
    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        f_9743_.m_7678_(x, y, z, yRot, xRot);
        m_9953_();
        teleports++;
        if (clientPlayer instanceof LocalPlayer local && local.m_9236_() != null && local.m_9236_().m_46472_() == f_9743_.m_9236_().m_46472_()) {
            local.m_7678_(x, y, z, yRot, xRot);
            local.f_108617_.teleportTaken = teleports;
        }
    }
    public void teleport(double x, double y, double z, float yRot, float xRot) { m_9774_(x, y, z, yRot, xRot); }

    /** Accepts the player's current position as the last known good one: old positions catch up. */
    public void m_9953_() {
        f_9743_.f_19854_ = f_9743_.f_19790_ = f_9743_.m_20185_();
        f_9743_.f_19855_ = f_9743_.f_19791_ = f_9743_.m_20186_();
        f_9743_.f_19856_ = f_9743_.f_19792_ = f_9743_.m_20189_();
    }

    /** The inventory slots that differ on the client and the selected slot, as the server's slot packets bring them. */
    public void syncInventory() {
        if (clientPlayer == null) return;
        var from = f_9743_.m_150109_();
        var to = clientPlayer.m_150109_();
        for (int i = 0; i < to.m_6643_(); i++) {
            ItemStack stack = from.m_8020_(i);
            if (!ItemStack.m_41728_(stack, to.m_8020_(i))) to.m_6836_(i, stack.m_41777_());
        }
        to.f_35977_ = from.f_35977_;
    }

    /** What Minecraft's player-abilities (and game mode) packets tell the client. */
    public void syncAbilities() {
        if (clientPlayer == null) return;
        Abilities from = f_9743_.m_150110_(), to = clientPlayer.m_150110_();
        to.f_35934_ = from.f_35934_; to.f_35935_ = from.f_35935_; to.f_35936_ = from.f_35936_;
        to.f_35937_ = from.f_35937_; to.f_146793_ = from.f_146793_; to.m_35943_(from.m_35942_());
        if (clientPlayer instanceof AbstractClientPlayer c) c.gameMode = f_9743_.f_8941_.m_9290_();
    }
}
