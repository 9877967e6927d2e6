// Stand-in for Minecraft's net.minecraft.commands.Commands.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Only four commands are registered here, each reading one greedy string it splits by hand, where
 * Minecraft registers every vanilla command with typed arguments.
 */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Minecraft's own commands a player of this world types: {@code /tp X Y Z}, {@code /summon ENTITY [X Y Z] [{DATA}]}, {@code /effect give PLAYER EFFECT [SECONDS] [AMPLIFIER]} and {@code /setblock X Y Z BLOCK[STATE][{DATA}]}, where {@code ~} counts from the player. */
    public Commands() {
        dispatcher.register(m_82127_("tp").requires(source -> source.m_6761_(2)).then(m_82129_("location", StringArgumentType.greedyString()).executes(context -> {
            ServerPlayer player = context.getSource().m_81375_();
            String[] parts = StringArgumentType.getString(context, "location").trim().split("\\s+");
            if (parts.length != 3) { context.getSource().m_81352_(Component.m_237113_("Expected three coordinates")); return 0; }
            double[] at = { player.m_20185_(), player.m_20186_(), player.m_20189_() };
            try {
                // Unlike Minecraft, whole numbers are not centred and ^ is not read: /tp 10 64 10
                // lands at x 10.0, not 10.5.
                for (int i = 0; i < 3; i++) at[i] = parts[i].startsWith("~") ? at[i] + (parts[i].length() > 1 ? Double.parseDouble(parts[i].substring(1)) : 0) : Double.parseDouble(parts[i]);
            } catch (NumberFormatException e) { context.getSource().m_81352_(Component.m_237113_("Invalid coordinates")); return 0; }
            player.f_8906_.m_9774_(at[0], at[1], at[2], player.m_146908_(), player.m_146909_());
            context.getSource().m_288197_(() -> Component.m_237113_(String.format(java.util.Locale.ROOT, "Teleported %s to %.1f, %.1f, %.1f", player.m_36316_().getName(), at[0], at[1], at[2])), true);
            return 1;
        })));
        // /summon ENTITY [X Y Z] [{DATA}]: a new entity of that registered type, at the player or at the coordinates, loading the data tag.
        dispatcher.register(m_82127_("summon").requires(source -> source.m_6761_(2)).then(m_82129_("entity", StringArgumentType.greedyString()).executes(context -> {
            ServerPlayer player = context.getSource().m_81375_();
            String text = StringArgumentType.getString(context, "entity").trim();
            int brace = text.indexOf('{');
            String[] parts = (brace < 0 ? text : text.substring(0, brace)).trim().split("\\s+");
            var type = net.minecraft.world.entity.EntityType.m_20632_(parts[0]);
            if (type.isEmpty() || parts.length != 1 && parts.length != 4) { context.getSource().m_81352_(Component.m_237113_("Unable to summon entity")); return 0; }
            double[] at = { player.m_20185_(), player.m_20186_(), player.m_20189_() };
            try {
                for (int i = 0; i < parts.length - 1; i++) at[i] = parts[i + 1].startsWith("~") ? at[i] + (parts[i + 1].length() > 1 ? Double.parseDouble(parts[i + 1].substring(1)) : 0) : Double.parseDouble(parts[i + 1]);
            } catch (NumberFormatException e) { context.getSource().m_81352_(Component.m_237113_("Invalid coordinates")); return 0; }
            net.minecraft.world.entity.Entity entity = type.get().m_20615_(player.m_284548_());
            try {
                if (brace >= 0) entity.m_20258_(net.minecraft.nbt.TagParser.m_129359_(text.substring(brace)));
            } catch (RuntimeException e) { context.getSource().m_81352_(Component.m_237113_("Invalid data tag: " + e.getMessage())); return 0; }
            // Unlike Minecraft, a summoned mob gets no spawn setup (finalizeSpawn) even when no
            // data tag is given.
            entity.m_7678_(at[0], at[1], at[2], 0F, 0F);
            if (!player.m_284548_().m_7967_(entity)) { context.getSource().m_81352_(Component.m_237113_("Unable to summon entity")); return 0; }
            context.getSource().m_288197_(() -> Component.m_237113_("Summoned new " + type.get().name()), true);
            return 1;
        })));
        // /effect give PLAYER EFFECT [SECONDS] [AMPLIFIER]: the effect on that player (@s or @p: the one typing), 30 seconds unless told.
        dispatcher.register(m_82127_("effect").requires(source -> source.m_6761_(2)).then(m_82127_("give").then(m_82129_("effect", StringArgumentType.greedyString()).executes(context -> {
            ServerPlayer player = context.getSource().m_81375_();
            String[] parts = StringArgumentType.getString(context, "effect").trim().split("\\s+");
            // Any selector, @a and @r included, means the typing player, and a name must match
            // with its case, unlike Minecraft.
            ServerPlayer target = parts[0].startsWith("@") ? player : player.f_8924_.m_6846_().m_11314_().stream().filter(p -> p.m_36316_().getName().equals(parts[0])).findFirst().orElse(null);
            var effect = parts.length < 2 ? null : net.minecraft.world.effect.MobEffect.byId(parts[1]);
            if (target == null || effect == null || parts.length > 4) { context.getSource().m_81352_(Component.m_237113_("Expected PLAYER EFFECT [SECONDS] [AMPLIFIER]")); return 0; }
            try {
                // /effect give Alex speed 10 1 gives 200 ticks at amplifier 1; unlike Minecraft,
                // neither number is range-checked and instant effects also default to 600 ticks.
                target.m_7292_(new net.minecraft.world.effect.MobEffectInstance(effect, (parts.length > 2 ? Integer.parseInt(parts[2]) : 30) * 20, parts.length > 3 ? Integer.parseInt(parts[3]) : 0));
            } catch (NumberFormatException e) { context.getSource().m_81352_(Component.m_237113_("Invalid number")); return 0; }
            context.getSource().m_288197_(() -> Component.m_237113_("Applied effect " + effect + " to " + target.m_36316_().getName()), true);
            return 1;
        }))));
        dispatcher.register(m_82127_("setblock").requires(source -> source.m_6761_(2)).then(m_82129_("block", StringArgumentType.greedyString()).executes(Commands::setblock)));
    }

    /**
     * /setblock X Y Z BLOCK[STATE][{DATA}]: sets that block (its default state, with the properties
     * [NAME=VALUE,...] if given) where {@code ~} counts from the player, and loads the data tag into
     * its block entity (a chest's LootTable, as a structure gives it).
     */
    private static int setblock(com.mojang.brigadier.context.CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        String text = StringArgumentType.getString(context, "block").trim();
        int brace = text.indexOf('{');
        String[] parts = (brace < 0 ? text : text.substring(0, brace)).trim().split("\\s+");
        // A trailing destroy, keep or replace mode, which Minecraft accepts, fails here.
        if (parts.length != 4) { context.getSource().m_81352_(Component.m_237113_("Expected X Y Z BLOCK")); return 0; }
        int[] at = { player.m_20183_().m_123341_(), player.m_20183_().m_123342_(), player.m_20183_().m_123343_() };
        net.minecraft.nbt.CompoundTag data;
        try {
            for (int i = 0; i < 3; i++) at[i] = parts[i].startsWith("~") ? at[i] + (parts[i].length() > 1 ? Integer.parseInt(parts[i].substring(1)) : 0) : Integer.parseInt(parts[i]);
            data = brace < 0 ? null : net.minecraft.nbt.TagParser.m_129359_(text.substring(brace));
        } catch (RuntimeException e) { context.getSource().m_81352_(Component.m_237113_("Invalid position or data tag: " + e.getMessage())); return 0; }
        int bracket = parts[3].indexOf('[');
        String name = bracket < 0 ? parts[3] : parts[3].substring(0, bracket);
        var id = new net.minecraft.resources.ResourceLocation(name.contains(":") ? name : "minecraft:" + name);
        if (!net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_7804_(id)) { context.getSource().m_81352_(Component.m_237113_("Unknown block type '" + id + "'")); return 0; }
        var state = net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_7745_(id).m_49966_();
        if (bracket >= 0) for (String pair : parts[3].substring(bracket + 1, parts[3].length() - 1).split(",")) {
            String[] kv = pair.split("=", 2);
            var property = state.m_61147_().stream().filter(p -> p.m_61708_().equals(kv[0].trim())).findFirst().orElse(null);
            var value = property == null || kv.length < 2 ? java.util.Optional.empty() : property.m_6215_(kv[1].trim());
            if (value.isEmpty()) { context.getSource().m_81352_(Component.m_237113_("Invalid block state " + pair + " for " + id)); return 0; }
            state = with(state, property, (Comparable<?>) value.get());
        }
        var pos = new net.minecraft.core.BlockPos(at[0], at[1], at[2]);
        var level = player.m_284548_();
        // Minecraft also clears the old block entity first and updates neighbours afterwards;
        // neither happens here.
        level.m_7731_(pos, state, 2);
        var blockEntity = level.m_7702_(pos);
        if (data != null && blockEntity != null) { blockEntity.m_142466_(data); blockEntity.m_6596_(); }
        context.getSource().m_288197_(() -> Component.m_237113_("Changed the block at " + at[0] + ", " + at[1] + ", " + at[2]), true);
        return 1;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static net.minecraft.world.level.block.state.BlockState with(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.block.state.properties.Property property, Comparable value) {
        return state.m_61124_(property, value);
    }

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { return LiteralArgumentBuilder.literal(name); }

    /** argument */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** getDispatcher */
    public CommandDispatcher<CommandSourceStack> m_82094_() { return dispatcher; }

    /**
     * performPrefixedCommand: runs the command (a leading '/' is dropped) and returns its result;
     * a syntax error or a failure inside the command is reported to the source and gives 0.
     */
    public int m_230957_(CommandSourceStack source, String command) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        try {
            // No Forge CommandEvent is posted first, unlike Forge's method, so listeners cannot
            // cancel or change the command.
            return dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getRawMessage().getString()));
            if (e.getContext() != null) source.m_81352_(Component.m_237113_(e.getContext()));
        } catch (RuntimeException e) {
            System.err.println("Command exception: /" + input);
            e.printStackTrace();
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command"));
        }
        return 0;
    }
}
