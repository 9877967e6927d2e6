/*
 * Turns a server player into one compound tag of named entries and reads such tags back in two
 * forms. capture builds the whole snapshot, including inventory, home data from BackupData and
 * survey state from HomeMemory, and refuses any result above 512 KiB. visual keeps only the keys
 * and inventory entries a renderer needs, and counts sums item stacks by registry id. visual and
 * counts read the Inventory, Selected and display keys that capture writes, so renaming a key in
 * one method must be matched in the others.
 */
package dev.lanterns.space.lantern.backup;

import dev.lanterns.space.lantern.GreenLantern;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemStack;

/** Builds and reads player backup snapshots. */
public final class BackupSnapshot {

    /** Captures player state, including the full saved inventory NBT. */
    public static CompoundTag capture(ServerPlayer player) {
        CompoundTag snapshot = new CompoundTag();
        snapshot.m_128362_("Owner", player.m_20148_());
        snapshot.m_128359_("Name", player.m_36316_().getName());
        snapshot.m_128365_("Profile", NbtUtils.m_129230_(new CompoundTag(), player.m_36316_()));
        snapshot.m_128365_("Inventory", player.m_150109_().m_36026_(new ListTag()));
        snapshot.m_128405_("Selected", player.m_150109_().f_35977_);
        snapshot.m_128405_("MainArm", player.m_5737_().ordinal());
        // SkinParts packs every enabled model part into one int by OR-ing each part's value, so
        // parts with values 1 and 4 give 5.
        int skinParts = 0;
        for (PlayerModelPart part : PlayerModelPart.values()) {
            if (player.m_36170_(part)) skinParts |= part.m_36445_();
        }
        snapshot.m_128405_("SkinParts", skinParts);
        snapshot.m_128356_("CapturedAt", player.f_8924_.m_129783_().m_46467_());
        // Whole in-game days.
        snapshot.m_128356_("Day", player.m_9236_().m_46468_() / 24_000L);
        snapshot.m_128359_("Dimension", player.m_9236_().m_46472_().m_135782_().toString());
        snapshot.m_128356_("Position", player.m_20183_().m_121878_());
        snapshot.m_128350_("Health", player.m_21223_());
        snapshot.m_128405_("Food", player.m_36324_().m_38702_());
        snapshot.m_128405_("Experience", player.f_36078_);
        snapshot.m_128365_("Home", BackupData.get(player.f_8924_).homeCopy(player.m_20148_()));
        snapshot.m_128379_("SurveyInProgress", HomeMemory.progress(player.m_20148_()) >= 0);
        snapshot.m_128405_("Color", GreenLantern.color(GreenLantern.ring(player)));
        // The size check runs after the tag is fully built, so it covers inventory and home data
        // alike; 512 * 1024 is 524288, and a larger snapshot throws instead of being returned.
        if (snapshot.m_263179_() > 512 * 1024) {
            throw new IllegalArgumentException("This inventory is too large to copy unchanged. Reduce unusually large item data first.");
        }
        return snapshot;
    }

    /** Reduces a snapshot to what is needed to render it: profile, skin, colour, held item and equipment. */
    public static CompoundTag visual(CompoundTag snapshot) {
        CompoundTag visual = new CompoundTag();
        for (String key : new String[]{"Owner", "Name", "Profile", "Selected", "MainArm", "SkinParts", "Color"}) {
            if (snapshot.m_128441_(key)) visual.m_128365_(key, snapshot.m_128423_(key).m_6426_());
        }
        ListTag visualInventory = new ListTag();
        for (Tag rawItem : snapshot.m_128437_("Inventory", 10)) {
            CompoundTag item = (CompoundTag) rawItem;
            // Slot is stored as a signed byte, and masking with 255 maps negative values into
            // 0..255, so a stored -106 reads as 150 and is kept as an equipment slot.
            int slot = item.m_128445_("Slot") & 255;
            // Keep the selected hotbar item and the equipment slots (100 and above).
            if (slot != snapshot.m_128451_("Selected") && slot < 100) continue;
            visualInventory.add(item.m_6426_());
        }
        visual.m_128365_("Inventory", visualInventory);
        return visual;
    }

    /** Totals item counts per registry id. */
    public static Map<String, CompoundTag> counts(CompoundTag snapshot) {
        // LinkedHashMap keeps ids in the order their first stack appears in the inventory list.
        Map<String, CompoundTag> counts = new LinkedHashMap<>();
        for (Tag rawItem : snapshot.m_128437_("Inventory", 10)) {
            ItemStack item = ItemStack.m_41712_((CompoundTag) rawItem);
            if (item.m_41619_()) continue;
            String id = BuiltInRegistries.f_257033_.m_7981_(item.m_41720_()).toString();
            // Id and Name come from the first stack seen for an id, and later stacks only add to
            // Count, so stacks of 64 and 10 of one item total 74.
            CompoundTag total = counts.computeIfAbsent(id, key -> {
                CompoundTag value = new CompoundTag();
                value.m_128359_("Id", key);
                value.m_128359_("Name", item.m_41720_().m_41466_().getString());
                return value;
            });
            total.m_128405_("Count", total.m_128451_("Count") + item.m_41613_());
        }
        return counts;
    }

    private BackupSnapshot() {}
}
