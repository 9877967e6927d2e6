// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes.
package net.minecraft.core.particles;

/** Distinct particle types; the names are approximate, nothing is drawn. */
public class ParticleTypes {
    /**
     * These types are entered in no registry here, unlike Minecraft's.
     */
    public static final SimpleParticleType f_123748_ = new SimpleParticleType("end_rod");
    public static final SimpleParticleType f_123750_ = new SimpleParticleType("enchant");
    public static final SimpleParticleType f_123762_ = new SimpleParticleType("large_smoke");
    public static final SimpleParticleType f_123796_ = new SimpleParticleType("white_ash");
    public static final SimpleParticleType f_123809_ = new SimpleParticleType("portal");
    public static final SimpleParticleType f_123810_ = new SimpleParticleType("soul_fire_flame");
    public static final SimpleParticleType f_123813_ = new SimpleParticleType("explosion_emitter");
    public static final ParticleType<BlockParticleOption> f_123814_ = new ParticleType<>("falling_dust");
    public static final SimpleParticleType f_175821_ = new SimpleParticleType("snowflake");
    public static final SimpleParticleType f_175828_ = new SimpleParticleType("wax_on");
    public static final SimpleParticleType f_175834_ = new SimpleParticleType("electric_spark");
}
