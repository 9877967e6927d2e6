// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockBehaviour.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    /** What a block needs around it to survive (used by canSurvive). */
    public enum Support { NONE, FLOOR, SOIL, FARMLAND, WALL, ATTACHED }

    protected final Properties f_60439_;
    protected final boolean f_60443_;
    protected final float f_60444_;

    protected BlockBehaviour(Properties properties) {
        this.f_60439_ = properties;
        this.f_60443_ = properties.hasCollision;
        this.f_60444_ = properties.explosionResistance;
    }

    public Properties properties() { return f_60439_; }

    // ---- overridable behaviour (Minecraft routes these through BlockState) ----
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    /**
     * Minecraft's base always gives a full cube; the shape taken from Properties exists only in
     * this stub.
     */
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return f_60439_.shape == null ? Shapes.m_83144_() : f_60439_.shape;
    }
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return f_60443_ ? state.m_60651_(level, pos, context) : Shapes.m_83040_();
    }
    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) {
        return state.m_60651_(level, pos, CollisionContext.m_82749_());
    }
    public boolean m_6104_(BlockState state, BlockState neighbor, Direction direction) { return false; }
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { }
    /** randomTick: what the block does when the level picks it at random (only blocks that tick randomly are picked). */
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { }
    /** isRandomlyTicking */
    public boolean m_6724_(BlockState state) { return f_60439_.randomTicks; }
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) { }
    /** neighborChanged: a block beside this one changed (was set, or flipped its power). */
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos neighborPos, boolean moving) { }
    /** isSignalSource; getSignal / getDirectSignal: the redstone power (0-15) it gives the neighbour on that side (direction points from the neighbour to it). */
    public boolean m_7899_(BlockState state) { return false; }
    public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 0; }
    public int m_6376_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 0; }
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        if (state.m_155947_() && !state.m_60713_(newState.m_60734_())) level.m_46747_(pos);
    }
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        for (Property<?> p : state.m_61147_()) {
            if (p.m_61709_() == Direction.class) state = rotateProperty(state, p, rotation);
        }
        return state;
    }
    @SuppressWarnings("unchecked")
    private static BlockState rotateProperty(BlockState state, Property<?> p, Rotation rotation) {
        Property<Direction> dp = (Property<Direction>) p;
        Direction rotated = rotation.m_55954_(state.m_61143_(dp));
        // Minecraft's base returns the state unchanged and leaves rotation to each block class;
        // here every Direction-typed property is turned, and a turned value the property does not
        // allow leaves the state as it was.
        return dp.m_6908_().contains(rotated) ? state.m_61124_(dp, rotated) : state;
    }
    /**
     * Survival comes from the Support value in Properties here; in Minecraft the base returns true
     * and each block class overrides it.
     */
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        switch (f_60439_.support) {
            case FLOOR: return level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP);
            case SOIL: {
                BlockState below = level.m_8055_(pos.m_7495_());
                return below.m_60734_().soil || below.m_60734_().farmland;
            }
            case FARMLAND: return level.m_8055_(pos.m_7495_()).m_60734_().farmland;
            case WALL: {
                if (!state.m_61138_(BlockStateProperties.f_61374_)) return true;
                Direction facing = state.m_61143_(BlockStateProperties.f_61374_);
                BlockPos behind = pos.m_121945_(facing.m_122424_());
                return level.m_8055_(behind).m_60783_(level, behind, facing);
            }
            case ATTACHED: {
                Direction toward = Direction.DOWN;
                if (state.m_61138_(BlockStateProperties.f_61376_)) {
                    switch (state.m_61143_(BlockStateProperties.f_61376_)) {
                        case CEILING: toward = Direction.UP; break;
                        case WALL: toward = state.m_61138_(BlockStateProperties.f_61374_) ? state.m_61143_(BlockStateProperties.f_61374_).m_122424_() : Direction.DOWN; break;
                        default: toward = Direction.DOWN;
                    }
                }
                BlockPos support = pos.m_121945_(toward);
                return level.m_8055_(support).m_60783_(level, support, toward.m_122424_());
            }
            default: return true;
        }
    }
    /**
     * Minecraft's base returns null and only BaseEntityBlock looks up the block entity; here every
     * block does this lookup.
     */
    public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) {
        return level.m_7702_(pos) instanceof MenuProvider provider ? provider : null;
    }
    public PushReaction m_5537_(BlockState state) { return f_60439_.pushReaction; }
    /**
     * Minecraft's base always gives the empty fluid; the fluid taken from Properties exists only
     * in this stub.
     */
    public FluidState m_5888_(BlockState state) { return f_60439_.fluid; }

    public abstract Block m_7374_();

    // ---- Properties builder ----
    public static class Properties {
        MapColor mapColor = MapColor.f_283808_;
        SoundType soundType = SoundType.f_56742_;
        float destroyTime, explosionResistance;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        boolean hasCollision = true, canOcclude = true, isAir, requiresCorrectTool, randomTicks, dynamicShape;
        boolean replaceable, noLoot, noParticles;
        Boolean forcedSolid;
        float friction = 0.6F, speedFactor = 1F, jumpFactor = 1F;
        PushReaction pushReaction = PushReaction.NORMAL;
        FluidState fluid = FluidState.EMPTY;
        VoxelShape shape;
        Support support = Support.NONE;

        public static Properties m_284310_() { return new Properties(); }

        public static Properties m_60926_(BlockBehaviour source) {
            Properties s = source.f_60439_, p = new Properties();
            p.mapColor = s.mapColor; p.soundType = s.soundType; p.destroyTime = s.destroyTime;
            p.explosionResistance = s.explosionResistance; p.lightEmission = s.lightEmission;
            p.hasCollision = s.hasCollision; p.canOcclude = s.canOcclude; p.isAir = s.isAir;
            p.requiresCorrectTool = s.requiresCorrectTool; p.randomTicks = s.randomTicks; p.dynamicShape = s.dynamicShape;
            p.replaceable = s.replaceable; p.noLoot = s.noLoot; p.noParticles = s.noParticles; p.forcedSolid = s.forcedSolid;
            p.friction = s.friction; p.speedFactor = s.speedFactor; p.jumpFactor = s.jumpFactor;
            p.pushReaction = s.pushReaction; p.fluid = s.fluid; p.shape = s.shape; p.support = s.support;
            return p;
        }

        public Properties m_284180_(MapColor color) { mapColor = color; return this; }
        public Properties m_60918_(SoundType sound) { soundType = sound; return this; }
        public Properties m_60978_(float strength) { return m_60913_(strength, strength); }
        public Properties m_60913_(float destroy, float resistance) { destroyTime = destroy; explosionResistance = Math.max(0, resistance); return this; }
        public Properties m_60966_() { return m_60978_(0); }
        public Properties m_60953_(ToIntFunction<BlockState> light) { lightEmission = light; return this; }
        public Properties m_60955_() { canOcclude = false; return this; }
        public Properties m_60910_() { hasCollision = false; canOcclude = false; return this; }
        public Properties m_60988_() { dynamicShape = true; return this; }
        public Properties m_222994_() { noParticles = true; return this; }
        public Properties m_60999_() { requiresCorrectTool = true; return this; }
        public Properties m_60977_() { randomTicks = true; return this; }
        public Properties m_60993_() { noLoot = true; return this; }
        public Properties m_60996_() { isAir = true; return this; }
        public Properties m_60911_(float f) { friction = f; return this; }
        public Properties m_280170_() { replaceable = true; return this; }
        public Properties m_280606_() { forcedSolid = Boolean.TRUE; return this; }
        /**
         * One Boolean holds both forced-solid calls, so whichever is called later wins; in
         * Minecraft a forced-on flag wins whatever the order.
         */
        public Properties m_280574_() { forcedSolid = Boolean.FALSE; return this; }
        public Properties m_278166_(PushReaction reaction) { pushReaction = reaction; return this; }

        // stand-in only: used by Blocks to describe vanilla blocks
        public Properties fluid(FluidState f) { fluid = f; return this; }
        public Properties shape(VoxelShape s) { shape = s; return this; }
        public Properties support(Support s) { support = s; return this; }
        public boolean noLootOrFluid() { return noLoot || isAir || fluid != FluidState.EMPTY; }
    }

    // ---- the state view ----
    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) { super(owner, values); }

        private Properties props() { return f_61112_.properties(); }
        protected abstract BlockState m_7160_();

        public Block m_60734_() { return f_61112_; }
        public boolean m_60795_() { return props().isAir; }
        public boolean m_60713_(Block block) { return f_61112_ == block; }
        public boolean m_204336_(TagKey<Block> tag) { return f_61112_.inTag(tag); }
        public FluidState m_60819_() { return f_61112_.m_5888_(m_7160_()); }
        public float m_60800_(BlockGetter level, BlockPos pos) { return props().destroyTime; }
        public boolean m_155947_() { return f_61112_ instanceof net.minecraft.world.level.block.EntityBlock; }
        public boolean m_60834_() { return props().requiresCorrectTool; }
        public int m_60791_() { return props().lightEmission.applyAsInt(m_7160_()); }
        public boolean m_247087_() { return props().replaceable; }
        public PushReaction m_60811_() { return f_61112_.m_5537_(m_7160_()); }
        /**
         * Minecraft derives the unforced case from the size of the collision shape; here it comes
         * from property flags and the absence of a custom shape.
         */
        public boolean m_280555_() {
            if (props().forcedSolid != null) return props().forcedSolid;
            return props().hasCollision && !props().replaceable && !props().isAir && props().fluid == FluidState.EMPTY
                    && props().shape == null;
        }
        public boolean m_280296_() { return m_280555_() && f_61112_ != net.minecraft.world.level.block.Blocks.f_50033_; }

        public VoxelShape m_60808_(BlockGetter level, BlockPos pos) { return m_60651_(level, pos, CollisionContext.m_82749_()); }
        public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext context) { return f_61112_.m_5940_(m_7160_(), level, pos, context); }
        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return m_60742_(level, pos, CollisionContext.m_82749_()); }
        public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext context) { return f_61112_.m_5939_(m_7160_(), level, pos, context); }
        public VoxelShape m_60768_(BlockGetter level, BlockPos pos) { return f_61112_.m_7952_(m_7160_(), level, pos); }

        public boolean m_60838_(BlockGetter level, BlockPos pos) {
            return props().canOcclude && Shapes.isFullBlock(m_60768_(level, pos));
        }
        public boolean m_60804_(BlockGetter level, BlockPos pos) {
            return props().canOcclude && m_280555_() && Shapes.isFullBlock(m_60812_(level, pos));
        }
        public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
            return Shapes.coversFace(m_60812_(level, pos), face);
        }
        public boolean m_60710_(LevelReader level, BlockPos pos) { return f_61112_.m_7898_(m_7160_(), level, pos); }
        public BlockState m_60717_(Rotation rotation) { return f_61112_.m_6843_(m_7160_(), rotation); }
        public MenuProvider m_60750_(Level level, BlockPos pos) { return f_61112_.m_7246_(m_7160_(), level, pos); }
        public void m_60696_(Level level, BlockPos pos, BlockState oldState, boolean moving) { f_61112_.m_6807_(m_7160_(), level, pos, oldState, moving); }
        public void m_60753_(Level level, BlockPos pos, BlockState newState, boolean moving) { f_61112_.m_6810_(m_7160_(), level, pos, newState, moving); }
        public void m_60690_(Level level, BlockPos pos, Block neighbor, BlockPos neighborPos, boolean moving) { f_61112_.m_6861_(m_7160_(), level, pos, neighbor, neighborPos, moving); }
        public boolean m_60803_() { return f_61112_.m_7899_(m_7160_()); }
        public int m_60746_(BlockGetter level, BlockPos pos, Direction direction) { return f_61112_.m_6378_(m_7160_(), level, pos, direction); }
        public int m_60775_(BlockGetter level, BlockPos pos, Direction direction) { return f_61112_.m_6376_(m_7160_(), level, pos, direction); }
        /** isRedstoneConductor: a full solid block that is no power source carries the strong power it gets on to its neighbours. */
        public boolean m_60796_(BlockGetter level, BlockPos pos) { return !m_60803_() && Shapes.isFullBlock(m_60812_(level, pos)); }
        public void m_222963_(ServerLevel level, BlockPos pos, RandomSource random) { f_61112_.m_213897_(m_7160_(), level, pos, random); }
        public boolean m_60823_() { return f_61112_.m_6724_(m_7160_()); }
        public void m_222972_(ServerLevel level, BlockPos pos, RandomSource random) { f_61112_.m_213898_(m_7160_(), level, pos, random); }
        public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            return f_61112_.m_6227_(m_7160_(), level, hit.m_82425_(), player, hand, hit);
        }
        /** Forge: the state a tool turns this into (stripping, tilling, flattening), if the tool in hand can do that. */
        public BlockState getToolModifiedState(net.minecraft.world.item.context.UseOnContext context, net.minecraftforge.common.ToolAction action, boolean simulate) {
            if (!context.m_43722_().canPerformAction(action)) return null;
            if (action == net.minecraftforge.common.ToolActions.AXE_STRIP) return net.minecraft.world.item.AxeItem.getAxeStrippingState(m_7160_());
            if (action == net.minecraftforge.common.ToolActions.HOE_TILL) return net.minecraft.world.item.HoeItem.getHoeTillingState(m_7160_());
            if (action == net.minecraftforge.common.ToolActions.SHOVEL_FLATTEN) return net.minecraft.world.item.ShovelItem.getShovelPathingState(m_7160_());
            // Scraping and wax removal give null here; Forge handles those actions too and first
            // lets a tool-use event change the result.
            return null;
        }
        /** The share of this block one tick of digging does: the main hand's speed over the hardness, much slower without the tool it needs. */
        public float m_60625_(Player player, BlockGetter level, BlockPos pos) {
            float hardness = m_60800_(level, pos);
            if (hardness < 0) return 0;
            var tool = player.m_21205_();
            // Uses the held stack's raw speed; Minecraft's goes through the player's dig speed,
            // which adds efficiency, haste, mining fatigue and the underwater and airborne
            // slowdowns.
            return tool.m_41691_(m_7160_()) / hardness / (!m_60834_() || tool.m_41735_(m_7160_()) ? 30F : 100F);
        }
    }
}
