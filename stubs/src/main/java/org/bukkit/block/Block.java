// Part of the stand-in for the Paper server and API: one block of a world, read and written through the world.
package org.bukkit.block;

import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

/**
 * A handle on a position; two handles on the same position are equal and see the same block.
 */
public class Block {

    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Material getType() {
        return world.getType(x, y, z);
    }

    public void setType(Material type) {
        world.setType(x, y, z, type);
    }

    public BlockData getBlockData() {
        return world.getBlockData(x, y, z);
    }

    public void setBlockData(BlockData data) {
        world.setBlockData(x, y, z, data);
    }

    public BlockState getState() {
        return world.getBlockState(x, y, z);
    }

    /**
     * One item of the block's own kind; none for air.
     */
    public Collection<ItemStack> getDrops() {
        Material type = getType();
        return type.isAir() ? List.of() : List.of(new ItemStack(type));
    }

    /** Solid blocks are collidable; air, liquids and plants are not. */
    public boolean isCollidable() {
        return getType().isSolid();
    }

    public boolean isLiquid() {
        return getType().isLiquid();
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Block getRelative(int dx, int dy, int dz) {
        return world.getBlockAt(x + dx, y + dy, z + dz);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Block that && world == that.world && x == that.x && y == that.y && z == that.z;
    }

    @Override
    public int hashCode() {
        return ((x * 31 + y) * 31 + z) * 31 + world.hashCode();
    }
}
