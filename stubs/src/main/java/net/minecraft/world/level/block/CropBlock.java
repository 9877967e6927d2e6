// Stand-in for Minecraft's net.minecraft.world.level.block.CropBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

/** A crop: ticks randomly until ripe, and on a tick in light 9 or more grows one age by a chance its soil and neighbours set. */
public class CropBlock extends BushBlock {
    public static final IntegerProperty f_52244_ = BlockStateProperties.f_61409_;

    protected net.minecraft.world.level.ItemLike m_6404_() {
        return net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7745_(new net.minecraft.resources.ResourceLocation("minecraft", "wheat_seeds"));
    }
    /**
     * Drops only the seed item at any age, unlike Minecraft, whose loot table also gives the crop
     * when ripe.
     */
    @Override protected net.minecraft.world.level.ItemLike dropItem(BlockState state) { return m_6404_(); }
    public CropBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { super.m_7926_(builder); builder.m_61104_(f_52244_); }

    @Override public boolean m_6724_(BlockState state) { return state.m_61143_(f_52244_) < f_52244_.max; }

    @Override public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int age = state.m_61143_(f_52244_);
        if (level.m_45524_(pos, 0) < 9 || age >= f_52244_.max) return;
        if (random.m_188503_((int) (25F / growthSpeed(level, pos)) + 1) == 0) level.m_7731_(pos, state.m_61124_(f_52244_, age + 1), 2);
    }

    /** 1, plus the farmland under it and around that (3 if wet, 1 if dry; a quarter for the eight around); halved when the same crop stands beside it in a way other than plain rows. */
    private float growthSpeed(ServerLevel level, BlockPos pos) {
        float speed = 1F;
        BlockPos below = pos.m_7495_();
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            BlockState soil = level.m_8055_(below.m_7918_(dx, 0, dz));
            float part = !soil.m_60734_().farmland ? 0F : soil.m_61143_(FarmBlock.f_53243_) > 0 ? 3F : 1F;
            speed += dx == 0 && dz == 0 ? part : part / 4F;
        }
        boolean rowX = same(level, pos, Direction.WEST) || same(level, pos, Direction.EAST);
        boolean rowZ = same(level, pos, Direction.NORTH) || same(level, pos, Direction.SOUTH);
        boolean diagonal = false;
        for (int dx = -1; dx <= 1; dx += 2) for (int dz = -1; dz <= 1; dz += 2) diagonal |= level.m_8055_(pos.m_7918_(dx, 0, dz)).m_60713_(this);
        return rowX && rowZ || diagonal ? speed / 2F : speed;
    }

    private boolean same(ServerLevel level, BlockPos pos, Direction side) { return level.m_8055_(pos.m_121945_(side)).m_60713_(this); }
}
