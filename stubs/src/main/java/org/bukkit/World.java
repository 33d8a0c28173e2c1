// Part of the stand-in for the Paper server and API: an in-memory world whose blocks are AIR until set.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class World {

    /** Heights run from -64 up to 320, the top exclusive. */
    private static final int MIN_HEIGHT = -64;
    private static final int MAX_HEIGHT = 320;

    private final String name;
    private final Map<BlockPosition, Material> blocks = new HashMap<>();
    private final Map<BlockPosition, Integer> ages = new HashMap<>();
    private final Map<BlockPosition, Inventory> inventories = new HashMap<>();
    /** Chunk coordinates of the chunks unloaded; every other chunk is loaded. */
    private final Set<List<Integer>> unloadedChunks = new HashSet<>();
    private final WorldBorder worldBorder = new WorldBorder(this);
    private final List<Entity> entities = new ArrayList<>();

    /** One block's coordinates, the key of the block maps. */
    private record BlockPosition(int x, int y, int z) {
    }

    World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0, 64, 0);
    }

    public int getMinHeight() {
        return MIN_HEIGHT;
    }

    public int getMaxHeight() {
        return MAX_HEIGHT;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(new BlockPosition(x, y, z), Material.AIR);
    }

    /**
     * Puts a new block of the kind given: a crop at age 0, a container with an empty inventory.
     * Setting AIR forgets the block.
     */
    public void setType(int x, int y, int z, Material type) {
        BlockPosition position = new BlockPosition(x, y, z);
        ages.remove(position);
        inventories.remove(position);
        if (type == Material.AIR) {
            blocks.remove(position);
            return;
        }
        blocks.put(position, type);
        if (type.isContainer()) {
            inventories.put(position, new Inventory(type == Material.HOPPER ? 5 : 27));
        }
    }

    /**
     * A copy of the block's state: Ageable for a crop, with its age.
     */
    public BlockData getBlockData(int x, int y, int z) {
        Material type = getType(x, y, z);
        if (type.getMaximumAge() > 0) {
            return new Ageable(type, ages.getOrDefault(new BlockPosition(x, y, z), 0));
        }
        return new BlockData(type);
    }

    /**
     * Makes the block what the data says, keeping its inventory when the kind stays the same.
     */
    public void setBlockData(int x, int y, int z, BlockData data) {
        if (getType(x, y, z) != data.getMaterial()) {
            setType(x, y, z, data.getMaterial());
        }
        if (data instanceof Ageable ageable) {
            ages.put(new BlockPosition(x, y, z), ageable.getAge());
        }
    }

    /**
     * A Container, with the block's own inventory, for a chest, barrel or hopper.
     */
    public BlockState getBlockState(int x, int y, int z) {
        Inventory inventory = inventories.get(new BlockPosition(x, y, z));
        Block block = getBlockAt(x, y, z);
        return inventory != null ? new Container(block, inventory) : new BlockState(block);
    }

    public Chunk getChunkAt(int chunkX, int chunkZ) {
        return new Chunk(this, chunkX, chunkZ);
    }

    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        return !unloadedChunks.contains(List.of(chunkX, chunkZ));
    }

    /**
     * Fires ChunkUnloadEvent, then marks the chunk unloaded; its blocks and entities stay.
     */
    public boolean unloadChunk(int chunkX, int chunkZ) {
        Bukkit.getPluginManager().callEvent(new ChunkUnloadEvent(getChunkAt(chunkX, chunkZ)));
        return unloadedChunks.add(List.of(chunkX, chunkZ));
    }

    /**
     * Puts the stack on the ground as an item entity.
     */
    public Item dropItemNaturally(Location location, ItemStack stack) {
        Item item = spawn(location, Item.class);
        item.setItemStack(stack);
        return item;
    }

    /**
     * The Y of the top non-air block in the column, or the lowest height when it is all air.
     */
    public int getHighestBlockYAt(Location location) {
        for (int y = MAX_HEIGHT - 1; y > MIN_HEIGHT; y--) {
            if (!getType(location.getBlockX(), y, location.getBlockZ()).isAir()) {
                return y;
            }
        }
        return MIN_HEIGHT;
    }

    /**
     * Makes an entity of the class given at the location; it stays one object for its whole life.
     */
    public <T extends Entity> T spawn(Location location, Class<T> entityClass) {
        try {
            var constructor = entityClass.getDeclaredConstructor(Location.class);
            constructor.setAccessible(true);
            T entity = constructor.newInstance(location);
            addEntity(entity);
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + entityClass.getSimpleName(), e);
        }
    }

    /**
     * Takes in an entity made here or moved here; a world drops those that have moved elsewhere.
     */
    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    /**
     * The entities in this world that are spawned, not removed and not dead.
     */
    public List<Entity> getEntities() {
        entities.removeIf(entity -> !entity.isValid() || entity.getWorld() != this);
        return new ArrayList<>(entities);
    }

    /**
     * The first non-air block that the ray passes through within the distance, or null. The ray
     * visits each block it crosses in order, the start block first.
     */
    public RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance) {
        double[] origin = {start.getX(), start.getY(), start.getZ()};
        double[] step = direction.clone().normalize().toArray();
        int[] block = {start.getBlockX(), start.getBlockY(), start.getBlockZ()};
        double[] nextCrossing = new double[3];
        double[] crossingGap = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            crossingGap[axis] = step[axis] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / step[axis]);
            double edge = step[axis] > 0 ? block[axis] + 1 - origin[axis] : origin[axis] - block[axis];
            nextCrossing[axis] = step[axis] == 0 ? Double.POSITIVE_INFINITY : edge * crossingGap[axis];
        }
        double travelled = 0;
        while (travelled <= maxDistance) {
            if (!getType(block[0], block[1], block[2]).isAir()) {
                return new RayTraceResult(getBlockAt(block[0], block[1], block[2]));
            }
            int axis = nextCrossing[0] < nextCrossing[1]
                    ? (nextCrossing[0] < nextCrossing[2] ? 0 : 2)
                    : (nextCrossing[1] < nextCrossing[2] ? 1 : 2);
            travelled = nextCrossing[axis];
            nextCrossing[axis] += crossingGap[axis];
            block[axis] += step[axis] > 0 ? 1 : -1;
        }
        return null;
    }

    public <T extends Entity> List<T> getEntitiesByClass(Class<T> entityClass) {
        return getEntities().stream().filter(entityClass::isInstance).map(entityClass::cast).toList();
    }

    /** Particles belong to the game client, so the stand-in draws nothing. */
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra) {
    }

    /** Particles with extra data belong to the game client too. */
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra, T data) {
    }

    /** Sounds belong to the game client, so the stand-in plays nothing. */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }
}
