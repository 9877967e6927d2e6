// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final List<ItemStack> f_35974_ = slots(36); // items: 0-8 hotbar, 9-35 main
    public final List<ItemStack> f_35975_ = slots(4);  // armor: feet, legs, chest, head
    public final List<ItemStack> f_35976_ = slots(1);  // offhand
    private final List<List<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    public int f_35977_;                                // selected hotbar slot
    public final Player f_35978_;
    private int timesChanged;

    public Inventory(Player player) { f_35978_ = player; }

    private static List<ItemStack> slots(int n) {
        ItemStack[] a = new ItemStack[n];
        Arrays.fill(a, ItemStack.f_41583_);
        return Arrays.asList(a);
    }

    public static boolean m_36045_(int slot) { return slot >= 0 && slot < 9; }

    public ItemStack m_36056_() { return m_36045_(f_35977_) ? f_35974_.get(f_35977_) : ItemStack.f_41583_; }

    public int m_36062_() {
        for (int i = 0; i < f_35974_.size(); i++) if (f_35974_.get(i).m_41619_()) return i;
        return -1;
    }

    private boolean fits(ItemStack have, ItemStack add) {
        return !have.m_41619_() && ItemStack.m_150942_(have, add) && have.m_41613_() < Math.min(have.m_41741_(), m_6893_());
    }

    public int m_36050_(ItemStack stack) {
        if (fits(m_8020_(f_35977_), stack)) return f_35977_;
        if (fits(m_8020_(40), stack)) return 40;
        for (int i = 0; i < f_35974_.size(); i++) if (fits(f_35974_.get(i), stack)) return i;
        return -1;
    }

    /** Adds the stack into existing stacks and free slots; the stack shrinks by what was taken. */
    public boolean m_36054_(ItemStack stack) { return m_36040_(-1, stack); }

    public boolean m_36040_(int slot, ItemStack stack) {
        if (stack.m_41619_()) return false;
        // Here a stack takes this branch when its maximum size is at most 1; Minecraft's inventory
        // branches on damaged stacks instead.
        if (stack.m_41741_() <= 1) {
            if (slot < 0) slot = m_36062_();
            if (slot < 0 || !m_8020_(slot).m_41619_()) return false;
            m_6836_(slot, stack.m_41777_());
            stack.m_41764_(0);
            return true;
        }
        int before;
        do {
            before = stack.m_41613_();
            int target = slot == -1 ? m_36050_(stack) : slot;
            if (target == -1) target = m_36062_();
            if (target == -1) break;
            ItemStack have = m_8020_(target);
            if (have.m_41619_()) {
                have = stack.m_41777_();
                have.m_41764_(0);
                m_6836_(target, have);
            }
            int room = Math.min(have.m_41741_(), m_6893_()) - have.m_41613_();
            int move = Math.min(room, stack.m_41613_());
            if (move <= 0) break;
            have.m_41769_(move);
            stack.m_41774_(move);
            m_6596_();
        } while (!stack.m_41619_() && stack.m_41613_() < before);
        // The leftover stays in the stack here even for a creative player; Minecraft's inventory
        // empties it and reports success when the player can instabuild.
        return stack.m_41619_();
    }



    private List<ItemStack> listFor(int slot) {
        for (List<ItemStack> list : compartments) {
            if (slot < list.size()) return list;
            slot -= list.size();
        }
        return null;
    }

    private int indexIn(int slot) {
        for (List<ItemStack> list : compartments) {
            if (slot < list.size()) return slot;
            slot -= list.size();
        }
        return -1;
    }

    public int m_6643_() { return f_35974_.size() + f_35975_.size() + f_35976_.size(); }

    public boolean m_7983_() {
        for (List<ItemStack> list : compartments) for (ItemStack s : list) if (!s.m_41619_()) return false;
        return true;
    }

    public ItemStack m_8020_(int slot) {
        if (slot < 0) return ItemStack.f_41583_;
        List<ItemStack> list = listFor(slot);
        return list == null ? ItemStack.f_41583_ : list.get(indexIn(slot));
    }

    public void m_6836_(int slot, ItemStack stack) {
        if (slot < 0) return;
        List<ItemStack> list = listFor(slot);
        // A null stack is stored as empty here; Minecraft's slot lists refuse null outright.
        if (list != null) { list.set(indexIn(slot), stack == null ? ItemStack.f_41583_ : stack); m_6596_(); }
    }

    public ItemStack m_7407_(int slot, int count) {
        if (slot < 0) return ItemStack.f_41583_;
        List<ItemStack> list = listFor(slot);
        if (list == null) return ItemStack.f_41583_;
        int i = indexIn(slot);
        ItemStack have = list.get(i);
        if (have.m_41619_() || count <= 0) return ItemStack.f_41583_;
        ItemStack taken = have.m_41620_(count);
        if (have.m_41619_()) list.set(i, ItemStack.f_41583_);
        m_6596_();
        return taken;
    }

    public ItemStack m_8016_(int slot) {
        if (slot < 0) return ItemStack.f_41583_;
        List<ItemStack> list = listFor(slot);
        if (list == null) return ItemStack.f_41583_;
        int i = indexIn(slot);
        ItemStack have = list.get(i);
        list.set(i, ItemStack.f_41583_);
        return have;
    }

    public int m_6893_() { return 64; }

    public void m_6596_() { timesChanged++; }


    public boolean m_6542_(Player player) {
        return f_35978_ != null && !f_35978_.m_213877_() && player.m_20280_(f_35978_) <= 64.0;
    }

    public void m_6211_() {
        for (List<ItemStack> list : compartments) for (int i = 0; i < list.size(); i++) list.set(i, ItemStack.f_41583_);
        m_6596_();
    }

    public ListTag m_36026_(ListTag out) {
        int[] base = {0, 100, 150};
        for (int c = 0; c < compartments.size(); c++) {
            List<ItemStack> list = compartments.get(c);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).m_41619_()) continue;
                CompoundTag tag = new CompoundTag();
                tag.m_128344_("Slot", (byte) (base[c] + i));
                list.get(i).m_41739_(tag);
                out.add(tag);
            }
        }
        return out;
    }

    public void m_36035_(ListTag in) {
        for (List<ItemStack> list : compartments) for (int i = 0; i < list.size(); i++) list.set(i, ItemStack.f_41583_);
        for (int n = 0; n < in.size(); n++) {
            CompoundTag tag = in.m_128728_(n);
            int slot = tag.m_128445_("Slot") & 255;
            ItemStack stack = ItemStack.m_41712_(tag);
            if (stack.m_41619_()) continue;
            if (slot < f_35974_.size()) f_35974_.set(slot, stack);
            else if (slot >= 100 && slot < 100 + f_35975_.size()) f_35975_.set(slot - 100, stack);
            else if (slot >= 150 && slot < 150 + f_35976_.size()) f_35976_.set(slot - 150, stack);
        }
    }
}
