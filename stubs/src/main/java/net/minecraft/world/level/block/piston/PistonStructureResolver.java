// Stand-in for Minecraft's net.minecraft.world.level.block.piston.PistonStructureResolver.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;

/** Finds the line of blocks a piston moves: up to 12, stopped by air, broken by DESTROY, refused by BLOCK. */
public class PistonStructureResolver {
    private final Level level;
    private final BlockPos pistonPos, startPos;
    private final Direction pushDirection;
    private final List<BlockPos> toPush = new ArrayList<>(), toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction facing, boolean extending) {
        this.level = level;
        this.pistonPos = pistonPos;
        this.pushDirection = extending ? facing : facing.m_122424_();
        this.startPos = extending ? pistonPos.m_121945_(facing) : pistonPos.m_5484_(facing, 2);
    }

    public boolean m_60422_() {
        toPush.clear(); toDestroy.clear();
        BlockPos pos = startPos;
        // Follows one straight line; Minecraft's also pulls in blocks stuck to slime or honey.
        for (int i = 0; ; i++) {
            if (!level.m_46739_(pos)) return false;
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_() || state.m_247087_()) {
                if (!state.m_60795_()) toDestroy.add(pos);
                return true;
            }
            PushReaction reaction = state.m_60811_();
            if (reaction == PushReaction.DESTROY) { toDestroy.add(pos); return true; }
            if (reaction == PushReaction.BLOCK || state.m_60800_(level, pos) < 0 || state.m_155947_() || pos.equals(pistonPos)) return false;
            if (toPush.size() >= 12) return false;
            toPush.add(pos);
            pos = pos.m_121945_(pushDirection);
        }
    }

    public List<BlockPos> m_60436_() { return toPush; }
    public List<BlockPos> m_60437_() { return toDestroy; }
}
