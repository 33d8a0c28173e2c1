// Part of the stand-in for the Paper server and API: a copy of a block's kind and state.
package org.bukkit.block.data;

import org.bukkit.Material;

/**
 * A copy: changing it changes the block only once it is set back with setBlockData.
 */
public class BlockData {

    private final Material material;

    public BlockData(Material material) {
        this.material = material;
    }

    public Material getMaterial() {
        return material;
    }
}
