package dev.lanterns.space.client.alien;

import dev.lanterns.space.alien.AlienActor;
import dev.lanterns.space.alien.AlienSpecies;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * Data-driven 4-species alien: one parameterized class driven by {@link AlienSpecies}.
 * Each species adds distinct procedural idle cues
 * (breathing, head scan, wing patterns, tendril drift) layered in {@link #m_6973_}.
 *
 * <ul>
 *   <li>VELARI — calm brood bob, slow crest/fin flutter, head tilt</li>
 *   <li>KORRUN — weighty breathing, jaw pulses, heavy sway</li>
 *   <li>IXI — nervous hovering, sudden head tilts, wing-flutter bursts</li>
 *   <li>LUMENID — deep floating drift, core pulse, tendril sway</li>
 * </ul>
 */
public final class AlienModel extends HierarchicalModel<AlienActor> {

    private final ModelPart root;
    private final AlienSpecies species;

    public AlienModel(ModelPart root, AlienSpecies species) {
        this.root = root;
        this.species = species;
    }

    @Override public ModelPart m_142109_() { return root; }

    /** Safe child lookup by path segments; null if absent. */
    private ModelPart path(String... names) {
        ModelPart p = root;
        for (String n : names) {
            if (p == null || !p.m_233562_(n)) return null;
            p = p.m_171324_(n);
        }
        return p;
    }

    @Override
    public void m_6973_(AlienActor entity, float limb, float limbAmount, float age, float headYaw, float headPitch) {
        // Reset every part to its default pose so idle offsets never accumulate.
        root.m_171331_().forEach(ModelPart::m_233569_);

        // The modulo keeps the offset within 0 to 96 times 3.7, about 355 ticks; entity id 100
        // gives 3 * 3.7 = 11.1, so neighbours do not move in lockstep.
        float t = age + (entity.m_19879_() % 97) * 3.7f; // per-entity phase offset
        // Converts degrees to radians: 90 degrees becomes about 1.571.
        float yaw = headYaw * 0.017453292f;
        float pitch = headPitch * 0.017453292f;

        // Each branch assumes its species' part paths exist; path returns null for a missing child
        // and only lumenid checks for that.
        switch (species) {
            case VELARI -> velari(t, yaw, pitch);
            case KORRUN -> korrun(t, yaw, pitch);
            case IXI -> ixi(t, yaw, pitch);
            case LUMENID -> lumenid(t, yaw, pitch);
        }
    }

    // --- Per-species procedural expressiveness -----------------------------------

    private void velari(float t, float yaw, float pitch) {
        ModelPart body = path("body");
        ModelPart head = path("body", "head");
        // Shares the 0.05 rate with the head nod below, with the nod shifted by one radian.
        body.f_104201_ += Mth.m_14031_(t * 0.05f) * 0.25f;          // brood bob
        head.f_104204_ += yaw * 0.9f;                          // look where it aims
        head.f_104203_ += pitch * 0.7f + Mth.m_14031_(t * 0.05f + 1) * 0.03f; // slow tilt + brood nod
        // Idle crest/fin flutter.
        ModelPart crest = path("body", "head", "crest");
        crest.f_104203_ += Mth.m_14031_(t * 0.07f) * 0.05f;
        for (String side : new String[]{"crest_right", "crest_left"}) {
            ModelPart c = path("body", "head", side);
            c.f_104203_ += Mth.m_14031_(t * 0.07f + 0.6f) * 0.06f;
        }
        ModelPart fr = path("body", "head", "fin_right");
        ModelPart fl = path("body", "head", "fin_left");
        float flutter = Mth.m_14031_(t * 0.18f) * 0.12f;
        // Opposite signs make the two fins open and close as a mirrored pair.
        fr.f_104204_ -= flutter;
        fl.f_104204_ += flutter;
        // Arms drift in sync.
        ModelPart ra = path("body", "right_arm");
        ModelPart la = path("body", "left_arm");
        ra.f_104205_ += Mth.m_14031_(t * 0.045f) * 0.035f;
        la.f_104205_ -= Mth.m_14031_(t * 0.045f) * 0.035f;
        ra.f_104203_ += Mth.m_14031_(t * 0.03f) * 0.05f;
        la.f_104203_ -= Mth.m_14031_(t * 0.03f) * 0.05f;
    }

    private void korrun(float t, float yaw, float pitch) {
        ModelPart body = path("body");
        ModelPart head = path("body", "head");
        ModelPart jaw = path("body", "head", "jaw");
        body.f_104203_ += Mth.m_14031_(t * 0.04f) * 0.025f;         // deep breathing
        body.f_104201_ += Mth.m_14031_(t * 0.04f) * 0.3f;           // subtle rise/fall
        // The yaw is clamped to plus or minus 0.9 radians before scaling, so the head turns at
        // most 0.72 radians.
        head.f_104204_ += Mth.m_14036_(yaw, -0.9f, 0.9f) * 0.8f;  // heavy plodding turns
        head.f_104203_ += Mth.m_14036_(pitch, -0.4f, 0.5f) * 0.6f;
        // Only the positive half of the sine opens the jaw; during the negative half it stays
        // shut.
        jaw.f_104203_ += Math.max(0f, Mth.m_14031_(t * 0.05f)) * 0.08f; // jaw pulses open
        ModelPart ra = path("body", "right_arm");
        ModelPart la = path("body", "left_arm");
        ra.f_104203_ += Mth.m_14031_(t * 0.04f) * 0.05f;
        la.f_104203_ += Mth.m_14031_(t * 0.04f + 1.2f) * 0.05f;
        ra.f_104205_ += Mth.m_14031_(t * 0.03f) * 0.03f;
        la.f_104205_ -= Mth.m_14031_(t * 0.03f) * 0.03f;
    }

    private void ixi(float t, float yaw, float pitch) {
        ModelPart body = path("body");
        ModelPart head = path("body", "head");
        body.f_104201_ += Mth.m_14031_(t * 0.12f) * 0.2f;           // constant hover bob
        head.f_104204_ += yaw;
        head.f_104203_ += pitch * 0.8f;
        // Occasional sudden head tilt, switching side every 140 ticks.
        float tilt = Mth.m_14031_(t * 0.045f);
        // Adds roll only while the sine exceeds 0.7, at most 0.3 * 1.2 = 0.36 radians; the sign
        // flips each 140 ticks of t, so successive tilts alternate sides.
        head.f_104205_ += (tilt > 0.7f ? (tilt - 0.7f) * 1.2f : 0f) * ((int)(t / 140f) % 2 == 0 ? 1 : -1);
        // Antennae twitch rapidly (out of phase).
        ModelPart ar = path("body", "head", "antenna_right");
        ModelPart al = path("body", "head", "antenna_left");
        ar.f_104203_ += Mth.m_14031_(t * 0.31f) * 0.09f;
        al.f_104203_ += Mth.m_14031_(t * 0.27f + 1.7f) * 0.09f;
        ar.f_104205_ -= Mth.m_14031_(t * 0.2f) * 0.05f;
        al.f_104205_ += Mth.m_14031_(t * 0.2f) * 0.05f;
        // Wing-flutter bursts: fast flap for a moment, then rest.
        float phase = (t % 90f) / 90f;
        float burst = phase < 0.12f ? Mth.m_14031_(t * 2.4f) * 0.35f : Mth.m_14031_(t * 0.1f) * 0.04f;
        ModelPart wr = path("body", "wing_right");
        ModelPart wl = path("body", "wing_left");
        wr.f_104204_ -= burst;
        wl.f_104204_ += burst;
        // Lower arms twitch.
        ModelPart lr = path("body", "right_arm_low");
        ModelPart ll = path("body", "left_arm_low");
        lr.f_104203_ += Mth.m_14031_(t * 0.09f) * 0.12f;
        ll.f_104203_ += Mth.m_14031_(t * 0.09f + 2.0f) * 0.12f;
    }

    private void lumenid(float t, float yaw, float pitch) {
        ModelPart bell = path("bell");
        bell.f_104201_ += Mth.m_14031_(t * 0.06f) * 1.4f;           // deep undulating drift
        bell.f_104204_ += yaw * 0.6f;                          // turns slowly to look
        bell.f_104203_ += Mth.m_14031_(t * 0.045f) * 0.04f + pitch * 0.2f;
        // Core pulses in scale.
        ModelPart core = path("bell", "core");
        float pulse = 1f + Mth.m_14031_(t * 0.1f) * 0.08f;
        // Sets scale directly rather than adding, so it depends on the reset above restoring scale
        // to 1; the pulse stays between 0.92 and 1.08.
        core.f_233555_ = pulse; core.f_233554_ = pulse; core.f_233553_ = pulse;
        // Tendrils sway with asymmetric phases (eight independent motions).
        for (int i = 0; i < 8; i++) {
            ModelPart tendril = path("bell", "tendril_" + i);
            ModelPart tip = path("bell", "tendril_" + i, "tendril_tip_" + i);
            // Tendrils missing either the part or its tip are skipped, so a model with fewer than
            // eight still animates.
            if (tendril == null || tip == null) continue;
            // Each tendril is 0.8 radians ahead of the previous one, giving a travelling wave
            // around the bell.
            float a = t * 0.07f + i * 0.8f;
            tendril.f_104203_ += Mth.m_14031_(a) * 0.16f;
            tendril.f_104205_ += Mth.m_14089_(a * 0.9f) * 0.12f;
            // The tip lags its tendril by 0.9 radians with a larger swing, so it trails like a
            // whip.
            tip.f_104203_ += Mth.m_14031_(a - 0.9f) * 0.28f;
            tip.f_104205_ += Mth.m_14089_(a * 0.9f - 0.9f) * 0.2f;
        }
        // Appendages drift gently.
        ModelPart ra = path("bell", "right_arm");
        ModelPart la = path("bell", "left_arm");
        ra.f_104203_ += Mth.m_14031_(t * 0.05f) * 0.12f;
        la.f_104203_ += Mth.m_14031_(t * 0.05f + 1.4f) * 0.12f;
    }
}
