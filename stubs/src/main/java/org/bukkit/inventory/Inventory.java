// Part of the stand-in for the Paper server and API: a fixed number of item slots.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

/**
 * An empty slot holds null. Stacks of one kind hold up to 64.
 */
public class Inventory {

    private static final int MAX_STACK = 64;

    private final ItemStack[] slots;
    private final String title;

    public Inventory(int size) {
        this(size, null);
    }

    /** Host-side: an inventory with the title its view shows. */
    public Inventory(int size, String title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    /** Host-side: the title a view of this inventory shows. */
    public String getTitle() {
        return title;
    }

    public int getSize() {
        return slots.length;
    }

    /** The stack in the slot; null when it is empty. */
    public ItemStack getItem(int slot) {
        return slots[slot] == null || slots[slot].getType() == Material.AIR ? null : slots[slot];
    }

    /** An empty stack or AIR empties the slot. */
    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null || item.getType() == Material.AIR ? null : item;
    }

    /**
     * Tops up the stacks of the same kind first, then fills empty slots. Returns what did not fit,
     * by the index of the item given; empty when everything fit.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int remaining = items[i].getAmount();
            for (int slot = 0; slot < slots.length && remaining > 0; slot++) {
                if (getItem(slot) != null && slots[slot].isSimilar(items[i])) {
                    int moved = Math.min(remaining, MAX_STACK - slots[slot].getAmount());
                    if (moved > 0) {
                        slots[slot].setAmount(slots[slot].getAmount() + moved);
                        remaining -= moved;
                    }
                }
            }
            for (int slot = 0; slot < slots.length && remaining > 0; slot++) {
                if (getItem(slot) == null) {
                    int moved = Math.min(remaining, MAX_STACK);
                    slots[slot] = items[i].clone();
                    slots[slot].setAmount(moved);
                    remaining -= moved;
                }
            }
            if (remaining > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(remaining);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }
}
