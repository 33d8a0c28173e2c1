// Part of the stand-in for the Paper server and API: anything that stands in a world; one object for its whole life.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {

    private final UUID uniqueId;
    private Location location;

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

    public boolean teleport(Location target) {
        location = target.clone();
        return true;
    }
}
