// Part of the stand-in for the Paper server and API: a monster.
package org.bukkit.entity;

import org.bukkit.Location;

public class Monster extends Mob {

    protected Monster(Location location) {
        super(location);
    }
}
