// Stand-in for Minecraft's net.minecraft.world.item.Items.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The vanilla items the mod names, each registered under its id (ids of the plain stock items are approximate). */
public class Items {
    /**
     * Only these items are registered here; Minecraft's Items registers every vanilla item.
     */
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_42388_ = register("diamond_sword", new SwordItem(6F, -2.4F, new Item.Properties().m_41503_(1561)));
    public static final Item f_42389_ = register("diamond_shovel", new ShovelItem(8.0F, new Item.Properties().m_41503_(1561)));
    public static final Item f_42390_ = register("diamond_pickaxe", new DiggerItem(8.0F, true, new Item.Properties().m_41503_(1561)));
    public static final Item f_42391_ = register("diamond_axe", new AxeItem(8.0F, new Item.Properties().m_41503_(1561)));
    public static final Item f_42392_ = register("diamond_hoe", new HoeItem(8.0F, new Item.Properties().m_41503_(1561)));
    public static final Item f_42409_ = register("flint_and_steel", new FlintAndSteelItem(new Item.Properties().m_41503_(64)));
    public static final Item f_42411_ = register("bow", new BowItem(new Item.Properties().m_41503_(384)));
    /**
     * fire_charge is a plain Item here; Minecraft's FireChargeItem lights fire when used on a
     * block.
     */
    public static final Item f_42613_ = register("fire_charge", new Item(new Item.Properties()));
    public static final Item f_151055_ = register("powder_snow_bucket", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42401_ = register("string", new ItemNameBlockItem(block("tripwire"), new Item.Properties()));
    public static final Item f_42500_ = register("bone", new Item(new Item.Properties()));
    public static final Item f_42454_ = register("leather", new Item(new Item.Properties()));
    public static final Item f_42516_ = register("paper", new Item(new Item.Properties()));
    /**
     * cooked_beef, cooked_mutton, baked_potato and glow_berries have no food properties here, so
     * they are not edible as in Minecraft.
     */
    public static final Item f_42576_ = register("cooked_beef", new Item(new Item.Properties()));
    public static final Item f_42695_ = register("cooked_mutton", new Item(new Item.Properties()));
    public static final Item f_42696_ = register("baked_potato", new Item(new Item.Properties()));
    public static final Item f_151049_ = register("amethyst_shard", new Item(new Item.Properties()));
    public static final Item f_151052_ = register("copper_ingot", new Item(new Item.Properties()));
    public static final Item f_151059_ = register("spyglass", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_151079_ = register("glow_berries", new Item(new Item.Properties()));
    public static final Item f_42405_ = register("wheat", new Item(new Item.Properties()));
    public static final Item f_42616_ = register("emerald", new Item(new Item.Properties()));
    public static final Item f_42406_ = register("bread", new Item(new Item.Properties().m_41489_(new net.minecraft.world.food.FoodProperties.Builder().m_38760_(5).m_38758_(0.6F).m_38767_())));
    public static final Item f_42619_ = register("carrot", new Item(new Item.Properties().m_41489_(new net.minecraft.world.food.FoodProperties.Builder().m_38760_(3).m_38758_(0.6F).m_38767_())));

    static {
        // Redstone is registered but held in no field, unlike Minecraft's Items.REDSTONE.
        register("redstone", new ItemNameBlockItem(block("redstone_wire"), new Item.Properties()));
    }

    /** The vanilla block an item of another name places (redstone dust, string). */
    private static net.minecraft.world.level.block.Block block(String id) {
        net.minecraft.world.level.block.Blocks.bootstrap();
        return BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation("minecraft", id));
    }

    private static Item register(String id, Item item) {
        return Registry.m_122961_(BuiltInRegistries.f_257033_, new ResourceLocation("minecraft", id), item);
    }
}
