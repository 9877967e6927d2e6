// Stand-in for Minecraft's net.minecraft.world.entity.projectile.AbstractArrow.
package net.minecraft.world.entity.projectile;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

public abstract class AbstractArrow extends Projectile {
    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }

    public Pickup f_36705_ = Pickup.DISALLOWED;
    public boolean f_36703_;
    protected int f_36704_;
    private double baseDamage = 2.0;
    private byte pierceLevel;
    private boolean crit;
    private final Set<Integer> pierced = new HashSet<>();

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    /**
     * Registers no synced data, unlike Minecraft's arrow, which defines its flags and pierce level
     * here.
     */
    @Override protected void m_8097_() { }
    @Override protected void m_7380_(net.minecraft.nbt.CompoundTag tag) { super.m_7380_(tag); tag.m_128379_("inGround", f_36703_); tag.m_128344_("PierceLevel", pierceLevel); tag.m_128347_("damage", baseDamage); }
    @Override protected void m_7378_(net.minecraft.nbt.CompoundTag tag) { super.m_7378_(tag); f_36703_ = tag.m_128471_("inGround"); pierceLevel = tag.m_128445_("PierceLevel"); baseDamage = tag.m_128459_("damage"); }

    protected abstract ItemStack m_7941_();
    public void m_36762_(boolean crit) { this.crit = crit; }
    public void m_36767_(byte level) { pierceLevel = level; }
    public void m_36781_(double damage) { baseDamage = damage; }

    protected EntityHitResult m_6351_(Vec3 from, Vec3 to) {
        return ProjectileUtil.m_37304_(m_9236_(), this, from, to, m_20191_().m_82369_(m_20184_()).m_82400_(1.0), this::m_5603_);
    }

    @Override
    protected boolean m_5603_(Entity target) { return super.m_5603_(target) && !pierced.contains(target.m_19879_()); }

    /** Flies along its motion with drag and gravity, hurts what it hits (passing through up to the pierce level), and sticks in blocks. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        // A stuck arrow only counts ticks here, while Minecraft's also despawns after a while and
        // falls loose once its block is gone.
        if (f_36703_) { f_36704_++; return; }
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(m_20184_());
        HitResult block = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (block.m_6662_() != HitResult.Type.MISS) to = block.m_82450_();
        while (!m_213877_()) {
            EntityHitResult hit = m_6351_(from, to);
            if (hit == null) break;
            if (!ForgeEventFactory.onProjectileImpact(this, hit)) m_5790_(hit);
            if (pierceLevel <= 0) break;
        }
        if (m_213877_()) return;
        if (block.m_6662_() != HitResult.Type.MISS && !ForgeEventFactory.onProjectileImpact(this, block)) {
            m_146884_(block.m_82450_());
            m_20256_(Vec3.f_82478_);
            f_36703_ = true;
            return;
        }
        m_146884_(to);
        // Drag is 0.99 even in water in this stub, where Minecraft slows arrows much more.
        Vec3 d = m_20184_().m_82490_(0.99);
        m_20256_(m_20068_() ? d : d.m_82520_(0, -0.05, 0));
    }

    protected void m_5790_(EntityHitResult hit) {
        Entity target = hit.m_82443_();
        // The crit flag adds nothing to the damage here, unlike Minecraft, where a critical arrow
        // deals random extra damage.
        int damage = (int) Math.ceil(Math.min(m_20184_().m_82553_() * baseDamage, Integer.MAX_VALUE));
        if (pierceLevel > 0) {
            if (pierced.size() >= pierceLevel + 1) { m_146870_(); return; }
            pierced.add(target.m_19879_());
        }
        Entity owner = m_19749_();
        if (target.m_6469_(m_269291_().m_269390_(this, owner == null ? this : owner), damage)) {
            if (target instanceof LivingEntity living && owner instanceof LivingEntity o) o.m_21335_(living);
            if (pierceLevel <= 0) m_146870_();
        } else if (pierceLevel <= 0) {
            m_20256_(m_20184_().m_82490_(-0.1));
            m_146922_(m_146908_() + 180F);
        }
    }
}
