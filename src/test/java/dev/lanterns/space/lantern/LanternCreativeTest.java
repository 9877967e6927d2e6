package dev.lanterns.space.lantern;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;

import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class LanternCreativeTest {
    @Test
    void theTabBuiltAtLoginListsARingAndALanternOfEveryPalette() {
        Play.launcher();
        List<ItemStack> listed = LanternCreative.TAB.get().m_261235_();
        for (LanternPalette.Style style : LanternPalette.styles()) {
            assertTrue(listed.stream().anyMatch(stack -> stack.m_150930_(LanternContent.RING.get())
                    && LanternPalette.style(stack) == style && GreenLantern.charge(stack) == 10_000), style.id());
            assertTrue(listed.stream().anyMatch(stack -> stack.m_150930_(LanternContent.LANTERN.get())
                    && style.id().equals(stack.m_41783_().m_128469_("BlockEntityTag").m_128461_("PowerId"))), style.id());
        }
    }
}
