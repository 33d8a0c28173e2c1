// Part of the stand-in for the Paper server and API: a player's 36 slots, the first being the main hand.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {

    /** The hotbar slot the player holds. */
    private static final int MAIN_HAND = 0;

    public PlayerInventory() {
        super(36);
    }

    /**
     * The live stack in the hand, so changing its amount changes the hand; AIR when empty.
     */
    public ItemStack getItemInMainHand() {
        ItemStack held = getItem(MAIN_HAND);
        return held == null ? new ItemStack(Material.AIR) : held;
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(MAIN_HAND, item);
    }
}
