// Part of the stand-in for the Paper server and API: what an entity wears and holds.
package org.bukkit.inventory;

/**
 * Equipment is shown by the game client and used by the game's combat, neither rebuilt here: the
 * setters keep nothing.
 */
public class EntityEquipment {

    public void setHelmet(ItemStack helmet) {
    }

    public void setItemInMainHand(ItemStack item) {
    }
}
