// Part of the stand-in for the Paper server and API: block and item kinds.
package org.bukkit;

/**
 * Only the kinds the plugins name, and the few a world needs besides. Each knows its form, and a
 * crop its maximum age.
 */
public enum Material {
    AIR(Form.AIR),
    CAVE_AIR(Form.AIR),
    VOID_AIR(Form.AIR),
    WATER(Form.LIQUID),
    LAVA(Form.LIQUID),
    STONE(Form.FULL),
    DIRT(Form.FULL),
    GRASS_BLOCK(Form.FULL),
    FARMLAND(Form.FULL),
    SAND(Form.FULL),
    HAY_BLOCK(Form.FULL),
    CARVED_PUMPKIN(Form.FULL),
    CHEST(Form.CONTAINER),
    BARREL(Form.CONTAINER),
    HOPPER(Form.CONTAINER),
    WHEAT(Form.PLANT, 7),
    CARROTS(Form.PLANT, 7),
    POTATOES(Form.PLANT, 7),
    PUMPKIN_STEM(Form.PLANT, 7),
    MELON_STEM(Form.PLANT, 7),
    BEETROOTS(Form.PLANT, 3),
    NETHER_WART(Form.PLANT, 3),
    SWEET_BERRY_BUSH(Form.PLANT, 3),
    COCOA(Form.PLANT, 2),
    SUGAR_CANE(Form.PLANT, 15),
    BAMBOO(Form.PLANT, 1),
    CACTUS(Form.PLANT, 15),
    COAL_ORE(Form.FULL),
    DEEPSLATE_COAL_ORE(Form.FULL),
    COPPER_ORE(Form.FULL),
    DEEPSLATE_COPPER_ORE(Form.FULL),
    IRON_ORE(Form.FULL),
    DEEPSLATE_IRON_ORE(Form.FULL),
    GOLD_ORE(Form.FULL),
    DEEPSLATE_GOLD_ORE(Form.FULL),
    REDSTONE_ORE(Form.FULL),
    DEEPSLATE_REDSTONE_ORE(Form.FULL),
    LAPIS_ORE(Form.FULL),
    DEEPSLATE_LAPIS_ORE(Form.FULL),
    DIAMOND_ORE(Form.FULL),
    DEEPSLATE_DIAMOND_ORE(Form.FULL),
    EMERALD_ORE(Form.FULL),
    DEEPSLATE_EMERALD_ORE(Form.FULL),
    NETHER_GOLD_ORE(Form.FULL),
    NETHER_QUARTZ_ORE(Form.FULL),
    ANCIENT_DEBRIS(Form.FULL),
    SWEET_BERRIES(Form.ITEM),
    REDSTONE(Form.ITEM),
    AMETHYST_SHARD(Form.ITEM),
    RECOVERY_COMPASS(Form.ITEM),
    DIAMOND_PICKAXE(Form.ITEM),
    WHEAT_SEEDS(Form.ITEM),
    CARROT(Form.ITEM),
    POTATO(Form.ITEM),
    BEETROOT(Form.ITEM),
    BEETROOT_SEEDS(Form.ITEM);

    /** What a kind is in the world. */
    private enum Form {
        AIR, LIQUID, FULL, CONTAINER, PLANT, ITEM
    }

    private final Form form;
    private final int maximumAge;

    Material(Form form) {
        this(form, 0);
    }

    Material(Form form, int maximumAge) {
        this.form = form;
        this.maximumAge = maximumAge;
    }

    /**
     * Full blocks are solid; air, liquids, crops and plants are not.
     */
    public boolean isSolid() {
        return form == Form.FULL || form == Form.CONTAINER;
    }

    /** Host-side: water and lava. */
    public boolean isLiquid() {
        return form == Form.LIQUID;
    }

    public boolean isAir() {
        return form == Form.AIR;
    }

    /** Host-side: a crop's maximum age, or 0 for a block that does not age. */
    public int getMaximumAge() {
        return maximumAge;
    }

    /** Host-side: CHEST, BARREL and HOPPER keep an inventory with the block. */
    public boolean isContainer() {
        return form == Form.CONTAINER;
    }
}
