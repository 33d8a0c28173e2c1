// Part of the stand-in for the Paper server and API: an open inventory window.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class InventoryView {

    private final HumanEntity player;
    private final Inventory topInventory;

    public InventoryView(HumanEntity player, Inventory topInventory) {
        this.player = player;
        this.topInventory = topInventory;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    /** The title the inventory was made with. */
    public String getTitle() {
        return topInventory.getTitle();
    }
}
