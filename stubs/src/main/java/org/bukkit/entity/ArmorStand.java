// Part of the stand-in for the Paper server and API: an armor stand, with its look flags and equipment locks.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;

/**
 * How a stand looks, and which slots a player may change on it, belong to the game client and to
 * the game's own handling of clicks, which the stand-in does not rebuild: those setters keep
 * nothing.
 */
public class ArmorStand extends LivingEntity {

    /** What a lock on a slot forbids. */
    public enum LockType {
        ADDING_OR_CHANGING
    }

    private final EntityEquipment equipment = new EntityEquipment();

    protected ArmorStand(Location location) {
        super(location);
    }

    public EntityEquipment getEquipment() {
        return equipment;
    }

    public void addEquipmentLock(EquipmentSlot slot, LockType lockType) {
    }

    public void setVisible(boolean visible) {
    }

    public void setSmall(boolean small) {
    }

    public void setArms(boolean arms) {
    }

    public void setBasePlate(boolean basePlate) {
    }

    public void setMarker(boolean marker) {
    }
}
