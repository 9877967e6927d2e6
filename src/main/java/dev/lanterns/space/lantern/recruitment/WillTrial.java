/*
 * Pure rules for the Will trial with no state: who qualifies, how a chat reply scores, and where
 * the flight path is at a given age.
 */
package dev.lanterns.space.lantern.recruitment;

import dev.lanterns.space.conversation.ChatText;

import net.minecraft.world.phys.Vec3;

public final class WillTrial {
    public static final int ANSWER_TICKS = 100;
    public static final int FLIGHT_TICKS = 160;

    public static boolean eligible(int will, boolean recruited, boolean ownsRing, String dreamCorps) {
        // The Will threshold is strict, so 700 fails and 701 passes. `dreamCorps` must be non-null
        // and empty.
        return will > 700 && !recruited && !ownsRing && dreamCorps.isEmpty();
    }

    public static int answer(String message) {
        // Null input, input over 256 characters and quoted text all score 0 before normalization
        // is attempted.
        if (message == null || message.length() > 256 || ChatText.quoted(message)) return 0;
        // Affirmative replies score -1 and denials score 1. Anything else scores 0, including
        // partial matches such as "yes maybe".
        return switch (ChatText.normalize(message)) {
            case "yes", "yeah", "yep", "yes i am", "i am afraid",
                 "yes i am afraid", "i do", "yes i do", "i know fear",
                 "yes i know fear", "i would", "yes i would", "i would like to" -> -1;
            case "no", "nope", "nah", "no i am not", "i am not afraid",
                 "no i am not afraid", "i do not", "no i do not", "i do not know fear",
                 "no i do not know fear" -> 1;
            default -> 0;
        };
    }

    public static Vec3 flight(double age) {
        // `progress` is the age clamped to 0..1 over 160 ticks. `eased` applies a smoothstep curve
        // to it.
        double progress = Math.max(0.0, Math.min(1.0, age / FLIGHT_TICKS));
        double eased = progress * progress * (3.0 - 2.0 * progress);
        // The sine hump lifts and sways the path mid-flight. At age 80: x ≈ 0.5, y = 81 − 7 + 45 =
        // 119, z = 77. The path starts at (0.5, 81, −0.5) and ends at (0.5, 67, 154.5).
        return new Vec3(
            0.5 + Math.sin(progress * Math.PI * 2.0) * 9.0 * Math.sin(progress * Math.PI),
            81.0 - 14.0 * eased + Math.sin(progress * Math.PI) * 45.0,
            -0.5 + 155.0 * eased);
    }

    private WillTrial() {
    }
}
