// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import dev.lanterns.space.lantern.emotion.EmotionTracker;
import dev.lanterns.space.lantern.recruitment.SpectrumBonds;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>();
    public final int f_38840_;
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(int containerId) { f_38840_ = containerId; }

    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    public Slot m_38853_(int index) { return f_38839_.get(index); }
    public ItemStack m_142621_() { return carried; }
    public void m_142503_(ItemStack stack) { carried = stack == null ? ItemStack.f_41583_ : stack; }
    public void m_38946_() {} // sync to the client: nothing to send here

    public abstract boolean m_6875_(Player player);

    /**
     * clicked: a click on slot {@code index} of this menu, as the player's client sends it. The mod's
     * mixins on this method (hooks woven in the game; Mixin is not served here) are carried here:
     * SpectrumBonds.menu may refuse the click, EmotionTracker.beforeClick runs before it and
     * afterClick after it.
     */
    public void m_150399_(int index, int button, ClickType type, Player player) {
        if (SpectrumBonds.menu(player, this, index, button, type)) return;
        EmotionTracker.beforeClick(player, this);
        doClick(index, button, type, player);
        EmotionTracker.afterClick(player, this);
    }

    /**
     * doClick, for a left click (PICKUP, button 0), the only click modelled here: with nothing carried
     * it takes the slot's stack (the slot's onTake follows); carrying a stack it puts it down, merges
     * it into the same item, or swaps it; a slot nothing may be put in (a result) adds its stack to
     * the same item carried, when that fits.
     */
    private void doClick(int index, int button, ClickType type, Player player) {
        if (type != ClickType.PICKUP || button != 0 || index < 0 || index >= f_38839_.size()) return;
        Slot slot = f_38839_.get(index);
        ItemStack held = slot.m_7993_();
        if (carried.m_41619_()) {
            if (held.m_41619_()) return;
            // Minecraft also checks the slot's mayPickup first; this stub takes regardless.
            ItemStack taken = slot.m_6201_(held.m_41613_());
            carried = taken;
            slot.m_142406_(player, taken);
        } else if (slot.m_5857_(carried)) {
            if (held.m_41619_()) {
                slot.m_5852_(carried);
                carried = ItemStack.f_41583_;
            } else if (ItemStack.m_150942_(held, carried)) {
                int moved = Math.min(carried.m_41613_(), held.m_41741_() - held.m_41613_());
                held.m_41769_(moved);
                carried.m_41774_(moved);
                slot.m_6654_();
            } else {
                // Minecraft swaps only when the carried count fits the slot's limit; this stub
                // always swaps.
                slot.m_5852_(carried);
                carried = held;
            }
        } else if (!held.m_41619_() && ItemStack.m_150942_(held, carried) && held.m_41613_() + carried.m_41613_() <= carried.m_41741_()) {
            ItemStack taken = slot.m_6201_(held.m_41613_());
            carried.m_41769_(taken.m_41613_());
            slot.m_142406_(player, taken);
        }
    }

    /** Closing: a carried stack goes back to the player's inventory, or is dropped. */
    public void m_6877_(Player player) {
        if (carried.m_41619_()) return;
        if (!player.m_150109_().m_36054_(carried) && !carried.m_41619_()) player.m_36176_(carried, false);
        carried = ItemStack.f_41583_;
    }
}
