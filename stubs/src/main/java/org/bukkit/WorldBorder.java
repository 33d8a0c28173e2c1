// Part of the stand-in for the Paper server and API: a world's border, a square around a centre.
package org.bukkit;

public class WorldBorder {

    private final World world;
    private double size = 59999968;
    private double centerX;
    private double centerZ;

    WorldBorder(World world) {
        this.world = world;
    }

    public double getSize() {
        return size;
    }

    /**
     * Applies the new side length at once.
     */
    public void setSize(double size) {
        this.size = size;
    }

    /**
     * The centre is a column: its Y is always 0.
     */
    public Location getCenter() {
        return new Location(world, centerX, 0, centerZ);
    }

    public void setCenter(Location location) {
        this.centerX = location.getX();
        this.centerZ = location.getZ();
    }
}
