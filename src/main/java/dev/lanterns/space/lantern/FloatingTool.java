/*
 * Floats a display copy of a player's held, non-handheld energy tool beside that player. maintain
 * keeps at most one registered instance per player in ACTIVE, creating, replacing or dropping it.
 * On each server tick the instance discards itself once its owner, level or the held item's Lease
 * no longer match; otherwise it follows the owner. The lease ties the display to one stack, and
 * dismiss uses it to discard matching stacks from the owner's inventory.
 */
package dev.lanterns.space.lantern;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/** Disposable display of a held tool floating beside its carrier; the displayed copy is tagged active. */
public final class FloatingTool extends Entity {
    /**
     * Holds the owner's network entity id, -1 until maintain sets it; it is synced so clients can
     * resolve carrier().
     */
    private static final EntityDataAccessor<Integer> OWNER = SynchedEntityData.m_135353_(
            FloatingTool.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<ItemStack> TOOL = SynchedEntityData.m_135353_(
            FloatingTool.class, EntityDataSerializers.f_135033_);
    /**
     * Keyed by player UUID and static, so entries outlive any one level; the only bulk reset is
     * clear().
     */
    private static final Map<UUID, FloatingTool> ACTIVE = new HashMap<>();
    public static void clear() { ACTIVE.clear(); }
    public static boolean dismissSelected(ServerPlayer player) {
        FloatingTool tool = ACTIVE.get(player.m_20148_());
        if (tool == null || tool.m_213877_()) return false;
        tool.dismiss(player);
        return true;
    }

    /**
     * These are set only by maintain on the server and are never saved or synced. An instance
     * recreated from save data therefore has a null owner and discards itself on its first server
     * tick, and client copies never read them.
     */
    private UUID owner, lease;

    public FloatingTool(EntityType<? extends FloatingTool> type, Level level) {
        super(type, level);
        // With no collision physics and no gravity, the entity moves only where maintain and tick
        // set its position.
        this.f_19794_ = true;
        m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(OWNER, -1);
        f_19804_.m_135372_(TOOL, ItemStack.f_41583_);
    }

    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
    @Override public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    public ItemStack tool() { return f_19804_.m_135370_(TOOL); }
    public LivingEntity carrier() { return m_9236_().m_6815_(f_19804_.m_135370_(OWNER)) instanceof LivingEntity entity ? entity : null; }
    public boolean ownedBy(ServerPlayer player) { return player.m_20148_().equals(owner); }
    @Override public boolean m_6087_() { return true; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
    /**
     * The hitbox follows the displayed tool's size; a scale of 2 gives a box 1.7 wide and 2 tall.
     */
    @Override public EntityDimensions m_6972_(Pose pose) {
        float size = ToolSize.of(tool()).scale;
        return EntityDimensions.m_20395_(size * .85f, size);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Re-derives the hitbox whenever the displayed tool changes, on each side that receives
        // the update.
        if (key.equals(TOOL)) m_6210_();
    }

    public static void maintain(ServerPlayer player) {
        ItemStack held = player.m_21205_();
        FloatingTool old = ACTIVE.get(player.m_20148_());
        boolean present = EnergyEquipment.valid(player, held) && ToolSize.of(held) != ToolSize.HANDHELD;
        // Any of these makes the current display stale: it was removed, it is in another level, no
        // eligible tool is held, or the lease differs.
        if (old != null && (old.m_213877_() || old.m_9236_() != player.m_9236_() || !present
                || !old.lease.equals(held.m_41783_().m_128342_("Lease")))) {
            old.m_146870_();
            ACTIVE.remove(player.m_20148_());
            old = null;
        }
        if (!present) return;
        if (old == null) {
            old = (FloatingTool) LanternContent.FLOATING_TOOL.get().m_20615_(player.m_9236_());
            old.owner = player.m_20148_();
            old.lease = held.m_41783_().m_128342_("Lease");
            old.f_19804_.m_135381_(OWNER, player.m_19879_());
            old.m_146884_(player.m_20182_().m_82549_(offset(player, ToolSize.of(held))));
            // If the level refuses the entity, it is not registered, so the next call tries again.
            if (!player.m_284548_().m_7967_(old)) return;
            ACTIVE.put(player.m_20148_(), old);
        }
        ItemStack displayed = old.tool();
        // Skips the rebuild when item, size and colour already match, so the synced stack isn't
        // replaced on every call.
        if (displayed.m_150930_(held.m_41720_()) && ToolSize.of(displayed) == ToolSize.of(held)
                && displayed.m_41783_().m_128451_("Color") == held.m_41783_().m_128451_("Color")) return;
        // The display copy carries only size, colour and the Active flag, not the lease.
        ItemStack visual = new ItemStack(held.m_41720_());
        CompoundTag tag = visual.m_41784_();
        tag.m_128405_("ToolSize", ToolSize.of(held).ordinal());
        tag.m_128405_("Color", held.m_41783_().m_128451_("Color"));
        tag.m_128379_("Active", true);
        if (!ItemStack.m_150942_(visual, old.tool())) old.f_19804_.m_135381_(TOOL, visual);
    }

    private static Vec3 offset(LivingEntity entity, ToolSize size) {
        // Uses yaw only, so the offset stays horizontal. At yaw 0, forward is (0,0,1) and its
        // perpendicular is (-1,0,0), giving (-1.8, 1.05, -1.2) for a non-giant tool.
        Vec3 forward = Vec3.m_82498_(0, entity.m_146908_());
        Vec3 right = new Vec3(-forward.f_82481_, 0, forward.f_82479_);
        return forward.m_82490_(-1.2).m_82549_(right.m_82490_(size == ToolSize.GIANT ? 2.6 : 1.8)).m_82520_(0, 1.05, 0);
    }

    public void dismiss(ServerPlayer player) {
        if (!ownedBy(player)) return;
        // Every slot is scanned, so all stacks sharing this lease are discarded, not only the held
        // one. The open menu is then synced so the client sees the change.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack held = player.m_150109_().m_8020_(i);
            if (EnergyEquipment.authorized(player, held) && lease.equals(held.m_41783_().m_128342_("Lease"))) {
                EnergyEquipment.discard(player, held);
            }
        }
        player.f_36096_.m_38946_();
        m_146870_();
        ACTIVE.remove(owner, this);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        // Looks the owner up by UUID on each tick, so an owner who has logged out yields null and
        // the display is discarded.
        ServerPlayer player = owner == null ? null : m_9236_().m_7654_().m_6846_().m_11259_(owner);
        if (player == null || player.m_9236_() != m_9236_() || !EnergyEquipment.valid(player, player.m_21205_())
                || !lease.equals(player.m_21205_().m_41783_().m_128342_("Lease"))
                || ToolSize.of(player.m_21205_()) == ToolSize.HANDHELD) {
            m_146870_();
            ACTIVE.remove(owner, this);
            return;
        }
        var start = player.m_146892_();
        var end = start.m_82549_(player.m_20154_().m_82490_(18));
        // Hold position while the carrier is looking at the tool.
        if (m_20191_().m_82371_(start, end).isEmpty()) {
            Vec3 target = player.m_20182_().m_82549_(offset(player, ToolSize.of(tool())));
            // 144 is 12 squared: beyond 12 blocks the entity snaps to the target, otherwise it
            // closes 40% of the gap each tick.
            m_146884_(m_20182_().m_165921_(target, m_20280_(player) > 144 ? 1 : .4));
            m_146922_(player.m_146908_());
        }
    }
}
