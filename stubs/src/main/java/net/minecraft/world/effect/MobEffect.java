// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffect {
    private final String id;
    private final boolean beneficial;
    private final int color;

    private static final java.util.Map<String, MobEffect> BY_ID = new java.util.HashMap<>();

    public MobEffect(String id, boolean beneficial, int color) { this.id = id; this.beneficial = beneficial; this.color = color; BY_ID.put("minecraft:" + id, this); }

    /** Stand-in: the effect of that id, as a command's effect argument finds it. */
    public static MobEffect byId(String id) { return BY_ID.get(id.contains(":") ? id : "minecraft:" + id); }


    /** Regeneration heals, poison and wither hurt, every 50 (regeneration), 25 (poison) or 40 (wither) ticks, halved per amplifier level; Bad Omen starts a raid when its player is in a village. */
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Bad Omen here skips the game's spectator and peaceful-difficulty checks before starting
        // a raid.
        if (this == MobEffects.f_19605_) { if (entity.m_21223_() < entity.m_21233_()) entity.m_5634_(1F); }
        else if (this == MobEffects.f_19614_) { if (entity.m_21223_() > 1F) entity.m_6469_(entity.m_269291_().m_269425_(), 1F); }
        else if (this == MobEffects.f_19615_) entity.m_6469_(entity.m_269291_().m_269251_(), 1F);
        else if (this == MobEffects.f_19594_ && entity instanceof net.minecraft.server.level.ServerPlayer player && player.m_284548_().m_8802_(player.m_20183_()))
            player.m_284548_().m_8905_().m_37963_(player);
    }
    public boolean m_6584_(int duration, int amplifier) {
        if (this == MobEffects.f_19594_) return true;
        int interval = this == MobEffects.f_19605_ ? 50 : this == MobEffects.f_19614_ ? 25 : this == MobEffects.f_19615_ ? 40 : 0;
        if (interval == 0) return false;
        interval >>= amplifier;
        return interval <= 0 || duration % interval == 0;
    }
    @Override public String toString() { return id; }
}
