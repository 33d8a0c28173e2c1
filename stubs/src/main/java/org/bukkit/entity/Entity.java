// Part of the stand-in for the Paper server and API: anything that stands in a world; one object for its whole life.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

/**
 * Made only by World.spawn (or the server, for players), so every entity is in its world.
 */
public class Entity {

    private final UUID uniqueId;
    private final PersistentDataContainer persistentData = new PersistentDataContainer();
    private Location location;
    private Component customName;
    private boolean customNameVisible;
    private boolean removed;
    private boolean persistent = true;

    protected Entity(Location location) {
        this(UUID.randomUUID(), location);
    }

    protected Entity(UUID uniqueId, Location location) {
        this.uniqueId = uniqueId;
        this.location = location.clone();
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    /**
     * A copy, so changing it does not move the entity.
     */
    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Moves the entity, into the target's world when that is another one.
     */
    public boolean teleport(Location target) {
        World from = getWorld();
        location = target.clone();
        if (target.getWorld() != from) {
            target.getWorld().addEntity(this);
        }
        return true;
    }

    /**
     * The other valid entities of this world within the box reaching x, y and z each way.
     */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>();
        for (Entity other : getWorld().getEntities()) {
            Location at = other.location;
            if (other != this && Math.abs(at.getX() - location.getX()) <= x
                    && Math.abs(at.getY() - location.getY()) <= y && Math.abs(at.getZ() - location.getZ()) <= z) {
                nearby.add(other);
            }
        }
        return nearby;
    }

    /** Spawned, not removed and not dead. */
    public boolean isValid() {
        return !removed && !isDead();
    }

    public boolean isDead() {
        return false;
    }

    public void remove() {
        removed = true;
    }

    /** Whether the entity stays when no player is near. */
    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return persistentData;
    }

    /** The custom name, or null when it has none. */
    public Component customName() {
        return customName;
    }

    public void customName(Component name) {
        this.customName = name;
    }

    /** The name as legacy text, § codes and all. */
    public void setCustomName(String name) {
        customName(name == null ? null : Component.text(name));
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    /** The stand-in has no physics, so a push moves nothing. */
    public void setVelocity(Vector velocity) {
    }

    /** The stand-in has no physics, so nothing falls either way. */
    public void setGravity(boolean gravity) {
    }
}
