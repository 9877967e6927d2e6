// Stand-in for Minecraft's net.minecraft.world.level.block.Block.
package net.minecraft.world.level.block;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;
    /** Stand-in flags used by canSurvive: plants stand on soil, crops on farmland. */
    public boolean soil, farmland;
    private final Set<String> tags = new HashSet<>();

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        f_49792_ = builder.create(BlockState::new);
        BlockState state = f_49792_.m_61090_();
        // Each property is then moved to a fixed natural value by naturalDefault, whereas
        // Minecraft's constructor registers the first state of the definition as the default.
        for (Property<?> p : state.m_61147_()) state = naturalDefault(state, p);
        m_49959_(state);
    }

    /** The vanilla-like default of a state property: off, lowest, bottom/lower/foot, wall, vertical axis. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState naturalDefault(BlockState state, Property<?> p) {
        Object value = null;
        if (p.m_61709_() == Boolean.class) value = Boolean.FALSE;
        else if (p instanceof IntegerProperty ip) value = p.m_61708_().equals("distance") ? ip.max : ip.min;
        else if (p.m_61709_() == DoubleBlockHalf.class) value = DoubleBlockHalf.LOWER;
        else if (p.m_61709_() == BedPart.class) value = BedPart.FOOT;
        else if (p.m_61709_() == Half.class) value = Half.BOTTOM;
        else if (p.m_61709_() == SlabType.class) value = SlabType.BOTTOM;
        else if (p.m_61709_() == AttachFace.class) value = AttachFace.WALL;
        else if (p.m_61709_() == net.minecraft.core.Direction.Axis.class) value = net.minecraft.core.Direction.Axis.Y;
        if (value == null || !p.m_6908_().contains(value)) return state;
        return state.m_61124_((Property) p, (Comparable) value);
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { }
    protected final void m_49959_(BlockState state) { defaultState = state; }
    public final BlockState m_49966_() { return defaultState; }
    public StateDefinition<Block, BlockState> m_49965_() { return f_49792_; }
    public BlockState m_5573_(BlockPlaceContext context) { return m_49966_(); }
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) { }
    @Override public Block m_7374_() { return this; }

    public Block tag(String... names) { for (String n : names) tags.add(n); return this; }
    public boolean inTag(TagKey<Block> tag) {
        ResourceLocation id = tag.f_203868_();
        return id != null && (tags.contains(id.m_135815_()) || tags.contains(id.toString()));
    }

    public ResourceLocation id() { return BuiltInRegistries.f_256975_.m_7981_(this); }
    public String m_7705_() {
        ResourceLocation id = id();
        return id == null ? "block.minecraft.unknown" : "block." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }
    public MutableComponent m_49954_() { return Component.m_237115_(m_7705_()); }

    @Override public Item m_5456_() { return Item.m_41439_(this); }

    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.m_83048_(x1 / 16D, y1 / 16D, z1 / 16D, x2 / 16D, y2 / 16D, z2 / 16D);
    }

    /**
     * Returns the state unchanged here; Minecraft updates it against the shapes of each of the six
     * neighbours.
     */
    public static BlockState m_49931_(BlockState state, LevelAccessor level, BlockPos pos) { return state; }

    /**
     * Drops what the block gives, unless the block has no loot: what its loot table gives when the
     * classpath holds one, else here its own item, once.
     */
    public static void m_49881_(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) {
        // Tool, entity and block entity are ignored here, whereas Minecraft hands them to the loot
        // context for conditions on the tool.
        if (level.f_46443_ || state.m_60795_() || state.m_60734_().f_60439_.noLootOrFluid()) return;
        List<ItemStack> loot = loot(state);
        if (loot != null) { for (ItemStack stack : loot) m_49840_(level, pos, stack); return; }
        ItemLike like = state.m_60734_().dropItem(state);
        Item item = like == null ? null : like.m_5456_();
        if (item == null || item == net.minecraft.world.item.Items.f_41852_) return;
        m_49840_(level, pos, new ItemStack(item));
    }

    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        // The item appears at a fixed point near the block's centre, while Minecraft offsets it
        // randomly and drops nothing when the doTileDrops game rule is off.
        if (level.f_46443_ || stack.m_41619_()) return;
        ItemEntity drop = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.25, pos.m_123343_() + 0.5, stack);
        level.m_7967_(drop);
    }

    /** Stand-in for a loot table the classpath does not hold: the one item this block drops. */
    protected ItemLike dropItem(BlockState state) { return this; }

    private static final Map<Block, Optional<JsonObject>> LOOT_TABLES = new ConcurrentHashMap<>();

    /**
     * The items the block's loot table data/NAMESPACE/loot_tables/blocks/PATH.json gives in this
     * state, or null when there is none. It reads pools with a number of rolls, each roll giving the
     * first minecraft:item entry whose conditions hold (no weights), and minecraft:block_state_property
     * conditions on pools and entries.
     */
    private static List<ItemStack> loot(BlockState state) {
        JsonObject table = LOOT_TABLES.computeIfAbsent(state.m_60734_(), block -> {
            ResourceLocation id = block.id();
            InputStream in = id == null ? null : Block.class.getClassLoader().getResourceAsStream("data/" + id.m_135827_() + "/loot_tables/blocks/" + id.m_135815_() + ".json");
            if (in == null) return Optional.empty();
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return Optional.of(JsonParser.parseReader(reader).getAsJsonObject());
            } catch (IOException e) { throw new UncheckedIOException(e); }
        }).orElse(null);
        if (table == null) return null;
        List<ItemStack> drops = new ArrayList<>();
        for (JsonElement pool : list(table, "pools")) {
            if (!holds(pool.getAsJsonObject(), state)) continue;
            // Rolls must be a plain number here, while Minecraft also takes number providers such
            // as uniform ranges; it also applies each entry's functions, which are not read here,
            // so every drop is a single item.
            for (int roll = pool.getAsJsonObject().get("rolls").getAsInt(); roll > 0; roll--) {
                for (JsonElement entry : list(pool.getAsJsonObject(), "entries")) {
                    JsonObject e = entry.getAsJsonObject();
                    if (!e.get("type").getAsString().equals("minecraft:item")) throw new UnsupportedOperationException("Loot entry " + e.get("type") + " is not read here");
                    if (!holds(e, state)) continue;
                    drops.add(new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(e.get("name").getAsString()))));
                    break;
                }
            }
        }
        return drops;
    }

    private static List<JsonElement> list(JsonObject object, String name) {
        return object.has(name) ? object.getAsJsonArray(name).asList() : List.of();
    }

    /** True when every condition of the pool or entry holds for the state. */
    private static boolean holds(JsonObject object, BlockState state) {
        for (JsonElement element : list(object, "conditions")) {
            JsonObject condition = element.getAsJsonObject();
            if (!condition.get("condition").getAsString().equals("minecraft:block_state_property")) throw new UnsupportedOperationException("Loot condition " + condition.get("condition") + " is not read here");
            if (condition.has("block") && !new ResourceLocation(condition.get("block").getAsString()).equals(state.m_60734_().id())) return false;
            for (var expected : condition.getAsJsonObject("properties").entrySet()) {
                Property<?> property = state.m_61147_().stream().filter(p -> p.m_61708_().equals(expected.getKey())).findFirst().orElse(null);
                if (property == null || !valueName(state, property).equals(expected.getValue().getAsString())) return false;
            }
        }
        return true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String valueName(BlockState state, Property property) { return property.m_6940_(state.m_61143_(property)); }

    /**
     * Gives no experience here, where Minecraft spawns experience orbs of the amount.
     */
    public void m_49805_(ServerLevel level, BlockPos pos, int amount) { }

    @Override public String toString() { return "Block{" + id() + "}"; }
}
