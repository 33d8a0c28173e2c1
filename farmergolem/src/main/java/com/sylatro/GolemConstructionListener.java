package com.sylatro;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Turns a carved pumpkin placed on two stacked hay blocks into a persistent, named iron golem that
 * the farming manager tracks.
 */
public class GolemConstructionListener implements Listener {

    private final JavaPlugin plugin;
    private final GolemFarmingManager farmingManager;

    public GolemConstructionListener(JavaPlugin plugin, GolemFarmingManager farmingManager) {
        this.plugin = plugin;
        this.farmingManager = farmingManager;
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        // A placing that another plugin refused, such as in a protected area, builds nothing.
        if (event.isCancelled()) {
            return;
        }

        Block placedBlock = event.getBlock();
        Player player = event.getPlayer();

        // Check if the player placed a carved pumpkin
        if (placedBlock.getType() == Material.CARVED_PUMPKIN) {
            // Check if the structure is valid for a farmer golem
            if (isValidFarmerGolemStructure(placedBlock)) {
                // Spawn a farmer golem
                spawnFarmerGolem(placedBlock, player);
            }
        }
    }

    private boolean isValidFarmerGolemStructure(Block pumpkinBlock) {
        // subtract changes this Location in place, so from the next line on pumpkinLoc points at
        // the middle block.
        Location pumpkinLoc = pumpkinBlock.getLocation();
        
        // Check for hay bales below the pumpkin (minimum 2 hay bales for farmer golem)
        Block middleBlock = pumpkinLoc.subtract(0, 1, 0).getBlock();
        if (middleBlock.getType() != Material.HAY_BLOCK) {
            return false;
        }

        Block bottomBlock = middleBlock.getLocation().subtract(0, 1, 0).getBlock();
        if (bottomBlock.getType() != Material.HAY_BLOCK) {
            return false;
        }

        // Only the two blocks straight below are checked; no arm blocks or facing are required.
        return true;
    }

    private void spawnFarmerGolem(Block pumpkinBlock, Player player) {
        // Each offset is taken from a clone; without them middleLoc and bottomLoc would be one
        // object at y-3.
        Location pumpkinLoc = pumpkinBlock.getLocation();
        
        // Get the blocks that need to be removed
        Location middleLoc = pumpkinLoc.clone().subtract(0, 1, 0);
        Location bottomLoc = pumpkinLoc.clone().subtract(0, 2, 0);

        // Remove the blocks
        pumpkinBlock.setType(Material.AIR);
        // All three blocks are cleared before the spawn so the golem fits in the freed column.
        middleLoc.getBlock().setType(Material.AIR);
        bottomLoc.getBlock().setType(Material.AIR);

        // Spawn the iron golem at the bottom location
        Location spawnLoc = bottomLoc.add(0.5, 0, 0.5);
        // add moved bottomLoc itself to the block centre (block x 10 becomes 10.5), so spawnLoc is
        // the same object.
        IronGolem golem = pumpkinLoc.getWorld().spawn(spawnLoc, IronGolem.class);
        
        // Make it a farmer golem
        golem.setCustomName("§6Crop Golem");
        golem.setCustomNameVisible(true);
        golem.setPlayerCreated(true);
        golem.setPersistent(true);
        
        // Register as a farmer golem
        farmingManager.registerFarmerGolem(golem);

        // Play effects (on a copy, since the effects shift the location upwards)
        playSpawnEffects(spawnLoc.clone());

        // Send message to player
        player.sendMessage("§6✨ You have created a Crop Golem! It will help tend to your crops.");
        // Block coordinates drop the 0.5 centring offset.
        plugin.getLogger().info("Player " + player.getName() + " created a Farmer Golem at " + 
                               spawnLoc.getBlockX() + ", " + spawnLoc.getBlockY() + ", " + spawnLoc.getBlockZ());
    }

    /**
     * Changes the given location, so callers pass a copy.
     */
    private void playSpawnEffects(Location location) {
        // Sound effects
        location.getWorld().playSound(location, Sound.BLOCK_ANVIL_USE, 1.0f, 1.2f);
        location.getWorld().playSound(location, Sound.ENTITY_IRON_GOLEM_HURT, 0.8f, 0.8f);
        
        // Particle effects
        location.getWorld().spawnParticle(Particle.FIREWORK, location.add(0, 1, 0), 20, 0.5, 1, 0.5, 0.1);
        // location was raised one block by the add above, so these particles also appear there.
        location.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, location, 15, 1, 1, 1, 0.0);
        location.getWorld().spawnParticle(Particle.END_ROD, location, 10, 0.3, 0.5, 0.3, 0.05);
    }
}
