/*
 * Declares every registry entry of the mod: the four coin items, the coin pouch, the job board
 * block and its item, the merchant entity and its spawn egg, the pouch contents data component and
 * the two menu types. Each entry is held in a deferred register that the constructor binds to the
 * mod event bus, so the holders resolve only after the registry events have run. The constructor
 * also adds listeners that place the items in creative tabs and give the merchant its attributes,
 * then starts ContractService and MerchantService.
 */
package com.velvodex.fritzrpgcurrency;

import com.mojang.logging.LogUtils;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

@Mod(FritzRpgCurrencyMod.MOD_ID)
public final class FritzRpgCurrencyMod {
    public static final String MOD_ID = "new_coins";
    public static final String MOD_VERSION = "1.3.1";
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Deferred registers only record suppliers here; their entries exist after
     * register(modEventBus) in the constructor, so calling get() on any holder before the registry
     * events have run does not give a registered object.
     */
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, MOD_ID);
    private static final DeferredRegister<DataComponentType<?>> COMPONENTS = DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, MOD_ID);
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, MOD_ID);
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, MOD_ID);
    /**
     * The persistent codec makes the pouch's CoinAmounts save and load with the item stack, not
     * just live in memory.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CoinAmounts>> POUCH_CONTENTS =
            COMPONENTS.register("pouch_contents", () -> DataComponentType.<CoinAmounts>builder().persistent(CoinAmounts.CODEC).build());

    /**
     * Each coin is a CurrencyItem given its own description translation key, and its rarity rises
     * with the coin's tier, from the default up to EPIC for platinum.
     */
    public static final DeferredItem<Item> BRONZE_COIN =
            ITEMS.registerItem("bronzecoin", properties -> new CurrencyItem(properties, "item.new_coins.bronzecoin.description_0"), new Item.Properties());
    public static final DeferredItem<Item> SILVER_COIN =
            ITEMS.registerItem("silvercoin", properties -> new CurrencyItem(properties, "item.new_coins.silvercoin.description_0"), new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final DeferredItem<Item> GOLD_COIN =
            ITEMS.registerItem("goldcoin", properties -> new CurrencyItem(properties, "item.new_coins.goldcoin.description_0"), new Item.Properties().rarity(Rarity.RARE));
    public static final DeferredItem<Item> PLATINUM_COIN =
            ITEMS.registerItem("platinumcoin", properties -> new CurrencyItem(properties, "item.new_coins.platinumcoin.description_0"), new Item.Properties().rarity(Rarity.EPIC));
    /**
     * stacksTo(1) keeps every pouch in its own stack, so each one carries its own pouch contents
     * component.
     */
    public static final DeferredItem<PouchItem> COIN_POUCH =
            ITEMS.registerItem("coin_pouch", PouchItem::new, new Item.Properties().stacksTo(1));
    /**
     * The hitbox is 0.60 blocks wide and 1.95 tall; the client tracking range is counted in
     * chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CurrencyMerchant>> MERCHANT = ENTITIES.register("currency_merchant",
            () -> EntityType.Builder.of(CurrencyMerchant::new, MobCategory.CREATURE)
                    .sized(0.60f, 1.95f)
                    .clientTrackingRange(8)
                    .build(MOD_ID + ":currency_merchant"));
    /**
     * The egg is given the MERCHANT holder rather than the entity type, because the type is not
     * registered yet when this supplier runs during item registration.
     */
    public static final DeferredItem<DeferredSpawnEggItem> MERCHANT_EGG =
            ITEMS.register("currency_merchant_spawn_egg", () -> new DeferredSpawnEggItem(MERCHANT, 0x8B3437, 0xD5AC58, new Item.Properties()));
    /**
     * The client builds this menu through CurrencyMenu.fromNetwork from the extra data the server
     * sends when it opens the menu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<CurrencyMenu>> CURRENCY_MENU =
            MENUS.register("currency_menu", () -> IMenuTypeExtension.create(CurrencyMenu::fromNetwork));

    /**
     * noOcclusion stops the board from hiding the faces of neighbouring blocks, for a model that
     * does not fill the whole cube.
     */
    public static final DeferredHolder<Block, JobBoardBlock> JOB_BOARD_BLOCK =
            BLOCKS.register("job_board", () -> new JobBoardBlock(
                    BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD).noOcclusion()));
    /**
     * JOB_BOARD_BLOCK.get() is called inside the supplier, which runs during item registration,
     * after blocks are registered.
     */
    public static final DeferredItem<BlockItem> JOB_BOARD =
            ITEMS.register("job_board", () -> new BlockItem(JOB_BOARD_BLOCK.get(), new Item.Properties()));
    /**
     * Shares the name job_board with the block and the item, which is allowed because each sits in
     * a different registry.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<JobBoardMenu>> JOB_BOARD_MENU =
            MENUS.register("job_board", () -> IMenuTypeExtension.create(JobBoardMenu::fromNetwork));

    /**
     * Every register must be bound here, while the mod is being constructed; a register left
     * unbound never adds its entries and its holders never resolve.
     */
    public FritzRpgCurrencyMod(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        BLOCKS.register(modEventBus);
        COMPONENTS.register(modEventBus);
        ENTITIES.register(modEventBus);
        MENUS.register(modEventBus);
        modEventBus.addListener(FritzRpgCurrencyMod::addCreativeTabContents);
        modEventBus.addListener(FritzRpgCurrencyMod::attributes);
        ContractService.initialize();
        MerchantService.initialize(modEventBus);

        LOGGER.info("Fritz RPG Currency {} initialized with legacy-compatible registry IDs", MOD_VERSION);
    }

    /**
     * Called once for each creative tab being built, so each branch adds its items only to the tab
     * whose key matches.
     */
    private static void addCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey().equals(CreativeModeTabs.INGREDIENTS)) {
            event.accept(BRONZE_COIN.get());
            event.accept(SILVER_COIN.get());
            event.accept(GOLD_COIN.get());
            event.accept(PLATINUM_COIN.get());
        }
        if (event.getTabKey().equals(CreativeModeTabs.TOOLS_AND_UTILITIES)) {
            event.accept(COIN_POUCH.get());
            event.accept(JOB_BOARD.get());
        }
        if (event.getTabKey().equals(CreativeModeTabs.SPAWN_EGGS)) {
            event.accept(MERCHANT_EGG.get());
        }
    }

    /**
     * A living entity type needs its attribute set registered through this event before the
     * merchant can be created.
     */
    private static void attributes(EntityAttributeCreationEvent event) {
        event.put(MERCHANT.get(), CurrencyMerchant.attributes().build());
    }

}
