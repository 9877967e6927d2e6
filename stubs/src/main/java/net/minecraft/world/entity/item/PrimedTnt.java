// Stand-in for Minecraft's net.minecraft.world.entity.item.PrimedTnt.
package net.minecraft.world.entity.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

public class PrimedTnt extends Entity {
    private int fuse = 80;
    private LivingEntity owner;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) { super(type, level); }

    /** Lit TNT at x y z: it hops up a little in a random direction, with an 80-tick fuse; owner is who lit it. */
    public PrimedTnt(Level level, double x, double y, double z, LivingEntity owner) {
        this(EntityType.f_20515_, level);
        m_6034_(x, y, z);
        double angle = level.f_46441_.m_188500_() * Math.PI * 2;
        m_20334_(-Math.sin(angle) * 0.02, 0.2, -Math.cos(angle) * 0.02);
        fuse = 80;
        this.owner = owner;
    }

    @Override protected void m_8097_() { }
    @Override protected void m_7380_(net.minecraft.nbt.CompoundTag tag) { tag.m_128405_("Fuse", fuse); }
    @Override protected void m_7378_(net.minecraft.nbt.CompoundTag tag) { fuse = tag.m_128451_("Fuse"); }

    public void m_32085_(int ticks) { fuse = ticks; }
    public int m_32100_() { return fuse; }
    public LivingEntity m_19749_() { return owner; }
    @Override public boolean m_6087_() { return !m_213877_(); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0, -0.04, 0));
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 d = m_20184_().m_82490_(0.98);
        m_20256_(m_20096_() ? d.m_82542_(0.7, -0.5, 0.7) : d);
        if (--fuse <= 0) {
            m_146870_();
            if (!m_9236_().f_46443_) explode();
        }
    }

    /**
     * A power-4 blast: breakable blocks within 3 blocks and entities within 8 are chosen, Forge's
     * ExplosionEvent.Detonate may take some out, then those blocks go and those entities take damage
     * falling off with distance.
     */
    private void explode() {
        Level level = m_9236_();
        double cx = m_20185_(), cy = m_20227_(0.0625), cz = m_20189_();
        BlockPos c = BlockPos.m_274561_(cx, cy, cz);
        List<BlockPos> blocks = new ArrayList<>();
        // Blocks come from a plain radius-3 sphere whatever their blast resistance; Minecraft's
        // explosion casts rays whose power blast resistance wears down.
        for (int dx = -3; dx <= 3; dx++) for (int dy = -3; dy <= 3; dy++) for (int dz = -3; dz <= 3; dz++) {
            if (dx * dx + dy * dy + dz * dz > 9) continue;
            BlockPos p = c.m_7918_(dx, dy, dz);
            var state = level.m_8055_(p);
            if (!state.m_60795_() && state.m_60800_(level, p) >= 0) blocks.add(p);
        }
        List<Entity> entities = new ArrayList<>(level.m_6249_(this, m_20191_().m_82400_(8.0), x -> true));
        // Only Detonate is posted; Minecraft with Forge first posts a cancellable
        // ExplosionEvent.Start.
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, blocks, entities));
        for (BlockPos p : blocks) level.m_7471_(p, false);
        var source = m_269291_().explosion(this, m_19749_());
        for (Entity e : entities) {
            double dist = Math.sqrt(e.m_20275_(cx, cy, cz)) / 8.0;
            if (dist > 1.0) continue;
            double impact = 1.0 - dist;
            // Damage here ignores how much of the entity the blast can see; Minecraft scales the
            // impact by that exposure.
            e.m_6469_(source, (float) ((impact * impact + impact) / 2.0 * 7.0 * 8.0 + 1.0));
            Vec3 push = e.m_20182_().m_82546_(new Vec3(cx, cy, cz)).m_82541_().m_82490_(impact);
            e.m_20256_(e.m_20184_().m_82549_(push));
        }
    }
}
