// Part of the stand-in for the Paper server and API: block and item kinds.
package org.bukkit;

/**
 * Only the kinds the plugins name. Each knows whether it is a full, solid block.
 */
public enum Material {
    AIR(false),
    CAVE_AIR(false),
    VOID_AIR(false),
    STONE(true),
    DIRT(true),
    GRASS_BLOCK(true),
    SWEET_BERRIES(false);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    /**
     * Full blocks are solid; air, liquids, crops and plants are not.
     */
    public boolean isSolid() {
        return solid;
    }

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }
}
