/*
 * Builds two Forge config specs once, in the static initializer. The server spec holds flight
 * physics limits and energy costs; the client spec holds camera, effect, sound and body-pose
 * preferences. Each entry is exposed as a static handle whose get() returns the loaded value.
 * rules() gathers eight of the physics values into one FlightDynamics.Rules.
 */
package dev.lanterns.space.lantern;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.ForgeConfigSpec.BooleanValue;
import net.minecraftforge.common.ForgeConfigSpec.DoubleValue;
import net.minecraftforge.common.ForgeConfigSpec.IntValue;

public final class FlightTuning {
    /**
     * Assigned in the static block, which Java runs on first use of the class, so every handle is
     * set by the time any of these fields can be read.
     */
    public static final ForgeConfigSpec SERVER;
    public static final ForgeConfigSpec CLIENT;

    public static final DoubleValue TERRAIN_SPEED;
    public static final DoubleValue SPACE_SPEED;
    public static final DoubleValue HOVER_ACCELERATION;
    public static final DoubleValue HOVER_DRAG;
    public static final DoubleValue HOVER_CAP;
    public static final DoubleValue STEERING;
    public static final DoubleValue LIFT;
    public static final DoubleValue DRAG;
    public static final DoubleValue GRAVITY;
    public static final DoubleValue BOOST_ACCELERATION;
    public static final IntValue BOOST_ENERGY;
    public static final IntValue LAUNCH_ENERGY;
    public static final IntValue CHARGE_ENERGY;
    public static final IntValue DASH_ENERGY;

    static {
        ForgeConfigSpec.Builder server = new ForgeConfigSpec.Builder();
        // Builder.comment attaches this text to the next entry defined, terrainMaximumSpeed, not
        // to the whole spec.
        server.comment("Ring flight physics, blocks/tick. Vanilla collision and movement validation remain enabled.");
        // Each defineInRange call gives the key, the default, the minimum and the maximum. For
        // example, the terrain speed defaults to 3.6 and is bounded to 0.5–4.5 blocks per tick.
        TERRAIN_SPEED = server.defineInRange("terrainMaximumSpeed", 3.6, .5, 4.5);
        SPACE_SPEED = server.defineInRange("spaceMaximumSpeed", 5.5, 1, 7.5);
        HOVER_ACCELERATION = server.defineInRange("hoverAcceleration", .075, .02, .18);
        HOVER_DRAG = server.defineInRange("hoverCoastDrag", .09, .02, .30);
        HOVER_CAP = server.defineInRange("hoverSpeedCap", .68, .20, 1.20);
        STEERING = server.defineInRange("flightSteering", .085, .02, .16);
        LIFT = server.defineInRange("flightLift", .035, 0, .08);
        DRAG = server.defineInRange("flightDrag", .008, .002, .04);
        GRAVITY = server.defineInRange("flightGravity", .065, .03, .1);
        BOOST_ACCELERATION = server.defineInRange("jetAcceleration", .115, .04, .2);
        BOOST_ENERGY = server.defineInRange("jetEnergyPerTick", 5, 1, 40);
        CHARGE_ENERGY = server.defineInRange("chargeEnergyPerTick", 2, 1, 20);
        LAUNCH_ENERGY = server.defineInRange("launchEnergy", 80, 10, 500);
        DASH_ENERGY = server.defineInRange("dashEnergy", 80, 10, 500);
        // The server builder is finished here; client entries go into a separate builder, so no
        // client preference is ever part of SERVER.
        SERVER = server.build();

        ForgeConfigSpec.Builder client = new ForgeConfigSpec.Builder();
        // TURN and the other client handles are declared below this block. Java lets a static
        // initializer assign a later-declared static final by its simple name, though it could not
        // read one here.
        TURN = client.defineInRange("turnResponse", 100, 50, 150);
        ACCELERATION = client.comment("Legacy preference retained; physical acceleration now belongs to server rules.")
                .defineInRange("acceleration", 100, 50, 150);
        BRAKE = client.defineInRange("braking", 100, 50, 150);
        SPEED = client.defineInRange("speed", 85, 25, 100);
        BANK = client.defineInRange("banking", 25, 0, 45);
        LEVEL_CAMERA = client.comment("Upright horizon. Through loop poles heading changes; movement frame stays continuous.")
                .define("levelCamera", true);
        REDUCED_MOTION = client.define("reducedMotion", false);
        CAMERA_LAG = client.define("launchCameraLag", true);
        ACROBATIC_STEERING = client.comment("Optional local-axis loops/inversion. Default mouse aim uses world-up, like normal combat.")
                .define("acrobaticSteering", false);
        CAMERA_DRIFT = client.comment("Third-person follow offset only; never delays aiming or changes the collider. Zero disables.")
                .defineInRange("flightCameraDriftPercent", 75, 0, 100);
        EFFECTS = client.comment("Aura and sonic pulse intensity, zero disables both sound and visual pulse.")
                .defineInRange("flightEffects", 65, 0, 100);
        WIND_VOLUME = client.comment("Local flight wind; also respects Minecraft master and player sound volume.")
                .defineInRange("flightWindVolume", 55, 0, 100);
        WAKE_INTENSITY = client.comment("Soft body-width flight wake. Also multiplied by flightEffects.")
                .defineInRange("flightWakeIntensity", 100, 0, 100);
        CLIMB_FLIP = client.comment("One visual backflip on an unboosted steep climb. No change to physical movement.")
                .define("unboostedClimbFlip", true);
        FLIP_CAMERA = client.comment("Bounded third-person pullback held through the flip, then a 0.7-second catch-up.")
                .define("climbFlipCamera", true);
        // push opens a bodyPresentation section, so enabled, bankLimitDegrees and the rest sit
        // under that path; pop must close it before build.
        client.push("bodyPresentation");
        BODY_MOTION = client.comment("Presentation A/B only. False restores the previous poses; physics is identical.")
                .define("enabled", true);
        POSE_BANK = client.defineInRange("bankLimitDegrees", 50, 0, 55);
        POSE_HOVER = client.defineInRange("hoverLeanDegrees", 12, 0, 15);
        POSE_INERTIA = client.defineInRange("limbInertiaPercent", 100, 0, 150);
        POSE_SETTLE = client.defineInRange("limbSettleMilliseconds", 550, 300, 800);
        POSE_BLEND = client.defineInRange("modeBlendMilliseconds", 300, 200, 450);
        POSE_IDLE = client.defineInRange("idleDegrees", 1, 0, 2);
        POSE_HAND = client.defineInRange("firstPersonInertiaPercent", 70, 0, 100);
        POSE_CAMERA = client.defineInRange("cameraBankDegrees", 0, 0, 8);
        client.pop();
        CLIENT = client.build();
    }

    public static final IntValue TURN;
    public static final IntValue ACCELERATION;
    public static final IntValue BRAKE;
    public static final IntValue SPEED;
    public static final IntValue BANK;
    public static final IntValue EFFECTS;
    public static final BooleanValue LEVEL_CAMERA;
    public static final BooleanValue REDUCED_MOTION;
    public static final BooleanValue CAMERA_LAG;
    public static final BooleanValue BODY_MOTION;
    public static final BooleanValue ACROBATIC_STEERING;
    public static final BooleanValue CLIMB_FLIP;
    public static final BooleanValue FLIP_CAMERA;
    public static final IntValue WIND_VOLUME;
    public static final IntValue WAKE_INTENSITY;
    public static final IntValue POSE_BANK, POSE_HOVER, POSE_INERTIA, POSE_SETTLE, POSE_BLEND;
    public static final IntValue POSE_IDLE, POSE_HAND, POSE_CAMERA;
    public static final IntValue CAMERA_DRIFT;

    /**
     * Reads every value at call time, so each call yields a Rules built from the current config,
     * while a Rules built earlier keeps the values it was given. The speed caps and the energy
     * costs are not part of Rules.
     */
    public static FlightDynamics.Rules rules() { return new FlightDynamics.Rules(
            HOVER_ACCELERATION.get(), HOVER_DRAG.get(), HOVER_CAP.get(), STEERING.get(), LIFT.get(),
            DRAG.get(), GRAVITY.get(), BOOST_ACCELERATION.get()); }

    private FlightTuning() {}
}
