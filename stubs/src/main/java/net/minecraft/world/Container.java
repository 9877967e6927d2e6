// Stand-in for Minecraft's net.minecraft.world.Container.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Slot storage. Defaults describe an empty container; implementations override what they hold. */
public interface Container {
    /** getContainerSize */
    default int m_6643_() { return 0; }
    /** isEmpty */
    default boolean m_7983_() {
        for (int i = 0; i < m_6643_(); i++) if (!m_8020_(i).m_41619_()) return false;
        return true;
    }
    /** getItem */
    default ItemStack m_8020_(int slot) { return ItemStack.f_41583_; }
    /** removeItem: splits up to count off the slot. */
    default ItemStack m_7407_(int slot, int count) {
        // The game's Container leaves removeItem abstract; this default splits the slot's stack
        // instead.
        ItemStack stack = m_8020_(slot);
        if (stack.m_41619_() || count <= 0) return ItemStack.f_41583_;
        ItemStack taken = stack.m_41620_(count);
        if (!taken.m_41619_()) m_6596_();
        return taken;
    }
    /** removeItemNoUpdate */
    default ItemStack m_8016_(int slot) {
        ItemStack stack = m_8020_(slot);
        if (stack.m_41619_()) return ItemStack.f_41583_;
        m_6836_(slot, ItemStack.f_41583_);
        return stack;
    }
    /** setItem */
    default void m_6836_(int slot, ItemStack stack) {}
    /** getMaxStackSize */
    default int m_6893_() { return 64; }
    /** setChanged */
    default void m_6596_() {}
    /** stillValid */
    default boolean m_6542_(Player player) { return true; }
    /** clearContent */
    default void m_6211_() { for (int i = 0; i < m_6643_(); i++) m_6836_(i, ItemStack.f_41583_); }
}
