/*
 * Checks the creative tabs once the launcher is up. The vanilla combat tab must list the outfit.
 * For every palette style, the mod's tab must hold a ring of that style at full 10,000 charge, and
 * a lantern whose BlockEntityTag carries the style id as PowerId.
 */
package dev.lanterns.space.lantern;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

class LanternCreativeTest {
    @Test
    void theTabsBuiltAtLoginListARingAndALanternOfEveryPaletteAndTheOutfit() {
        Play.launcher();
        // The combat tab is fetched from the creative tab registry with the vanilla combat tab
        // key.
        CreativeModeTab combat = ForgeRegistries.registry(Registries.f_279569_).m_7745_(CreativeModeTabs.f_256797_.m_135782_());
        assertTrue(combat.m_261235_().stream().anyMatch(stack -> stack.m_150930_(LanternContent.OUTFIT.get())));
        List<ItemStack> listed = LanternCreative.TAB.get().m_261235_();
        // Each assertion passes the style id as its message, so a failure names the missing style.
        for (LanternPalette.Style style : LanternPalette.styles()) {
            assertTrue(listed.stream().anyMatch(stack -> stack.m_150930_(LanternContent.RING.get())
                    && LanternPalette.style(stack) == style && GreenLantern.charge(stack) == 10_000), style.id());
            assertTrue(listed.stream().anyMatch(stack -> stack.m_150930_(LanternContent.LANTERN.get())
                    && style.id().equals(stack.m_41783_().m_128469_("BlockEntityTag").m_128461_("PowerId"))), style.id());
        }
    }
}
