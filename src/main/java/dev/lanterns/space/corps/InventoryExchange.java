/*
 * Plans a cost-then-reward exchange on plain value stacks and leaves the input list unchanged.
 * plan works on a copy. It first removes the cost item across slots in order, then places each
 * reward by topping up matching stacks before filling empty slots. It returns the whole new
 * inventory, or empty if either step falls short.
 */
package dev.lanterns.space.corps;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** Pure representation of a transactional Corps inventory exchange. */
public final class InventoryExchange {
    public record Stack(String item, String variant, int count, int maximum) {
        public Stack {
            if (count < 0 || maximum < 1 || maximum > 64 || count > maximum) {
                throw new IllegalArgumentException("Invalid inventory stack");
            }
            // A zero count clears item and variant, so any two empty stacks compare equal by same.
            if (count == 0) {
                item = "";
                variant = "";
            }
        }
        public static Stack empty() { return new Stack("", "", 0, 64); }
        /**
         * Dropping to zero returns empty(), whose maximum is 64 rather than this stack's.
         */
        public Stack count(int next) { return next == 0 ? empty() : new Stack(item, variant, next, maximum); }
        public boolean same(Stack other) { return item.equals(other.item) && variant.equals(other.variant); }
    }

    private InventoryExchange() {}

    /** Returns a complete replacement inventory or empty if the whole exchange cannot fit. */
    public static Optional<List<Stack>> plan(List<Stack> inventory, String costItem,
                                             int itemCount, List<Stack> rewards) {
        if (itemCount < 0 || itemCount > 4096 || inventory.size() > 64 || rewards.size() > 16) {
            throw new IllegalArgumentException("Invalid bounded inventory exchange");
        }
        ArrayList<Stack> next = new ArrayList<>(inventory);
        int remaining = itemCount;
        for (int i = 0; i < next.size() && remaining > 0; i++) {
            Stack stack = next.get(i);
            // The cost matches by item only, so any variant is taken; for example, slots of 5 and
            // 3 herbs paying 6 become empty and 2.
            if (!stack.item.equals(costItem)) continue;
            int taken = Math.min(stack.count, remaining);
            next.set(i, stack.count(stack.count - taken));
            remaining -= taken;
        }
        if (remaining != 0) return Optional.empty();

        for (Stack reward : rewards) {
            remaining = reward.count;
            for (int i = 0; i < next.size() && remaining > 0; i++) {
                Stack stack = next.get(i);
                if (stack.count <= 0 || !stack.same(reward)) continue;
                int add = Math.min(remaining, stack.maximum - stack.count);
                next.set(i, stack.count(stack.count + add));
                remaining -= add;
            }
            for (int i = 0; i < next.size() && remaining > 0; i++) {
                if (next.get(i).count != 0) continue;
                // Empty slots are filled in chunks no larger than the reward's own maximum.
                int add = Math.min(remaining, reward.maximum);
                next.set(i, reward.count(add));
                remaining -= add;
            }
            if (remaining != 0) return Optional.empty();
        }
        return Optional.of(List.copyOf(next));
    }
}
