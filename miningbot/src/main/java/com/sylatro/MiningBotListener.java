/*
 * Routes player events to the bot manager. Right-clicking with a bot item spawns a bot beside the
 * player and uses up one item, unless the player already has a bot. Right-clicking a bot opens its
 * inventory for its owner only. Hitting a bot never damages it, and the owner's hit turns it back
 * into an item that carries its inventory contents.
 */
package com.sylatro;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class MiningBotListener implements Listener {
    
    private final JavaPlugin plugin;
    private final MiningBotManager botManager;
    
    public MiningBotListener(JavaPlugin plugin, MiningBotManager botManager) {
        this.plugin = plugin;
        this.botManager = botManager;
    }
    
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        
        // Check if player is holding a mining bot
        if (item != null && MiningBotItem.isMiningBot(item)) {
            // Left clicks with the bot item fall through and are not cancelled.
            if (event.getAction() == Action.RIGHT_CLICK_AIR || 
                event.getAction() == Action.RIGHT_CLICK_BLOCK) {
                
                // Cancelling stops the normal use of the held compass and of any clicked block.
                event.setCancelled(true);
                
                // Check if player already has a bot
                MiningBotEntity existingBot = botManager.getBotByOwner(player.getUniqueId());
                // This check runs before spawning and before the stack is reduced, so a refused
                // spawn keeps the item.
                if (existingBot != null) {
                    player.sendMessage("§cYou already have a mining bot active!");
                    return;
                }
                
                // Spawn the bot
                Location spawnLoc = player.getLocation().add(2, 2, 0); // Spawn 2 blocks above and to the side
                // spawnBot receives the held stack before one is taken from it below; the bot is
                // placed 2 blocks along x and 2 blocks up from the player's feet.
                botManager.spawnBot(player, spawnLoc, item);
                
                // Remove one bot item
                item.setAmount(item.getAmount() - 1);
                
                // Play spawn sound
                player.getWorld().playSound(spawnLoc, Sound.ENTITY_ALLAY_AMBIENT_WITHOUT_ITEM, 1.0f, 1.2f);
                
                player.sendMessage("§6Mining Bot spawned! Right-click to open inventory, left-click to recall.");
            }
        }
    }
    
    @EventHandler
    public void onPlayerInteractAtEntity(PlayerInteractAtEntityEvent event) {
        // Matches any armor stand carrying the bot tag, including stands the manager does not
        // track.
        if (!MiningBotEntity.isMiningBot(event.getRightClicked())) {
            return;
        }
        
        // The event is cancelled before the lookup, so right-clicks on any tagged stand stop here,
        // even when no bot is found for it.
        event.setCancelled(true);
        
        MiningBotEntity bot = botManager.getBotByEntity(event.getRightClicked());
        if (bot == null) {
            return;
        }
        
        Player player = event.getPlayer();
        
        // Check if player owns the bot
        if (!bot.getOwnerId().equals(player.getUniqueId())) {
            player.sendMessage("§cThis is not your mining bot!");
            return;
        }
        
        // Open bot inventory
        player.openInventory(bot.getInventory());
        player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 1.0f, 1.0f);
    }
    
    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        if (!MiningBotEntity.isMiningBot(event.getEntity())) {
            return;
        }
        
        // Every hit on a tagged stand is cancelled, whatever the damager; only a player damager
        // goes on to the recall logic.
        event.setCancelled(true);
        
        // Allow left-click to recall bot
        if (event.getDamager() instanceof Player player) {
            MiningBotEntity bot = botManager.getBotByEntity(event.getEntity());
            
            // The item is built from the inventory before removeBot runs, so the contents are
            // captured while the bot still exists.
            if (bot != null && bot.getOwnerId().equals(player.getUniqueId())) {
                // Get inventory from bot
                Inventory botInventory = bot.getInventory();
                
                // Create new bot item with inventory data
                ItemStack botItem = MiningBotItem.createMiningBotWithInventory(botInventory);
                
                // Remove bot
                botManager.removeBot(player.getUniqueId());
                
                // Give bot item back to player, dropping it if the inventory is full
                for (ItemStack leftover : player.getInventory().addItem(botItem).values()) {
                    // addItem returns what did not fit, so with a full inventory the bot item is
                    // dropped at the player's location rather than lost.
                    player.getWorld().dropItemNaturally(player.getLocation(), leftover);
                }
                
                player.sendMessage("§6Mining Bot recalled!");
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 1.0f, 1.0f);
            } else if (bot != null) {
                // A player who hits someone else's bot gets a message; a hit on a tagged stand
                // with no tracked bot does nothing.
                player.sendMessage("§cThis is not your mining bot!");
            }
        }
    }
    
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }
        
        // Handle bot inventory clicks
        if (event.getView().getTitle().startsWith("§6Mining Bot Inventory")) {
            // Allow normal inventory interactions
            return;
        }
    }
}
