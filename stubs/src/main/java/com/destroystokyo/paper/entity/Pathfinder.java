// Part of the stand-in for the Paper server and API: a mob's path finding, without terrain to walk.
package com.destroystokyo.paper.entity;

import org.bukkit.Location;
import org.bukkit.entity.Mob;

/**
 * With no terrain to path through, a mob sent somewhere is there at once.
 */
public class Pathfinder {

    private final Mob mob;

    public Pathfinder(Mob mob) {
        this.mob = mob;
    }

    /**
     * Puts the mob at the target and reports that a path was found.
     */
    public boolean moveTo(Location target, double speed) {
        return mob.teleport(target);
    }
}
