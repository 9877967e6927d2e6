/*
 * A wearable chest item. It reports the chest slot and an equip sound through its Equipable
 * methods, passes right-click use to the inherited m_269277_ helper, and adds two translated
 * tooltip lines. The static worn check lets other code test whether an entity wears it. The
 * MOD-bus subscriber puts the registered OUTFIT into one creative tab when that tab's contents are
 * built.
 */
package dev.lanterns.space.lantern;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lanternsspace", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class LanternOutfit extends Item implements Equipable {
    public LanternOutfit() { super(new Properties().m_41487_(1)); }

    /**
     * Only the item type is tested, not the stack's tag, so any stack of this item in the chest
     * slot counts as worn.
     */
    public static boolean worn(LivingEntity entity) {
        return entity.m_6844_(EquipmentSlot.CHEST).m_41720_() instanceof LanternOutfit;
    }

    @Override public EquipmentSlot m_40402_() { return EquipmentSlot.CHEST; }
    @Override public SoundEvent m_150681_() { return SoundEvents.f_11678_; }
    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return m_269277_(this, level, player, hand);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // The first line is grey and the second dark green, so the wear hint and the cosmetic note
        // read as two separate lines.
        tooltip.add(Component.m_237115_("item.lanternsspace.green_outfit.wear").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.lanternsspace.green_outfit.cosmetic").m_130940_(ChatFormatting.DARK_GREEN));
    }

    @SubscribeEvent
    public static void creative(BuildCreativeModeTabContentsEvent event) {
        // Every other tab key falls through, so the outfit is added to this one tab only and never
        // added twice by this handler.
        if (event.getTabKey().equals(CreativeModeTabs.f_256797_)) event.m_246326_(LanternContent.OUTFIT.get());
    }
}
