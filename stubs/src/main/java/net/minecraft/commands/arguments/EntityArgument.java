// Stand-in for Minecraft's net.minecraft.commands.arguments.EntityArgument.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

/** The single-player target argument: a player name, a UUID, or @s / @p / @r (@a is refused, @e is not a player). */
public class EntityArgument implements ArgumentType<EntitySelector> {
    private static final SimpleCommandExceptionType INVALID_NAME = new SimpleCommandExceptionType(new LiteralMessage("Invalid name or UUID"));
    private static final SimpleCommandExceptionType ONLY_PLAYERS =
            new SimpleCommandExceptionType(new LiteralMessage("Only players may be affected by this command, but the provided selector includes entities"));
    private static final SimpleCommandExceptionType UNKNOWN_SELECTOR = new SimpleCommandExceptionType(new LiteralMessage("Unknown selector type"));
    private static final SimpleCommandExceptionType NO_OPTIONS = new SimpleCommandExceptionType(new LiteralMessage("Selector options are not supported"));

    private EntityArgument() {}

    /** player */
    public static EntityArgument m_91466_() { return new EntityArgument(); }

    /** getPlayer */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).m_121163_(context.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) throw UNKNOWN_SELECTOR.createWithContext(reader);
            char kind = reader.read();
            if ("spra".indexOf(kind) < 0) {
                reader.setCursor(start);
                // Minecraft's player argument reports @e as more than one player, not with the
                // only-players message.
                throw (kind == 'e' ? ONLY_PLAYERS : UNKNOWN_SELECTOR).createWithContext(reader);
            }
            // Options such as @p[limit=1] are refused here; Minecraft reads them.
            if (reader.canRead() && reader.peek() == '[') throw NO_OPTIONS.createWithContext(reader);
            if (kind == 'a') { reader.setCursor(start); throw EntitySelector.TOO_MANY_PLAYERS.createWithContext(reader); }
            return new EntitySelector(kind, null, null);
        }
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        try {
            return new EntitySelector((char) 0, null, UUID.fromString(text));
        } catch (IllegalArgumentException notUuid) {
            if (text.isEmpty() || text.length() > 16) { reader.setCursor(start); throw INVALID_NAME.createWithContext(reader); }
            return new EntitySelector((char) 0, text, null);
        }
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (!(context.getSource() instanceof SharedSuggestionProvider source)) return Suggestions.empty();
        List<String> names = new ArrayList<>(List.of("@p", "@r", "@s"));
        names.addAll(source.m_5982_());
        return SharedSuggestionProvider.m_82981_(names.stream(), builder);
    }
}
