// Part of the stand-in for the Paper server and API: a fixed number of item slots.
package org.bukkit.inventory;

/**
 * An empty slot holds null.
 */
public class Inventory {

    private final ItemStack[] slots;

    public Inventory(int size) {
        this.slots = new ItemStack[size];
    }

    public int getSize() {
        return slots.length;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    /** An empty stack or AIR empties the slot. */
    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null || item.getType() == org.bukkit.Material.AIR ? null : item;
    }
}
