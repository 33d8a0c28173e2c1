package com.sylatro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.block.data.Ageable;
import org.bukkit.entity.IronGolem;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public class GolemFarmingManager {
    
    public enum GolemState {
        IDLE, FARMING, DEPOSITING, COOLDOWN
    }

    private final JavaPlugin plugin;
    private final Map<UUID, FarmerGolemData> farmerGolems = new HashMap<>();
    private BukkitTask farmingTask;
    
    /**
     * Each search scans a cube of (2·15+1)³ = 29,791 blocks. The chest search uses the same size.
     */
    private static final int DETECTION_RADIUS = 15;
    /**
     * This becomes 30 × 1000 = 30,000 ms when a cooldown is set.
     */
    private static final int FARMING_COOLDOWN_SECONDS = 30;
    private static final int CHEST_SEARCH_RADIUS = 15;
    /**
     * The leash: enforceAreaBounds brings back a golem farther than this from its farm centre, and
     * isInFarmArea keeps its targets within it.
     */
    private static final double FARM_AREA_RADIUS = 12.0;
    /**
     * 20 ticks is one second at the server's normal 20 ticks per second.
     */
    private static final long TASK_INTERVAL = 20L; // 1 second
    
    /**
     * The keys define which block types count as crops, in isMatureCrop and isAnyCrop.
     */
    private static final Map<Material, Material> CROP_TO_SEED = Map.of(
        Material.WHEAT, Material.WHEAT_SEEDS,
        Material.CARROTS, Material.CARROT,
        Material.POTATOES, Material.POTATO,
        Material.BEETROOTS, Material.BEETROOT_SEEDS,
        Material.NETHER_WART, Material.NETHER_WART
    );
    
    /**
     * The random counts here are rolled once, when the class loads. getCropYield rolls new 1–3
     * amounts for carrot, potato and nether wart stacks on every harvest, and clones the other
     * stacks as they are.
     */
    private static final Map<Material, ItemStack[]> CROP_YIELDS = Map.of(
        Material.WHEAT, new ItemStack[]{new ItemStack(Material.WHEAT, 1), new ItemStack(Material.WHEAT_SEEDS, 1)},
        Material.CARROTS, new ItemStack[]{new ItemStack(Material.CARROT, ThreadLocalRandom.current().nextInt(1, 4))},
        Material.POTATOES, new ItemStack[]{new ItemStack(Material.POTATO, ThreadLocalRandom.current().nextInt(1, 4))},
        Material.BEETROOTS, new ItemStack[]{new ItemStack(Material.BEETROOT, 1), new ItemStack(Material.BEETROOT_SEEDS, 1)},
        Material.NETHER_WART, new ItemStack[]{new ItemStack(Material.NETHER_WART, ThreadLocalRandom.current().nextInt(2, 5))}
    );

    public GolemFarmingManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The farm centre is fixed where the golem stands when registered. Registering the same golem
     * again replaces its entry, which drops its carried items and resets its state.
     */
    public void registerFarmerGolem(IronGolem golem) {
        FarmerGolemData data = new FarmerGolemData(golem);
        
        // Set the farm center to where the golem spawned
        data.farmCenter = golem.getLocation().clone();
        
        // Enable AI for natural pathfinding behavior (initially in IDLE state)
        golem.setAI(true);
        
        farmerGolems.put(golem.getUniqueId(), data);
        
        plugin.getLogger().info("Registered farmer golem: " + golem.getUniqueId() + " at farm center: " + 
            data.farmCenter.getBlockX() + ", " + data.farmCenter.getBlockZ());
    }

    /**
     * Each call starts a new repeating timer with no initial delay. Only the latest handle is kept
     * for stopFarmingTask.
     */
    public void startFarmingTask() {
        farmingTask = new BukkitRunnable() {
            @Override
            public void run() {
                processFarmerGolems();
            }
        }.runTaskTimer(plugin, 0L, TASK_INTERVAL);
    }

    /**
     * This also forgets every registered golem and its carried items, so golems must be registered
     * again after a restart.
     */
    public void stopFarmingTask() {
        if (farmingTask != null) {
            farmingTask.cancel();
        }
        farmerGolems.clear();
    }

    /**
     * Stale golems are removed before the loop, not inside it, because removing from the HashMap
     * while iterating its values() would throw ConcurrentModificationException.
     */
    private void processFarmerGolems() {
        // Clean up invalid golems
        cleanupInvalidGolems();
        
        for (FarmerGolemData golemData : farmerGolems.values()) {
            processGolem(golemData);
        }
    }

    /**
     * The order matters. The inactivity check may reset the state first. Bounds and AI are then
     * applied, and the switch runs on whatever state those steps leave, all within the same tick.
     */
    private void processGolem(FarmerGolemData golemData) {
        IronGolem golem = golemData.golem;
        
        if (!golem.isValid() || golem.isDead()) {
            return; // Will be cleaned up by cleanupInvalidGolems
        }

        // Check for inactivity and force work if needed
        checkActivityAndForceWork(golemData);
        
        // Enforce area bounds - teleport back if too far from farm center
        enforceAreaBounds(golemData);
        
        // Manage AI based on farming state
        manageAIState(golemData);
        
        // Add constant particle effects for visibility
        showConstantParticles(golem);

        // State machine for natural pathfinding behavior
        switch (golemData.currentState) {
            case IDLE:
                handleIdleState(golemData);
                break;
            case FARMING:
                handleFarmingState(golemData);
                break;
            case DEPOSITING:
                handleDepositingState(golemData);
                break;
            case COOLDOWN:
                handleCooldownState(golemData);
                break;
        }
    }
    
    /**
     * This tries up to 10 random columns in a (2r+1)-wide square. For example, radius 8 gives
     * offsets -8..8. It returns a clone of the centre if no column passes, and null only when the
     * world is null.
     */
    private Location findSafeLocationNear(Location center, int radius) {
        World world = center.getWorld();
        if (world == null) return null;
        
        // Try to find a safe location within the radius
        for (int attempts = 0; attempts < 10; attempts++) {
            Location candidate = center.clone().add(
                ThreadLocalRandom.current().nextInt(-radius, radius + 1),
                0,
                ThreadLocalRandom.current().nextInt(-radius, radius + 1)
            );
            
            // Find safe Y level
            candidate.setY(world.getHighestBlockYAt(candidate) + 1);
            
            // Check if location is safe (solid ground, air above)
            Block ground = candidate.getBlock().getRelative(0, -1, 0);
            Block feet = candidate.getBlock();
            Block head = candidate.getBlock().getRelative(0, 1, 0);
            
            if (ground.getType().isSolid() && 
                feet.getType() == Material.AIR && 
                head.getType() == Material.AIR) {
                return candidate;
            }
        }
        
        // If no safe location found, return center as fallback
        return center.clone();
    }
    
    /**
     * Only COOLDOWN turns AI off. With AI off, the golem neither wanders nor follows pathfinder
     * targets.
     */
    private void manageAIState(FarmerGolemData golemData) {
        IronGolem golem = golemData.golem;
        
        switch (golemData.currentState) {
            case IDLE:
                // Enable AI for natural pathfinding during idle (searching for crops)
                if (!golem.hasAI()) {
                    golem.setAI(true);
                }
                break;
                
            case FARMING:
                // Enable AI for manual pathfinding to crops
                if (!golem.hasAI()) {
                    golem.setAI(true);
                }
                break;
                
            case DEPOSITING:
                // Enable AI for manual pathfinding to chest
                if (!golem.hasAI()) {
                    golem.setAI(true);
                }
                break;
                
            case COOLDOWN:
                // Disable AI during cooldown to stop wandering
                if (golem.hasAI()) {
                    golem.setAI(false);
                }
                break;
        }
    }
    
    /**
     * The clock is reset only by construction, harvest, deposit and this check. A golem with
     * nothing to do is therefore forced at most once every 60,000 ms. Wall-clock time is used, so
     * server lag does not stretch the threshold.
     */
    private void checkActivityAndForceWork(FarmerGolemData golemData) {
        long currentTime = System.currentTimeMillis();
        long timeSinceActivity = currentTime - golemData.lastActivityTime;
        
        // If golem hasn't done anything for more than 60 seconds, force it to work
        if (timeSinceActivity > 60000) { // 60 seconds
            IronGolem golem = golemData.golem;
            
            plugin.getLogger().info("Golem " + golem.getUniqueId() + " has been inactive for " + 
                (timeSinceActivity / 1000) + " seconds. Forcing work.");
            
            // Force state change to work
            golemData.currentState = GolemState.IDLE;
            golemData.targetCrop = null;
            golemData.targetLocation = null;
            golemData.cooldownEndTime = 0L;
            
            // Re-enable AI
            if (!golem.hasAI()) {
                golem.setAI(true);
            }
            
            // Force immediate work search
            forceGolemToWork(golemData);
            // The timestamp is reset even when no work was found, so the forced search repeats at
            // most once a minute.
            golemData.lastActivityTime = currentTime;
        }
    }
    
    /**
     * Priority is deposit, then harvest, then a teleport to within 3 blocks of the farm centre. A
     * deposit needs a chest or barrel within 15 blocks and inside the farm area; otherwise this
     * falls through to crops.
     */
    private void forceGolemToWork(FarmerGolemData golemData) {
        IronGolem golem = golemData.golem;
        
        // First check if there are items to deposit
        if (!golemData.inventory.isEmpty()) {
            Block nearestChest = findNearestChest(golem.getLocation(), golemData.farmCenter);
            if (nearestChest != null) {
                golemData.currentState = GolemState.DEPOSITING;
                // The +0.5 centres the target on the block in x and z. getBlock() on this location
                // still resolves to the container, because floor(x + 0.5) is x.
                golemData.targetLocation = nearestChest.getLocation().add(0.5, 0, 0.5);
                navigateGolemToLocation(golem, golemData.targetLocation);
                showStateParticles(golem, GolemState.DEPOSITING);
                
                plugin.getLogger().info("Forced golem " + golem.getUniqueId() + " to deposit items");
                return;
            }
        }
        
        // Look for mature crops to harvest
        Block targetCrop = findNearbyMatureCrop(golem.getLocation(), golemData.farmCenter);
        if (targetCrop != null) {
            golemData.currentState = GolemState.FARMING;
            golemData.targetLocation = targetCrop.getLocation().add(0.5, 0, 0.5);
            golemData.targetCrop = targetCrop;
            navigateGolemToLocation(golem, golemData.targetLocation);
            showStateParticles(golem, GolemState.FARMING);
            
            plugin.getLogger().info("Forced golem " + golem.getUniqueId() + " to farm crops");
            return;
        }
        
        // If no work found, teleport golem closer to farm center to make it more visible
        if (golemData.farmCenter != null) {
            Location safeLocation = findSafeLocationNear(golemData.farmCenter, 3);
            if (safeLocation != null) {
                golem.teleport(safeLocation);
                plugin.getLogger().info("Teleported inactive golem " + golem.getUniqueId() + " to farm center to look for work");
            }
        }
    }
    
    /**
     * farmCenter is null only for data that was never registered. Then the current position
     * becomes the centre and the leash is skipped for that tick. A golem in another world than its
     * centre, such as through a portal, counts as too far and is brought back.
     */
    private void enforceAreaBounds(FarmerGolemData golemData) {
        IronGolem golem = golemData.golem;
        Location farmCenter = golemData.farmCenter;
        
        // If farm center is not set, set it to current location
        if (farmCenter == null) {
            golemData.farmCenter = golem.getLocation().clone();
            return;
        }
        
        double distance = golem.getWorld() == farmCenter.getWorld() ? golem.getLocation().distance(farmCenter) : Double.MAX_VALUE;
        
        // If golem is more than 12 blocks from farm center, teleport it back
        if (distance > FARM_AREA_RADIUS) {
            // Find a safe location near farm center
            Location safeLocation = findSafeLocationNear(farmCenter, 8);
            if (safeLocation != null) {
                golem.teleport(safeLocation);
                
                // Show teleport effect
                safeLocation.getWorld().spawnParticle(Particle.PORTAL, safeLocation.add(0, 1, 0), 
                    10, 0.5, 0.5, 0.5, 0.0);
                safeLocation.getWorld().playSound(safeLocation, Sound.ENTITY_ENDERMAN_TELEPORT, 
                    0.5f, 1.2f);
                
                plugin.getLogger().info("Teleported golem " + golem.getUniqueId() + 
                    " back to farm area (was " + String.format("%.1f", distance) + " blocks away)");
            }
        }
    }

    /**
     * Depositing comes before farming. With items carried but no container in range, the golem
     * keeps farming and the carried list grows.
     */
    private void handleIdleState(FarmerGolemData golemData) {
        IronGolem golem = golemData.golem;
        
        // Deposit first if carrying anything
        if (!golemData.inventory.isEmpty()) {
            Block nearestChest = findNearestChest(golem.getLocation(), golemData.farmCenter);
            if (nearestChest != null) {
                golemData.currentState = GolemState.DEPOSITING;
                golemData.targetLocation = nearestChest.getLocation().add(0.5, 0, 0.5);
                navigateGolemToLocation(golem, golemData.targetLocation);
                showStateParticles(golem, GolemState.DEPOSITING);
                return;
            }
        }
        
        // Look for mature crops nearby
        Block targetCrop = findNearbyMatureCrop(golem.getLocation(), golemData.farmCenter);
        if (targetCrop != null) {
            golemData.currentState = GolemState.FARMING;
            golemData.targetLocation = targetCrop.getLocation().add(0.5, 0, 0.5);
            golemData.targetCrop = targetCrop;
            navigateGolemToLocation(golem, golemData.targetLocation);
            showStateParticles(golem, GolemState.FARMING);
            
            // Play search sound
            golem.getWorld().playSound(golem.getLocation(), Sound.ENTITY_IRON_GOLEM_STEP, 0.7f, 1.2f);
        } else {
            // Natural wandering behavior within the farm area
            wanderNearCrops(golem);
        }
    }

    private void handleFarmingState(FarmerGolemData golemData) {
        IronGolem golem = golemData.golem;
        
        // Maturity is checked again every tick because a player or another golem may harvest the
        // same crop first. Any golem that arrives later drops back to IDLE here.
        if (golemData.targetCrop == null || !isMatureCrop(golemData.targetCrop)) {
            // Crop was removed or is no longer mature, return to idle
            golemData.currentState = GolemState.IDLE;
            golemData.targetCrop = null;
            golemData.targetLocation = null;
            return;
        }
        
        // Check if golem reached the crop (manual pathfinding handles approach)
        if (golem.getLocation().distance(golemData.targetLocation) <= 2.0) {
            harvestCrop(golemData);
        }
    }

    private void handleDepositingState(FarmerGolemData golemData) {
        IronGolem golem = golemData.golem;
        
        if (golemData.targetLocation == null) {
            golemData.currentState = GolemState.IDLE;
            return;
        }
        
        double distance = golem.getLocation().distance(golemData.targetLocation);
        
        // Deposit happens from up to 5 blocks away, so the golem never has to reach the container.
        if (distance <= 5.0) { // Remote inventory access radius
            depositItems(golemData);
        } else if (distance <= 2.0) {
            depositItems(golemData);
        }
    }

    /**
     * A cooldownEndTime of 0 counts as already expired.
     */
    private void handleCooldownState(FarmerGolemData golemData) {
        long currentTime = System.currentTimeMillis();
        if (currentTime >= golemData.cooldownEndTime) {
            golemData.currentState = GolemState.IDLE;
            golemData.cooldownEndTime = 0L;
            
            // Ensure AI is re-enabled when cooldown expires
            IronGolem golem = golemData.golem;
            if (!golem.hasAI()) {
                golem.setAI(true);
            }
            
            // Play completion sound
            golem.getWorld().playSound(golem.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.2f);
        } else {
            // Show cooldown particles while waiting
            showCooldownParticles(golemData.golem);
        }
    }

    /**
     * This relies on targetCrop being non-null and mature, which handleFarmingState checks. The
     * crop type is read before the growth reset.
     */
    private void harvestCrop(FarmerGolemData golemData) {
        Block cropBlock = golemData.targetCrop;
        Material cropType = cropBlock.getType();
        
        // Collect the yields
        ItemStack[] yield = getCropYield(cropType);
        for (ItemStack item : yield) {
            golemData.inventory.add(item);
        }
        
        // Reset the crop's growth
        replantCrop(cropBlock, cropType);
        
        // Enhanced harvest visual effects
        playHarvestEffects(cropBlock.getLocation());
        
        // Update activity timestamp
        golemData.lastActivityTime = System.currentTimeMillis();
        
        // Deposit if a chest is in range, otherwise cool down
        IronGolem golem = golemData.golem;
        Block nearestChest = findNearestChest(golem.getLocation(), golemData.farmCenter);
        if (nearestChest != null) {
            golemData.currentState = GolemState.DEPOSITING;
            golemData.targetLocation = nearestChest.getLocation().add(0.5, 0, 0.5);
            navigateGolemToLocation(golem, golemData.targetLocation);
            showStateParticles(golem, GolemState.DEPOSITING);
        } else {
            // Set cooldown before next action
            golemData.currentState = GolemState.COOLDOWN;
            golemData.cooldownEndTime = System.currentTimeMillis() + (FARMING_COOLDOWN_SECONDS * 1000);
            golemData.targetLocation = null;
        }
        
        // The crop is done; a chest target set above stays, so the next run deposits.
        golemData.targetCrop = null;
        
        plugin.getLogger().info("Golem " + golemData.golem.getUniqueId() + " harvested " + cropType.name());
    }

    /**
     * Items move without the golem touching the container. Anything that does not fit stays
     * carried, and cooldown starts anyway. If the block is no longer a container, the items stay
     * carried and the golem goes back to IDLE.
     */
    private void depositItems(FarmerGolemData golemData) {
        IronGolem golem = golemData.golem;
        
        // Find the target container and deposit items remotely
        Block chestBlock = golemData.targetLocation.getBlock();
        if (chestBlock.getState() instanceof Container container) {
            Inventory chestInventory = container.getInventory();
            List<ItemStack> remainingItems = new ArrayList<>();
            
            // Leftovers are gathered in a separate list and swapped in after the loop, so the
            // carried list is never changed while it is being iterated.
            for (ItemStack item : golemData.inventory) {
                // addItem returns the stacks that did not fit, keyed by index. It returns an empty
                // map when everything fit.
                HashMap<Integer, ItemStack> leftover = chestInventory.addItem(item);
                if (!leftover.isEmpty()) {
                    remainingItems.addAll(leftover.values());
                }
            }
            
            golemData.inventory.clear();
            golemData.inventory.addAll(remainingItems);
            
            // Update activity timestamp
            golemData.lastActivityTime = System.currentTimeMillis();
            
            // Show remote deposit effects (golem stays in place but shows visual effects)
            showRemoteDepositEffects(golem.getLocation(), golemData.targetLocation);
            
            // Set cooldown after depositing
            golemData.currentState = GolemState.COOLDOWN;
            golemData.cooldownEndTime = System.currentTimeMillis() + (FARMING_COOLDOWN_SECONDS * 1000);
            golemData.targetLocation = null;
            
            plugin.getLogger().info("Golem " + golem.getUniqueId() + " deposited items remotely");
        } else {
            // Container no longer exists, return to idle
            golemData.currentState = GolemState.IDLE;
            golemData.targetLocation = null;
        }
    }

    /**
     * The search is centred on the golem, not the farm centre, but only crops inside the farm area
     * count. List.sort is stable, so crops at equal distance keep scan order. It returns null when
     * nothing is mature.
     */
    private Block findNearbyMatureCrop(Location golemLocation, Location farmCenter) {
        World world = golemLocation.getWorld();
        if (world == null) return null;
        
        List<Block> candidates = new ArrayList<>();
        
        for (int x = -DETECTION_RADIUS; x <= DETECTION_RADIUS; x++) {
            for (int y = -DETECTION_RADIUS; y <= DETECTION_RADIUS; y++) {
                for (int z = -DETECTION_RADIUS; z <= DETECTION_RADIUS; z++) {
                    Block block = world.getBlockAt(
                        golemLocation.getBlockX() + x,
                        golemLocation.getBlockY() + y,
                        golemLocation.getBlockZ() + z
                    );
                    
                    if (isMatureCrop(block) && isInFarmArea(block, farmCenter)) {
                        candidates.add(block);
                    }
                }
            }
        }
        
        // Find the closest mature crop
        if (!candidates.isEmpty()) {
            candidates.sort((a, b) -> Double.compare(
                a.getLocation().distance(golemLocation),
                b.getLocation().distance(golemLocation)
            ));
            return candidates.get(0);
        }
        
        return null;
    }

    /**
     * Only chests and barrels inside the farm area are found. The strict < keeps the first one
     * scanned among equal distances, ordered by lowest x, then y, then z.
     */
    private Block findNearestChest(Location golemLocation, Location farmCenter) {
        World world = golemLocation.getWorld();
        if (world == null) return null;
        
        Block nearestChest = null;
        double nearestDistance = Double.MAX_VALUE;
        
        for (int x = -CHEST_SEARCH_RADIUS; x <= CHEST_SEARCH_RADIUS; x++) {
            for (int y = -CHEST_SEARCH_RADIUS; y <= CHEST_SEARCH_RADIUS; y++) {
                for (int z = -CHEST_SEARCH_RADIUS; z <= CHEST_SEARCH_RADIUS; z++) {
                    Block block = world.getBlockAt(
                        golemLocation.getBlockX() + x,
                        golemLocation.getBlockY() + y,
                        golemLocation.getBlockZ() + z
                    );
                    
                    if ((block.getType() == Material.CHEST || block.getType() == Material.BARREL)
                            && isInFarmArea(block, farmCenter)) {
                        double distance = block.getLocation().distance(golemLocation);
                        if (distance < nearestDistance) {
                            nearestDistance = distance;
                            nearestChest = block;
                        }
                    }
                }
            }
        }
        
        return nearestChest;
    }

    /**
     * Whether the block's centre lies within the 12 blocks of the farm centre that
     * enforceAreaBounds keeps the golem in, so a golem sent there is not teleported back before it
     * arrives. Without a farm centre every block counts.
     */
    private boolean isInFarmArea(Block block, Location farmCenter) {
        return farmCenter == null || block.getLocation().add(0.5, 0, 0.5).distance(farmCenter) <= FARM_AREA_RADIUS;
    }

    /**
     * Mature means the age equals the maximum age. Block types outside CROP_TO_SEED are never
     * mature.
     */
    private boolean isMatureCrop(Block block) {
        Material material = block.getType();
        
        if (!CROP_TO_SEED.containsKey(material)) {
            return false;
        }
        
        if (block.getBlockData() instanceof Ageable ageable) {
            return ageable.getAge() == ageable.getMaximumAge();
        }
        
        return false;
    }

    /**
     * A type missing from the table yields one item of the block type itself. Every harvest gets
     * new stacks, so none share an ItemStack with the static table.
     */
    private ItemStack[] getCropYield(Material cropType) {
        ItemStack[] baseYield = CROP_YIELDS.get(cropType);
        if (baseYield == null) {
            return new ItemStack[]{new ItemStack(cropType, 1)};
        }
        
        // Create a copy to avoid modifying the original
        ItemStack[] yield = new ItemStack[baseYield.length];
        for (int i = 0; i < baseYield.length; i++) {
            ItemStack original = baseYield[i];
            
            // Handle random amounts for certain crops
            if (original.getType() == Material.CARROT || 
                original.getType() == Material.POTATO || 
                original.getType() == Material.NETHER_WART) {
                yield[i] = new ItemStack(original.getType(), 
                    ThreadLocalRandom.current().nextInt(1, 4));
            } else {
                yield[i] = original.clone();
            }
        }
        
        return yield;
    }

    /**
     * setAge(0) keeps the block type, so the crop stays planted and no seed is used. setBlockData
     * is needed because getBlockData hands back a copy.
     */
    private void replantCrop(Block cropBlock, Material cropType) {
        if (cropBlock.getBlockData() instanceof Ageable ageable) {
            ageable.setAge(0);
            cropBlock.setBlockData(ageable);
        }
    }
    
    private void navigateGolemToLocation(IronGolem golem, Location target) {
        // Use Minecraft's built-in pathfinding for natural movement
        golem.getPathfinder().moveTo(target, 0.8); // 80% speed for natural walking
    }
    
    /**
     * At 1 in 120 per one-second tick, a wander happens about once every two minutes on average.
     */
    private void wanderNearCrops(IronGolem golem) {
        // Get the farmer golem data to access farm center
        FarmerGolemData golemData = farmerGolems.get(golem.getUniqueId());
        if (golemData == null || golemData.farmCenter == null) {
            return;
        }
        
        // Occasionally wander within the designated farm area
        // This gives natural movement while respecting the area bounds
        if (ThreadLocalRandom.current().nextInt(0, 120) == 0) { // 1 in 120 chance per run
            Location farmCenter = golemData.farmCenter;
            
            // Look for any crops in the area (mature or immature) to wander near
            Block nearbyCrop = findNearbyCropInBounds(farmCenter);
            if (nearbyCrop != null) {
                // Wander to a random spot near the crop, but within bounds
                Location cropLoc = nearbyCrop.getLocation();
                Location wanderTarget = cropLoc.clone().add(
                    ThreadLocalRandom.current().nextInt(-4, 5), 
                    0, 
                    ThreadLocalRandom.current().nextInt(-4, 5)
                );
                
                // Ensure the wander target is within farm bounds
                double distanceFromCenter = farmCenter.distance(wanderTarget);
                // This is measured before Y is reset, so it uses the crop's height.
                if (distanceFromCenter <= 8.0) { // 8 block radius for wandering
                    wanderTarget.setY(wanderTarget.getWorld().getHighestBlockYAt(wanderTarget) + 1);
                    
                    // Check if target is safe
                    Block targetBlock = wanderTarget.getBlock();
                    // Air at the feet and a solid block below are required. The space for the head
                    // is not checked.
                    if (targetBlock.getType() == Material.AIR && 
                        targetBlock.getRelative(0, -1, 0).getType().isSolid()) {
                        navigateGolemToLocation(golem, wanderTarget);
                    }
                }
            } else {
                // If no crops nearby, wander around the farm center
                Location wanderTarget = farmCenter.clone().add(
                    ThreadLocalRandom.current().nextInt(-3, 4),
                    0,
                    ThreadLocalRandom.current().nextInt(-3, 4)
                );
                wanderTarget.setY(wanderTarget.getWorld().getHighestBlockYAt(wanderTarget) + 1);
                
                Block targetBlock = wanderTarget.getBlock();
                if (targetBlock.getType() == Material.AIR && 
                    targetBlock.getRelative(0, -1, 0).getType().isSolid()) {
                    navigateGolemToLocation(golem, wanderTarget);
                }
            }
        }
    }
    
    /**
     * The search covers a 21×21×11 box of 4,851 blocks around the farm centre. Any growth stage
     * counts.
     */
    private Block findNearbyCropInBounds(Location farmCenter) {
        World world = farmCenter.getWorld();
        if (world == null) return null;
        
        List<Block> candidates = new ArrayList<>();
        
        // Search within a smaller radius that respects farm bounds
        int searchRadius = 10; // Within most of the 12-block limit
        
        for (int x = -searchRadius; x <= searchRadius; x++) {
            for (int y = -5; y <= 5; y++) {
                for (int z = -searchRadius; z <= searchRadius; z++) {
                    Block block = world.getBlockAt(
                        farmCenter.getBlockX() + x,
                        farmCenter.getBlockY() + y,
                        farmCenter.getBlockZ() + z
                    );
                    
                    if (isAnyCrop(block)) {
                        candidates.add(block);
                    }
                }
            }
        }
        
        // Return closest crop to farm center
        if (!candidates.isEmpty()) {
            candidates.sort((a, b) -> Double.compare(
                a.getLocation().distance(farmCenter),
                b.getLocation().distance(farmCenter)
            ));
            return candidates.get(0);
        }
        
        return null;
    }
    
    private Block findNearbyCrop(Location golemLocation) {
        // Try to find the farmer golem data to get farm bounds
        FarmerGolemData golemData = farmerGolems.values().stream()
            .filter(data -> data.golem.getLocation().equals(golemLocation))
            .findFirst()
            .orElse(null);
            
        if (golemData != null && golemData.farmCenter != null) {
            return findNearbyCropInBounds(golemData.farmCenter);
        }
        
        // Fallback to local search if farm center not known
        World world = golemLocation.getWorld();
        if (world == null) return null;
        
        List<Block> candidates = new ArrayList<>();
        
        // Search within a smaller radius for local wandering
        int searchRadius = 8;
        
        for (int x = -searchRadius; x <= searchRadius; x++) {
            for (int y = -3; y <= 3; y++) { // Vertical search for various crop levels
                for (int z = -searchRadius; z <= searchRadius; z++) {
                    Block block = world.getBlockAt(
                        golemLocation.getBlockX() + x,
                        golemLocation.getBlockY() + y,
                        golemLocation.getBlockZ() + z
                    );
                    
                    if (isAnyCrop(block)) {
                        candidates.add(block);
                    }
                }
            }
        }
        
        // Return closest crop
        if (!candidates.isEmpty()) {
            candidates.sort((a, b) -> Double.compare(
                a.getLocation().distance(golemLocation),
                b.getLocation().distance(golemLocation)
            ));
            return candidates.get(0);
        }
        
        return null;
    }
    
    private boolean isAnyCrop(Block block) {
        Material material = block.getType();
        return CROP_TO_SEED.containsKey(material);
    }

    /**
     * At 10% per one-second tick, particles appear about once every 10 seconds on average.
     */
    private void showConstantParticles(IronGolem golem) {
        // Occasional particles so the golem stays visible
        if (ThreadLocalRandom.current().nextInt(0, 10) == 0) { // 10% chance per run
            Location loc = golem.getLocation().add(0, 1.5, 0);
            golem.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, loc, 1, 0.3, 0.3, 0.3, 0);
        }
    }

    /**
     * IDLE and COOLDOWN show nothing here.
     */
    private void showStateParticles(IronGolem golem, GolemState state) {
        Location loc = golem.getLocation().add(0, 2, 0);
        
        switch (state) {
            case FARMING:
                // Composter particles for farming
                golem.getWorld().spawnParticle(Particle.COMPOSTER, loc, 5, 0.5, 0.5, 0.5, 0);
                break;
            case DEPOSITING:
                // End rod sparkles for depositing
                golem.getWorld().spawnParticle(Particle.END_ROD, loc, 3, 0.3, 0.3, 0.3, 0.02);
                break;
        }
    }

    /**
     * At 20% per tick, smoke appears about once every 5 seconds on average.
     */
    private void showCooldownParticles(IronGolem golem) {
        // Show smoke particles during cooldown
        if (ThreadLocalRandom.current().nextInt(0, 5) == 0) { // 20% chance per run
            Location loc = golem.getLocation().add(0, 1, 0);
            golem.getWorld().spawnParticle(Particle.SMOKE, loc, 2, 0.3, 0.3, 0.3, 0.01);
        }
    }

    /**
     * add() changes the location passed in. Callers pass Block.getLocation(), which returns a new
     * Location each time.
     */
    private void playHarvestEffects(Location location) {
        World world = location.getWorld();
        Location effectLoc = location.add(0.5, 0.5, 0.5);
        
        // Enhanced particle effects for harvest
        world.spawnParticle(Particle.HAPPY_VILLAGER, effectLoc, 8, 0.5, 0.5, 0.5, 0);
        world.spawnParticle(Particle.COMPOSTER, effectLoc, 5, 0.3, 0.3, 0.3, 0);
        
        // Sound effects
        world.playSound(effectLoc, Sound.BLOCK_CROP_BREAK, 1.0f, 1.2f);
        world.playSound(effectLoc, Sound.ENTITY_IRON_GOLEM_ATTACK, 0.3f, 1.5f);
    }

    private void playDepositEffects(Location location) {
        World world = location.getWorld();
        Location effectLoc = location.add(0.5, 0.5, 0.5);
        
        // Particle effects for deposit
        world.spawnParticle(Particle.FIREWORK, effectLoc, 5, 0.3, 0.3, 0.3, 0.05);
        world.spawnParticle(Particle.END_ROD, effectLoc, 8, 0.5, 0.5, 0.5, 0.02);
        
        // Sound effects
        world.playSound(effectLoc, Sound.ENTITY_ITEM_PICKUP, 1.0f, 0.8f);
        world.playSound(effectLoc, Sound.BLOCK_CHEST_CLOSE, 0.8f, 1.2f);
    }
    
    /**
     * Both inputs are cloned, so the caller's locations stay unchanged.
     */
    private void showRemoteDepositEffects(Location golemLocation, Location chestLocation) {
        World world = golemLocation.getWorld();
        if (world == null) return;
        
        // Show effects at the golem's location (source)
        Location golemLoc = golemLocation.clone().add(0, 1.5, 0);
        
        // Show effects at the chest location (destination), already centred in x and z
        Location chestLoc = chestLocation.clone().add(0, 0.5, 0);
        
        // Create a trail of particles from golem to chest to simulate remote connection
        Vector direction = chestLoc.toVector().subtract(golemLoc.toVector());
        double distance = direction.length();
        direction.normalize();
        
        // Draw particle line from golem to chest
        for (double d = 0; d < distance; d += 0.3) {
            Location particleLocation = golemLoc.clone().add(direction.clone().multiply(d));
            world.spawnParticle(Particle.END_ROD, particleLocation, 1, 0, 0, 0, 0.01);
        }
        
        // Effects at golem location (where items disappear from)
        world.spawnParticle(Particle.FIREWORK, golemLoc, 3, 0.2, 0.2, 0.2, 0.05);
        
        // Effects at chest location (where items appear)
        world.spawnParticle(Particle.FIREWORK, chestLoc, 5, 0.3, 0.3, 0.3, 0.05);
        
        // Sound effects at both locations
        world.playSound(golemLoc, Sound.ENTITY_ENDERMAN_TELEPORT, 0.3f, 1.5f);
        world.playSound(chestLoc, Sound.ENTITY_ITEM_PICKUP, 1.0f, 0.8f);
        world.playSound(chestLoc, Sound.BLOCK_CHEST_CLOSE, 0.8f, 1.2f);
    }

    /**
     * removeIf on the entry set removes entries during its own iteration without error.
     */
    private void cleanupInvalidGolems() {
        farmerGolems.entrySet().removeIf(entry -> {
            IronGolem golem = entry.getValue().golem;
            return !golem.isValid() || golem.isDead();
        });
    }

    // State tracking class
    private static class FarmerGolemData {
        final IronGolem golem;
        GolemState currentState;
        Block targetCrop;
        /**
         * This is the centre of the target crop or container block, or null when there is no
         * target.
         */
        Location targetLocation;
        Location farmCenter; // Center of the farm area for bounds checking
        long cooldownEndTime;
        long lastActivityTime; // Track when golem last did something
        /**
         * Carried stacks are kept as separate entries and are not merged, so repeated harvests add
         * many small stacks. addItem merges them into the container.
         */
        final List<ItemStack> inventory;

        FarmerGolemData(IronGolem golem) {
            this.golem = golem;
            this.currentState = GolemState.IDLE;
            this.targetCrop = null;
            this.targetLocation = null;
            this.farmCenter = null; // Will be set when golem is registered
            this.cooldownEndTime = 0L;
            // This starts the 60-second inactivity clock from the moment the data is created.
            this.lastActivityTime = System.currentTimeMillis(); // Initialize to current time
            this.inventory = new ArrayList<>();
        }
    }
}
