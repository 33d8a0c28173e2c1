package com.sylatro;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tracks live bots keyed by the armor stand's entity UUID, not by owner UUID, so owner lookups
 * scan every entry. spawnBot keeps at most one bot per owner.
 */
public class MiningBotManager {
    private final JavaPlugin plugin;
    private final Map<UUID, MiningBotEntity> activeBots;
    private final OreDetector oreDetector;
    private BukkitTask updateTask;
    private BukkitTask miningTask;

    public MiningBotManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.activeBots = new HashMap<>();
        this.oreDetector = new OreDetector();
    }

    /**
     * Existing stands are reattached before the timers start, so the first tick already covers
     * them. Ticking runs every tick; mining runs every 20 ticks.
     */
    public void startTasks() {
        // Load existing bots
        loadExistingBots();

        // Bot update task - every tick
        updateTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (MiningBotEntity bot : activeBots.values()) {
                    bot.tick();
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);

        // Mining task - check for ores every second
        miningTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (MiningBotEntity bot : activeBots.values()) {
                    if (bot.isActive()) {
                        performMining(bot);
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 20L); // Every second (20 ticks)
    }

    private void performMining(MiningBotEntity bot) {
        Player owner = Bukkit.getPlayer(bot.getOwnerId());
        // Bots whose owner is offline or unknown stay registered and keep ticking but skip mining.
        if (owner != null && owner.isOnline()) {
            oreDetector.mineNearbyOres(bot, owner);
        }
        // If owner is not online or doesn't exist, we'll keep the bot but it won't mine
    }

    public MiningBotEntity spawnBot(Player owner, Location location) {
        return spawnBot(owner, location, null); // New bot, no inventory to load
    }

    /**
     * Any bot the owner already has is removed first. A null botItem leaves the new bot's
     * inventory empty.
     */
    public MiningBotEntity spawnBot(Player owner, Location location, ItemStack botItem) {
        // Remove existing bot for this player
        removeBot(owner.getUniqueId());

        // Create armor stand
        ArmorStand armorStand = location.getWorld().spawn(location, ArmorStand.class);
        MiningBotEntity bot = new MiningBotEntity(armorStand, owner.getUniqueId());

        // Load inventory from item if provided
        if (botItem != null) {
            MiningBotItem.loadInventoryFromItem(botItem, bot.getInventory());
        }

        // Keyed by the stand's UUID so getBotByEntity can resolve a clicked or damaged entity
        // directly.
        activeBots.put(armorStand.getUniqueId(), bot);

        plugin.getLogger().info("Spawned mining bot for player: " + owner.getName());
        return bot;
    }

    /**
     * Removes only the first bot found for the owner, and does nothing if none exists. The entity
     * is removed before the map entry is dropped.
     */
    public void removeBot(UUID ownerId) {
        MiningBotEntity toRemove = null;
        UUID entityToRemove = null;

        for (Map.Entry<UUID, MiningBotEntity> entry : activeBots.entrySet()) {
            if (entry.getValue().getOwnerId().equals(ownerId)) {
                toRemove = entry.getValue();
                entityToRemove = entry.getKey();
                break;
            }
        }

        if (toRemove != null) {
            toRemove.remove();
            activeBots.remove(entityToRemove);
        }
    }

    public MiningBotEntity getBotByEntity(Entity entity) {
        return activeBots.get(entity.getUniqueId());
    }

    /**
     * Returns null when the owner has no bot.
     */
    public MiningBotEntity getBotByOwner(UUID ownerId) {
        for (MiningBotEntity bot : activeBots.values()) {
            if (bot.getOwnerId().equals(ownerId)) {
                return bot;
            }
        }
        return null;
    }

    /**
     * Tasks are cancelled before the bots are put away, so no tick runs against a bot that is no
     * longer tracked. The null checks cover shutdown before startTasks.
     */
    public void shutdown() {
        // Stop tasks
        if (updateTask != null) {
            updateTask.cancel();
        }
        if (miningTask != null) {
            miningTask.cancel();
        }

        // Bots stay in the world with their contents kept on the stand, so that loadExistingBots
        // takes them up again at the next start and no owner loses a bot or what it mined.
        for (MiningBotEntity bot : activeBots.values()) {
            bot.saveInventory();
        }

        activeBots.clear();
    }

    /**
     * Only entities the server currently has loaded are found. Stands with no readable owner are
     * skipped.
     */
    private void loadExistingBots() {
        // Find all armor stands that are mining bots and reattach them
        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                // Both checks must pass, so a marked entity of another type is never taken up as a
                // stand.
                if (MiningBotEntity.isMiningBot(entity) && entity instanceof ArmorStand armorStand) {
                    UUID ownerId = MiningBotEntity.getBotOwner(entity);
                    if (ownerId != null) {
                        MiningBotEntity bot = new MiningBotEntity(armorStand, ownerId);
                        bot.loadInventory();
                        activeBots.put(entity.getUniqueId(), bot);
                        plugin.getLogger().info("Loaded existing mining bot for player: " + ownerId);
                    }
                }
            }
        }
    }
}
