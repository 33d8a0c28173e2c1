package com.sylatro;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Vector;

/**
 * Wraps one armor stand as a bot owned by one player. The marker, owner and active flag are kept
 * in the stand's persistent data, so isMiningBot and getBotOwner can recognise a stand from the
 * entity alone.
 */
public class MiningBotEntity {

    private static final String BOT_NBT_KEY = "mining_bot_entity";
    private static final String BOT_OWNER_KEY = "mining_bot_owner";
    private static final String BOT_ACTIVE_KEY = "mining_bot_active";
    
    private final ArmorStand entity;
    private final UUID ownerId;
    private final Inventory inventory;
    private boolean isActive;
    private double hoverOffset = 0.0;
    private int animationTick = 0;
    private Location lastLocation = null;
    private int stuckTicks = 0;
    
    public MiningBotEntity(ArmorStand entity, UUID ownerId) {
        this.entity = entity;
        this.ownerId = ownerId;
        this.isActive = true;
        // 27 slots, three chest rows. The listener matches the "§6Mining Bot Inventory" title
        // prefix. OfflinePlayer.getName may return null for a player the server has never seen.
        this.inventory = Bukkit.createInventory(null, 27, "§6Mining Bot Inventory - " + Bukkit.getOfflinePlayer(ownerId).getName());
        
        setupEntity();
    }
    
    private void setupEntity() {
        // Configure the armor stand
        entity.setVisible(true);
        // Gravity is off, so height changes only through the teleports in this class; the stand
        // never falls or settles on the ground.
        entity.setGravity(false);
        entity.setCanPickupItems(false);
        entity.setCustomNameVisible(true);
        entity.setCustomName("§6Mining Bot");
        entity.setSmall(true);
        entity.setArms(true);
        entity.setBasePlate(false);
        // Not a marker, so the stand keeps a hitbox. The listener needs that to receive
        // right-clicks (open inventory) and hits (recall).
        entity.setMarker(false);
        
        // Lock all equipment
        entity.addEquipmentLock(EquipmentSlot.HAND, ArmorStand.LockType.ADDING_OR_CHANGING);
        entity.addEquipmentLock(EquipmentSlot.HEAD, ArmorStand.LockType.ADDING_OR_CHANGING);
        entity.addEquipmentLock(EquipmentSlot.CHEST, ArmorStand.LockType.ADDING_OR_CHANGING);
        entity.addEquipmentLock(EquipmentSlot.LEGS, ArmorStand.LockType.ADDING_OR_CHANGING);
        entity.addEquipmentLock(EquipmentSlot.FEET, ArmorStand.LockType.ADDING_OR_CHANGING);
        entity.addEquipmentLock(EquipmentSlot.OFF_HAND, ArmorStand.LockType.ADDING_OR_CHANGING);
        
        // Set up NBT data
        NamespacedKey botKey = new NamespacedKey(Main.getPlugin(Main.class), BOT_NBT_KEY);
        NamespacedKey ownerKey = new NamespacedKey(Main.getPlugin(Main.class), BOT_OWNER_KEY);
        NamespacedKey activeKey = new NamespacedKey(Main.getPlugin(Main.class), BOT_ACTIVE_KEY);
        
        // The keys are namespaced to the plugin and rebuilt from the same constants in setActive,
        // isMiningBot and getBotOwner. Renaming a constant stops bots already in the world from
        // being recognised.
        PersistentDataContainer container = entity.getPersistentDataContainer();
        container.set(botKey, PersistentDataType.BOOLEAN, true);
        container.set(ownerKey, PersistentDataType.STRING, ownerId.toString());
        // Starts true, matching isActive set in the constructor; setActive keeps both in step.
        container.set(activeKey, PersistentDataType.BOOLEAN, true);
        
        // Set default equipment
        ItemStack chestHead = new ItemStack(Material.CHEST);
        
        entity.getEquipment().setHelmet(chestHead);
        
        ItemStack pickaxe = new ItemStack(Material.DIAMOND_PICKAXE);
        entity.getEquipment().setItemInMainHand(pickaxe);
    }
    
    /**
     * Each call advances animationTick by one. The every-20 and every-5 periods below count calls
     * of this method. A stand that is dead or unloaded is skipped without advancing anything.
     */
    public void tick() {
        if (!entity.isValid()) {
            return;
        }
        
        animationTick++;
        
        // Update hover animation
        updateHoverAnimation();
        
        // Check for idle particles
        spawnIdleParticles();
        
        // Follow owner if active
        if (isActive) {
            followOwner();
        }
    }
    
    private void updateHoverAnimation() {
        // Create a gentle hovering motion
        hoverOffset = Math.sin(animationTick * 0.1) * 0.3;
        
        // The offset swings between -0.3 and 0.3 and is scaled by 0.01, so each call moves at most
        // 0.003 blocks. It is added to the current height, not a fixed base, so steps accumulate
        // and roughly cancel over one sine period of about 63 calls (2π / 0.1).
        Location current = entity.getLocation();
        Location target = current.clone();
        target.setY(target.getY() + hoverOffset * 0.01);
        
        // Only update if it's safe
        if (isSafeLocation(target)) {
            // The hover step is skipped if it would put the feet or head block inside something
            // collidable.
            entity.teleport(target);
        }
    }
    
    private void spawnIdleParticles() {
        // Spawn particles occasionally to show the bot is alive
        if (animationTick % 20 == 0) {
            // One block above the stand's feet, every 20th call.
            Location loc = entity.getLocation().add(0, 1, 0);
            
            if (isActive) {
                // Active particles - red dust
                entity.getWorld().spawnParticle(Particle.DUST, loc, 3, 0.3, 0.3, 0.3, 0.0, 
                    new Particle.DustOptions(Color.RED, 1.0f));
            } else {
                // Inactive particles - gray smoke
                entity.getWorld().spawnParticle(Particle.SMOKE, loc, 1, 0.1, 0.1, 0.1, 0.01);
            }
        }
    }
    
    private void followOwner() {
        // With the owner offline the bot stays put and stuckTicks is left unchanged.
        Player owner = Bukkit.getPlayer(ownerId);
        if (owner == null || !owner.isOnline()) {
            return;
        }
        
        Location botLoc = entity.getLocation();
        Location playerLoc = owner.getLocation();
        // An owner in another world, such as through a portal, counts as far away.
        double distance = botLoc.getWorld() == playerLoc.getWorld() ? botLoc.distance(playerLoc) : Double.MAX_VALUE;
        
        // Check if bot is stuck
        if (lastLocation != null && distance > 5 && lastLocation.getWorld() == botLoc.getWorld()
                && botLoc.distance(lastLocation) < 0.1) {
            // "Stuck" means it moved under 0.1 blocks since the previous call while more than 5
            // blocks from the owner, where it should be stepping closer. A bot idling near its
            // owner moves only by hover steps (≤0.003) and is not stuck.
            stuckTicks++;
        } else {
            stuckTicks = 0;
        }
        // Cloned so the stored reference point is independent of botLoc.
        lastLocation = botLoc.clone();
        
        // If bot is stuck for too long or too far away, teleport to player
        // Either condition places the bot next to the owner in one jump instead of stepping.
        if (stuckTicks > 60 || distance > 20) {
            teleportToSafeLocation(playerLoc);
            stuckTicks = 0;
            return;
        }
        
        // If too far from player, try to move closer
        if (distance > 5) {
            // Try to find a safe location near the player
            Location targetLoc = findSafeLocationNearPlayer(playerLoc);
            if (targetLoc != null) {
                // Move towards target location
                Location newLoc = calculateSafeMovement(botLoc, targetLoc);
                if (newLoc != null) {
                    // Moves at most 0.3 blocks per call toward the target.
                    entity.teleport(newLoc);
                    
                    // Add some particle effects when moving
                    if (animationTick % 5 == 0) {
                        // The puff marks the position the bot just left.
                        entity.getWorld().spawnParticle(Particle.CLOUD, botLoc, 1, 0.1, 0.1, 0.1, 0.01);
                    }
                } else {
                    // If the path is blocked, teleport directly
                    teleportToSafeLocation(playerLoc);
                }
            } else {
                // If no safe location found, teleport directly
                teleportToSafeLocation(playerLoc);
            }
        }
    }
    
    /**
     * Probes heights in listed order, then x, then z; the first safe spot wins, so (1, 0, 1) is
     * tried first. There are 500 probes, then 300 higher ones, then 567 in the integer grid. The
     * last-resort return is not checked, so callers must not assume the result is safe.
     */
    private Location findSafeLocationNearPlayer(Location playerLoc) {
        // Try different offsets around the player
        double[] offsets = {1.0, -1.0, 2.0, -2.0, 1.5, -1.5, 2.5, -2.5, 3.0, -3.0};
        double[] heights = {0.0, 0.5, -0.5, 1.0, -1.0};
        
        for (double y : heights) {
            for (double x : offsets) {
                for (double z : offsets) {
                    Location testLoc = playerLoc.clone().add(x, y, z);
                    if (isSafeLocation(testLoc)) {
                        return testLoc;
                    }
                }
            }
        }
        
        // If no safe location found, try higher up
        double[] higherHeights = {1.5, 2.0, 2.5};
        for (double y : higherHeights) {
            for (double x : offsets) {
                for (double z : offsets) {
                    Location testLoc = playerLoc.clone().add(x, y, z);
                    if (isSafeLocation(testLoc)) {
                        return testLoc;
                    }
                }
            }
        }
        
        // If still no safe location found, try a wider search
        for (int y = -2; y <= 4; y++) {
            for (int x = -4; x <= 4; x++) {
                for (int z = -4; z <= 4; z++) {
                    Location testLoc = playerLoc.clone().add(x, y, z);
                    if (isSafeLocation(testLoc)) {
                        return testLoc;
                    }
                }
            }
        }
        
        // If all else fails, return a location 1 block away
        return playerLoc.clone().add(1, 0, 1);
    }
    
    /**
     * Safe means the block at the location and the one above are both non-collidable. Ground below
     * is not required, since the stand has no gravity.
     */
    private boolean isSafeLocation(Location loc) {
        // Check if the location is safe (not in solid blocks)
        if (loc.getWorld() == null) {
            return false;
        }
        
        // Check the block at the location
        Location floor = loc.clone();
        Location head = loc.clone().add(0, 1, 0);
        
        // Check if both blocks are air or non-solid
        return !floor.getBlock().isCollidable() && !head.getBlock().isCollidable();
    }
    
    /**
     * Returns from itself when already at the target, a single step, or null when every candidate
     * is blocked.
     */
    private Location calculateSafeMovement(Location from, Location to) {
        // Calculate a safe movement path
        Vector direction = to.toVector().subtract(from.toVector());
        double distance = direction.length();
        
        if (distance == 0) {
            return from;
        }
        
        // Normalize and limit movement speed
        direction.normalize().multiply(Math.min(0.3, distance));
        
        // A target 4 blocks away gives a 0.3-block step along the line; one 0.2 away gives a 0.2
        // step landing on it.
        Location newLoc = from.clone().add(direction);
        
        // Check if the new location is safe
        if (isSafeLocation(newLoc)) {
            return newLoc;
        }
        
        // Try moving in different directions if the direct path is blocked
        Vector perpendicular = new Vector(-direction.getZ(), 0, direction.getX()).normalize().multiply(0.5);
        
        // Try left and right
        Location leftLoc = from.clone().add(direction.clone().add(perpendicular));
        // perpendicular is the step turned 90° in the horizontal plane with length 0.5, so a side
        // try moves about 0.58 blocks (√(0.3² + 0.5²)).
        if (isSafeLocation(leftLoc)) {
            return leftLoc;
        }
        
        Location rightLoc = from.clone().add(direction.clone().subtract(perpendicular));
        if (isSafeLocation(rightLoc)) {
            return rightLoc;
        }
        
        // Try up and down
        Location upLoc = newLoc.clone().add(0, 1, 0);
        // Up and down try a full block above or below the blocked straight step.
        if (isSafeLocation(upLoc)) {
            return upLoc;
        }
        
        Location downLoc = newLoc.clone().add(0, -1, 0);
        if (isSafeLocation(downLoc)) {
            return downLoc;
        }
        
        // If nothing works, return null (don't move)
        return null;
    }
    
    /**
     * Falls back through a column 0 to 10 blocks above the player, then rings at player height. If
     * every search fails, the stand is still teleported to the unchecked (1, 0, 1) fallback.
     */
    private void teleportToSafeLocation(Location playerLoc) {
        Location safeLoc = findSafeLocationNearPlayer(playerLoc);
        
        // If still no safe location, try to find any safe location within a reasonable distance
        if (!isSafeLocation(safeLoc)) {
            // Try to find a safe location directly above the player
            for (int y = 0; y <= 10; y++) {
                Location testLoc = playerLoc.clone().add(0, y, 0);
                if (isSafeLocation(testLoc)) {
                    safeLoc = testLoc;
                    break;
                }
            }
            
            // If still not safe, try a wider search pattern
            if (!isSafeLocation(safeLoc)) {
                for (int radius = 1; radius <= 5; radius++) {
                    // Eight directions, 45° apart, on radii 1 to 5, for 40 probes.
                    for (int angle = 0; angle < 360; angle += 45) {
                        double x = Math.cos(Math.toRadians(angle)) * radius;
                        double z = Math.sin(Math.toRadians(angle)) * radius;
                        Location testLoc = playerLoc.clone().add(x, 0, z);
                        if (isSafeLocation(testLoc)) {
                            safeLoc = testLoc;
                            break;
                        }
                    }
                    // Leaves the radius loop once the inner loop has found a safe spot.
                    if (isSafeLocation(safeLoc)) {
                        break;
                    }
                }
            }
        }
        
        // Teleport to the safe location
        entity.teleport(safeLoc);
        
        // Add teleport effect
        entity.getWorld().spawnParticle(Particle.PORTAL, safeLoc, 10, 0.3, 0.3, 0.3, 0.1);
    }
    
    /**
     * Also persists the flag on the stand. The name suffix set here replaces the plain "§6Mining
     * Bot" name from setup.
     */
    public void setActive(boolean active) {
        this.isActive = active;
        
        NamespacedKey activeKey = new NamespacedKey(Main.getPlugin(Main.class), BOT_ACTIVE_KEY);
        entity.getPersistentDataContainer().set(activeKey, PersistentDataType.BOOLEAN, active);
        
        if (active) {
            entity.setCustomName("§6Mining Bot §a(Active)");
            entity.getWorld().playSound(entity.getLocation(), Sound.BLOCK_NOTE_BLOCK_CHIME, 1.0f, 1.5f);
        } else {
            entity.setCustomName("§6Mining Bot §c(Inactive)");
            entity.getWorld().playSound(entity.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 0.8f);
        }
    }
    
    public boolean isActive() {
        return isActive;
    }
    
    public ArmorStand getEntity() {
        return entity;
    }
    
    public UUID getOwnerId() {
        return ownerId;
    }
    
    public Inventory getInventory() {
        return inventory;
    }
    
    /**
     * Keeps the contents on the stand, in the form the bot item carries them, so that the bot
     * taken up again at the next start has them back through loadInventory.
     */
    public void saveInventory() {
        ItemMeta carried = new ItemStack(Material.RECOVERY_COMPASS).getItemMeta();
        MiningBotItem.saveInventoryToItem(carried, inventory);
        NamespacedKey inventoryKey = new NamespacedKey(Main.getPlugin(Main.class), MiningBotItem.INVENTORY_DATA_KEY);
        entity.getPersistentDataContainer().set(inventoryKey, PersistentDataType.STRING,
                carried.getPersistentDataContainer().get(inventoryKey, PersistentDataType.STRING));
    }
    
    /**
     * Puts back the contents that saveInventory kept on the stand; a stand without them leaves the
     * inventory empty.
     */
    public void loadInventory() {
        NamespacedKey inventoryKey = new NamespacedKey(Main.getPlugin(Main.class), MiningBotItem.INVENTORY_DATA_KEY);
        String saved = entity.getPersistentDataContainer().get(inventoryKey, PersistentDataType.STRING);
        if (saved != null) {
            ItemStack carried = new ItemStack(Material.RECOVERY_COMPASS);
            ItemMeta meta = carried.getItemMeta();
            meta.getPersistentDataContainer().set(inventoryKey, PersistentDataType.STRING, saved);
            carried.setItemMeta(meta);
            MiningBotItem.loadInventoryFromItem(carried, inventory);
        }
    }
    
    /**
     * Only removes the stand; the inventory object is not written anywhere by this call.
     */
    public void remove() {
        entity.remove();
    }
    
    public static boolean isMiningBot(Entity entity) {
        if (!(entity instanceof ArmorStand)) {
            return false;
        }
        
        NamespacedKey key = new NamespacedKey(Main.getPlugin(Main.class), BOT_NBT_KEY);
        // Only the key's presence counts, not its stored value.
        return entity.getPersistentDataContainer().has(key, PersistentDataType.BOOLEAN);
    }
    
    /**
     * Returns null when the entity is not a bot, has no owner string, or the string is not a valid
     * UUID.
     */
    public static UUID getBotOwner(Entity entity) {
        if (!isMiningBot(entity)) {
            return null;
        }
        
        NamespacedKey key = new NamespacedKey(Main.getPlugin(Main.class), BOT_OWNER_KEY);
        String ownerString = entity.getPersistentDataContainer().get(key, PersistentDataType.STRING);
        if (ownerString != null) {
            try {
                return UUID.fromString(ownerString);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }
}
