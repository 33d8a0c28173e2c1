// Part of the stand-in for the Paper server and API: an in-memory world whose blocks are AIR until set.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public class World {

    /** Heights run from -64 up to 320, the top exclusive. */
    private static final int MIN_HEIGHT = -64;
    private static final int MAX_HEIGHT = 320;

    private final String name;
    private final Map<BlockPosition, Material> blocks = new HashMap<>();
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
     * Stores the block's kind; setting AIR forgets the block.
     */
    public void setType(int x, int y, int z, Material type) {
        BlockPosition position = new BlockPosition(x, y, z);
        if (type == Material.AIR) {
            blocks.remove(position);
        } else {
            blocks.put(position, type);
        }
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

    void addEntity(Entity entity) {
        entities.add(entity);
    }

    /**
     * The entities in this world that are spawned, not removed and not dead.
     */
    public List<Entity> getEntities() {
        entities.removeIf(entity -> !entity.isValid());
        return new ArrayList<>(entities);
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
