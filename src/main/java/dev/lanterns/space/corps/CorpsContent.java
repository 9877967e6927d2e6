/*
 * Declares the mod's blocks and items through deferred registers under the lanternsspace
 * namespace; the suppliers run only when the registries fire, after register has attached both
 * registers to the mod event bus. Items that place blocks resolve their block through its
 * RegistryObject inside the supplier, which works because blocks are registered before items.
 */
package dev.lanterns.space.corps;

import net.minecraftforge.registries.RegistryObject;

public final class CorpsContent {
	private static final net.minecraftforge.registries.DeferredRegister<net.minecraft.world.level.block.Block> BLOCKS =
			net.minecraftforge.registries.DeferredRegister.create(
					net.minecraftforge.registries.ForgeRegistries.BLOCKS, "lanternsspace");
	private static final net.minecraftforge.registries.DeferredRegister<net.minecraft.world.item.Item> ITEMS =
			net.minecraftforge.registries.DeferredRegister.create(
					net.minecraftforge.registries.ForgeRegistries.ITEMS, "lanternsspace");

	/** A crop with wheat's properties that glows once fully grown. */
	public static final RegistryObject<net.minecraft.world.level.block.Block> LUMEN_CROP =
			BLOCKS.register("lumen_crop", LumenCrop::new);
	public static final RegistryObject<net.minecraft.world.item.Item> LUMEN_HERB =
			ITEMS.register("lumen_herb", () -> new net.minecraft.world.item.Item(
					new net.minecraft.world.item.Item.Properties()));
	/**
	 * Calling LUMEN_CROP.get() outside this supplier, before block registration, would fail.
	 */
	public static final RegistryObject<net.minecraft.world.item.Item> LUMEN_SEEDS =
			ITEMS.register("lumen_seeds", () -> new net.minecraft.world.item.ItemNameBlockItem(
					LUMEN_CROP.get(), new net.minecraft.world.item.Item.Properties()));
	public static final RegistryObject<net.minecraft.world.item.Item> FIELD_RATION =
			ITEMS.register("field_ration", () -> new net.minecraft.world.item.Item(
					new net.minecraft.world.item.Item.Properties().m_41489_(
							new net.minecraft.world.food.FoodProperties.Builder().m_38760_(6).m_38758_(.6F)
									.effect(() -> new net.minecraft.world.effect.MobEffectInstance(
									net.minecraft.world.effect.MobEffects.f_19605_, 100), 1F).m_38767_())));
	public static final RegistryObject<net.minecraft.world.level.block.Block> OAN_TILE =
			BLOCKS.register("oan_tile", () -> new net.minecraft.world.level.block.Block(
					net.minecraft.world.level.block.state.BlockBehaviour.Properties.m_60926_(
							net.minecraft.world.level.block.Blocks.f_50714_)));
	public static final RegistryObject<net.minecraft.world.level.block.Block> OAN_PANEL =
			BLOCKS.register("oan_panel", () -> new net.minecraft.world.level.block.Block(
					net.minecraft.world.level.block.state.BlockBehaviour.Properties.m_60926_(
							net.minecraft.world.level.block.Blocks.f_152555_)));

	static {
		// No field holds these two RegistryObjects, so these block items are reachable only
		// through the item registry.
		ITEMS.register("oan_tile",
				() -> new net.minecraft.world.item.BlockItem(OAN_TILE.get(),
						new net.minecraft.world.item.Item.Properties()));
		ITEMS.register("oan_panel",
				() -> new net.minecraft.world.item.BlockItem(OAN_PANEL.get(),
						new net.minecraft.world.item.Item.Properties()));
	}

	/**
	 * Must be called once with the mod event bus before registries fire; otherwise none of these
	 * entries exist and every get on them fails.
	 */
	public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
		BLOCKS.register(bus);
		ITEMS.register(bus);
	}

	private static final class LumenCrop extends net.minecraft.world.level.block.CropBlock {
		LumenCrop() {
			// Copies another block's properties and overrides the light level: 3 for states whose
			// property value is 7 or more, 0 otherwise.
			super(net.minecraft.world.level.block.state.BlockBehaviour.Properties.m_60926_(
					net.minecraft.world.level.block.Blocks.f_50092_)
					.m_60953_(s -> s.m_61143_(f_52244_) >= 7 ? 3 : 0));
		}

		/**
		 * Returns the seeds item, tying the crop back to LUMEN_SEEDS.
		 */
		protected net.minecraft.world.level.ItemLike m_6404_() {
			return LUMEN_SEEDS.get();
		}
	}
}
