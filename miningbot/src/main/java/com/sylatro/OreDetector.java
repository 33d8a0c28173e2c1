package com.sylatro;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Each call scans the bot's chunk and picks the closest visible ore within 10 blocks that was not
 * mined in the last 3 seconds. It then breaks the ore over a short animation and moves the drops
 * into the bot's inventory.
 */
public class OreDetector {
    private static final Set<Material> ORE_TYPES = Set.of(
            Material.COAL_ORE, Material.DEEPSLATE_COAL_ORE,
            Material.COPPER_ORE, Material.DEEPSLATE_COPPER_ORE,
            Material.IRON_ORE, Material.DEEPSLATE_IRON_ORE,
            Material.GOLD_ORE, Material.DEEPSLATE_GOLD_ORE,
            Material.REDSTONE_ORE, Material.DEEPSLATE_REDSTONE_ORE,
            Material.LAPIS_ORE, Material.DEEPSLATE_LAPIS_ORE,
            Material.DIAMOND_ORE, Material.DEEPSLATE_DIAMOND_ORE,
            Material.EMERALD_ORE, Material.DEEPSLATE_EMERALD_ORE,
            Material.NETHER_GOLD_ORE, Material.NETHER_QUARTZ_ORE,
            Material.ANCIENT_DEBRIS
    );

    // Track recently mined blocks to prevent bots from mining the same block
    private final Map<Location, Long> lastMinedBlocks = new HashMap<>();
    /**
     * Milliseconds, compared against System.currentTimeMillis().
     */
    private static final long MINING_COOLDOWN = 3000; // 3 seconds

    public void mineNearbyOres(MiningBotEntity bot, Player owner) {
        Location botLocation = bot.getEntity().getLocation();
        World world = botLocation.getWorld();

        if (world == null) return;

        // Clean up old mining cooldowns
        cleanupOldEntries();

        // Only scan the chunk the bot is in
        Chunk chunk = botLocation.getChunk();
        // The scan covers the full height of the chunk, 16 × 16 × (max − min height) blocks. For a
        // world from -64 to 320 that is 16 × 16 × 384 = 98,304 blocks on every call.
        List<Block> visibleOres = findVisibleOres(chunk, botLocation);

        if (!visibleOres.isEmpty()) {
            // Find the closest ore
            Block targetOre = findClosestOre(visibleOres, botLocation);
            if (targetOre != null && canMineBlock(targetOre.getLocation())) {
                mineOre(bot, targetOre);
            }
        }
    }

    /**
     * Chunk coordinates times 16 give the first block, so chunk 3 covers x 48..63 and chunk -1
     * covers -16..-1.
     */
    private List<Block> findVisibleOres(Chunk chunk, Location botLocation) {
        List<Block> visibleOres = new ArrayList<>();
        World world = chunk.getWorld();

        // Only check the chunk area
        int chunkX = chunk.getX() * 16;
        int chunkZ = chunk.getZ() * 16;

        for (int x = chunkX; x < chunkX + 16; x++) {
            for (int z = chunkZ; z < chunkZ + 16; z++) {
                // The max height is exclusive, so the top valid layer is max − 1.
                for (int y = world.getMinHeight(); y < world.getMaxHeight(); y++) {
                    Block block = world.getBlockAt(x, y, z);

                    if (ORE_TYPES.contains(block.getType())) {
                        // Simple visibility check - block must be near air or the bot's direct line of sight
                        if (isOreVisible(block, botLocation)) {
                            visibleOres.add(block);
                        }
                    }
                }
            }
        }

        return visibleOres;
    }

    /**
     * The ray test runs first. Ores hidden from the bot still count when they touch air or liquid.
     */
    private boolean isOreVisible(Block ore, Location botLocation) {
        // The ray aims at the block's centre rather than its lower corner.
        Location oreLocation = ore.getLocation().add(0.5, 0.5, 0.5);

        // Quick check: if there's a clear line of sight to the bot, it's visible
        if (hasLineOfSight(botLocation, oreLocation)) {
            return true;
        }

        // Check if any adjacent block is air or liquid (exposed to air)
        return isExposedToAir(ore);
    }

    private boolean hasLineOfSight(Location from, Location to) {
        World world = from.getWorld();
        if (world == null || !world.equals(to.getWorld())) return false;

        Vector direction = to.toVector().subtract(from.toVector()).normalize();
        // The ray's length equals the distance, so blocks beyond the target are never reported.
        RayTraceResult result = world.rayTraceBlocks(from, direction, from.distance(to));

        // Line of sight is clear if we hit nothing or we hit the target block
        if (result == null) return true;

        Block hitBlock = result.getHitBlock();
        // A hit on the ore block itself still counts as clear. Any other block in between hides
        // the ore.
        return hitBlock != null && hitBlock.getLocation().equals(to.getBlock().getLocation());
    }

    /**
     * Only the six face neighbours count, never diagonals. Liquid counts as exposed.
     */
    private boolean isExposedToAir(Block ore) {
        Location oreLocation = ore.getLocation();

        // Check if any of the 6 adjacent blocks is air or liquid
        Location[] adjacentLocations = {
                oreLocation.clone().add(1, 0, 0),
                oreLocation.clone().add(-1, 0, 0),
                oreLocation.clone().add(0, 1, 0),
                oreLocation.clone().add(0, -1, 0),
                oreLocation.clone().add(0, 0, 1),
                oreLocation.clone().add(0, 0, -1)
        };

        for (Location loc : adjacentLocations) {
            Block adjacentBlock = loc.getBlock();
            if (adjacentBlock.getType() == Material.AIR ||
                adjacentBlock.getType() == Material.CAVE_AIR ||
                adjacentBlock.getType() == Material.VOID_AIR ||
                adjacentBlock.isLiquid()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Distance is measured from the block's corner. Ties keep the earlier ore, and the result is
     * null when nothing lies within 10 blocks.
     */
    private Block findClosestOre(List<Block> ores, Location botLocation) {
        Block closest = null;
        double closestDistance = Double.MAX_VALUE;

        for (Block ore : ores) {
            double distance = ore.getLocation().distance(botLocation);
            if (distance < closestDistance && distance <= 10) { // Only consider ores within 10 blocks
                closest = ore;
                closestDistance = distance;
            }
        }

        return closest;
    }

    /**
     * The comparison is strict: a block mined at t=1000 becomes minable again from t=4001.
     */
    private boolean canMineBlock(Location location) {
        Long lastMined = lastMinedBlocks.get(location);
        if (lastMined == null) {
            return true;
        }

        return System.currentTimeMillis() - lastMined > MINING_COOLDOWN;
    }

    private void mineOre(MiningBotEntity bot, Block ore) {
        Location oreLocation = ore.getLocation();
        Location botLocation = bot.getEntity().getLocation();

        // Mark this block as being mined
        lastMinedBlocks.put(oreLocation, System.currentTimeMillis());

        // Calculate direction to face the ore
        Vector direction = oreLocation.toVector().subtract(botLocation.toVector()).normalize();

        // Make the bot look at the ore
        Location newLookDirection = botLocation.clone();
        // setDirection sets only yaw and pitch, so this teleport rotates the stand in place.
        newLookDirection.setDirection(direction);
        bot.getEntity().teleport(newLookDirection);

        // Create block breaking animation
        World world = ore.getWorld();
        Sound digSound = Sound.BLOCK_STONE_HIT;

        // Play initial mining sound
        world.playSound(oreLocation, digSound, 1.0f, 1.0f);

        // Create breaking progress animation
        new BukkitRunnable() {
            // Runs at ticks 0, 2, …, 18, so the ore breaks on the tenth run, 18 ticks after it
            // starts. That is before the next mining pass 20 ticks later.
            int stage = 0;
            final int maxStages = 10; // 10 stages of breaking

            @Override
            public void run() {
                // Stops early if the stand is gone or the block was already broken.
                if (!bot.getEntity().isValid() || ore.getType() == Material.AIR) {
                    cancel();
                    return;
                }

                // Show breaking particles on the actual block
                Location particleLoc = oreLocation.clone().add(0.5, 0.5, 0.5);

                // Block breaking particles
                world.spawnParticle(Particle.BLOCK,
                        particleLoc, 5, 0.3, 0.3, 0.3, 0.1,
                        ore.getBlockData());

                // Play mining sound periodically
                if (stage % 3 == 0) {
                    // The sound plays on stages 0, 3, 6 and 9, with pitch rising from 1.0 to 1.9.
                    world.playSound(oreLocation, digSound, 0.8f, 1.0f + (stage * 0.1f));
                }

                stage++;

                // After enough stages, break the block
                if (stage >= maxStages) {
                    // Final break sound
                    world.playSound(oreLocation, Sound.BLOCK_STONE_BREAK, 1.0f, 1.0f);

                    // Final break particles
                    world.spawnParticle(Particle.BLOCK,
                            particleLoc, 15, 0.4, 0.4, 0.4, 0.2,
                            ore.getBlockData());

                    // Collect drops into bot inventory
                    Collection<ItemStack> drops = ore.getDrops();
                    // Drops are read before the block becomes air, since they depend on the
                    // current block type.
                    for (ItemStack drop : drops) {
                        // addItem returns whatever did not fit. The map is empty when everything
                        // was stored.
                        HashMap<Integer, ItemStack> leftover = bot.getInventory().addItem(drop);
                        if (!leftover.isEmpty()) {
                            // If inventory is full, drop on ground near the bot
                            for (ItemStack leftoverItem : leftover.values()) {
                                world.dropItemNaturally(botLocation, leftoverItem);
                            }
                        }
                    }

                    // Break the block
                    ore.setType(Material.AIR);

                    // Success sounds and particles
                    world.playSound(botLocation, Sound.ENTITY_ITEM_PICKUP, 0.5f, 1.2f);
                    // add changes botLocation in place; this is its last use.
                    world.spawnParticle(Particle.HAPPY_VILLAGER,
                            botLocation.add(0, 1, 0), 3, 0.3, 0.3, 0.3, 0);

                    cancel();
                }
            }
        }.runTaskTimer(Main.getPlugin(Main.class), 0L, 2L); // Update every 2 ticks
    }

    /**
     * Keeps the map limited to blocks mined within the cooldown window.
     */
    private void cleanupOldEntries() {
        long currentTime = System.currentTimeMillis();
        lastMinedBlocks.entrySet().removeIf(entry -> currentTime - entry.getValue() > MINING_COOLDOWN);
    }
}
