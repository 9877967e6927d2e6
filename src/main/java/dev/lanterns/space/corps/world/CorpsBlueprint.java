package dev.lanterns.space.corps.world;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import dev.lanterns.space.corps.CorpsContent;
import dev.lanterns.space.lantern.LanternContent;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;

/**
 * Build scripts for the designed Corps settlements, plus a reader for text blueprint files.
 */
final class CorpsBlueprint {
    /**
     * Insertion order is kept so a later put to the same position replaces the earlier block in
     * place, and the order of first placement is what create returns.
     */
    private final LinkedHashMap<BlockPos, BlockState> blocks = new LinkedHashMap<>();

    private void put(int x, int y, int z, Block block) {
        put(x, y, z, block.m_49966_());
    }

    private void put(int x, int y, int z, BlockState state) {
        blocks.put(new BlockPos(x, y, z), state);
    }

    /**
     * Bounds are inclusive on every axis, so box(0,0,0,1,0,0) places two blocks; a min greater
     * than its max places nothing.
     */
    private void box(int x1, int y1, int z1, int x2, int y2, int z2, Block block) {
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    put(x, y, z, block);
                }
            }
        }
    }

    /** Hollow roofed room with panel walls, occupying a single clear floor plane at y=85. */
    private void room(int x1, int z1, int x2, int z2, boolean grand) {
        // A grand room has walls from y=86 to 93 and a roof at 94; a normal one stops at 90 with
        // the roof at 91.
        int roof = grand ? 94 : 91;
        box(x1, 85, z1, x2, 85, z2, CorpsContent.OAN_TILE.get());
        for (int y = 86; y < roof; y++) {
            for (int x = x1; x <= x2; x++) {
                for (int z = z1; z <= z2; z++) {
                    if (x == x1 || x == x2 || z == z1 || z == z2) {
                        boolean corner = (x == x1 || x == x2) && (z == z1 || z == z2);
                        // Large windows at eye level in each side, framed by pillars at the corners.
                        boolean window = y >= 87 && y <= 89 && !corner && ((x + z) & 3) != 0;
                        put(x, y, z, corner ? Blocks.f_152555_ : window ? Blocks.f_50213_ : CorpsContent.OAN_PANEL.get());
                    }
                }
            }
        }
        // The roof and the rims at roof + 1 run along the z1 and z2 edges only, and are placed
        // after the walls so they overwrite the top wall course.
        box(x1, roof, z1, x2, roof, z2, Blocks.f_50472_);
        box(x1, roof + 1, z1, x2, roof + 1, z1, Blocks.f_152555_);
        box(x1, roof + 1, z2, x2, roof + 1, z2, Blocks.f_152555_);
        int doorX = (x1 + x2) / 2;
        int doorZ = (z1 + z2) / 2;
        // A single doorway in one wall (the wall nearest the settlement centre) plus a light above it.
        if (x2 < 0) doorX = x2; else if (x1 > 0) doorX = x1; else doorZ = z2;
        for (int y = 86; y <= 88; y++) {
            put(doorX, y, doorZ, Blocks.f_50016_);
            // The doorway is two wide: along x for a door in a z wall, along z for a door in an x
            // wall, so the second opening stays in the same wall.
            if (x2 >= 0 && x1 <= 0) put(doorX + 1, y, doorZ, Blocks.f_50016_);
            else put(doorX, y, doorZ + 1, Blocks.f_50016_);
        }
        // The light hangs inside under the roof, above the door column, at roof - 1.
        put(doorX, roof - 1, doorZ, Blocks.f_50386_);
    }

    static List<Map.Entry<BlockPos, BlockState>> create(boolean oa) {
        return create(oa ? CorpsWorlds.OA_ID : CorpsWorlds.RELIEF_ID);
    }

    /**
     * Any id other than the OA and Meridian ids builds the relief layout, so an unknown id still
     * gets buildings.
     */
    static List<Map.Entry<BlockPos, BlockState>> create(long id) {
        CorpsBlueprint b = new CorpsBlueprint();
        if (id == CorpsWorlds.OA_ID) b.oa();
        else if (id == CorpsWorlds.MERIDIAN_ID) b.meridian();
        else b.relief();
        // The copy fixes the list, so later changes to this builder cannot alter what callers
        // hold.
        return List.copyOf(b.blocks.entrySet());
    }

    /** The newest designed layout version for a site. */
    static int latest(long id) {
        // Only OA and relief have a version 2 file; every other site stays on version 1.
        return id == CorpsWorlds.OA_ID || id == CorpsWorlds.RELIEF_ID ? 2 : 1;
    }

    /** Reads a version 2 design from the server's resources, falling back to the built-in layout. */
    static List<Map.Entry<BlockPos, BlockState>> create(MinecraftServer server, long id, int version) {
        // Version 1, or a site with no version 2, never touches resources and always gets the
        // built-in layout.
        if (version < 2 || latest(id) < 2) return create(id);
        // Every site that reaches here other than OA reads the aster_vale file.
        String name = id == CorpsWorlds.OA_ID ? "oa_v2" : "aster_vale_v2";
        ResourceLocation location = new ResourceLocation("lanternsspace", "corps_sites/" + name + ".txt");
        try {
            // A missing resource is raised as an exception so that it goes down the same fallback
            // and logging path as a parse error.
            Optional<Resource> resource = server.m_177941_().m_213713_(location);
            if (resource.isEmpty()) throw new IllegalStateException("Missing Corps blueprint " + location);
            try (BufferedReader reader = resource.get().m_215508_()) {
                return parse(reader.lines().toList(), location.toString());
            }
        } catch (IOException | RuntimeException e) {
            // An unreadable file is logged once per site and the built-in layout is used instead.
            if (UNREADABLE.add(id)) LogUtils.getLogger()
                    .error("Corps blueprint {} could not be read; keeping the existing buildings", location, e);
            // The fallback is the built-in layout, not an empty list, so callers always get blocks
            // to place.
            return create(id);
        }
    }

    /**
     * A concurrent set lets add and contains run from more than one thread without extra locking;
     * add returning false is what stops repeat logging.
     */
    private static final Set<Long> UNREADABLE = ConcurrentHashMap.newKeySet();

    /** Whether the blueprint file for a site has not failed to read. */
    static boolean readable(long id) { return !UNREADABLE.contains(id); }

    /** Clears the record of unreadable blueprint files. */
    static void forget() { UNREADABLE.clear(); }

    /** Parses the text blueprint format: a header line, palette entries and bounded horizontal runs. */
    static List<Map.Entry<BlockPos, BlockState>> parse(List<String> lines, String source) {
        // A palette index may be defined again; later runs use the newest state, while runs
        // already read keep the old one.
        HashMap<Integer, BlockState> palette = new HashMap<>();
        // Overlapping runs keep the last state given, in the position of the first write.
        LinkedHashMap<BlockPos, BlockState> cells = new LinkedHashMap<>();
        boolean header = false;
        for (String raw : lines) {
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            // The header must come before any other content line; comments and blank lines may
            // come before it.
            if (line.equals("lanternsspace-blueprint 1")) { header = true; continue; }
            if (!header) throw new IllegalStateException(source + ": unknown blueprint format");
            // A limit of 3 keeps the block state text, which may contain spaces, whole in part[2];
            // a p line with fewer parts fails with an index exception, which the server reader
            // handles like any other bad file.
            String[] part = line.split(" ", 3);
            if (part[0].equals("p")) {
                try {
                    palette.put(Integer.parseInt(part[1]), BlockStateParser
                            .m_245437_(BuiltInRegistries.f_256975_.m_255303_(), part[2], false).f_234748_());
                } catch (CommandSyntaxException e) {
                    throw new IllegalStateException(source + ": bad state " + part[2], e);
                }
            } else if (part[0].equals("r")) {
                // A run line is "r x y z length index"; non-numbers or missing fields raise
                // runtime exceptions rather than the bad run message.
                String[] n = line.split(" ");
                int x = Integer.parseInt(n[1]);
                int y = Integer.parseInt(n[2]);
                int z = Integer.parseInt(n[3]);
                int length = Integer.parseInt(n[4]);
                BlockState state = palette.get(Integer.parseInt(n[5]));
                // A run covers 1 to 128 blocks in +x from x, at a height from 80 to 160 inclusive;
                // for example "r 4 85 0 3 1" fills x 4, 5 and 6.
                if (state == null || length < 1 || length > 128 || y < 80 || y > 160) {
                    throw new IllegalStateException(source + ": bad run " + line);
                }
                for (int i = 0; i < length; i++) cells.put(new BlockPos(x + i, y, z), state);
            } else {
                throw new IllegalStateException(source + ": bad line " + line);
            }
        }
        return List.copyOf(cells.entrySet());
    }

    /** Starter stock for the Meridian storage positions. */
    record Cargo(BlockPos pos, java.util.List<net.minecraft.world.item.ItemStack> contents) {}

    static final java.util.List<Cargo> MERIDIAN_CARGO = cargo();

    private static java.util.List<Cargo> cargo() {
        // Each row is x, z, then item and count pairs; a null item skips its pair, so the last row
        // gets a container with nothing in it.
        Object[][] items = {
                {-16, -4, net.minecraft.world.item.Items.f_151052_, 12, net.minecraft.world.item.Items.f_151049_, 6},
                {-16, -2, net.minecraft.world.item.Items.f_151079_, 8, net.minecraft.world.item.Items.f_42576_, 16},
                {-16, 0, net.minecraft.world.item.Items.f_42696_, 6, net.minecraft.world.item.Items.f_42695_, 4},
                {-16, 2, net.minecraft.world.item.Items.f_42516_, 6, net.minecraft.world.item.Items.f_151059_, 1},
                {-16, 4, net.minecraft.world.item.Items.f_42401_, 16, net.minecraft.world.item.Items.f_42454_, 6},
                {-15, 6, null, 0, null, 0}};
        java.util.ArrayList<Cargo> out = new java.util.ArrayList<>();
        for (Object[] row : items) {
            java.util.ArrayList<net.minecraft.world.item.ItemStack> stacks = new java.util.ArrayList<>();
            for (int i = 2; i < row.length; i += 2) if (row[i] != null)
                stacks.add(new net.minecraft.world.item.ItemStack((net.minecraft.world.item.Item) row[i], (int) row[i + 1]));
            // Every cargo position is at y=86, which is the height meridian places its containers
            // at.
            out.add(new Cargo(new BlockPos((int) row[0], 86, (int) row[1]), java.util.List.copyOf(stacks)));
        }
        return java.util.List.copyOf(out);
    }

    private void oa() {
        // Cross-shaped paths and a central circle at y=85, edged where |x| or |z| is 3.
        for (int x = -30; x <= 30; x++) {
            // The z range is skewed to -31..29 to match the grand hall reaching z=-31.
            for (int z = -31; z <= 29; z++) {
                // Path and circle cells share one test, so the hypot < 12 circle overlaps both
                // paths, and the edge block is used wherever |x| or |z| is exactly 3 in that area.
                if (Math.abs(x) <= 3 || Math.abs(z) <= 3 || Math.hypot(x, z) < 12.0) {
                    put(x, 85, z, (Math.abs(x) == 3 || Math.abs(z) == 3)
                            ? Blocks.f_152555_ : CorpsContent.OAN_TILE.get());
                }
            }
        }
        // Four quadrant rooms.
        room(-28, -25, -13, -12, false);
        room(13, -25, 28, -12, false);
        room(-28, 8, -13, 22, false);
        room(13, 8, 28, 22, false);
        // A grand hall on the north side.
        room(-9, -31, 9, -17, true);
        // An open annex floor on the west row with a wall along its west edge.
        box(-28, 85, -8, -14, 85, 4, Blocks.f_50470_);
        box(-28, 86, -8, -28, 88, 4, Blocks.f_152555_);
        for (int z = -6; z <= 2; z += 4) put(-27, 87, z, Blocks.f_50716_);
        // A room on the east row with an inner wall and a floor strip behind it.
        room(14, -8, 28, 4, false);
        for (int z = -6; z <= 2; z++) for (int y = 86; y <= 89; y++) put(24, y, z, Blocks.f_50183_);
        box(25, 85, -6, 27, 85, 2, Blocks.f_50497_);
        // Fittings in the north-west room.
        box(-25, 86, -23, -22, 86, -21, Blocks.f_152555_);
        put(-20, 86, -23, Blocks.f_50621_);
        put(-16, 86, -23, Blocks.f_50624_);
        // Beds along the east wall of the north-east room, foot and head parts.
        for (int z = -22; z <= -14; z += 4) {
            // The foot part is placed at x=25 and its head at x=24, one block west, matching the
            // WEST facing, so each pair forms one bed.
            put(25, 86, z, Blocks.f_50066_.m_49966_().m_61124_(BedBlock.f_54117_, Direction.WEST));
            put(24, 86, z, Blocks.f_50066_.m_49966_().m_61124_(BedBlock.f_54117_, Direction.WEST)
                    .m_61124_(BedBlock.f_49440_, BedPart.HEAD));
        }
        put(17, 86, -22, Blocks.f_50255_);
        put(16, 88, -23, Blocks.f_50148_);
        // Fittings in the south-west room.
        for (int z = 10; z <= 20; z += 2) put(-26, 86, z, Blocks.f_50618_);
        put(-24, 86, 20, Blocks.f_50091_);
        put(-22, 86, 20, Blocks.f_50679_);
        // Fittings in the south-east room.
        for (int z = 10; z <= 20; z++) box(26, 86, z, 27, 88, z, Blocks.f_50225_);
        for (int x = 16; x <= 23; x += 3) put(x, 86, 20, Blocks.f_50624_);

        // Fittings in the grand hall.
        box(-4, 86, -29, 4, 86, -27, Blocks.f_50472_);
        box(-2, 87, -29, 2, 87, -28, Blocks.f_50379_);
        // Central tower: a base, glazed walls between corner pillars, and a core.
        box(-4, 85, -4, 4, 86, 4, Blocks.f_152555_);
        box(-3, 87, -3, 3, 87, 3, Blocks.f_50472_);
        for (int x : new int[]{-3, 3}) for (int z : new int[]{-3, 3}) box(x, 88, z, x, 94, z, Blocks.f_152555_);
        for (int y = 89; y <= 93; y++) for (int i = -2; i <= 2; i++) {
            put(i, y, -3, Blocks.f_50213_); put(i, y, 3, Blocks.f_50213_);
            put(-3, y, i, Blocks.f_50213_); put(3, y, i, Blocks.f_50213_);
        }
        box(-1, 89, -1, 1, 93, 1, Blocks.f_50268_);
        put(0, 91, -2, Blocks.f_50386_);
        put(0, 91, 2, Blocks.f_50386_);
        box(-4, 95, -4, 4, 95, 4, Blocks.f_152555_);
        // An arch on the tower roof.
        box(-3, 96, 0, -3, 99, 0, Blocks.f_50472_);
        box(3, 96, 0, 3, 99, 0, Blocks.f_50472_);
        box(-3, 100, 0, 3, 100, 0, Blocks.f_50472_);
        put(0, 86, 6, LanternContent.BATTERY.get());

        // Four markers between the quadrants.
        for (int x : new int[]{-10, 10}) for (int z : new int[]{-10, 10}) {
            put(x, 85, z, Blocks.f_50386_);
            put(x, 86, z, Blocks.f_50213_);
        }
        // A paved square to the south with marked corners, and posts along x = -10 and x = 10.
        box(-6, 85, 17, 6, 85, 27, Blocks.f_50470_);
        for (int x : new int[]{-6, 6}) for (int z : new int[]{17, 27}) put(x, 85, z, Blocks.f_50386_);
        for (int x : new int[]{-10, 10}) for (int z = 8; z <= 24; z += 8) {
            put(x, 85, z, Blocks.f_152544_);
            put(x, 86, z, Blocks.f_152541_);
        }
    }

    /** Layout of the Meridian site. */
    private void meridian() {
        Block copper = Blocks.f_152578_;

        // --- 1. A round plaza to the south with four marker stones. ---
        for (int x = -4; x <= 4; x++) for (int z = 9; z <= 17; z++) {
            double d = Math.hypot(x, z - 13);
            if (d <= 4.4) put(x, 85, z, d > 3.4 ? copper : Blocks.f_50472_);
        }
        for (int[] p : new int[][]{{0, 9}, {0, 17}, {-4, 13}, {4, 13}}) put(p[0], 85, p[1], Blocks.f_220861_);
        // A path north of the plaza, edged on both sides, with a post on each side.
        box(-2, 85, 4, 2, 85, 8, Blocks.f_50387_);
        for (int z = 4; z <= 8; z++) { put(-3, 85, z, copper); put(3, 85, z, copper); }
        for (int x : new int[]{-3, 3}) { box(x, 86, 6, x, 87, 6, Blocks.f_50138_); put(x, 88, 6, Blocks.f_50701_); }

        // --- 2. The central hall: a ring set into its floor. ---
        for (int x = -7; x <= 7; x++) for (int z = -10; z <= 3; z++) {
            // The hall ring is centred at z=-3.5, between block rows; cells whose distance is
            // within 0.6 of 4.5 form the ring.
            double d = Math.hypot(x, z + 3.5);
            put(x, 85, z, Math.abs(d - 4.5) < 0.6 ? Blocks.f_50378_ : Blocks.f_50379_);
        }
        // Pillars along both sides, capped at y=92.
        for (int x : new int[]{-7, 7}) for (int z : new int[]{-10, -4, 3}) {
            box(x, 86, z, x, 91, z, Blocks.f_50378_);
            put(x, 92, z, copper);
        }
        // The roof, with a rim around the centre panel.
        for (int x = -7; x <= 7; x++) for (int z = -10; z <= 3; z++) {
            boolean edge = x <= -6 || x >= 6 || z <= -9 || z >= 2;
            put(x, 93, z, edge ? copper : Blocks.f_50203_);
        }
        // A fixture at the centre of the ring.
        put(0, 92, -3, Blocks.f_220861_);
        put(0, 86, -2, Blocks.f_152555_);
        put(0, 87, -2, Blocks.f_152490_);
        put(0, 88, -2, Blocks.f_220861_);
        for (int[] p : new int[][]{{-1, -2}, {1, -2}, {0, -1}}) put(p[0], 86, p[1], Blocks.f_152492_);
        put(-2, 86, -6, Blocks.f_50621_);
        put(2, 86, -6, Blocks.f_50624_);
        // Low walls on either side of the centre.
        for (int z = -1; z <= 1; z++) { put(-5, 86, z, Blocks.f_50472_); put(5, 86, z, Blocks.f_50472_); }

        // --- 3. A storehouse on the west side. ---
        box(-17, 85, -6, -9, 85, 7, Blocks.f_50470_);
        for (int z = -6; z <= 7; z++) put(-17, 86, z, Blocks.f_50656_);
        for (int x = -16; x <= -14; x++) { put(x, 86, -6, Blocks.f_50656_); put(x, 86, 7, Blocks.f_50656_); }
        for (int x : new int[]{-17, -13}) for (int z : new int[]{-6, 7}) box(x, 86, z, x, 89, z, Blocks.f_50687_);
        box(-17, 90, -6, -13, 90, 7, Blocks.f_50656_);

        // --- 4. Containers at the cargo positions. ---
        for (Cargo c : MERIDIAN_CARGO) put(c.pos().m_123341_(), 86, c.pos().m_123343_(), Blocks.f_50618_);

        // --- 5. More storehouse fittings, and a small shelter on the east side. ---
        put(-14, 86, -3, Blocks.f_152571_);
        put(-14, 86, 4, Blocks.f_152571_);
        put(-14, 87, 4, Blocks.f_152571_);
        put(-15, 89, 0, Blocks.f_50701_);
        for (int x : new int[]{11, 15}) for (int z : new int[]{-3, 1}) box(x, 85, z, x, 87, z, Blocks.f_50687_);
        box(11, 88, -3, 15, 88, 1, Blocks.f_50656_);
        put(9, 86, -1, Blocks.f_50656_);
        put(10, 86, -1, Blocks.f_50656_);
        put(10, 87, -1, Blocks.f_50656_);
        box(9, 85, -2, 15, 85, 2, Blocks.f_50470_);
        put(15, 89, 1, Blocks.f_152587_);
        put(11, 89, -3, Blocks.f_50489_);

        // --- 6. A round pit floor to the north. ---
        for (int x = -5; x <= 5; x++) for (int z = -18; z <= -11; z++) {
            double d = Math.hypot(x, z + 14.5);
            // A radius of 4.6 around z=-14.5, with cells past 3.7 used as the rim.
            if (d > 4.6) continue; // outside the circle
            put(x, 85, z, d > 3.7 ? copper : Blocks.f_152559_);
        }
        // Marker stones in the pit.
        for (int[] p : new int[][]{{-2, -16}, {1, -17}, {2, -13}, {-1, -12}, {3, -15}}) put(p[0], 85, p[1], Blocks.f_220861_);
        // Stacks on either side of the pit.
        put(-3, 86, -16, Blocks.f_50138_);
        put(-3, 87, -16, Blocks.f_152571_);
        put(-3, 88, -16, Blocks.f_152587_);
        put(3, 86, -16, Blocks.f_50138_);
        put(3, 87, -16, Blocks.f_50138_);
        put(3, 88, -16, Blocks.f_152490_);
        put(3, 89, -16, Blocks.f_50489_);

        // --- 7. Small features near the four corners. ---
        for (int sx : new int[]{-1, 1}) for (int sz : new int[]{-1, 1}) {
            int cx = sx * 14, cz = sz * 14;
            // Skips the two northern corners when close to x=0; with cx at ±14 this never
            // triggers, so all four are built.
            if (sz < 0 && Math.abs(cx) < 6) continue;
            for (int x = cx - 1; x <= cx + 1; x++) for (int z = cz - 1; z <= cz + 1; z++) put(x, 85, z, Blocks.f_50690_);
            put(cx, 86, cz, Blocks.f_50691_);
            put(cx + 1, 86, cz, Blocks.f_50693_);
            put(cx - 1, 86, cz + 1, Blocks.f_50693_);
            // The marker is placed two blocks toward z=0 from the feature centre.
            put(cx, 85, cz + (sz > 0 ? -2 : 2), Blocks.f_50701_);
        }
    }

    private void relief() {
        box(-17, 85, -17, 17, 85, 17, Blocks.f_50470_);
        room(5, -15, 17, -3, false);
        // Fittings in the work room.
        put(14, 86, -12, Blocks.f_50618_);
        put(14, 86, -8, Blocks.f_50715_);
        put(8, 88, -13, Blocks.f_50148_);
        // A farm plot of fully grown crops on moist farmland, with a channel along x = -10.
        box(-17, 85, -16, -3, 85, 5, Blocks.f_152544_);
        for (int x = -15; x <= -5; x++) for (int z = -13; z <= 2; z++) {
            // The x=-10 column holds the channel in place of farmland, with no crop above.
            if (x == -10) put(x, 85, z, Blocks.f_49990_);
            else {
                // Farmland moisture 7 and crop age 7 are the fully wet and fully grown values.
                put(x, 85, z, Blocks.f_50093_.m_49966_().m_61124_(FarmBlock.f_53243_, 7));
                put(x, 86, z, CorpsContent.LUMEN_CROP.get().m_49966_().m_61124_(CropBlock.f_52244_, 7));
            }
        }
        for (int x : new int[]{-17, -3}) for (int z : new int[]{-16, 5}) box(x, 86, z, x, 92, z, Blocks.f_50283_);
        for (int x = -17; x <= -3; x++) for (int z = -16; z <= 5; z++) put(x, 93, z, Blocks.f_50058_);
        for (int z = -16; z <= 5; z++) put(-17, 89, z, Blocks.f_152558_);
        box(-2, 85, -16, 2, 85, 17, Blocks.f_50387_);
        box(-6, 85, 10, 6, 85, 17, Blocks.f_50472_);
        for (int x : new int[]{-6, 6}) for (int z : new int[]{10, 17}) put(x, 85, z, Blocks.f_50386_);
        put(3, 86, -7, LanternContent.BATTERY.get());
        for (int x = 7; x <= 15; x += 4) {
            put(x, 85, 4, Blocks.f_152544_);
            put(x, 86, 4, Blocks.f_152542_);
        }
    }

    private CorpsBlueprint() {}
}
