// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.PushReaction;

/** The vanilla blocks the mod names, each registered under a vanilla id in BuiltInRegistries.BLOCK. */
public class Blocks {
    /**
     * Tags are attached in code by the .tag calls throughout this stub, while the game reads block
     * tags from data pack files rather than from block definitions.
     */
    private interface P { static BlockBehaviour.Properties m_284310_() { return BlockBehaviour.Properties.m_284310_(); } }

    public static final Block f_49990_ = register("water", new LiquidBlock(P.m_284310_().m_60910_().m_60978_(100F).m_60993_().m_280170_().m_278166_(PushReaction.DESTROY).fluid(FluidState.WATER_SOURCE)));
    public static final Block f_49992_ = register("sand", soil(new FallingBlock(P.m_284310_().m_60978_(0.5F))));
    public static final Block f_49993_ = register("red_sand", soil(new FallingBlock(P.m_284310_().m_60978_(0.5F))));
    public static final Block f_49996_ = register("gold_ore", new Block(P.m_284310_().m_60913_(3F, 3F).m_60999_()));
    public static final Block f_49999_ = register("oak_log", new RotatedPillarBlock(P.m_284310_().m_60978_(2F)).tag("logs"));
    public static final Block f_50000_ = register("spruce_log", new RotatedPillarBlock(P.m_284310_().m_60978_(2F)).tag("logs"));
    public static final Block f_50003_ = register("acacia_log", new RotatedPillarBlock(P.m_284310_().m_60978_(2F)).tag("logs"));
    public static final Block f_50004_ = register("dark_oak_log", new RotatedPillarBlock(P.m_284310_().m_60978_(2F)).tag("logs"));
    public static final Block f_50016_ = register("air", new Block(P.m_284310_().m_60910_().m_60993_().m_60996_().m_280170_()));
    public static final Block f_50033_ = register("cobweb", new Block(P.m_284310_().m_60910_().m_60978_(4F).m_60999_()));
    public static final Block f_50034_ = register("grass", new Block(P.m_284310_().m_60910_().m_60966_().m_280170_().m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.SOIL)));
    public static final Block f_50050_ = register("oak_leaves", new LeavesBlock(P.m_284310_().m_60978_(0.2F).m_60955_().m_60977_()).tag("leaves"));
    public static final Block f_50051_ = register("spruce_leaves", new LeavesBlock(P.m_284310_().m_60978_(0.2F).m_60955_().m_60977_()).tag("leaves"));
    public static final Block f_50055_ = register("dark_oak_leaves", new LeavesBlock(P.m_284310_().m_60978_(0.2F).m_60955_().m_60977_()).tag("leaves"));
    public static final Block f_50058_ = register("glass", new Block(P.m_284310_().m_60978_(0.3F).m_60955_().m_60993_()));
    public static final Block f_50062_ = register("sandstone", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
    public static final Block f_50066_ = register("red_bed", new BedBlock(P.m_284310_().m_60978_(0.2F).m_60955_().m_278166_(PushReaction.DESTROY).shape(Block.m_49796_(0, 0, 0, 16, 9, 16))).tag("beds"));
    public static final Block f_50069_ = register("stone", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
    public static final Block f_50073_ = register("red_mushroom", new BushBlock(P.m_284310_().m_60910_().m_60966_().m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.SOIL)));
    public static final Block f_50075_ = register("iron_block", new Block(P.m_284310_().m_60913_(5F, 6F).m_60999_()));
    public static final Block f_50077_ = register("tnt", new TntBlock(P.m_284310_().m_60966_()));
    public static final Block f_50091_ = register("crafting_table", new Block(P.m_284310_().m_60978_(2F)));
    public static final Block f_50092_ = register("wheat", new CropBlock(P.m_284310_().m_60910_().m_60966_().m_60977_().m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.FARMLAND)).tag("crops"));
    public static final Block f_50093_ = register("farmland", farmland(new FarmBlock(P.m_284310_().m_60978_(0.6F).shape(Block.m_49796_(0, 0, 0, 16, 15, 16)))));
    public static final Block f_50110_ = register("moving_piston", new net.minecraft.world.level.block.piston.MovingPistonBlock(P.m_284310_().m_60910_().m_60978_(-1F).m_60988_().m_60993_().m_60955_().m_280574_().m_278166_(PushReaction.BLOCK)));
    public static final Block f_50111_ = register("dandelion", new BushBlock(P.m_284310_().m_60910_().m_60966_().m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.SOIL)).tag("flowers", "small_flowers"));
    public static final Block f_50123_ = register("redstone_wall_torch", new RedstoneWallTorchBlock(P.m_284310_().m_60910_().m_60966_().m_60953_(s -> s.m_61143_(BlockStateProperties.f_61443_) ? 7 : 0).m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.WALL)));
    public static final Block f_50125_ = register("snow", new SnowLayerBlock(P.m_284310_().m_60978_(0.1F).m_280170_().m_60999_().shape(Block.m_49796_(0, 0, 0, 16, 2, 16)).support(BlockBehaviour.Support.FLOOR)));
    public static final Block f_50127_ = register("ice", new Block(P.m_284310_().m_60978_(0.5F).m_60911_(0.98F)));
    public static final Block f_50128_ = register("cactus", new Block(P.m_284310_().m_60978_(0.4F).m_60977_().m_278166_(PushReaction.DESTROY).shape(Block.m_49796_(1, 0, 1, 15, 16, 15)).support(BlockBehaviour.Support.SOIL)));
    public static final Block f_50137_ = register("basalt", new RotatedPillarBlock(P.m_284310_().m_60913_(1.25F, 4.2F).m_60999_()));
    public static final Block f_50138_ = register("polished_basalt", new RotatedPillarBlock(P.m_284310_().m_60913_(1.25F, 4.2F).m_60999_()));
    public static final Block f_50148_ = register("cracked_stone_bricks", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
    public static final Block f_50174_ = register("redstone_torch", new RedstoneTorchBlock(P.m_284310_().m_60910_().m_60966_().m_60953_(s -> s.m_61143_(BlockStateProperties.f_61443_) ? 7 : 0).m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.FLOOR)));
    public static final Block f_50181_ = register("red_mushroom_block", new Block(P.m_284310_().m_60978_(2F)));
    public static final Block f_50182_ = register("mushroom_stem", new Block(P.m_284310_().m_60978_(2F)));
    public static final Block f_50183_ = register("iron_bars", new CrossCollisionBlock(P.m_284310_().m_60913_(5F, 6F).m_60999_().m_60955_().m_280606_()));
    public static final Block f_50195_ = register("mycelium", soil(new Block(P.m_284310_().m_60978_(0.6F))));
    public static final Block f_50203_ = register("end_stone", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
    public static final Block f_50205_ = register("stone_bricks", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
    public static final Block f_50213_ = register("glass_pane", new CrossCollisionBlock(P.m_284310_().m_60978_(0.3F).m_60955_().m_60993_().m_280606_()));
    public static final Block f_50225_ = register("bookshelf", new Block(P.m_284310_().m_60978_(2F)));
    public static final Block f_50255_ = register("brewing_stand", new Block(P.m_284310_().m_60913_(2.5F, 6F).m_60955_().m_280606_()));
    public static final Block f_50268_ = register("quartz_block", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
    public static final Block f_50283_ = register("quartz_pillar", new RotatedPillarBlock(P.m_284310_().m_60913_(1.25F, 4.2F).m_60999_()));
    public static final Block f_50322_ = register("anvil", new FallingBlock(P.m_284310_().m_60913_(5F, 1200F).m_60999_().m_60955_().m_278166_(PushReaction.BLOCK)));
    public static final Block f_50323_ = register("chipped_anvil", new FallingBlock(P.m_284310_().m_60913_(5F, 1200F).m_60999_().m_60955_().m_278166_(PushReaction.BLOCK)));
    public static final Block f_50324_ = register("damaged_anvil", new FallingBlock(P.m_284310_().m_60913_(5F, 1200F).m_60999_().m_60955_().m_278166_(PushReaction.BLOCK)));
    public static final Block f_50334_ = register("andesite", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
    public static final Block f_50352_ = register("netherrack", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
    public static final Block f_50354_ = register("packed_ice", new Block(P.m_284310_().m_60978_(0.5F).m_60911_(0.98F)));
    public static final Block f_50359_ = register("tall_grass", new DoublePlantBlock(P.m_284310_().m_60910_().m_60966_().m_280170_().m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.SOIL)));
    public static final Block f_50374_ = register("slime_block", new Block(P.m_284310_().m_60966_().m_60955_().m_60911_(0.8F)));
    public static final Block f_50378_ = register("prismarine_bricks", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
    public static final Block f_50379_ = register("dark_prismarine", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
    public static final Block f_50386_ = register("sea_lantern", new Block(P.m_284310_().m_60978_(0.3F).m_60953_(s -> 15)));
    public static final Block f_50387_ = register("polished_andesite", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
    public static final Block f_50440_ = register("grass_block", soil(new Block(P.m_284310_().m_60978_(0.6F))));
    public static final Block f_50443_ = register("purpur_pillar", new RotatedPillarBlock(P.m_284310_().m_60913_(1.25F, 4.2F).m_60999_()));
    public static final Block f_50450_ = register("magma_block", new Block(P.m_284310_().m_60978_(0.5F).m_60999_().m_60953_(s -> 3)));
    public static final Block f_50469_ = register("chiseled_stone_bricks", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
    public static final Block f_50470_ = register("smooth_stone", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
    public static final Block f_50472_ = register("smooth_quartz", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
    public static final Block f_50489_ = register("end_rod", new DirectionalBlock(P.m_284310_().m_60966_().m_60955_().m_60953_(s -> 14).shape(Block.m_49796_(6, 0, 6, 10, 16, 10))));
    /**
     * Dirt here has strength 0.6, while the game's dirt has 0.5.
     */
    public static final Block f_50493_ = register("dirt", soil(new Block(P.m_284310_().m_60978_(0.6F))));
    public static final Block f_50497_ = register("white_wool", new Block(P.m_284310_().m_60978_(0.8F)));
    public static final Block f_50584_ = register("tube_coral_block", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
    public static final Block f_50585_ = register("brain_coral_block", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
    public static final Block f_50586_ = register("bubble_coral_block", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
    public static final Block f_50587_ = register("fire_coral_block", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
    public static final Block f_50588_ = register("horn_coral_block", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
    public static final Block f_50617_ = register("loom", new Block(P.m_284310_().m_60978_(2F)));
    public static final Block f_50618_ = register("barrel", new EntityBackedBlock(P.m_284310_().m_60978_(2.5F), BlockEntityType.BARREL, BlockStateProperties.f_61372_, BlockStateProperties.f_61446_));
    public static final Block f_50621_ = register("cartography_table", new Block(P.m_284310_().m_60978_(2F)));
    public static final Block f_50623_ = register("grindstone", new Block(P.m_284310_().m_60913_(2.5F, 6F).m_60955_().m_280606_()));
    public static final Block f_50624_ = register("lectern", new EntityBackedBlock(P.m_284310_().m_60978_(2.5F).m_60955_().m_280606_(), BlockEntityType.LECTERN, BlockStateProperties.f_61374_, BlockStateProperties.f_61448_, BlockStateProperties.f_61436_));
    public static final Block f_50625_ = register("smithing_table", new Block(P.m_284310_().m_60978_(2F)));
    public static final Block f_50656_ = register("warped_planks", new Block(P.m_284310_().m_60978_(2F)));
    public static final Block f_50679_ = register("furnace", new HorizontalBlock(P.m_284310_().m_60978_(3.5F).m_60999_().m_60953_(s -> s.m_61143_(BlockStateProperties.f_61443_) ? 13 : 0), BlockStateProperties.f_61443_));
    public static final Block f_50687_ = register("stripped_warped_stem", new RotatedPillarBlock(P.m_284310_().m_60978_(2F)).tag("logs"));
    public static final Block f_50690_ = register("warped_nylium", soil(new Block(P.m_284310_().m_60978_(0.6F))));
    public static final Block f_50691_ = register("warped_fungus", new BushBlock(P.m_284310_().m_60910_().m_60966_().m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.SOIL)));
    public static final Block f_50693_ = register("warped_roots", new Block(P.m_284310_().m_60910_().m_60966_().m_280170_().m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.SOIL)));
    public static final Block f_50701_ = register("shroomlight", new Block(P.m_284310_().m_60978_(0.3F).m_60953_(s -> 15)));
    public static final Block f_50706_ = register("crying_obsidian", new Block(P.m_284310_().m_60913_(50F, 1200F).m_60999_().m_278166_(PushReaction.BLOCK)));
    public static final Block f_50714_ = register("quartz_bricks", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
    public static final Block f_50715_ = register("composter", new Block(P.m_284310_().m_60978_(2F)));
    public static final Block f_50716_ = register("lantern", new LanternBlock(P.m_284310_().m_60978_(3.5F).m_60999_().m_60955_().m_60953_(s -> 15).shape(Block.m_49796_(5, 0, 5, 11, 9, 11))));
    public static final Block f_50717_ = register("bee_nest", new BeehiveBlock(P.m_284310_().m_60978_(0.3F)));
    public static final Block f_50719_ = register("honey_block", new Block(P.m_284310_().m_60966_().m_60955_()));
    public static final Block f_50720_ = register("honeycomb_block", new Block(P.m_284310_().m_60978_(0.6F)));
    public static final Block f_50730_ = register("blackstone", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
    public static final Block f_50737_ = register("purpur_block", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
    public static final Block f_50752_ = register("bedrock", new Block(P.m_284310_().m_60913_(-1F, 3600000F).m_60993_().m_278166_(PushReaction.BLOCK)));
    public static final Block f_152470_ = register("azalea_leaves", new LeavesBlock(P.m_284310_().m_60978_(0.2F).m_60955_().m_60977_()).tag("leaves"));
    public static final Block f_152471_ = register("flowering_azalea_leaves", new LeavesBlock(P.m_284310_().m_60978_(0.2F).m_60955_().m_60977_()).tag("leaves"));
    public static final Block f_152490_ = register("amethyst_block", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
    public static final Block f_152492_ = register("amethyst_cluster", new DirectionalBlock(P.m_284310_().m_60978_(1.5F).m_60955_().m_60953_(s -> 5).m_278166_(PushReaction.DESTROY).shape(Block.m_49796_(3, 0, 3, 13, 7, 13))));
    public static final Block f_152496_ = register("tuff", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
    public static final Block f_152541_ = register("exposed_copper", new Block(P.m_284310_().m_60913_(5F, 6F).m_60999_()));
    public static final Block f_152542_ = register("weathered_copper", new Block(P.m_284310_().m_60913_(5F, 6F).m_60999_()));
    public static final Block f_152544_ = register("cut_copper", new Block(P.m_284310_().m_60913_(5F, 6F).m_60999_()));
    public static final Block f_152555_ = register("deepslate_tiles", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
    public static final Block f_152558_ = register("chiseled_deepslate", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
    public static final Block f_152559_ = register("polished_deepslate", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
    public static final Block f_152571_ = register("oxidized_copper", new Block(P.m_284310_().m_60913_(5F, 6F).m_60999_()));
    public static final Block f_152578_ = register("copper_block", new Block(P.m_284310_().m_60913_(5F, 6F).m_60999_()));
    public static final Block f_152587_ = register("lightning_rod", new DirectionalBlock(P.m_284310_().m_60913_(3F, 6F).m_60999_().m_60955_().shape(Block.m_49796_(6, 0, 6, 10, 16, 10))));
    public static final Block f_220861_ = register("ochre_froglight", new Block(P.m_284310_().m_60978_(0.3F).m_60953_(s -> 15)));
    public static final Block f_271115_ = register("cherry_leaves", new LeavesBlock(P.m_284310_().m_60978_(0.2F).m_60955_().m_60977_()).tag("leaves"));
    public static final Block f_271170_ = register("cherry_log", new RotatedPillarBlock(P.m_284310_().m_60978_(2F)).tag("logs"));
    public static final Block f_271445_ = register("pink_petals", new BushBlock(P.m_284310_().m_60910_().m_60966_().m_280170_().m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.SOIL)).tag("flowers"));

    static {
        // Blocks registered in this static block get no public field, unlike the game's Blocks
        // class, which has a public field for each of them.
        register("lava", new LiquidBlock(P.m_284310_().m_60910_().m_60978_(100F).m_60993_().m_280170_().m_60953_(s -> 15).m_278166_(PushReaction.DESTROY).fluid(FluidState.LAVA_SOURCE)));
        register("gravel", soil(new FallingBlock(P.m_284310_().m_60978_(0.5F))));
        register("cobblestone", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
        register("oak_planks", new Block(P.m_284310_().m_60978_(2F)));
        register("spruce_planks", new Block(P.m_284310_().m_60978_(2F)));
        register("birch_planks", new Block(P.m_284310_().m_60978_(2F)));
        register("birch_log", new RotatedPillarBlock(P.m_284310_().m_60978_(2F)).tag("logs"));
        register("jungle_log", new RotatedPillarBlock(P.m_284310_().m_60978_(2F)).tag("logs"));
        register("birch_leaves", new LeavesBlock(P.m_284310_().m_60978_(0.2F).m_60955_().m_60977_()).tag("leaves"));
        register("jungle_leaves", new LeavesBlock(P.m_284310_().m_60978_(0.2F).m_60955_().m_60977_()).tag("leaves"));
        register("acacia_leaves", new LeavesBlock(P.m_284310_().m_60978_(0.2F).m_60955_().m_60977_()).tag("leaves"));
        register("mangrove_leaves", new LeavesBlock(P.m_284310_().m_60978_(0.2F).m_60955_().m_60977_()).tag("leaves"));
        register("coarse_dirt", soil(new Block(P.m_284310_().m_60978_(0.6F))));
        register("podzol", soil(new Block(P.m_284310_().m_60978_(0.6F))));
        register("dirt_path", soil(new Block(P.m_284310_().m_60978_(0.6F))));
        register("clay", soil(new Block(P.m_284310_().m_60978_(0.6F))));
        // Snow_block here has strength 0.6 and counts as soil, while the game's snow block has
        // strength 0.2.
        register("snow_block", soil(new Block(P.m_284310_().m_60978_(0.6F))));
        // Blue_ice here has friction 0.98, the same as ice, while the game's blue ice has 0.989.
        register("blue_ice", new Block(P.m_284310_().m_60978_(0.5F).m_60911_(0.98F)));
        register("end_stone_bricks", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
        register("terracotta", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
        register("red_sandstone", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
        // The concretes here get strength 1.5 and resistance 6, except green_concrete below, while
        // every concrete in the game has strength 1.8.
        register("light_gray_concrete", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
        register("gray_concrete", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
        register("white_concrete", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
        register("black_concrete", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
        register("calcite", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
        register("pink_concrete", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
        register("magenta_concrete", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
        register("obsidian", new Block(P.m_284310_().m_60913_(50F, 1200F).m_60999_().m_278166_(PushReaction.BLOCK)));
        register("soul_soil", soil(new Block(P.m_284310_().m_60978_(0.6F))));
        register("soul_sand", soil(new Block(P.m_284310_().m_60978_(0.6F))));
        register("moss_block", soil(new Block(P.m_284310_().m_60978_(0.6F))));
        register("yellow_terracotta", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
        register("red_terracotta", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
        register("cyan_stained_glass", new Block(P.m_284310_().m_60978_(0.3F).m_60955_().m_60993_()));
        register("blue_stained_glass", new Block(P.m_284310_().m_60978_(0.3F).m_60955_().m_60993_()));
        register("purple_stained_glass", new Block(P.m_284310_().m_60978_(0.3F).m_60955_().m_60993_()));
        register("magenta_stained_glass", new Block(P.m_284310_().m_60978_(0.3F).m_60955_().m_60993_()));
        register("pink_stained_glass", new Block(P.m_284310_().m_60978_(0.3F).m_60955_().m_60993_()));
        register("orange_stained_glass", new Block(P.m_284310_().m_60978_(0.3F).m_60955_().m_60993_()));
        register("white_stained_glass", new Block(P.m_284310_().m_60978_(0.3F).m_60955_().m_60993_()));
        register("granite", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
        register("diorite", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
        register("deepslate", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
        register("cobbled_deepslate", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
        register("coal_ore", new Block(P.m_284310_().m_60913_(3F, 3F).m_60999_()));
        register("iron_ore", new Block(P.m_284310_().m_60913_(3F, 3F).m_60999_()));
        register("diamond_ore", new Block(P.m_284310_().m_60913_(3F, 3F).m_60999_()));
        register("gold_block", new Block(P.m_284310_().m_60913_(5F, 6F).m_60999_()));
        register("diamond_block", new Block(P.m_284310_().m_60913_(5F, 6F).m_60999_()));
        register("emerald_block", new Block(P.m_284310_().m_60913_(5F, 6F).m_60999_()));
        register("glowstone", new Block(P.m_284310_().m_60978_(0.3F).m_60953_(s -> 15)));
        // Redstone_lamp here gives no light, while the game's lamp gives 15 when lit.
        register("redstone_lamp", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
        register("jack_o_lantern", new Block(P.m_284310_().m_60978_(0.3F).m_60953_(s -> 15)));
        // Torch and soul_torch here are plain Block instances, not the game's torch class, and
        // soul_torch gives light 14, while the game's soul torch gives 10.
        register("torch", new Block(P.m_284310_().m_60910_().m_60966_().m_60953_(s -> 14).m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.FLOOR)));
        register("wall_torch", new WallTorchBlock(P.m_284310_().m_60910_().m_60966_().m_60953_(s -> 14).m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.WALL)));
        register("soul_torch", new Block(P.m_284310_().m_60910_().m_60966_().m_60953_(s -> 14).m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.FLOOR)));
        register("chest", new EntityBackedBlock(P.m_284310_().m_60978_(2.5F).shape(Block.m_49796_(1, 0, 1, 15, 14, 15)).m_60955_(), BlockEntityType.CHEST, BlockStateProperties.f_61374_, BlockStateProperties.f_61362_));
        register("poppy", new BushBlock(P.m_284310_().m_60910_().m_60966_().m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.SOIL)).tag("flowers", "small_flowers"));
        register("fern", new Block(P.m_284310_().m_60910_().m_60966_().m_280170_().m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.SOIL)));
        register("dead_bush", new Block(P.m_284310_().m_60910_().m_60966_().m_280170_().m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.SOIL)));
        register("oak_sapling", new BushBlock(P.m_284310_().m_60910_().m_60966_().m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.SOIL)).tag("saplings"));
        register("spruce_sapling", new BushBlock(P.m_284310_().m_60910_().m_60966_().m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.SOIL)).tag("saplings"));
        register("birch_sapling", new BushBlock(P.m_284310_().m_60910_().m_60966_().m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.SOIL)).tag("saplings"));
        register("brown_mushroom", new BushBlock(P.m_284310_().m_60910_().m_60966_().m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.SOIL)));
        register("sugar_cane", new BushBlock(P.m_284310_().m_60910_().m_60966_().m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.SOIL)));
        register("oak_door", new DoorBlock(P.m_284310_().m_60978_(3F).m_60955_().m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.FLOOR)));
        register("iron_door", new DoorBlock(P.m_284310_().m_60978_(3F).m_60955_().m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.FLOOR)));
        register("oak_stairs", new StairBlock(P.m_284310_().m_60913_(2F, 6F).m_280606_()));
        register("stone_stairs", new StairBlock(P.m_284310_().m_60913_(2F, 6F).m_280606_()));
        register("stone_brick_stairs", new StairBlock(P.m_284310_().m_60913_(2F, 6F).m_280606_()));
        register("stone_slab", new SlabBlock(P.m_284310_().m_60913_(2F, 6F).m_280606_()));
        register("oak_slab", new SlabBlock(P.m_284310_().m_60913_(2F, 6F).m_280606_()));
        register("smooth_stone_slab", new SlabBlock(P.m_284310_().m_60913_(2F, 6F).m_280606_()));
        register("oak_fence", new CrossCollisionBlock(P.m_284310_().m_60978_(2F).m_60955_().m_280606_()));
        register("cobblestone_wall", new WallBlock(P.m_284310_().m_60913_(2F, 6F).m_60999_().m_60955_().m_280606_()));
        register("flower_pot", new FlowerPotBlock(P.m_284310_().m_60966_().m_60955_().shape(Block.m_49796_(5, 0, 5, 11, 6, 11))));
        register("hopper", new HopperBlock(P.m_284310_().m_60913_(3F, 4.8F).m_60999_().m_60955_()));
        register("dispenser", new DispenserBlock(P.m_284310_().m_60978_(3.5F).m_60999_()));
        register("dropper", new DispenserBlock(P.m_284310_().m_60978_(3.5F).m_60999_()));
        register("lever", new LeverBlock(P.m_284310_().m_60910_().m_60978_(0.5F).m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.ATTACHED)));
        register("stone_button", new ButtonBlock(P.m_284310_().m_60910_().m_60978_(0.5F).m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.ATTACHED)));
        register("oak_button", new ButtonBlock(P.m_284310_().m_60910_().m_60978_(0.5F).m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.ATTACHED), 30));
        register("note_block", new NoteBlock(P.m_284310_().m_60978_(0.8F)));
        register("repeater", new RepeaterBlock(P.m_284310_().m_60966_().shape(Block.m_49796_(0, 0, 0, 16, 2, 16)).m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.FLOOR)));
        register("comparator", new ComparatorBlock(P.m_284310_().m_60966_().shape(Block.m_49796_(0, 0, 0, 16, 2, 16)).m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.FLOOR)));
        register("daylight_detector", new DaylightDetectorBlock(P.m_284310_().m_60978_(0.2F).shape(Block.m_49796_(0, 0, 0, 16, 6, 16))));
        register("oak_fence_gate", new FenceGateBlock(P.m_284310_().m_60978_(2F).m_280606_()));
        // Piston, sticky_piston and piston_head are DispenserBlock instances in this stub, while
        // the game uses its own piston base and piston head classes.
        register("piston", new DispenserBlock(P.m_284310_().m_60978_(3.5F).m_60999_()));
        register("sticky_piston", new DispenserBlock(P.m_284310_().m_60978_(3.5F).m_60999_()));
        register("piston_head", new DispenserBlock(P.m_284310_().m_60978_(3.5F).m_60999_()));
        register("redstone_wire", new Block(P.m_284310_().m_60910_().m_60978_(0.1F).m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.FLOOR)));
        register("redstone_block", new PoweredBlock(P.m_284310_().m_60913_(5F, 6F).m_60999_()));
        register("rail", new Block(P.m_284310_().m_60910_().m_60978_(0.1F).m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.FLOOR)));
        register("white_carpet", new Block(P.m_284310_().m_60910_().m_60978_(0.1F).m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.FLOOR)));
        register("beehive", new BeehiveBlock(P.m_284310_().m_60978_(0.3F)));
        // Soul_lantern here gives light 15, while the game's soul lantern gives 10.
        register("soul_lantern", new LanternBlock(P.m_284310_().m_60978_(3.5F).m_60999_().m_60955_().m_60953_(s -> 15).shape(Block.m_49796_(5, 0, 5, 11, 9, 11))));
        // Campfire here gives no light, while the game's lit campfire gives 15.
        register("campfire", new Block(P.m_284310_().m_60913_(2.5F, 6F).m_60955_().m_280606_()));
        register("white_bed", new BedBlock(P.m_284310_().m_60978_(0.2F).m_60955_().m_278166_(PushReaction.DESTROY).shape(Block.m_49796_(0, 0, 0, 16, 9, 16))).tag("beds"));
        register("stripped_oak_log", new RotatedPillarBlock(P.m_284310_().m_60978_(2F)).tag("logs"));
        register("hay_block", new Block(P.m_284310_().m_60978_(0.6F)));
        register("melon", new Block(P.m_284310_().m_60978_(2F)));
        register("pumpkin", new Block(P.m_284310_().m_60978_(2F)));
        register("carved_pumpkin", new Block(P.m_284310_().m_60978_(2F)));
        register("sponge", new Block(P.m_284310_().m_60978_(0.6F)));
        register("ladder", new Block(P.m_284310_().m_60910_().m_60978_(0.1F).m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.FLOOR)));
        register("scaffolding", new Block(P.m_284310_().m_60910_().m_60978_(0.1F).m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.FLOOR)));
        register("bricks", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
        register("mossy_cobblestone", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
        register("smooth_sandstone", new Block(P.m_284310_().m_60913_(1.5F, 6F).m_60999_()));
        register("green_concrete", new Block(P.m_284310_().m_60978_(1.8F).m_60999_()));
        for (String plate : new String[] {"stone_pressure_plate", "oak_pressure_plate", "light_weighted_pressure_plate", "heavy_weighted_pressure_plate"})
            register(plate, new Block(P.m_284310_().m_60910_().m_60978_(0.5F).m_278166_(PushReaction.DESTROY).shape(Block.m_49796_(1, 0, 1, 15, 1, 15)).support(BlockBehaviour.Support.FLOOR)));
        register("observer", new DirectionalBlock(P.m_284310_().m_60978_(3F).m_60999_()));
        register("target", new Block(P.m_284310_().m_60978_(0.5F)));
        register("tripwire_hook", new HorizontalBlock(P.m_284310_().m_60910_().m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.WALL), BlockStateProperties.f_61448_));
        register("tripwire", new Block(P.m_284310_().m_60910_().m_278166_(PushReaction.DESTROY).shape(Block.m_49796_(0, 1, 0, 16, 2.5, 16))));
        for (String rail : new String[] {"powered_rail", "detector_rail", "activator_rail"})
            register(rail, new Block(P.m_284310_().m_60910_().m_60978_(0.7F).m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.FLOOR)));
        register("iron_trapdoor", new HorizontalBlock(P.m_284310_().m_60978_(5F).m_60999_().m_60955_().shape(Block.m_49796_(0, 0, 0, 16, 3, 16)), BlockStateProperties.f_61446_, BlockStateProperties.f_61402_));
        register("sculk_sensor", new Block(P.m_284310_().m_60978_(1.5F).m_60955_().shape(Block.m_49796_(0, 0, 0, 16, 8, 16))));
        register("calibrated_sculk_sensor", new Block(P.m_284310_().m_60978_(1.5F).m_60955_().shape(Block.m_49796_(0, 0, 0, 16, 8, 16))));
        register("bell", new Block(P.m_284310_().m_60978_(5F).m_60999_().m_60955_()));
        register("fire", new Block(P.m_284310_().m_60910_().m_60966_().m_280170_().m_60953_(s -> 15).m_60993_().m_278166_(PushReaction.DESTROY).support(BlockBehaviour.Support.FLOOR)));
        for (String wood : new String[] {"spruce", "birch", "jungle", "acacia", "dark_oak", "cherry"})
            register("stripped_" + wood + "_log", new RotatedPillarBlock(P.m_284310_().m_60978_(2F)).tag("logs"));
        register("stone_brick_slab", new SlabBlock(P.m_284310_().m_60913_(2F, 6F).m_280606_()));
    }

    private static Block register(String name, Block block) {
        return Registry.m_122961_(BuiltInRegistries.f_256975_, new ResourceLocation("minecraft", name), block);
    }
    private static Block soil(Block b) { b.soil = true; return b; }
    private static Block farmland(Block b) { b.farmland = true; return b; }

    /** Stand-in helper for flat worlds: the block of that id (air if unknown), repeated height times. */
    public static java.util.List<net.minecraft.world.level.block.state.BlockState> layer(String id, int height) {
        // The game's Blocks class has no such helper.
        Block block = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(id));
        return java.util.Collections.nCopies(Math.max(0, height), (block == null ? f_50016_ : block).m_49966_());
    }

    private static boolean bootstrapped;

    /**
     * Makes sure the vanilla blocks are registered, and gives each placeable one its block item (under
     * the block's id) unless an item of that id exists already.
     */
    public static synchronized void bootstrap() {
        // The game's Blocks class has no such bootstrap, and there each block item is registered
        // by the Items class instead.
        if (bootstrapped) return;
        bootstrapped = true;
        for (Block block : BuiltInRegistries.f_256975_) {
            ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(block);
            if (!"minecraft".equals(id.m_135827_()) || NO_ITEM.contains(id.m_135815_()) || block instanceof CropBlock) continue;
            if (net.minecraft.world.item.Item.f_41373_.containsKey(block) || BuiltInRegistries.f_257033_.m_7804_(id)) continue;
            Registry.m_122961_(BuiltInRegistries.f_257033_, id, new net.minecraft.world.item.BlockItem(block, new net.minecraft.world.item.Item.Properties()));
        }
    }

    private static final java.util.Set<String> NO_ITEM = java.util.Set.of("air", "water", "lava", "moving_piston", "piston_head",
            "wall_torch", "redstone_wall_torch", "redstone_wire", "tripwire", "fire", "farmland", "tall_grass");
}
