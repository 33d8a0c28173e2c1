// Part of the stand-in for the Paper server and API: a bee.
package org.bukkit.entity;

import org.bukkit.Location;

public class Bee extends Mob {

    protected Bee(Location location) {
        super(location);
    }
}
