// Part of the stand-in for the Paper server and API: an armor stand, with its look flags and equipment locks.
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;

public class ArmorStand extends LivingEntity {

    /** What a lock on a slot forbids. */
    public enum LockType {
        ADDING_OR_CHANGING
    }

    private final EntityEquipment equipment = new EntityEquipment();
    private final Map<EquipmentSlot, Set<LockType>> locks = new EnumMap<>(EquipmentSlot.class);
    private boolean visible = true;
    private boolean small;
    private boolean arms;
    private boolean basePlate = true;
    private boolean marker;

    protected ArmorStand(Location location) {
        super(location);
    }

    public EntityEquipment getEquipment() {
        return equipment;
    }

    public void addEquipmentLock(EquipmentSlot slot, LockType lockType) {
        locks.computeIfAbsent(slot, key -> EnumSet.noneOf(LockType.class)).add(lockType);
    }

    public boolean hasEquipmentLock(EquipmentSlot slot, LockType lockType) {
        return locks.getOrDefault(slot, Set.of()).contains(lockType);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isSmall() {
        return small;
    }

    public void setSmall(boolean small) {
        this.small = small;
    }

    public boolean hasArms() {
        return arms;
    }

    public void setArms(boolean arms) {
        this.arms = arms;
    }

    public boolean hasBasePlate() {
        return basePlate;
    }

    public void setBasePlate(boolean basePlate) {
        this.basePlate = basePlate;
    }

    public boolean isMarker() {
        return marker;
    }

    public void setMarker(boolean marker) {
        this.marker = marker;
    }
}
