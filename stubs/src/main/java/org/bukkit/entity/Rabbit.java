// Part of the stand-in for the Paper server and API: a rabbit.
package org.bukkit.entity;

import org.bukkit.Location;

public class Rabbit extends Mob {

    protected Rabbit(Location location) {
        super(location);
    }
}
