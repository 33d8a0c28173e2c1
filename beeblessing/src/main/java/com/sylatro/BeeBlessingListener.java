/*
 * Sends bees to nearby crops on a repeating scheduler task, where each bee either finishes a
 * crop's growth or harvests it into nearby storage. Each cycle scans bees across all worlds and
 * skips any that are busy, cooling down or waiting for a rescan. For the rest it picks a random
 * crop in a box around the bee, preferring ripe crops when harvesting is enabled. Busy bees are
 * tracked by UUID, with a per-chunk counter capping how many work in one chunk; once the
 * configured growth time passes, the crop is grown or harvested and the bee gets a cooldown.
 * startBeeTask begins the cycle and stopBeeTask cancels it and clears all state.
 */
package com.sylatro;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.block.data.Ageable;
import org.bukkit.entity.Bee;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public class BeeBlessingListener implements Listener {

    private final JavaPlugin plugin;
    private final ConfigManager configManager;

    /**
     * Null until startBeeTask runs, so stopBeeTask only cancels it when it has been set.
     */
    private BukkitTask beeTask;

    /**
     * Presence of a bee's UUID here marks it busy, so processBee skips it; entries are removed
     * only inside processActiveGrowth.
     */
    private final Map<UUID, BeeGrowthData> activeBees = new HashMap<>();
    /**
     * Epoch-millisecond time until which a bee may not be rescanned after finishing a job; pruned
     * by cleanupExpiredEntries.
     */
    private final Map<UUID, Long> beesCooldown = new HashMap<>();
    /**
     * Epoch-millisecond time before which a bee whose last scan found no crop is not scanned
     * again.
     */
    private final Map<UUID, Long> scanRetryTimes = new HashMap<>();

    /**
     * Keyed by getChunkKey of the bee's position when targeting began, not the crop's chunk; only
     * positive counts are stored.
     */
    private final Map<String, Integer> activeBeesPerChunk = new HashMap<>();

    /**
     * Upper bound on line particles for long lines; short lines are limited instead by the
     * 0.5-block minimum spacing.
     */
    private static final int MAX_LINE_PARTICLES = 12;

    private static final Set<Material> GROWABLE_CROPS = EnumSet.of(
            Material.WHEAT,
            Material.CARROTS,
            Material.POTATOES,
            Material.BEETROOTS,
            Material.NETHER_WART,
            Material.COCOA,
            Material.SWEET_BERRY_BUSH,
            Material.BAMBOO,
            Material.SUGAR_CANE,
            Material.CACTUS,
            Material.PUMPKIN_STEM,
            Material.MELON_STEM
    );

    /**
     * Only these crops are harvest targets; a fully grown berry bush or stem in GROWABLE_CROPS is
     * ignored by the scan.
     */
    private static final Set<Material> HARVESTABLE_CROPS = EnumSet.of(
            Material.WHEAT,
            Material.CARROTS,
            Material.POTATOES,
            Material.BEETROOTS,
            Material.NETHER_WART,
            Material.COCOA
    );

    /**
     * Plants that grow by adding a block on top. Their block data is Ageable too, but that age
     * only times the next block (and for bamboo sets the stalk's thickness), so they are checked
     * before the Ageable crops.
     */
    private static final Set<Material> TALL_PLANTS = EnumSet.of(
            Material.SUGAR_CANE,
            Material.BAMBOO,
            Material.CACTUS
    );

    private record CropTarget(Block block, boolean harvesting) {
    }

    /**
     * startTime is the epoch millisecond when targeting began, and the growth delay is measured
     * from it.
     */
    private static class BeeGrowthData {
        final Bee bee;
        final Block targetCrop;
        final String chunkKey;
        final long startTime;
        final boolean isHarvesting;

        BeeGrowthData(Bee bee, Block targetCrop, String chunkKey, long startTime, boolean isHarvesting) {
            this.bee = bee;
            this.targetCrop = targetCrop;
            this.chunkKey = chunkKey;
            this.startTime = startTime;
            this.isHarvesting = isHarvesting;
        }
    }

    public BeeBlessingListener(JavaPlugin plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    /**
     * The period is given to runTaskTimer in server ticks, and the first run happens with no
     * delay.
     */
    public void startBeeTask() {
        beeTask = new BukkitRunnable() {
            @Override
            public void run() {
                processBees();
            }
        }.runTaskTimer(plugin, 0L, configManager.getTaskInterval());
    }

    public void stopBeeTask() {
        if (beeTask != null) {
            beeTask.cancel();
        }

        // Clearing every map means a later startBeeTask begins with no busy bees, cooldowns or
        // chunk counts.
        activeBees.clear();
        beesCooldown.clear();
        scanRetryTimes.clear();
        activeBeesPerChunk.clear();
    }

    @EventHandler
    public void onChunkUnload(ChunkUnloadEvent event) {
        // The key built from the Chunk matches the one built from a Location inside it, so the
        // right counter is dropped.
        activeBeesPerChunk.remove(getChunkKey(event.getChunk()));
    }

    /**
     * The scan budget counts only bees that actually scanned and is shared across all worlds. With
     * a limit of 5, the fifth scan breaks out of both loops and the remaining bees wait for the
     * next cycle. A limit of zero or less still allows one scan, because the decrement happens
     * after that scan.
     */
    private void processBees() {
        long now = System.currentTimeMillis();
        int scansRemaining = configManager.getMaxScansPerCycle();

        worldLoop:
        for (World world : plugin.getServer().getWorlds()) {
            for (Bee bee : world.getEntitiesByClass(Bee.class)) {
                if (processBee(bee, now) && --scansRemaining <= 0) break worldLoop;
            }
        }

        // Runs after scanning, so with a growth time of 0 a bee targeted this cycle completes in
        // the same cycle.
        processActiveGrowth();
        cleanupExpiredEntries(now);
    }

    /**
     * Returns true when a scan ran, whether or not a crop was found, so that every scan spends
     * budget; skipped bees return false.
     */
    private boolean processBee(Bee bee, long now) {
        UUID beeId = bee.getUniqueId();

        if (activeBees.containsKey(beeId)) {
            return false;
        }

        Long cooldownUntil = beesCooldown.get(beeId);
        if (cooldownUntil != null && cooldownUntil > now) {
            return false;
        }

        Long retryAt = scanRetryTimes.get(beeId);
        if (retryAt != null && retryAt > now) {
            return false;
        }

        if (!bee.isValid() || bee.isDead()) {
            return false;
        }

        Location beeLocation = bee.getLocation();
        String chunkKey = getChunkKey(beeLocation);

        // The limit is checked against the bee's current chunk before the costly block scan.
        int beesInChunk = activeBeesPerChunk.getOrDefault(chunkKey, 0);
        if (beesInChunk >= configManager.getBeeLimitPerChunk()) {
            return false;
        }

        CropTarget target = findTargetCrop(beeLocation);

        if (target == null) {
            // Seconds are converted to milliseconds; a retry of 10 seconds sets now + 10000.
            scanRetryTimes.put(beeId, now + (configManager.getScanRetrySeconds() * 1000L));
        } else {
            scanRetryTimes.remove(beeId);
            startBeeTargeting(bee, chunkKey, target);
        }

        return true;
    }

    /**
     * Scans a column box of side 2r+1 around the bee and keeps one harvest candidate and one grow
     * candidate by reservoir sampling. The k-th candidate replaces the kept one with probability
     * 1/k, so with three candidates the first is kept, the second replaces it half the time, the
     * third a third of the time, and each ends with chance 1/3 without storing a list.
     */
    private CropTarget findTargetCrop(Location beeLocation) {
        World world = beeLocation.getWorld();
        if (world == null) return null;

        int horizontalRadius = configManager.getBeeDetectionRadius();
        int verticalRadius = configManager.getBeeDetectionRadiusVertical();
        boolean harvestEnabled = configManager.isHarvestEnabled();

        int centerX = beeLocation.getBlockX();
        int centerY = beeLocation.getBlockY();
        int centerZ = beeLocation.getBlockZ();

        int minY = Math.max(world.getMinHeight(), centerY - verticalRadius);
        // getMaxHeight is exclusive, hence the minus one; both bounds are clamped so the loop
        // never reads outside the world.
        int maxY = Math.min(world.getMaxHeight() - 1, centerY + verticalRadius);

        ThreadLocalRandom random = ThreadLocalRandom.current();

        int harvestX = 0, harvestY = 0, harvestZ = 0, harvestCount = 0;
        int growX = 0, growY = 0, growZ = 0, growCount = 0;

        for (int dx = -horizontalRadius; dx <= horizontalRadius; dx++) {
            for (int dz = -horizontalRadius; dz <= horizontalRadius; dz++) {
                int x = centerX + dx;
                int z = centerZ + dz;

                // Shifting by 4 gives the chunk coordinate, flooring for negatives (block -1 is
                // chunk -1), so unloaded columns are skipped without loading them.
                if (!world.isChunkLoaded(x >> 4, z >> 4)) continue;

                for (int y = minY; y <= maxY; y++) {
                    Material type = world.getType(x, y, z);

                    if (!GROWABLE_CROPS.contains(type)) continue;

                    // Tall plants are excluded here so that their age, which only times the next
                    // block, is not read as ripeness.
                    if (!TALL_PLANTS.contains(type) && world.getBlockData(x, y, z) instanceof Ageable ageable) {
                        if (ageable.getAge() >= ageable.getMaximumAge()) {
                            if (harvestEnabled && HARVESTABLE_CROPS.contains(type)) {
                                harvestCount++;
                                if (random.nextInt(harvestCount) == 0) {
                                    harvestX = x;
                                    harvestY = y;
                                    harvestZ = z;
                                }
                            }
                        } else {
                            growCount++;
                            if (random.nextInt(growCount) == 0) {
                                growX = x;
                                growY = y;
                                growZ = z;
                            }
                        }
                    } else if (TALL_PLANTS.contains(type)) {
                        // A tall plant qualifies only at its top block, with air above, and only
                        // while the stalk is 1 or 2 blocks tall.
                        if (world.getType(x, y + 1, z) == Material.AIR && getPlantHeight(world, x, y, z, type) < 3) {
                            growCount++;
                            if (random.nextInt(growCount) == 0) {
                                growX = x;
                                growY = y;
                                growZ = z;
                            }
                        }
                    }
                }
            }
        }

        // A harvest target always wins over a grow target when both exist.
        if (harvestCount > 0) {
            return new CropTarget(world.getBlockAt(harvestX, harvestY, harvestZ), true);
        }

        if (growCount > 0) {
            return new CropTarget(world.getBlockAt(growX, growY, growZ), false);
        }

        return null;
    }

    /**
     * Rechecked at harvest time because the block may have changed while the bee was on its way.
     */
    private boolean isFullyGrownCrop(Block block) {
        Material type = block.getType();

        if (!HARVESTABLE_CROPS.contains(type)) return false;

        if (block.getBlockData() instanceof Ageable ageable) {
            return ageable.getAge() == ageable.getMaximumAge();
        }

        return false;
    }

    /**
     * Repeats the scan's rules at completion so that a crop changed during the wait is not grown
     * further.
     */
    private boolean isGrowableCrop(Block block) {
        Material type = block.getType();

        if (!GROWABLE_CROPS.contains(type)) return false;

        if (!TALL_PLANTS.contains(type) && block.getBlockData() instanceof Ageable ageable) {
            return ageable.getAge() < ageable.getMaximumAge();
        }

        if (TALL_PLANTS.contains(type)) {
            Block above = block.getRelative(0, 1, 0);
            return above.getType() == Material.AIR && getPlantHeight(block) < 3;
        }

        return false;
    }

    private int getPlantHeight(Block topBlock) {
        return getPlantHeight(topBlock.getWorld(), topBlock.getX(), topBlock.getY(), topBlock.getZ(), topBlock.getType());
    }

    /**
     * Counts the start block plus matching blocks directly below it, stopping at the world bottom
     * or a cap of 10. Callers pass the top block, the one with air above, so two matching blocks
     * below the start give 3.
     */
    private int getPlantHeight(World world, int startX, int startY, int startZ, Material type) {
        int height = 1;
        int minY = world.getMinHeight();

        while (height < 10) {
            int nextY = startY - height;
            if (nextY < minY) break;
            if (world.getType(startX, nextY, startZ) != type) break;
            height++;
        }

        return height;
    }

    private void startBeeTargeting(Bee bee, String chunkKey, CropTarget target) {
        Block targetCrop = target.block;

        BeeGrowthData growthData = new BeeGrowthData(
                bee,
                targetCrop,
                chunkKey,
                System.currentTimeMillis(),
                target.harvesting
        );

        // merge starts an absent chunk count at 1, matching decrementChunkCounter, which removes
        // it again at 1.
        activeBees.put(bee.getUniqueId(), growthData);
        activeBeesPerChunk.merge(chunkKey, 1, Integer::sum);

        // Adding 0.5 and 1.0 aims at the top centre of the crop block.
        Location targetLoc = targetCrop.getLocation().add(0.5, 1.0, 0.5);
        bee.getPathfinder().moveTo(targetLoc, 1.0);

        bee.getWorld().playSound(bee.getLocation(), Sound.ENTITY_BEE_POLLINATE, 1.0f, 1.0f);
    }

    private void processActiveGrowth() {
        long now = System.currentTimeMillis();
        long growthTimeMillis = configManager.getBeeGrowthTime() * 1000L;
        boolean showParticles = configManager.isGrowthParticlesEnabled();

        // An explicit iterator lets entries be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, BeeGrowthData>> iterator = activeBees.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, BeeGrowthData> entry = iterator.next();
            UUID beeId = entry.getKey();
            BeeGrowthData growthData = entry.getValue();
            Bee bee = growthData.bee;
            Block targetCrop = growthData.targetCrop;

            if (!bee.isValid() || bee.isDead()) {
                // A dead bee frees its chunk slot but gets no cooldown or sound, the same as
                // completeBeeGrowthAssistance does for an invalid bee.
                decrementChunkCounter(growthData.chunkKey);
                iterator.remove();
                continue;
            }

            if (!targetCrop.getWorld().isChunkLoaded(targetCrop.getX() >> 4, targetCrop.getZ() >> 4)) {
                // An unloaded target counts as a failure, which still gives the bee a cooldown if
                // it is alive.
                completeBeeGrowthAssistance(beeId, growthData, false);
                iterator.remove();
                continue;
            }

            if (showParticles) {
                showParticleEffects(bee.getLocation(), targetCrop.getLocation().add(0.5, 0.5, 0.5));
            }

            // With a growth time of 5 seconds, a bee that started at t completes on the first
            // cycle at or after t + 5000 ms. harvestCrop reports its own outcome, while the grow
            // branch reports success whether or not the crop was still growable.
            if (now - growthData.startTime >= growthTimeMillis) {
                if (growthData.isHarvesting) {
                    harvestCrop(bee, growthData);
                } else {
                    if (isGrowableCrop(targetCrop)) {
                        growCrop(targetCrop);
                    }
                    completeBeeGrowthAssistance(beeId, growthData, true);
                }
                iterator.remove();
            }
        }
    }

    /**
     * Draws a line of particles from the bee toward the crop, spaced by max(0.5, distance / 12). A
     * 3-block gap gives spacing 0.5 and particles at 0, 0.5, ... 2.5 (six), and a 24-block gap
     * gives spacing 2 and twelve particles. The hearts at the crop are drawn even when the line is
     * skipped.
     */
    private void showParticleEffects(Location beeLoc, Location cropLoc) {
        World world = beeLoc.getWorld();
        if (world == null) return;

        Vector direction = cropLoc.toVector().subtract(beeLoc.toVector());
        double distance = direction.length();

        // Skips normalizing a near-zero vector when the bee already sits at the crop.
        if (distance > 0.01) {
            direction.normalize();
            double step = Math.max(0.5, distance / MAX_LINE_PARTICLES);

            for (double i = 0; i < distance; i += step) {
                Location particleLoc = beeLoc.clone().add(
                        direction.getX() * i,
                        direction.getY() * i,
                        direction.getZ() * i
                );
                world.spawnParticle(Particle.HAPPY_VILLAGER, particleLoc, 1, 0, 0, 0, 0);
            }
        }

        world.spawnParticle(Particle.HEART, cropLoc, 3, 0.3, 0.3, 0.3, 0);
    }

    private void growCrop(Block block) {
        // Ageable crops jump straight to maximum age; tall plants instead gain one block above,
        // and only if that space is still air.
        if (!TALL_PLANTS.contains(block.getType()) && block.getBlockData() instanceof Ageable ageable) {
            ageable.setAge(ageable.getMaximumAge());
            block.setBlockData(ageable);
        } else {
            Material type = block.getType();
            if (TALL_PLANTS.contains(type)) {
                Block above = block.getRelative(0, 1, 0);
                if (above.getType() == Material.AIR) {
                    above.setType(type);
                }
            }
        }

        if (configManager.isCompletionParticlesEnabled()) {
            Location loc = block.getLocation().add(0.5, 0.5, 0.5);
            block.getWorld().spawnParticle(Particle.FIREWORK, loc, 10, 0.5, 0.5, 0.5, 0.1);
        }
    }

    /**
     * The crop's drops must all go to a container found near it. With no container, the crop is
     * left ripe and the job counts as a failure.
     */
    private void harvestCrop(Bee bee, BeeGrowthData growthData) {
        UUID beeId = bee.getUniqueId();
        Block cropBlock = growthData.targetCrop;

        if (!isFullyGrownCrop(cropBlock)) {
            completeBeeGrowthAssistance(beeId, growthData, false);
            return;
        }

        // getDrops is called without a tool, so the drops are those of breaking the block by hand.
        Collection<ItemStack> drops = cropBlock.getDrops();
        if (drops.isEmpty()) {
            completeBeeGrowthAssistance(beeId, growthData, false);
            return;
        }

        Container container = findNearbyStorage(cropBlock.getLocation());
        if (container != null) {
            Inventory inventory = container.getInventory();

            for (ItemStack drop : drops) {
                // addItem returns the stacks that did not fit, and those are dropped at the crop
                // instead of being lost.
                HashMap<Integer, ItemStack> leftover = inventory.addItem(drop);

                if (!leftover.isEmpty()) {
                    for (ItemStack item : leftover.values()) {
                        cropBlock.getWorld().dropItemNaturally(cropBlock.getLocation(), item);
                    }
                }
            }

            // Setting age 0 instead of breaking the block leaves the crop planted to grow again.
            resetCrop(cropBlock);

            if (configManager.isCompletionParticlesEnabled()) {
                Location loc = cropBlock.getLocation().add(0.5, 0.5, 0.5);
                cropBlock.getWorld().spawnParticle(Particle.FIREWORK, loc, 10, 0.5, 0.5, 0.5, 0.1);
            }

            completeBeeGrowthAssistance(beeId, growthData, true);
        } else {
            completeBeeGrowthAssistance(beeId, growthData, false);
        }
    }

    /**
     * A material's index in the configured list is its priority, and the first block found for
     * each material is kept. Finding index 0 ends the search at once; otherwise the scan runs to
     * the end, and the best-priority block that is a Container is chosen. With the list [BARREL,
     * CHEST], a chest found first still loses to a barrel found later.
     */
    private Container findNearbyStorage(Location center) {
        World world = center.getWorld();
        if (world == null) return null;

        List<Material> storageMaterials = configManager.getHarvestStorageMaterials();
        if (storageMaterials.isEmpty()) return null;

        int radius = configManager.getHarvestSearchRadius();
        int centerX = center.getBlockX();
        int centerY = center.getBlockY();
        int centerZ = center.getBlockZ();

        int minY = Math.max(world.getMinHeight(), centerY - radius);
        int maxY = Math.min(world.getMaxHeight() - 1, centerY + radius);

        Block[] foundByPriority = new Block[storageMaterials.size()];

        searchLoop:
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int x = centerX + dx;
                int z = centerZ + dz;

                if (!world.isChunkLoaded(x >> 4, z >> 4)) continue;

                for (int y = minY; y <= maxY; y++) {
                    Material type = world.getType(x, y, z);

                    int priority = storageMaterials.indexOf(type);
                    if (priority == -1) continue;

                    if (foundByPriority[priority] == null) {
                        foundByPriority[priority] = world.getBlockAt(x, y, z);

                        if (priority == 0) break searchLoop;
                    }
                }
            }
        }

        for (Block block : foundByPriority) {
            // A configured material whose block state is not a Container is passed over in favour
            // of the next priority.
            if (block != null && block.getState() instanceof Container container) {
                return container;
            }
        }

        return null;
    }

    private void resetCrop(Block block) {
        // Only Ageable crops are reset; any other block data is left unchanged.
        if (block.getBlockData() instanceof Ageable ageable) {
            ageable.setAge(0);
            block.setBlockData(ageable);
        }
    }

    private void completeBeeGrowthAssistance(UUID beeId, BeeGrowthData growthData, boolean success) {
        // The chunk slot is always freed, but the cooldown is set only for a bee that is still
        // alive.
        decrementChunkCounter(growthData.chunkKey);

        Bee bee = growthData.bee;
        if (bee.isValid() && !bee.isDead()) {
            if (success) {
                bee.getWorld().playSound(bee.getLocation(), Sound.ENTITY_BEE_LOOP, 1.0f, 1.2f);
            } else {
                bee.getWorld().playSound(bee.getLocation(), Sound.ENTITY_BEE_HURT, 0.5f, 1.0f);
            }

            // Cooldown seconds are converted to milliseconds from the current time.
            beesCooldown.put(beeId, System.currentTimeMillis() + (configManager.getBeeCooldown() * 1000L));
        }
    }

    private void decrementChunkCounter(String chunkKey) {
        int current = activeBeesPerChunk.getOrDefault(chunkKey, 0);
        // A missing key reads as zero and stays absent, so the count never goes below zero or
        // leaves a zero entry.
        if (current > 1) {
            activeBeesPerChunk.put(chunkKey, current - 1);
        } else if (current == 1) {
            activeBeesPerChunk.remove(chunkKey);
        }
    }

    private String getChunkKey(Chunk chunk) {
        return chunk.getWorld().getName() + "_" + chunk.getX() + "_" + chunk.getZ();
    }

    /**
     * Must produce the same format as the Chunk version, so block coordinates are shifted by 4 to
     * chunk coordinates.
     */
    private String getChunkKey(Location loc) {
        return loc.getWorld().getName() + "_" + (loc.getBlockX() >> 4) + "_" + (loc.getBlockZ() >> 4);
    }

    private void cleanupExpiredEntries(long now) {
        // Times equal to now count as expired, which matches processBee, where a bee is skipped
        // only while the stored time is later than now.
        beesCooldown.values().removeIf(time -> time <= now);
        scanRetryTimes.values().removeIf(time -> time <= now);
    }
}
