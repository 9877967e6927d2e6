/*
 * Adds seeded decorations to chunks of exotic planet and moon regions, and supplies a
 * below-surface block choice for one palette. decorate seeds a Random from the region seed and the
 * chunk's offset from the region origin. It anchors the decoration on the chunk's local (7,7)
 * column and picks a shape by palette number. All writes pass through Writer. Writer drops
 * anything outside this chunk's fresh columns, below y 49 or at or above the chunk's max height.
 * It places blocks only into air, or into water for replaceWater, except surface writes, which
 * overwrite.
 */
package dev.lanterns.space;

import dev.lanterns.space.corps.world.CorpsWorlds;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/** Placed decorations for the exotic planet and moon palettes. */
public final class ExoticTerrain {
    public static BlockState underground(int palette, int y, int height) {
        // Only palette 32 has an override; null means none. E.g. height 100: y 58..93 give
        // f_49990_, 94..99 give f_50354_, below 58 null.
        if (palette != 32) return null;
        if (y >= 58 && y < height - 6) return Blocks.f_49990_.m_49966_();
        return y >= height - 6 ? Blocks.f_50354_.m_49966_() : null;
    }

    /** Deterministic, bounded decoration clipped to the fresh columns of the chunk being generated. */
    public static void decorate(LevelChunk chunk, PlanetRegionData.Region region, boolean[] fresh) {
        if (!ExoticWorlds.planet(region.palette()) && !ExoticWorlds.moon(region.palette())) return;
        // A chunk-relative seed makes each chunk's Random repeatable for the same region.
        long seed = PlanetTerrainShape.scatter(region.seed(), chunk.m_7697_().m_45604_() - region.x(), chunk.m_7697_().m_45605_() - region.z(), region.width());
        int x = chunk.m_7697_().m_45604_() + 7, z = chunk.m_7697_().m_45605_() + 7;
        int y = PlanetTerrainShape.sample(region.id(), region.seed(), x - region.x(), z - region.z(), region.moon(), region.palette()).height();
        // If the anchor column is not fresh, the whole decoration is skipped, including parts in
        // other columns; the fresh index is (x&15)*16 + (z&15).
        if (!fresh[7 * 16 + 7]) return;
        if (CorpsWorlds.reservedTreeColumn(region.id(), x - region.x(), z - region.z())) return;
        // Palette 17 leaves a 30-block circle around the region origin undecorated.
        if (region.palette() == 17 && Math.hypot(x - region.x(), z - region.z()) < 30) return;
        Writer w = new Writer(chunk, fresh); Random random = new Random(seed);
        switch (region.palette()) {
            // Skipped below y 80 and in one of three cases; otherwise a half-ball of radius 2..4
            // rests on the surface.
            case 8 -> { if (y < 80 || random.nextInt(3) == 0) return;
                int radius = 2 + random.nextInt(3);
                for(int dy=0;dy<=radius;dy++) for(int dx=-radius;dx<=radius;dx++) for(int dz=-radius;dz<=radius;dz++) if(dx*dx+dz*dz+dy*dy<=radius*radius) w.put(x+dx,y+dy,z+dz,Blocks.f_50374_.m_49966_()); }
            case 9 -> { int h=4+random.nextInt(5);
                // The allowed squared radius shrinks with height: with h 5, dy 1 allows 6 and dy 5
                // allows 2; every third layer uses the other block.
                for(int dy=1;dy<=h;dy++) for(int dx=-2;dx<=2;dx++) for(int dz=-2;dz<=2;dz++) if(dx*dx+dz*dz<=Math.max(1,7-dy*5/h)) w.put(x+dx,y+dy,z+dz,dy%3==0?Blocks.f_50719_.m_49966_():Blocks.f_50720_.m_49966_());
                w.surface(x+2,y+2,z,Blocks.f_50717_.m_49966_().m_61124_(BeehiveBlock.f_49564_,5));
                // Nine scattered columns within ±5 get a surface block topped by another block,
                // each at its own sampled height.
                for(int i=0;i<9;i++){int dx=random.nextInt(11)-5,dz=random.nextInt(11)-5; int py=PlanetTerrainShape.sample(region.id(),region.seed(),x+dx-region.x(),z+dz-region.z(),false,region.palette()).height(); w.surface(x+dx,py,z+dz,Blocks.f_50440_.m_49966_()); w.put(x+dx,py+1,z+dz,Blocks.f_50111_.m_49966_());} }
            // The tree base is drawn from local 6..9 and sampled separately from the anchor
            // height.
            case 10 -> { int tx=chunk.m_7697_().m_45604_()+6+random.nextInt(4), tz=chunk.m_7697_().m_45605_()+6+random.nextInt(4), ty=PlanetTerrainShape.sample(region.id(),region.seed(),tx-region.x(),tz-region.z(),false,region.palette()).height();
                if(ty<80)return; tree(w,tx,ty,tz,seed,Blocks.f_271170_,Blocks.f_271115_);
                // Every second column in a 7×7 grid gets a plant, half the time, where the surface
                // is at least 79.
                for(int i=1;i<15;i+=2)for(int j=1;j<15;j+=2){int px=chunk.m_7697_().m_45604_()+i,pz=chunk.m_7697_().m_45605_()+j,py=PlanetTerrainShape.sample(region.id(),region.seed(),px-region.x(),pz-region.z(),false,region.palette()).height();if(py>=79&&random.nextBoolean())w.put(px,py+1,pz,Blocks.f_271445_.m_49966_());} }
            case 11 -> { if(random.nextInt(3)!=0)return;
                // An 11-block line along x follows the terrain; every third offset, including the
                // center, also gets a three-block stack.
                for(int i=-5;i<=5;i++){int floor=PlanetTerrainShape.sample(region.id(),region.seed(),x+i-region.x(),z-region.z(),false,region.palette()).height(); w.put(x+i,floor+1,z,Blocks.f_152555_.m_49966_()); if(i%3==0)for(int dy=2;dy<=4;dy++)w.put(x+i,floor+dy,z,Blocks.f_50075_.m_49966_());} }
            case 12 -> { if(y<80)return; int h=9+random.nextInt(7);
                for(int dy=1;dy<h;dy++)w.put(x,y+dy,z,Blocks.f_50182_.m_49966_());
                // The canopy disc allows squared radius 24 at dy 0 and 18 at dy ±1; its lower
                // layer switches block on diagonals where dx+dz is a multiple of 3.
                for(int dy=-1;dy<=1;dy++)for(int dx=-5;dx<=5;dx++)for(int dz=-5;dz<=5;dz++)if(dx*dx+dz*dz<=24-dy*dy*6)w.put(x+dx,y+h+dy,z+dz,(dy==-1&&Math.floorMod(dx+dz,3)==0?Blocks.f_50701_:Blocks.f_50181_).m_49966_()); }
            case 13 -> { if(y>=76)return;Block[] colors={Blocks.f_50585_,Blocks.f_50584_,Blocks.f_50586_,Blocks.f_50587_,Blocks.f_50588_};
                for(int i=0;i<6;i++){int dx=random.nextInt(9)-4,dz=random.nextInt(9)-4,floor=PlanetTerrainShape.sample(region.id(),region.seed(),x+dx-region.x(),z+dz-region.z(),false,region.palette()).height();
                    // Fills up to three water blocks but never above y 77: floor 75 fills dy 1..2
                    // only.
                    for(int dy=1;dy<=Math.min(3,77-floor);dy++)w.replaceWater(x+dx,floor+dy,z+dz,colors[i%colors.length].m_49966_());} }
            case 14,35 -> { for(int i=0;i<4;i++){int dx=random.nextInt(7)-3,dz=random.nextInt(7)-3,h=4+random.nextInt(10),floor=PlanetTerrainShape.sample(region.id(),region.seed(),x+dx-region.x(),z+dz-region.z(),region.moon(),region.palette()).height();
                    // Unlike the other cases, samples with region.moon(); stems are plus-shaped
                    // below the top two layers, single blocks above, with a different top block.
                    for(int dy=1;dy<=h;dy++){int r=dy<h-2?1:0;for(int sx=-r;sx<=r;sx++)for(int sz=-r;sz<=r;sz++)if(Math.abs(sx)+Math.abs(sz)<=r)w.put(x+dx+sx,floor+dy,z+dz+sz,(dy==h?Blocks.f_50386_:Blocks.f_152490_).m_49966_());}} }
            // Surface writes replace the existing floor block in a radius-5 disc, with a different
            // inner block where dx²+dz² < 10.
            case 15 -> { if(random.nextInt(3)!=0)return; for(int dx=-5;dx<=5;dx++)for(int dz=-5;dz<=5;dz++)if(dx*dx+dz*dz<25){int floor=PlanetTerrainShape.sample(region.id(),region.seed(),x+dx-region.x(),z+dz-region.z(),false,region.palette()).height();w.surface(x+dx,floor,z+dz,(dx*dx+dz*dz<10?Blocks.f_50450_:Blocks.f_50138_).m_49966_());} }
            // Four pillars of height 4..9 sit at the (±4, ±4) corners, each with a cap and one
            // block above; a nine-block row runs at the anchor height along z+4.
            case 16 -> { if(random.nextInt(3)!=0)return; for(int dx:new int[]{-4,4})for(int dz:new int[]{-4,4}){int floor=PlanetTerrainShape.sample(region.id(),region.seed(),x+dx-region.x(),z+dz-region.z(),false,region.palette()).height(),h=4+random.nextInt(6);for(int dy=1;dy<=h;dy++)w.put(x+dx,floor+dy,z+dz,(dy==h?Blocks.f_50737_:Blocks.f_50443_).m_49966_());w.put(x+dx,floor+h+1,z+dz,Blocks.f_50489_.m_49966_());} for(int dx=-4;dx<=4;dx++)w.put(x+dx,y+1,z+4,Blocks.f_50469_.m_49966_()); }
            case 17 -> { if(y<80)return; int h=19+random.nextInt(10);
                for(int dy=1;dy<=h;dy++) {
                    // Sways the trunk up to 2 blocks along x as it rises.
                    int bend=(int)Math.round(Math.sin(dy*0.13+seed%5)*1.5);
                    // Three strands 2.094 rad apart circle at radius 2, twisting with height.
                    for(int i=0;i<3;i++){int ox=(int)Math.round(Math.cos(dy*0.18+i*2.094)*2),oz=(int)Math.round(Math.sin(dy*0.18+i*2.094)*2);w.put(x+bend+ox,y+dy,z+oz,Blocks.f_50004_.m_49966_());}
                }
                for(int dx=-6;dx<=6;dx++)for(int dz=-6;dz<=6;dz++)if(dx*dx+dz*dz<37)w.put(x+dx,y+h,z+dz,(Math.floorMod(dx+dz,7)==0?Blocks.f_50701_:Blocks.f_152544_).m_49966_());
                // Leaves go one layer above the cap disc, with the LeavesBlock f_54419_ property
                // set true.
                for(int dx=-5;dx<=5;dx++)for(int dz=-5;dz<=5;dz++)if(dx*dx+dz*dz<25)w.put(x+dx,y+h+1,z+dz,Blocks.f_50055_.m_49966_().m_61124_(LeavesBlock.f_54419_,true));
                // Four roots run along ±x and ±z, dropping one block every two steps outward but
                // never below floor + 1.
                for(int i=0;i<4;i++)for(int k=1;k<=5;k++){int dx=i==0?k:i==1?-k:0,dz=i==2?k:i==3?-k:0,floor=PlanetTerrainShape.sample(region.id(),region.seed(),x+dx-region.x(),z+dz-region.z(),false,region.palette()).height();w.put(x+dx,Math.max(floor+1,y+3-k/2),z+dz,Blocks.f_50004_.m_49966_());} }
            default -> {}
        }
    }

    /** Places the tree only if every voxel lies in a fresh column of this chunk and is currently air. */
    private static void tree(Writer w, int x, int y, int z, long seed, Block log, Block leaves) {
        // Checks every voxel before writing any, so a tree is placed whole or not at all.
        PlanetTreeShape.Shape shape = PlanetTreeShape.cherry(seed);
        for (PlanetTreeShape.Voxel voxel : shape.voxels()) {
            if(!w.allowed(x+voxel.x(),z+voxel.z()) || !w.chunk.m_8055_(new BlockPos(x+voxel.x(),y+voxel.y(),z+voxel.z())).m_60795_())return;
        }
        for (PlanetTreeShape.Voxel voxel : shape.voxels()) {
            w.put(x+voxel.x(),y+voxel.y(),z+voxel.z(),voxel.trunk()?log.m_49966_():leaves.m_49966_().m_61124_(LeavesBlock.f_54419_,Boolean.TRUE));
        }
    }

    private record Writer(LevelChunk chunk, boolean[] fresh) {
        /**
         * Requires the column to be in this chunk and marked fresh.
         */
        boolean allowed(int x,int z){return x>>4==chunk.m_7697_().f_45578_&&z>>4==chunk.m_7697_().f_45579_&&fresh[(x&15)*16+(z&15)];}
        void put(int x,int y,int z,BlockState state){write(x,y,z,state,false,false);} void replaceWater(int x,int y,int z,BlockState state){write(x,y,z,state,true,false);} void surface(int x,int y,int z,BlockState state){write(x,y,z,state,false,true);}
        /**
         * States with a block entity go through the chunk setter; other states are written
         * straight into the section at local coordinates.
         */
        void write(int x,int y,int z,BlockState state,boolean water,boolean surface){if(!allowed(x,z)||y<49||y>=chunk.m_151558_())return; BlockPos p=new BlockPos(x,y,z); BlockState old=chunk.m_8055_(p); if(!surface&&!old.m_60795_()&&(!water||!old.m_60713_(Blocks.f_49990_)))return; if(state.m_155947_())chunk.m_6978_(p,state,false);else chunk.m_183278_(chunk.m_151564_(y)).m_62986_(x&15,y&15,z&15,state);}
    }
    private ExoticTerrain(){}
}
