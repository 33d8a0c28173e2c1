// Part of the stand-in for the Paper server and API: a living entity that can walk where it is sent.
package org.bukkit.entity;

import com.destroystokyo.paper.entity.Pathfinder;

import org.bukkit.Location;

public class Mob extends LivingEntity {

    private final Pathfinder pathfinder = new Pathfinder(this);

    protected Mob(Location location) {
        super(location);
    }

    public Pathfinder getPathfinder() {
        return pathfinder;
    }
}
