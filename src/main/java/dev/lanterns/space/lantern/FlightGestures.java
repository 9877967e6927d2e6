/*
 * Per-player state machine that turns key states into flight gestures and must be ticked once per
 * game tick. Two sneaking jump taps on the ground within 7 ticks start a charge, which grows while
 * sneak is held and launches on release. Two sprint taps in the air within 7 ticks give a dash.
 * Launch and dash start a 20-tick cooldown. After cancel, input is ignored until every key is
 * released.
 */
package dev.lanterns.space.lantern;

public final class FlightGestures {
    public enum Action { NONE, DASH, BEGIN_CHARGE, LAUNCH, CANCEL, ORDINARY_JUMP }
    private boolean armed = true;
    private boolean sprint;
    private boolean jump;
    private boolean sneak;
    /**
     * -100 means no pending tap; cooldown is the game time before which new gestures are refused.
     */
    private long sprintAt = -100, jumpAt = -100, cooldown;
    private int charge;

    public int charge() { return charge; }
    /**
     * True while a first jump tap is still waiting for its second tap.
     */
    public boolean pending(long now) { return jumpAt >= 0 && now - jumpAt <= 7; }
    public void cancel() { charge = 0; sprintAt = jumpAt = -100; armed = false; }

    public Action tick(long now, boolean grounded, boolean modeActive, boolean sprintHeld,
            boolean sneakHeld, boolean jumpHeld, boolean authorityLost) {
        return tick(now, grounded, modeActive, sprintHeld, sneakHeld, jumpHeld, authorityLost, false, false);
    }

    public Action tick(long now, boolean grounded, boolean modeActive, boolean sprintHeld,
            boolean sneakHeld, boolean jumpHeld, boolean authorityLost, boolean sprintAttempt, boolean jumpAttempt) {
        // A press counts either when flagged explicitly or when the held state turns on since the last tick.
        boolean sprintOpen = sprintAttempt || sprintHeld && !sprint;
        boolean jumpOpen = jumpAttempt || jumpHeld && !jump;
        sprint = sprintHeld;
        jump = jumpHeld;
        sneak = sneakHeld;
        // Losing authority reports CANCEL only if a charge was running.
        if (authorityLost) {
            Action which = charge > 0 ? Action.CANCEL : Action.NONE;
            cancel();
            return which;
        }
        if (!armed) {
            if (!sprintHeld && !sneakHeld && !jumpHeld) armed = true;
            return Action.NONE;
        }
        if (charge > 0) {
            if (!grounded) { cancel(); return Action.CANCEL; }
            if (!sneakHeld) { charge = 0; cooldown = now + 20; return Action.LAUNCH; }
            // Charge rises by one per sneaking tick, capped at 40.
            charge = Math.min(40, charge + 1);
            return Action.NONE;
        }
        if (grounded && sneakHeld && jumpOpen && now >= cooldown) {
            // The second tap must come after the first and within 7 ticks: a tap at 100 and
            // another at 105 begin a charge, and otherwise the tap becomes the new first tap.
            if (now - jumpAt <= 7 && now > jumpAt) {
                charge = 1;
                jumpAt = -100;
                return Action.BEGIN_CHARGE;
            }
            jumpAt = now;
        }
        // A pending jump not followed by a second sneaking tap falls back to an ordinary jump.
        if (jumpAt >= 0 && (now - jumpAt > 7 || !sneakHeld)) {
            jumpAt = -100;
            if (grounded) return Action.ORDINARY_JUMP;
        }
        // Dashing needs an airborne player, an active mode and an elapsed cooldown, and uses the
        // same 7-tick double-tap window as the jump.
        if (!grounded && modeActive && sprintOpen && now >= cooldown) {
            if (now - sprintAt <= 7 && now > sprintAt) {
                sprintAt = -100;
                cooldown = now + 20;
                return Action.DASH;
            }
            sprintAt = now;
        }
        return Action.NONE;
    }
}
