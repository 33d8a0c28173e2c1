// Part of the stand-in for the Paper server and API: the state of a chest, barrel or hopper.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

/**
 * The inventory is the block's own, so what is put in stays with the block.
 */
public class Container extends BlockState {

    private final Inventory inventory;

    public Container(Block block, Inventory inventory) {
        super(block);
        this.inventory = inventory;
    }

    public Inventory getInventory() {
        return inventory;
    }
}
