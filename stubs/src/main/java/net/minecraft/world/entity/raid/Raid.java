// Stand-in for Minecraft's net.minecraft.world.entity.raid.Raid.
package net.minecraft.world.entity.raid;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * A raid on a village: after a pause of 300 ticks it sends its waves one by one (the five of normal
 * difficulty; here wave n is n pillagers, spawned about 24 blocks out), each once the last is all
 * dead. When the last wave is dead it is won; it stops 600 ticks after it ends, or when it has run
 * for 48000 ticks.
 */
public class Raid {
    public enum Status { ONGOING, VICTORY, LOSS, STOPPED }

    private static final int WAVES = 5;

    private final int id;
    private final ServerLevel level;
    private final BlockPos center;
    private final List<Raider> raiders = new ArrayList<>();
    private Status status = Status.ONGOING;
    private int wavesSpawned, cooldown, ticksActive, postRaidTicks;

    public Raid(int id, ServerLevel level, BlockPos center) {
        this.id = id;
        this.level = level;
        this.center = center;
    }

    public int m_37781_() { return id; }
    public BlockPos m_37780_() { return center; }
    public boolean m_37762_() { return status == Status.STOPPED; }
    public boolean m_37767_() { return status == Status.VICTORY; }
    public boolean m_37768_() { return status == Status.LOSS; }

    public void m_37811_() {
        if (status == Status.STOPPED) return;
        ticksActive++;
        raiders.removeIf(raider -> !raider.m_6084_() || raider.m_213877_());
        // Nothing here sets LOSS; Minecraft loses a raid once its center is no longer a village.
        if (status != Status.ONGOING) {
            if (++postRaidTicks >= 600) status = Status.STOPPED;
        } else if (ticksActive >= 48000) status = Status.STOPPED;
        else if (raiders.isEmpty()) {
            if (wavesSpawned >= WAVES) status = Status.VICTORY;
            else if (++cooldown >= 300) { cooldown = 0; spawnWave(); }
        }
    }

    private void spawnWave() {
        wavesSpawned++;
        for (int i = 0; i < wavesSpawned; i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            int x = center.m_123341_() + (int) Math.round(Math.cos(angle) * 24), z = center.m_123343_() + (int) Math.round(Math.sin(angle) * 24);
            Pillager raider = EntityType.f_20513_.m_20615_(level);
            raider.m_37851_(this);
            raider.m_7678_(x + 0.5, level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z), z + 0.5, 0F, 0F);
            if (level.m_7967_(raider)) raiders.add(raider);
        }
    }
}
