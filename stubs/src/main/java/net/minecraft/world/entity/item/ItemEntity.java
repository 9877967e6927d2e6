// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;

public class ItemEntity extends Entity {
    private static final EntityDataAccessor<ItemStack> f_31981_ = SynchedEntityData.m_135353_(ItemEntity.class, EntityDataSerializers.f_135033_);
    private int age;
    private int pickupDelay;
    private UUID target;
    private UUID thrower;
    public final float f_31983_ = (float) (m_217043_().m_188500_() * Math.PI * 2.0);

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        m_146922_((float) (m_217043_().m_188500_() * 360.0));
        m_20334_(m_217043_().m_188500_() * 0.2 - 0.1, 0.2, m_217043_().m_188500_() * 0.2 - 0.1);
        m_32045_(stack);
    }

    @Override protected void m_8097_() { m_20088_().m_135372_(f_31981_, ItemStack.f_41583_); }
    /**
     * Only Age and PickupDelay are saved and read back here; Minecraft's item entity also stores
     * its Item stack, owner and thrower.
     */
    @Override protected void m_7380_(net.minecraft.nbt.CompoundTag tag) { tag.m_128405_("Age", age); tag.m_128405_("PickupDelay", pickupDelay); }
    @Override protected void m_7378_(net.minecraft.nbt.CompoundTag tag) { age = tag.m_128451_("Age"); pickupDelay = tag.m_128451_("PickupDelay"); }

    public ItemStack m_32055_() { return m_20088_().m_135370_(f_31981_); }
    public void m_32045_(ItemStack stack) { m_20088_().m_135381_(f_31981_, stack); }
    public void m_32010_(int ticks) { pickupDelay = ticks; }
    public void m_32060_() { pickupDelay = 10; }
    /** setExtendedLifetime: the item lasts 6000 ticks longer before it despawns. */
    public void m_32064_() { age = -6000; }
    public boolean m_32063_() { return pickupDelay > 0; }
    public void m_266426_(UUID player) { target = player; }
    public float m_32008_(float partial) { return ((age + partial) / 20.0F + f_31983_); }

    @Override
    public void m_8119_() {
        if (m_32055_().m_41619_()) { m_146870_(); return; }
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        Vec3 d = m_20184_();
        // No water or lava handling and no merging with nearby stacks here, unlike Minecraft's
        // item entity tick.
        if (!m_20068_()) m_20256_(d.m_82520_(0, -0.04, 0));
        m_6478_(MoverType.SELF, m_20184_());
        // Ground friction is a fixed 0.588 here and the item never bounces; Minecraft scales by
        // the friction of the block below.
        float friction = m_20096_() ? 0.588F : 0.98F;
        d = m_20184_();
        m_20334_(d.f_82479_ * friction, d.f_82480_ * 0.98, d.f_82481_ * friction);
        if (age != -32768) age++;
        // The item despawns at a fixed 6000 ticks with no Forge ItemExpireEvent to extend it,
        // unlike Minecraft with Forge.
        if (!m_9236_().f_46443_ && age >= 6000) m_146870_();
    }

    /** A player touching the item takes as much of it as fits into the inventory. */
    public void m_6123_(Player player) {
        if (m_9236_().f_46443_ || pickupDelay > 0 || target != null && !target.equals(player.m_20148_())) return;
        EntityItemPickupEvent event = new EntityItemPickupEvent(player, this);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        ItemStack item = m_32055_();
        int before = item.m_41613_();
        if (player.m_150109_().m_36054_(item) || item.m_41613_() < before) {
            player.m_7938_(this, before - item.m_41613_());
            if (item.m_41619_()) m_146870_();
        }
    }

}
