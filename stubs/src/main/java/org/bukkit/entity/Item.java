// Part of the stand-in for the Paper server and API: an item lying in the world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {

    private ItemStack itemStack;

    protected Item(Location location) {
        super(location);
    }

    public void setItemStack(ItemStack itemStack) {
        this.itemStack = itemStack;
    }
}
