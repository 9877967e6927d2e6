/*
 * Checks InventoryExchange.plan, which works out a trade on a list of stacks without changing the
 * list and returns the new slot layout, or empty when the player cannot pay or cannot hold the
 * reward.
 */
package dev.lanterns.space.corps;

import static org.junit.jupiter.api.Assertions.*;

import dev.lanterns.space.corps.InventoryExchange.Stack;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import org.junit.jupiter.api.Test;

class InventoryExchangeTest {
    private static Stack stack(String item, int count) {
        return new Stack(item, "", count, 64);
    }

    @Test
    void fittingTradePaysFromEarliestSlotsAndTopsUpBeforeEmptySlots() {
        List<Stack> inventory = new ArrayList<>(List.of(stack("coin", 6), stack("coin", 8), stack("gem", 60), Stack.empty()));
        List<Stack> before = List.copyOf(inventory);
        Optional<List<Stack>> plan = InventoryExchange.plan(inventory, "coin", 10, List.of(stack("gem", 10)));
        // Paying 10 coin takes all 6 from the first slot and 4 of 8 from the second; the 10 gems
        // top up the 60 to 64 first, and the remaining 6 go into the first slot the payment
        // emptied.
        assertEquals(Optional.of(List.of(stack("gem", 6), stack("coin", 4), stack("gem", 64), Stack.empty())), plan);
        // The input list is left as it was.
        assertEquals(before, inventory);
    }

    @Test
    void tradeThePlayerCannotPayForFails() {
        List<Stack> inventory = List.of(stack("coin", 6), stack("coin", 8), Stack.empty());
        // 6 plus 8 coin is 14, one short of the 15 asked.
        assertEquals(Optional.empty(), InventoryExchange.plan(inventory, "coin", 15, List.of(stack("gem", 1))));
    }

    @Test
    void tradeWithNoRoomForTheRewardFails() {
        List<Stack> inventory = List.of(stack("coin", 8), stack("dirt", 64), stack("gem", 63));
        // Paying 2 coin leaves 6 in the first slot, so no slot is freed, and the stack of 63 gems
        // has room for only 1 of the 2.
        assertEquals(Optional.empty(), InventoryExchange.plan(inventory, "coin", 2, List.of(stack("gem", 2))));
    }
}
