// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootContext.
package net.minecraft.world.level.storage.loot;

import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

/** What a loot roll knows: its level, random source, table id and parameters. */
public class LootContext {
    private final ServerLevel level;
    private final RandomSource random;
    private final ResourceLocation tableId;
    private final Map<LootContextParam<?>, Object> params;

    public LootContext(ServerLevel level, RandomSource random, ResourceLocation tableId, Map<LootContextParam<?>, Object> params) {
        this.level = level; this.random = random; this.tableId = tableId; this.params = Map.copyOf(params);
    }

    public ServerLevel m_78952_() { return level; }
    public RandomSource m_230907_() { return random; }
    public ResourceLocation getQueriedLootTableId() { return tableId; }
    @SuppressWarnings("unchecked")
    public <T> T m_78953_(LootContextParam<T> param) { return (T) params.get(param); }
}
