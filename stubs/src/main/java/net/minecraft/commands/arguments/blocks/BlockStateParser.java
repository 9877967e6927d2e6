// Stand-in for Minecraft's net.minecraft.commands.arguments.blocks.BlockStateParser.
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** Reads "namespace:block[property=value,...]" into a block state. */
public class BlockStateParser {
    /**
     * Holds only the state and the properties, whereas Minecraft's BlockResult also carries the
     * parsed NBT compound as a third component.
     */
    public record BlockResult(BlockState f_234748_, Map<Property<?>, Comparable<?>> f_234749_) {}

    /** parseForBlock */
    public static BlockResult m_245437_(HolderLookup<Block> blocks, String input, boolean allowNbt) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        int start = reader.getCursor();
        while (reader.canRead() && isIdChar(reader.peek())) reader.skip();
        String id = input.substring(start, reader.getCursor());
        ResourceLocation location = ResourceLocation.m_135820_(id);
        if (id.isEmpty() || location == null) { reader.setCursor(start); throw CommandSyntaxException.at(reader, "Invalid ID"); }
        var holder = blocks.m_254902_(ResourceKey.m_135785_(Registries.f_256747_, location));
        if (holder.isEmpty()) { reader.setCursor(start); throw CommandSyntaxException.at(reader, "Unknown block type '" + location + "'"); }
        Block block = holder.get().m_203334_();
        BlockState state = block.m_49966_();
        Map<Property<?>, Comparable<?>> properties = new LinkedHashMap<>();
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            reader.skipWhitespace();
            while (reader.canRead() && reader.peek() != ']') {
                int nameStart = reader.getCursor();
                String name = reader.readString();
                Property<?> property = block.m_49965_().m_61081_(name);
                if (property == null) { reader.setCursor(nameStart); throw CommandSyntaxException.at(reader, "Block " + location + " does not have property '" + name + "'"); }
                if (properties.containsKey(property)) { reader.setCursor(nameStart); throw CommandSyntaxException.at(reader, "Property '" + name + "' can only be set once for block " + location); }
                reader.skipWhitespace();
                if (!reader.canRead() || reader.peek() != '=') throw CommandSyntaxException.at(reader, "Expected value for property '" + name + "' on block " + location);
                reader.skip();
                reader.skipWhitespace();
                int valueStart = reader.getCursor();
                String value = reader.readString();
                try {
                    state = with(state, property, value, properties);
                } catch (IllegalArgumentException e) {
                    reader.setCursor(valueStart);
                    throw CommandSyntaxException.at(reader, "Block " + location + " does not accept '" + value + "' for " + name + " property");
                }
                reader.skipWhitespace();
                if (reader.canRead() && reader.peek() == ',') { reader.skip(); reader.skipWhitespace(); continue; }
                if (!reader.canRead() || reader.peek() != ']') throw CommandSyntaxException.at(reader, "Expected closing ] for block state properties");
            }
            if (!reader.canRead()) throw CommandSyntaxException.at(reader, "Expected closing ] for block state properties");
            reader.skip();
        }
        // A '{' is never parsed here. With allowNbt false this line throws, and with it true the
        // next check throws "Expected end of block state". Minecraft instead reads the brace as an
        // NBT compound into the result.
        if (reader.canRead() && reader.peek() == '{' && !allowNbt) throw CommandSyntaxException.at(reader, "Tags aren't allowed here, only actual blocks");
        if (reader.canRead()) throw CommandSyntaxException.at(reader, "Expected end of block state");
        return new BlockResult(state, properties);
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String text,
                                                             Map<Property<?>, Comparable<?>> chosen) {
        T value = property.m_6215_(text).orElseThrow(() -> new IllegalArgumentException(text));
        chosen.put(property, value);
        return state.m_61124_(property, value);
    }

    private static boolean isIdChar(char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == ':' || c == '/' || c == '.' || c == '-';
    }
}
