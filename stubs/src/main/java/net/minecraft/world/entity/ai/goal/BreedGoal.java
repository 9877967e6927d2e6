// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.BreedGoal.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Animal;

/** An animal in love walks to the nearest partner in love within 8 blocks; after 60 ticks close by they breed. */
public class BreedGoal extends Goal {
    private final Animal animal;
    private final double speed;
    private Animal partner;
    private int loveTime;

    public BreedGoal(Animal animal, double speed) { this.animal = animal; this.speed = speed; }

    @Override public boolean m_8036_() {
        if (!animal.m_27593_()) return false;
        partner = null;
        for (Animal other : animal.m_9236_().m_6443_(Animal.class, animal.m_20191_().m_82400_(8.0), animal::m_7848_))
            if (partner == null || animal.m_20280_(other) < animal.m_20280_(partner)) partner = other;
        return partner != null;
    }

    @Override public boolean m_8045_() { return partner.m_6084_() && partner.m_27593_() && loveTime < 60; }

    @Override public void m_8041_() { partner = null; loveTime = 0; }

    @Override public void m_8037_() {
        // The stub only navigates, while Minecraft's tick also turns the animal's look toward the
        // partner.
        animal.m_21573_().m_26519_(partner.m_20185_(), partner.m_20186_(), partner.m_20189_(), speed);
        if (++loveTime >= 60 && animal.m_20280_(partner) < 9.0) animal.m_27564_((ServerLevel) animal.m_9236_(), partner);
    }
}
