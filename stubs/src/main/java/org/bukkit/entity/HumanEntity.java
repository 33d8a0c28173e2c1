// Part of the stand-in for the Paper server and API: a human, who can have an inventory window open.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class HumanEntity extends LivingEntity {

    private InventoryView openInventory;

    protected HumanEntity(UUID uniqueId, Location location) {
        super(uniqueId, location);
    }

    /**
     * Opens the inventory's window; it stays open until another opens.
     */
    public InventoryView openInventory(Inventory inventory) {
        openInventory = new InventoryView(this, inventory);
        return openInventory;
    }

    /** The window opened last, or null when none was opened. */
    public InventoryView getOpenInventory() {
        return openInventory;
    }
}
