/*
 * Reads the plugin's configuration file, fills in any missing keys with built-in defaults and
 * writes them back, then caches typed values in fields that the getters return. Loading runs once
 * in the constructor and again on each reloadConfig call, so getters always reflect the most
 * recent load. Some values are adjusted while caching: the vertical radius is capped by the
 * horizontal one, the task interval and scan count are raised to at least 1, and storage names
 * become Material values with unknown names skipped.
 */
package com.sylatro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class ConfigManager {

    /**
     * Owning plugin, whose config file, save and reload methods and logger are used on every load.
     */
    private final JavaPlugin plugin;

    // Config keys
    private static final String KEY_BEE_COOLDOWN = "bee.cooldown-seconds";
    /**
     * Keys are dotted Bukkit paths, so this one is the key growth-time-seconds inside the bee
     * section of the YAML file.
     */
    private static final String KEY_BEE_GROWTH_TIME = "bee.growth-time-seconds";
    private static final String KEY_BEE_DETECTION_RADIUS = "bee.detection-radius";
    private static final String KEY_BEE_DETECTION_RADIUS_VERTICAL = "bee.detection-radius-vertical";
    private static final String KEY_BEE_LIMIT_PER_CHUNK = "bee.max-bees-per-chunk";
    private static final String KEY_BEE_SCAN_RETRY = "bee.scan-retry-seconds";

    private static final String KEY_PARTICLES_ENABLED = "particles.enabled";
    private static final String KEY_PARTICLES_GROWTH = "particles.growth-particles";
    private static final String KEY_PARTICLES_COMPLETION = "particles.completion-particles";

    private static final String KEY_HARVEST_ENABLED = "harvest.enabled";
    private static final String KEY_HARVEST_STORAGE_PRIORITY = "harvest.storage-priority";
    private static final String KEY_HARVEST_SEARCH_RADIUS = "harvest.storage-search-radius";

    private static final String KEY_TASK_INTERVAL = "task.interval-ticks";
    private static final String KEY_MAX_SCANS_PER_CYCLE = "performance.max-scans-per-cycle";

    // Default values
    private static final int DEFAULT_BEE_COOLDOWN = 30; // 30초
    private static final int DEFAULT_BEE_GROWTH_TIME = 5; // 5초
    private static final int DEFAULT_BEE_DETECTION_RADIUS = 15;
    private static final int DEFAULT_BEE_DETECTION_RADIUS_VERTICAL = 5;
    private static final int DEFAULT_BEE_LIMIT_PER_CHUNK = 3;
    private static final int DEFAULT_BEE_SCAN_RETRY = 10;

    private static final boolean DEFAULT_PARTICLES_ENABLED = true;
    private static final boolean DEFAULT_PARTICLES_GROWTH = true;
    private static final boolean DEFAULT_PARTICLES_COMPLETION = true;

    private static final boolean DEFAULT_HARVEST_ENABLED = true;
    /**
     * Names are upper-cased and matched against Material when loaded, and their order is kept in
     * the cached list.
     */
    private static final List<String> DEFAULT_HARVEST_STORAGE_PRIORITY = Arrays.asList("CHEST", "HOPPER", "BARREL");
    private static final int DEFAULT_HARVEST_SEARCH_RADIUS = 10;

    /**
     * Measured in server ticks, so 20 is about one second at the normal tick rate.
     */
    private static final long DEFAULT_TASK_INTERVAL = 20L;
    private static final int DEFAULT_MAX_SCANS_PER_CYCLE = 4;

    // Cached values
    private int beeCooldown;
    private int beeGrowthTime;
    private int beeDetectionRadius;
    /**
     * Never larger than beeDetectionRadius after a load.
     */
    private int beeDetectionRadiusVertical;
    private int beeLimitPerChunk;
    private int scanRetrySeconds;

    private boolean particlesEnabled;
    private boolean growthParticles;
    private boolean completionParticles;

    private boolean harvestEnabled;
    /**
     * Holds only names that matched a Material, in the order they appear in the config list.
     */
    private List<Material> harvestStorageMaterials;
    private int harvestSearchRadius;

    /**
     * At least 1 after a load.
     */
    private long taskInterval;
    private int maxScansPerCycle;

    /**
     * Loads straight away, so every getter holds a config value as soon as construction finishes.
     */
    public ConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
        loadConfig();
    }

    /**
     * The order matters: saveDefaultConfig writes the bundled file only when none exists,
     * reloadConfig re-reads the file so edits made while the server ran are seen, and the missing
     * keys are filled and saved before any value is read.
     */
    public void loadConfig() {
        plugin.saveDefaultConfig();
        plugin.reloadConfig();

        FileConfiguration config = plugin.getConfig();

        // Set defaults if not present
        setDefaults(config);

        // Save config to add new defaults
        plugin.saveConfig();

        // Load cached values
        this.beeCooldown = config.getInt(KEY_BEE_COOLDOWN, DEFAULT_BEE_COOLDOWN);
        // getInt falls back to the default when the key is absent or not a number, and no range
        // check is applied, so a negative value passes through unchanged.
        this.beeGrowthTime = config.getInt(KEY_BEE_GROWTH_TIME, DEFAULT_BEE_GROWTH_TIME);
        this.beeDetectionRadius = config.getInt(KEY_BEE_DETECTION_RADIUS, DEFAULT_BEE_DETECTION_RADIUS);
        // Example: radius 15 with vertical 20 gives 15, while radius 15 with vertical 5 keeps 5.
        this.beeDetectionRadiusVertical = Math.min(this.beeDetectionRadius,
            config.getInt(KEY_BEE_DETECTION_RADIUS_VERTICAL, DEFAULT_BEE_DETECTION_RADIUS_VERTICAL));
        this.beeLimitPerChunk = config.getInt(KEY_BEE_LIMIT_PER_CHUNK, DEFAULT_BEE_LIMIT_PER_CHUNK);
        this.scanRetrySeconds = config.getInt(KEY_BEE_SCAN_RETRY, DEFAULT_BEE_SCAN_RETRY);

        this.particlesEnabled = config.getBoolean(KEY_PARTICLES_ENABLED, DEFAULT_PARTICLES_ENABLED);
        this.growthParticles = config.getBoolean(KEY_PARTICLES_GROWTH, DEFAULT_PARTICLES_GROWTH);
        this.completionParticles = config.getBoolean(KEY_PARTICLES_COMPLETION, DEFAULT_PARTICLES_COMPLETION);

        this.harvestEnabled = config.getBoolean(KEY_HARVEST_ENABLED, DEFAULT_HARVEST_ENABLED);
        this.harvestSearchRadius = config.getInt(KEY_HARVEST_SEARCH_RADIUS, DEFAULT_HARVEST_SEARCH_RADIUS);

        // Example: a configured 0 or -5 becomes 1, and the default stays 20.
        this.taskInterval = Math.max(1L, config.getLong(KEY_TASK_INTERVAL, DEFAULT_TASK_INTERVAL));
        // Same floor as above: 0 or a negative count becomes 1.
        this.maxScansPerCycle = Math.max(1, config.getInt(KEY_MAX_SCANS_PER_CYCLE, DEFAULT_MAX_SCANS_PER_CYCLE));

        // Load storage materials
        this.harvestStorageMaterials = new ArrayList<>();
        // A fresh list is built on each load, so entries from an earlier load never linger. Names
        // are upper-cased first, so "chest" matches CHEST.
        for (String storageName : config.getStringList(KEY_HARVEST_STORAGE_PRIORITY)) {
            try {
                harvestStorageMaterials.add(Material.valueOf(storageName.toUpperCase()));
            } catch (IllegalArgumentException e) {
                // The bad entry is logged and skipped while the remaining names still load, so a
                // list with only invalid names leaves the cache empty.
                plugin.getLogger().warning("Invalid storage type in config: " + storageName);
            }
        }
    }

    /**
     * Writes a default only where a key is absent, so an existing value is never overwritten, even
     * one that is invalid.
     */
    private void setDefaults(FileConfiguration config) {
        if (!config.contains(KEY_BEE_COOLDOWN)) {
            config.set(KEY_BEE_COOLDOWN, DEFAULT_BEE_COOLDOWN);
        }
        if (!config.contains(KEY_BEE_GROWTH_TIME)) {
            config.set(KEY_BEE_GROWTH_TIME, DEFAULT_BEE_GROWTH_TIME);
        }
        if (!config.contains(KEY_BEE_DETECTION_RADIUS)) {
            config.set(KEY_BEE_DETECTION_RADIUS, DEFAULT_BEE_DETECTION_RADIUS);
        }
        if (!config.contains(KEY_BEE_DETECTION_RADIUS_VERTICAL)) {
            config.set(KEY_BEE_DETECTION_RADIUS_VERTICAL, DEFAULT_BEE_DETECTION_RADIUS_VERTICAL);
        }
        if (!config.contains(KEY_BEE_LIMIT_PER_CHUNK)) {
            config.set(KEY_BEE_LIMIT_PER_CHUNK, DEFAULT_BEE_LIMIT_PER_CHUNK);
        }
        if (!config.contains(KEY_BEE_SCAN_RETRY)) {
            config.set(KEY_BEE_SCAN_RETRY, DEFAULT_BEE_SCAN_RETRY);
        }

        if (!config.contains(KEY_PARTICLES_ENABLED)) {
            config.set(KEY_PARTICLES_ENABLED, DEFAULT_PARTICLES_ENABLED);
        }
        if (!config.contains(KEY_PARTICLES_GROWTH)) {
            config.set(KEY_PARTICLES_GROWTH, DEFAULT_PARTICLES_GROWTH);
        }
        if (!config.contains(KEY_PARTICLES_COMPLETION)) {
            config.set(KEY_PARTICLES_COMPLETION, DEFAULT_PARTICLES_COMPLETION);
        }

        if (!config.contains(KEY_HARVEST_ENABLED)) {
            config.set(KEY_HARVEST_ENABLED, DEFAULT_HARVEST_ENABLED);
        }
        if (!config.contains(KEY_HARVEST_STORAGE_PRIORITY)) {
            config.set(KEY_HARVEST_STORAGE_PRIORITY, DEFAULT_HARVEST_STORAGE_PRIORITY);
        }
        if (!config.contains(KEY_HARVEST_SEARCH_RADIUS)) {
            config.set(KEY_HARVEST_SEARCH_RADIUS, DEFAULT_HARVEST_SEARCH_RADIUS);
        }

        if (!config.contains(KEY_TASK_INTERVAL)) {
            config.set(KEY_TASK_INTERVAL, DEFAULT_TASK_INTERVAL);
        }
        if (!config.contains(KEY_MAX_SCANS_PER_CYCLE)) {
            config.set(KEY_MAX_SCANS_PER_CYCLE, DEFAULT_MAX_SCANS_PER_CYCLE);
        }
    }

    /**
     * Re-runs the full load, including saving any keys that have gone missing since the last load.
     */
    public void reloadConfig() {
        loadConfig();
    }

    // Getters
    public int getBeeCooldown() { return beeCooldown; }
    public int getBeeGrowthTime() { return beeGrowthTime; }
    public int getBeeDetectionRadius() { return beeDetectionRadius; }
    public int getBeeDetectionRadiusVertical() { return beeDetectionRadiusVertical; }
    public int getBeeLimitPerChunk() { return beeLimitPerChunk; }
    public int getScanRetrySeconds() { return scanRetrySeconds; }

    public boolean isParticlesEnabled() { return particlesEnabled; }
    /**
     * Both switches must be on: with particles.enabled false and growth-particles true, this
     * returns false.
     */
    public boolean isGrowthParticlesEnabled() { return particlesEnabled && growthParticles; }
    public boolean isCompletionParticlesEnabled() { return particlesEnabled && completionParticles; }

    public boolean isHarvestEnabled() { return harvestEnabled; }
    /**
     * Returns the cached list itself, not a copy. A reload assigns a new list, so a reference held
     * from before the reload keeps the old entries.
     */
    public List<Material> getHarvestStorageMaterials() { return harvestStorageMaterials; }
    public int getHarvestSearchRadius() { return harvestSearchRadius; }

    public long getTaskInterval() { return taskInterval; }
    public int getMaxScansPerCycle() { return maxScansPerCycle; }
}
