// Stand-in for Forge's net.minecraftforge.client.event.RegisterColorHandlersEvent.
package net.minecraftforge.client.event;

import java.util.Map;
import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

public abstract class RegisterColorHandlersEvent extends Event {
    /** Block tints, kept by block. */
    public static class Block extends RegisterColorHandlersEvent {
        private final Map<net.minecraft.world.level.block.Block, BlockColor> colors;
        public Block(Map<net.minecraft.world.level.block.Block, BlockColor> colors) { this.colors = colors; }
        public void register(BlockColor color, net.minecraft.world.level.block.Block... blocks) { for (var b : blocks) colors.put(b, color); }
    }

    /** Item tints, kept by item. */
    public static class Item extends RegisterColorHandlersEvent {
        private final Map<net.minecraft.world.item.Item, ItemColor> colors;
        public Item(Map<net.minecraft.world.item.Item, ItemColor> colors) { this.colors = colors; }
        public void register(ItemColor color, ItemLike... items) { for (var i : items) colors.put(i.m_5456_(), color); }
    }
}
