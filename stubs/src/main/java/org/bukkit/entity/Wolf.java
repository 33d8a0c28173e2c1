// Part of the stand-in for the Paper server and API: a wolf, which a player can tame and tell to sit.
package org.bukkit.entity;

import org.bukkit.Location;

public class Wolf extends Mob {

    private Player owner;
    private boolean sitting;

    protected Wolf(Location location) {
        super(location);
    }

    /** Tamed means it has an owner. */
    public boolean isTamed() {
        return owner != null;
    }

    public Player getOwner() {
        return owner;
    }

    public void setOwner(Player owner) {
        this.owner = owner;
    }

    public boolean isSitting() {
        return sitting;
    }

    public void setSitting(boolean sitting) {
        this.sitting = sitting;
    }
}
