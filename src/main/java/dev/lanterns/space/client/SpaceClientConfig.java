/*
 * Defines the client config spec with two options: the transition style, defaulting to
 * `CROSSFADE`, and a camera-motion toggle used during crossfade transitions, defaulting to on.
 */
package dev.lanterns.space.client;

import net.minecraftforge.common.ForgeConfigSpec;

public final class SpaceClientConfig {
    public enum Transition { CROSSFADE, CLASSIC }
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.EnumValue<Transition> TRANSITION;
    public static final ForgeConfigSpec.BooleanValue CAMERA_MOTION;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        TRANSITION = b.comment("How arriving on or leaving a surface is shown. CROSSFADE keeps the world "
                        + "on screen and dissolves into the destination; CLASSIC shows the full-screen "
                        + "atmosphere card used before 0.7.0-alpha.16. Shader packs always use CLASSIC.")
                .defineEnum("transition", Transition.CROSSFADE);
        CAMERA_MOTION = b.comment("Turn and zoom the camera toward the destination during a CROSSFADE "
                        + "transition. The flight 'reducedMotion' option also disables this.")
                .define("transitionCameraMotion", true);
        // `SPEC` is built only after both values are defined, so it contains both.
        SPEC = b.build();
    }

    private SpaceClientConfig() {}
}
