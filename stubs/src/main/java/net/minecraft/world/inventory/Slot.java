// Stand-in for Minecraft's net.minecraft.world.inventory.Slot.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int f_40217_;       // index in the container
    public final Container f_40218_;
    public int f_40219_;              // index in the menu
    public final int f_40220_, f_40221_;

    public Slot(Container container, int slot, int x, int y) {
        f_40218_ = container; f_40217_ = slot; f_40220_ = x; f_40221_ = y;
    }

    public ItemStack m_7993_() { return f_40218_.m_8020_(f_40217_); }
    public void m_5852_(ItemStack stack) { f_40218_.m_6836_(f_40217_, stack); m_6654_(); }
    public void m_6654_() { f_40218_.m_6596_(); }
    /** mayPlace */
    public boolean m_5857_(ItemStack stack) { return true; }
    /** remove: splits up to amount off the slot's stack. */
    public ItemStack m_6201_(int amount) { return f_40218_.m_7407_(f_40217_, amount); }
    /** onTake: the player took the stack out of this slot. */
    public void m_142406_(net.minecraft.world.entity.player.Player player, ItemStack stack) { m_6654_(); }
}
