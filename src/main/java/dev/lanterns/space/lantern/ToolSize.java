/*
 * Lists the projection scales, each with a label, a block radius and a render scale. A stack's
 * `ToolSize` tag selects one, and a missing tag or invalid id falls back to HANDHELD. `plane` lays
 * out a square of side 2×radius+1 perpendicular to the clicked face's axis. It starts at the
 * centre and adds rings outward, which is why each larger shape's list begins with every smaller
 * one.
 */
package dev.lanterns.space.lantern;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

/** Selected projection scale; every larger shape includes every smaller one. */
public enum ToolSize {
    /**
     * Radii 0, 1 and 2 give squares of 1, 9 and 25 positions.
     */
    HANDHELD("Handheld", 0, 1.0f), LARGE("Large 3x3", 1, 2.5f),
    GIANT("Giant 5x5", 2, 4.0f);

    public final String label;
    public final int radius;
    public final float scale;

    ToolSize(String label, int radius, float scale) {
        this.label = label;
        this.radius = radius;
        this.scale = scale;
    }

    public static boolean valid(int id) {
        return id >= 0 && id < values().length;
    }

    public static ToolSize of(int id) {
        return valid(id) ? values()[id] : HANDHELD;
    }

    public static ToolSize of(ItemStack stack) {
        return stack.m_41782_() ? of(stack.m_41783_().m_128451_("ToolSize")) : HANDHELD;
    }

    /**
     * Costs 20, 40 and 60, in declaration order.
     */
    public int formationCost() {
        return 20 * (ordinal() + 1);
    }

    /** Always contains the requested centre first, then each square ring around it in the face's plane. */
    public List<BlockPos> plane(BlockPos centre, Direction face) {
        List<BlockPos> result = new ArrayList<>();
        result.add(centre.m_7949_());
        for (int layer = 1; layer <= radius; layer++)
            for (int u = -layer; u <= layer; u++)
                for (int v = -layer; v <= layer; v++) {
                    // Keeps only the perimeter of each layer: 8 positions at layer 1 and 16 at
                    // layer 2.
                    if (Math.max(Math.abs(u), Math.abs(v)) != layer) continue;
                    // The face's axis is held fixed and the other two coordinates vary, so an UP
                    // or DOWN face gives a horizontal square.
                    BlockPos pos = switch (face.m_122434_()) {
                        case X -> centre.m_7918_(0, u, v);
                        case Y -> centre.m_7918_(u, 0, v);
                        case Z -> centre.m_7918_(u, v, 0);
                    };
                    result.add(pos);
                }
        return List.copyOf(result);
    }
}
