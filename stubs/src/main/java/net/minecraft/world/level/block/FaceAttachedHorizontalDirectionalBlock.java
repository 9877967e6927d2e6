// Stand-in for Minecraft's net.minecraft.world.level.block.FaceAttachedHorizontalDirectionalBlock.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.world.phys.Vec3;

public abstract class FaceAttachedHorizontalDirectionalBlock extends HorizontalDirectionalBlock {
    public static final EnumProperty<AttachFace> f_53179_ = BlockStateProperties.f_61376_;
    public FaceAttachedHorizontalDirectionalBlock(BlockBehaviour.Properties properties) { super(properties); }

    /**
     * getStateForPlacement: against the clicked face first (on a floor or ceiling it faces the way the
     * player looks; on a wall, out of it), else against the next face toward where the player looks
     * that holds it; null when none does.
     */
    @Override public BlockState m_5573_(BlockPlaceContext context) {
        Vec3 look = context.m_43723_() == null ? new Vec3(0, -1, 0) : context.m_43723_().m_20154_();
        List<Direction> order = new ArrayList<>(List.of(Direction.values()));
        order.sort(Comparator.comparingDouble(d -> -(look.f_82479_ * d.m_122429_() + look.f_82480_ * d.m_122430_() + look.f_82481_ * d.m_122431_())));
        if (!context.m_7058_()) {
            order.remove(context.m_43719_().m_122424_());
            order.add(0, context.m_43719_().m_122424_());
        }
        // With no player this faces south, where Minecraft's placement context gives north.
        float yaw = context.m_43723_() == null ? 0 : context.m_43723_().m_146908_();
        Direction horizontal = new Direction[] {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST}[Mth.m_14107_(yaw / 90.0 + 0.5) & 3];
        for (Direction d : order) {
            BlockState state = d.m_122434_() == Direction.Axis.Y
                    ? m_49966_().m_61124_(f_53179_, d == Direction.UP ? AttachFace.CEILING : AttachFace.FLOOR).m_61124_(f_54117_, horizontal)
                    : m_49966_().m_61124_(f_53179_, AttachFace.WALL).m_61124_(f_54117_, d.m_122424_());
            // This class checks no support, unlike Minecraft, which needs a sturdy face behind.
            if (state.m_60710_(context.m_43725_(), context.m_8083_())) return state;
        }
        return null;
    }

    /** getConnectedDirection: from the block toward what it hangs on, reversed (up for a floor lever). */
    protected static Direction m_53200_(BlockState state) {
        return switch (state.m_61143_(f_53179_)) {
            case CEILING -> Direction.DOWN;
            case FLOOR -> Direction.UP;
            default -> state.m_61143_(f_54117_);
        };
    }
}
