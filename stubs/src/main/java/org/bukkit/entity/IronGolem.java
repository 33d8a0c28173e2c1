// Part of the stand-in for the Paper server and API: an iron golem, which may be made by a player.
package org.bukkit.entity;

import org.bukkit.Location;

public class IronGolem extends Mob {

    private boolean playerCreated;

    protected IronGolem(Location location) {
        super(location);
    }

    public boolean isPlayerCreated() {
        return playerCreated;
    }

    public void setPlayerCreated(boolean playerCreated) {
        this.playerCreated = playerCreated;
    }
}
