/*
 * Registers this mod's blocks, items, block entity types, entity types and one loot-modifier codec
 * under the "lanternsspace" namespace through Forge deferred registers. It also defines the
 * lantern battery block and its item, the temporary construct block with its data, and the ring
 * item. register(bus) attaches the registers. Suppliers that call BATTERY.get() or CONSTRUCT.get()
 * run lazily when the registries fire, so they can refer to entries declared in any order. A ring
 * used on a battery reaches the same Battery.interact path as using the block directly. Both then
 * hand charging to LanternCharging and screens to LanternNetwork.
 */
package dev.lanterns.space.lantern;

import com.mojang.serialization.Codec;

import dev.lanterns.space.SpaceTravel;
import dev.lanterns.space.client.lantern.BatteryRenderer;
import dev.lanterns.space.client.lantern.FlightPresentation;
import dev.lanterns.space.lantern.backup.DigitalEcho;
import dev.lanterns.space.lantern.recruitment.OkaaraLocator;
import dev.lanterns.space.lantern.recruitment.SpectrumBonds;
import dev.lanterns.space.lantern.recruitment.SpectrumHeart;
import dev.lanterns.space.lantern.recruitment.WillVision;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class LanternContent {
    /**
     * The four registers share one namespace, and all entries are queued from static initializers
     * before register(bus) attaches them.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "lanternsspace");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "lanternsspace");
    public static final DeferredRegister<BlockEntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "lanternsspace");
    public static final DeferredRegister<EntityType<?>> ACTORS = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "lanternsspace");

    /**
     * Each entity type is built inside a supplier, so its builder runs only when the registry
     * fires; the final builder argument repeats the registration id, so rename both together.
     */
    public static final RegistryObject<EntityType<ConstructActor>> ACTOR = ACTORS.register("active_construct",
            () -> EntityType.Builder.<ConstructActor>m_20704_(ConstructActor::new, MobCategory.MISC)
                    .m_20699_(1F, 1F).m_20702_(12).m_20717_(1).m_20716_().m_20712_("active_construct"));
    public static final RegistryObject<EntityType<FloatingTool>> FLOATING_TOOL = ACTORS.register("floating_tool",
            () -> EntityType.Builder.<FloatingTool>m_20704_(FloatingTool::new, MobCategory.MISC)
                    .m_20699_(2.2F, 2.5F).m_20702_(12).m_20717_(1).m_20716_().m_20719_().m_20712_("floating_tool"));
    public static final RegistryObject<EntityType<DigitalEcho>> ECHO = ACTORS.register("digital_echo",
            () -> EntityType.Builder.<DigitalEcho>m_20704_(DigitalEcho::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.8F).m_20702_(12).m_20717_(2).m_20716_().m_20719_().m_20712_("digital_echo"));
    public static final RegistryObject<EntityType<EnergyTnt>> ENERGY_TNT = ACTORS.register("energy_tnt",
            () -> EntityType.Builder.<EnergyTnt>m_20704_(EnergyTnt::new, MobCategory.MISC).m_20699_(0.98F, 0.98F).m_20702_(10).m_20717_(1).m_20712_("energy_tnt"));
    public static final RegistryObject<EntityType<ConstructVehicle>> VEHICLE = ACTORS.register("construct_skiff",
            () -> EntityType.Builder.<ConstructVehicle>m_20704_(ConstructVehicle::new, MobCategory.MISC).m_20699_(2F, 1F).m_20702_(12).m_20717_(1).m_20716_().m_20712_("construct_skiff"));
    public static final RegistryObject<EntityType<EnergyBolt>> BOLT = ACTORS.register("construct_bolt",
            () -> EntityType.Builder.<EnergyBolt>m_20704_(EnergyBolt::new, MobCategory.MISC).m_20699_(0.15F, 0.15F).m_20702_(8).m_20717_(1).m_20716_().m_20712_("construct_bolt"));
    public static final RegistryObject<EntityType<WillVision>> WILL_VISION = ACTORS.register("will_vision",
            () -> EntityType.Builder.<WillVision>m_20704_(WillVision::new, MobCategory.MISC).m_20699_(.6F, .6F).m_20702_(12).m_20717_(1)
                    .m_20716_().m_20719_().m_20712_("will_vision"));
    /**
     * The codec is queued in the static block below during class initialization, so it is already
     * present when register(bus) attaches LOOT.
     */
    public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> LOOT = DeferredRegister.create(
            ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "lanternsspace");

    static { LOOT.register("energy_circuit", () -> EnergyLoot.CODEC); }

    /**
     * The body runs only after class initialization, so every static field, including those
     * declared below this method, has queued its entry before the registers attach; call it once
     * with the mod event bus.
     */
    public static void register(IEventBus bus) {
        LOOT.register(bus);
        ACTORS.register(bus); BLOCKS.register(bus); ITEMS.register(bus); ENTITIES.register(bus);
    }
    public static final RegistryObject<Block> BATTERY = BLOCKS.register("green_lantern", Battery::new);
    public static final RegistryObject<Block> CONSTRUCT = BLOCKS.register("green_construct", Construct::new);

    public static final RegistryObject<Item> RING = ITEMS.register("green_ring", Ring::new);
    public static final RegistryObject<Item> HEART = ITEMS.register("human_heart", SpectrumHeart::new);
    public static final RegistryObject<Item> OKAARA_LOCATOR = ITEMS.register("okaara_locator", OkaaraLocator::new);
    public static final RegistryObject<Item> OUTFIT = ITEMS.register("green_outfit", LanternOutfit::new);
    /**
     * One item per HandheldAbility, each registered under ability.id(); the EnumMap iterates in
     * enum declaration order.
     */
    public static final Map<HandheldAbility, RegistryObject<Item>> EQUIPMENT = new EnumMap<>(HandheldAbility.class);

    static {
        // The enhanced-for variable is a fresh effectively final value each pass, so each supplier
        // builds the tool for its own ability.
        for (HandheldAbility ability : HandheldAbility.values())
            EQUIPMENT.put(ability, ITEMS.register(ability.id(), () -> new EnergyTool(ability)));
    }
    public static final RegistryObject<EntityType<EnergyArrow>> ARROW = ACTORS.register("energy_arrow",
            () -> EntityType.Builder.<EnergyArrow>m_20704_(EnergyArrow::new, MobCategory.MISC)
                    .m_20699_(.3F, .3F).m_20702_(8).m_20717_(1).m_20716_().m_20712_("energy_arrow"));
    /**
     * Shares the id "green_lantern" with the BATTERY block, which is fine because blocks and items
     * are separate registries; the constructor's BATTERY.get() is resolved when items register.
     */
    public static final RegistryObject<Item> LANTERN = ITEMS.register("green_lantern", BatteryItem::new);

    /**
     * Each block entity type is tied to exactly one block, so ConstructData only attaches to
     * CONSTRUCT and BatteryData only to BATTERY.
     */
    public static final RegistryObject<BlockEntityType<ConstructData>> CONSTRUCT_DATA = ENTITIES.register("green_construct",
            () -> BlockEntityType.Builder.m_155273_(ConstructData::new, CONSTRUCT.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<BatteryData>> BATTERY_DATA = ENTITIES.register("green_lantern",
            () -> BlockEntityType.Builder.m_155273_(BatteryData::new, BATTERY.get()).m_58966_(null));

    /**
     * Item form of the battery: its name follows the stored palette, use in air opens the portable
     * network or starts portable charging, and placement is refused for bound lanterns.
     */
    public static final class BatteryItem extends BlockItem {
        BatteryItem() { super(BATTERY.get(), new Properties().m_41487_(1)); }
        @Override public Component m_7626_(ItemStack stack) {
            // Without any tag the id defaults to "green"; the value goes through
            // LanternPalette.forId, so the key uses the palette's own id, e.g. "green" gives
            // "block.lanternsspace.green_lantern".
            String id = stack.m_41782_() ? stack.m_41783_().m_128469_("BlockEntityTag").m_128461_("PowerId") : "green";
            return Component.m_237115_("block.lanternsspace." + LanternPalette.forId(id).id() + "_lantern");
        }
        @Override public void initializeClient(Consumer<IClientItemExtensions> consumer) {
            consumer.accept(new BatteryRenderer.Extension());
        }
        @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            // When portable charging does not apply, the stack is returned with the first result
            // kind and nothing happens; otherwise sneaking opens the portable network (server
            // only) and plain use begins charging with a null position, unlike Battery.interact
            // which passes the block position.
            if (!LanternCharging.portable(player)) return InteractionResultHolder.m_19098_(player.m_21120_(hand));
            if (player.m_6144_()) { if (player instanceof ServerPlayer server) LanternNetwork.openPortable(server); }
            else LanternCharging.begin(player, null);
            return InteractionResultHolder.m_19096_(player.m_21120_(hand));
        }
        @Override public InteractionResult m_6225_(UseOnContext ctx) {
            var player = ctx.m_43723_();
            // Sneaking or using from the off hand with a portable setup is treated as use in air
            // instead of placement; the result depends on the level's side flag so both sides
            // agree.
            if (player != null && LanternCharging.portable(player) && (player.m_6144_() || ctx.m_43724_() == InteractionHand.OFF_HAND)) {
                m_7203_(ctx.m_43725_(), player, ctx.m_43724_());
                return InteractionResult.m_19078_(ctx.m_43725_().f_46443_);
            }
            // Lanterns marked by SpectrumBonds can never be placed here; the player is told and
            // FAIL stops the placement.
            if (SpectrumBonds.marked(ctx.m_43722_())) {
                if (player instanceof ServerPlayer server)
                    SpaceTravel.message(server, "Return this bound lantern to its original Okaara altar.");
                return InteractionResult.FAIL;
            }
            return super.m_6225_(ctx);
        }
        /**
         * Returns true only when aiming at an existing battery, so a sneaking player still reaches
         * the block's use handler and, through interact, opens the network screen.
         */
        @Override public boolean doesSneakBypassUse(ItemStack stack, LevelReader level, BlockPos pos, Player player) {
            return level.m_8055_(pos).m_60713_(BATTERY.get());
        }
        @Override public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(Component.m_237113_("Place from main hand. Hold Use with ring + offhand lantern to recharge."));
            tooltip.add(Component.m_237113_("Sneak + Use: The Mind. Sneak + Attack placed lantern: pick up."));
        }
    }

    /**
     * Light level is 15 while LIT and 4 otherwise; the block renders nothing itself, and its
     * outline follows the palette bounds of its BatteryData.
     */
    public static class Battery extends BaseEntityBlock {
        public static final BooleanProperty LIT = BlockStateProperties.f_61443_;
        @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(LIT); }
        Battery() {
            super(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_).m_60918_(SoundType.f_56762_).m_60978_(1F)
                    .m_60953_(state -> state.m_61143_(LIT) ? 15 : 4).m_60955_());
            // New batteries start unlit.
            m_49959_(f_49792_.m_61090_().m_61124_(LIT, false));
        }
        @Override public RenderShape m_7514_(BlockState state) { return RenderShape.INVISIBLE; }
        @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new BatteryData(pos, state); }
        /**
         * When the block entity is missing or not charging and the state is already unlit, nothing
         * changes and no further tick is scheduled, so the cycle stops.
         */
        @Override public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            if (level.m_7702_(pos) instanceof BatteryData data && data.charging()) {
                // Keep ticking while charging; once idle, switch the light off.
                level.m_186460_(pos, this, 12);
            } else if (state.m_61143_(LIT)) level.m_7731_(pos, state.m_61124_(LIT, false), 3);
        }
        /**
         * Shapes are cached by the text of their six bounds, so batteries with identical bounds
         * share one VoxelShape; the map grows only with distinct bound sets.
         */
        private static final Map<String, VoxelShape> SHAPES = new ConcurrentHashMap<>();
        @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            var data = level.m_7702_(pos) instanceof BatteryData b ? b : null;
            // Without BatteryData the "green" bounds are used; a bounds array {4, 0, 4, 12, 10,
            // 12} would be keyed as "[4.0, 0.0, 4.0, 12.0, 10.0, 12.0]".
            double[] b = LanternPalette.lanternBounds(data == null ? "green" : data.powerId);
            return SHAPES.computeIfAbsent(Arrays.toString(b), key ->
                    Block.m_49796_(b[0], b[1], b[2], b[3], b[4], b[5]));
        }
        @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            return interact(level, pos, player);
        }
        /**
         * Three cases: no ring held sends a hint (server only), sneaking opens the network at this
         * position (server only), otherwise charging begins from this block on both sides; the
         * result is sided so client and server agree.
         */
        static InteractionResult interact(Level level, BlockPos pos, Player player) {
            ItemStack ring = GreenLantern.ring(player);
            if (ring.m_41619_()) { if (player instanceof ServerPlayer server) SpaceTravel.message(server, "Hold your ring to charge. Sneak + Attack picks up the lantern."); }
            else if (player.m_6144_()) { if (player instanceof ServerPlayer server) LanternNetwork.open(server, pos); }
            else LanternCharging.begin(player, pos);
            return InteractionResult.m_19078_(level.f_46443_);
        }
        /**
         * Runs only server side and only for stacks without BlockEntityTag, since a stack that
         * already carries block entity data keeps it.
         */
        @Override public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity owner, ItemStack stack) {
            super.m_6402_(level, pos, state, owner, stack);
            if (!level.f_46443_
                    && (!stack.m_41782_() || !stack.m_41783_().m_128441_("BlockEntityTag"))
                    && level.m_7702_(pos) instanceof BatteryData data) {
                // Non-player placers, or players without a ring, get the palette copied from the
                // placed stack instead of a ring.
                ItemStack ring = owner instanceof Player player ? GreenLantern.ring(player) : ItemStack.f_41583_;
                data.copyPalette(ring.m_41619_() ? stack : ring);
            }
        }
    }

    /**
     * A temporary projection block: its shape comes from the pieces in ConstructData, it emits a
     * constant light level of 12, and it removes itself through its tick once expired or inactive.
     */
    public static class Construct extends BaseEntityBlock {
        Construct() { super(BlockBehaviour.Properties.m_60926_(Blocks.f_50058_).m_60978_(.5F).m_60955_().m_60988_()
                .m_60953_(state -> 12).m_222994_()); }
        @Override public RenderShape m_7514_(BlockState state) { return RenderShape.INVISIBLE; }
        @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new ConstructData(pos, state); }
        @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            // Without ConstructData a fixed fallback shape is returned in place of the piece
            // shape.
            return level.m_7702_(pos) instanceof ConstructData data ? data.shape() : Shapes.m_83144_();
        }
        @Override public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            // Delegates to the first shape query, so both queries use the same piece-built shape.
            return m_5940_(state, level, pos, context);
        }
        @Override public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) {
            // This query always yields an empty shape, whatever the pieces are.
            return Shapes.m_83040_();
        }
        @Override public boolean m_6104_(BlockState state, BlockState neighbor, Direction direction) {
            // Returns true for any neighbor that is also a Construct, whatever the direction;
            // other neighbors defer to super.
            return neighbor.m_60713_(this) || super.m_6104_(state, neighbor, direction);
        }
        /**
         * The delay is capped at 100 ticks, e.g. expiry 250 ticks away reschedules in 100 and 40
         * away in 40; constructs without a group fall back to the owner-based legacy check;
         * removal passes false.
         */
        @Override public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            // Re-check until expiry while the projection is still active; otherwise remove the block.
            if (level.m_7702_(pos) instanceof ConstructData data && data.expiry > level.m_46467_()
                    && (data.group == null ? ProjectionLifetime.legacyActive(level, data.owner) : ProjectionLifetime.active(level, data.group)))
                level.m_186460_(pos, this, (int) Math.min(100L, data.expiry - level.m_46467_()));
            else level.m_7471_(pos, false);
        }
    }

    /**
     * Holds a construct's owner, optional projection group and ring id, expiry game time, RGB
     * color, glow (0 to 100), the pieces forming its shape, and an optional formation animation of
     * ranked fragments.
     */
    public static class ConstructData extends BlockEntity {
        public UUID owner, group, ringId; public long expiry;
        public int color = LanternPalette.energy(LanternPalette.GREEN.defaultHue()), glow = 70;
        /**
         * The default is a single piece spanning (0,0,0) to (8,8,8), used until configure or a
         * saved Pieces array replaces it.
         */
        private List<ConstructPattern.Piece> pieces = List.of(new ConstructPattern.Piece(0, 0, 0, 8, 8, 8));
        /**
         * Union of all pieces, built lazily and cleared whenever pieces are reassigned.
         */
        private VoxelShape cachedShape;
        public long formationStart;
        public int formationCount;
        private List<ConstructFormation.Fragment> formation = List.of();
        public ConstructData(BlockPos pos, BlockState state) { super(CONSTRUCT_DATA.get(), pos, state); }
        /**
         * Schedules a tick one tick after loading on the server, so reloaded constructs resume the
         * expiry check; without it a loaded block would never tick and never be removed.
         */
        @Override public void onLoad() { super.onLoad(); if (f_58857_ instanceof ServerLevel server) server.m_186460_(f_58858_, CONSTRUCT.get(), 1); }
        public List<ConstructPattern.Piece> pieces() { return pieces; }
        public List<ConstructFormation.Fragment> formation() { return formation; }
        /**
         * Requires a positive start, at least one fragment, and now before start plus
         * ConstructFormation.duration(formationCount).
         */
        public boolean forming(double now) {
            return formationStart > 0 && !formation.isEmpty() && now < formationStart + ConstructFormation.duration(formationCount);
        }
        public void form(long start, int count, List<ConstructFormation.Fragment> fragments) {
            // The fragment list is copied, so later changes to the caller's list do not reach the
            // stored formation.
            formationStart = start; formationCount = count; formation = List.copyOf(fragments); m_6596_();
        }
        /**
         * Clears group and ringId, so a construct set up only through this method uses the legacy
         * owner check in the tick until a caller assigns a group; the formation and shape cache
         * are reset too.
         */
        public void configure(UUID owner, long expiry, int color, int glow, List<ConstructPattern.Piece> pieces) {
            this.owner = owner; this.group = null; this.ringId = null; this.expiry = expiry; this.color = color; this.glow = glow; this.pieces = List.copyOf(pieces);
            formationStart = 0; formationCount = 0; formation = List.of();
            cachedShape = null; m_6596_();
        }
        /**
         * Starts from the empty shape and merges each piece's box in turn; an empty piece list
         * yields an empty shape.
         */
        public VoxelShape shape() {
            if (cachedShape == null) {
                VoxelShape shape = Shapes.m_83040_();
                for (var piece : pieces) shape = Shapes.m_83110_(shape, Shapes.m_83064_(piece.box()));
                cachedShape = shape.m_83296_();
            }
            return cachedShape;
        }
        /**
         * The client update tag and packet both come from this entity's own data, so what the save
         * method below writes is what clients receive.
         */
        @Override public CompoundTag m_5995_() { return m_187482_(); }
        @Override public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
        /**
         * UUIDs are written only when set, pieces as packed ints, and formation data only when
         * formationStart is positive, as two parallel arrays whose matching indices pair a packed
         * piece with its rank.
         */
        @Override protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag); if (owner != null) tag.m_128362_("Owner", owner);
            if (group != null) tag.m_128362_("ProjectionGroup", group);
            if (ringId != null) tag.m_128362_("RingId", ringId);
            tag.m_128356_("Expiry", expiry); tag.m_128405_("Color", color); tag.m_128405_("Glow", glow);
            tag.m_128385_("Pieces", pieces.stream().mapToInt(ConstructPattern.Piece::packed).toArray());
            if (formationStart > 0) {
                tag.m_128356_("FormationStart", formationStart);
                tag.m_128405_("FormationCount", formationCount);
                tag.m_128385_("FormationPieces", formation.stream().mapToInt(fragment -> fragment.piece().packed()).toArray());
                tag.m_128385_("FormationRanks", formation.stream().mapToInt(ConstructFormation.Fragment::rank).toArray());
            }
        }
        @Override public void m_142466_(CompoundTag tag) {
            // Absent UUID keys load as null, which overwrites any earlier values.
            super.m_142466_(tag); owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
            group = tag.m_128403_("ProjectionGroup") ? tag.m_128342_("ProjectionGroup") : null;
            ringId = tag.m_128403_("RingId") ? tag.m_128342_("RingId") : null;
            expiry = tag.m_128454_("Expiry");
            // Color is masked to its low 24 bits, e.g. 0x7F00FF00 loads as 0x00FF00; a missing key
            // restores the green default.
            color = tag.m_128441_("Color") ? tag.m_128451_("Color") & 0xFFFFFF : LanternPalette.energy(LanternPalette.GREEN.defaultHue());
            // Glow is clamped, e.g. 150 loads as 100 and -5 as 0; missing gives 70.
            glow = tag.m_128441_("Glow") ? Mth.m_14045_(tag.m_128451_("Glow"), 0, 100) : 70;
            if (tag.m_128441_("Pieces")) {
                // Oversized or malformed piece data loads as an empty construct instead of failing.
                int[] values = tag.m_128465_("Pieces");
                try {
                    // More than 512 entries are rejected by the same catch that handles pieces
                    // that fail to unpack; with no Pieces key at all, the current pieces stay as
                    // they are.
                    if (values.length > 512) throw new IllegalArgumentException();
                    pieces = Arrays.stream(values).mapToObj(ConstructPattern.Piece::unpack).toList();
                } catch (IllegalArgumentException invalid) {
                    pieces = List.of();
                }
            }
            // Formation state is reset before validation, so any rejected formation data leaves no
            // animation running.
            cachedShape = null; formationStart = 0; formationCount = 0; formation = List.of();
            int count = tag.m_128451_("FormationCount");
            int[] fp = tag.m_128465_("FormationPieces"), ranks = tag.m_128465_("FormationRanks");
            // Missing keys read as zero or empty arrays and hit this early return; the count must
            // be 1 to 512, and the piece array must be non-empty, at most 512 long and as long as
            // the rank array.
            if (tag.m_128454_("FormationStart") <= 0 || count <= 0 || count > 512
                    || fp.length == 0 || fp.length > 512 || fp.length != ranks.length) return;
            try {
                var loaded = new ArrayList<ConstructFormation.Fragment>();
                for (int i = 0; i < fp.length; i++) {
                    // Each rank must lie in [0, count), e.g. count 3 allows ranks 0, 1 and 2; one
                    // bad rank or piece discards the whole formation, because the fields are
                    // assigned only after the loop completes.
                    if (ranks[i] < 0 || ranks[i] >= count) throw new IllegalArgumentException();
                    loaded.add(new ConstructFormation.Fragment(ConstructPattern.Piece.unpack(fp[i]), ranks[i]));
                }
                formationStart = tag.m_128454_("FormationStart"); formationCount = count;
                formation = List.copyOf(loaded);
            } catch (IllegalArgumentException ignored) {}
        }
    }

    /**
     * The ring's name follows its palette style, its bar shows charge, and holding use either
     * charges from a portable lantern, drives flight combat, or fires a blast scaled by hold time.
     */
    public static class Ring extends Item {
        Ring() { super(new Properties().m_41487_(1).m_41486_()); }
        @Override public Component m_7626_(ItemStack stack) {
            return Component.m_237115_("item.lanternsspace." + LanternPalette.style(stack).id() + "_ring");
        }
        @Override public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
            if (slotChanged || oldStack.m_41720_() != newStack.m_41720_()) return true;
            // Same ring item in the same slot: re-equip only when both carry different ring ids.
            var oldTag = oldStack.m_41783_(); var newTag = newStack.m_41783_();
            // Example: RingId A replaced by RingId B gives true; if either stack lacks a tag or a
            // RingId, the swap is treated as the same ring and no animation plays.
            return oldTag != null && newTag != null && oldTag.m_128403_("RingId") && newTag.m_128403_("RingId")
                    && !oldTag.m_128342_("RingId").equals(newTag.m_128342_("RingId"));
        }
        @Override public void initializeClient(Consumer<IClientItemExtensions> consumer) {
            consumer.accept(new FlightPresentation.RingExtension());
        }
        @Override public boolean onDroppedByPlayer(ItemStack stack, Player player) {
            // Clears the flight and charging tags from the dropped stack and, on the server, the
            // player's charging state; returning true lets the drop go ahead.
            stack.m_41784_().m_128473_("FlightMode");
            stack.m_41784_().m_128473_("LanternCharging");
            stack.m_41784_().m_128473_("LanternChargeSource");
            if (player instanceof ServerPlayer human) LanternCharging.clear(human);
            return true;
        }
        @Override public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
            // Uses an identity comparison, so FlightMode is cleared from any ring stack that is
            // not the player's current ring, and from every ring while GreenLantern.active is
            // false.
            if (!level.f_46443_ && entity instanceof ServerPlayer player
                    && (GreenLantern.ring(player) != stack || !GreenLantern.active(player))) stack.m_41784_().m_128473_("FlightMode");
        }
        @Override public boolean m_5812_(ItemStack stack) { return false; }
        @Override public boolean m_142522_(ItemStack stack) { return true; }
        /**
         * Width is round(13 × charge / 10000), e.g. charge 5000 gives 6.5, rounded to 7, and 10000
         * gives 13.
         */
        @Override public int m_142158_(ItemStack stack) { return Math.round(13F * GreenLantern.charge(stack) / 10_000F); }
        @Override public int m_142159_(ItemStack stack) { return GreenLantern.color(stack); }
        @Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.NONE; }
        /**
         * Release handlers derive hold time as 72000 minus the ticks left.
         */
        @Override public int m_8105_(ItemStack stack) { return 72_000; }
        @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            // These checks run only for server players, so on the client use continues past this
            // point.
            if (player instanceof ServerPlayer human
                    && (ConstructNetwork.modal(human) || ConstructNetwork.bar(human)
                    || PhysicsGrab.held(human) != null || EnergyEquipment.isEnergy(player.m_21205_())))
                return InteractionResultHolder.m_19098_(player.m_21120_(hand));
            // Same portable-charging behavior as BatteryItem: sneak opens the portable network,
            // otherwise charging begins without a block position.
            if (LanternCharging.portable(player)) {
                if (player.m_6144_()) { if (player instanceof ServerPlayer server) LanternNetwork.openPortable(server); }
                else LanternCharging.begin(player, null);
                return InteractionResultHolder.m_19096_(player.m_21120_(hand));
            }
            if (player instanceof ServerPlayer human) FlightCombat.begin(human, player.m_21120_(hand));
            // Starts continuous use on both sides so that the release handler below fires.
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(player.m_21120_(hand));
        }
        /**
         * Handlers are tried in order, and the first to claim the release wins: charging, then
         * flight combat with the full hold time, then a silent stop if a modal, bar, grab or
         * energy tool is active, otherwise a blast.
         */
        @Override public void m_5551_(ItemStack stack, Level level, LivingEntity user, int left) {
            if (user instanceof ServerPlayer human && LanternCharging.release(human)) return;
            if (user instanceof ServerPlayer human && FlightCombat.release(human, stack, Math.min(72_000, 72_000 - left))) return;
            // && binds tighter than ||, so each clause both checks the player type and binds its
            // own pattern variable.
            if (user instanceof ServerPlayer player && ConstructNetwork.modal(player)
                    || user instanceof ServerPlayer barPlayer && ConstructNetwork.bar(barPlayer)
                    || user instanceof ServerPlayer grabPlayer && PhysicsGrab.held(grabPlayer) != null
                    || user instanceof ServerPlayer energyPlayer && EnergyEquipment.isEnergy(energyPlayer.m_21205_())) return;
            // Blast strength is the hold time capped at 60, e.g. 71970 left gives 30 and 71000
            // left gives 60.
            if (user instanceof ServerPlayer player)
                GreenLantern.blast(player, stack, Math.min(60, 72_000 - left));
        }
        @Override public InteractionResult m_6225_(UseOnContext context) {
            // Using the ring on a battery goes through the same interact path as clicking the
            // block; anything else passes, leaving the ordinary use handling to run.
            if (context.m_43723_() != null && context.m_43725_().m_8055_(context.m_8083_()).m_60713_(BATTERY.get()))
                return Battery.interact(context.m_43725_(), context.m_8083_(), context.m_43723_());
            return InteractionResult.PASS;
        }
        @Override public boolean doesSneakBypassUse(ItemStack stack, LevelReader level, BlockPos pos, Player player) {
            // Sneaking on a battery still reaches the block, so sneak plus use opens that
            // lantern's network.
            return level.m_8055_(pos).m_60713_(BATTERY.get());
        }
        @Override public void m_7373_(ItemStack stack, Level level, List<Component> text, TooltipFlag flag) {
            // The percentage is charge / 100, e.g. charge 5000 shows 50%.
            text.add(Component.m_237113_("Charge: " + GreenLantern.charge(stack) / 100 + "% · hold in either hand"));
            text.add(Component.m_237113_("V flight · right-click blast · R grab · C construct"));
            text.add(Component.m_237113_("Use a personal lantern to charge and shape constructs. Y: Cognitive Back-up."));
        }
    }

    /**
     * Holder of static registrations only; never instantiated.
     */
    private LanternContent() {}
}
