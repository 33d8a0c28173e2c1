/*
 * Builds the mining bot item, a recovery compass marked by a boolean tag in its persistent data,
 * and moves inventory contents to and from a string stored there. The listener builds such an item
 * from a bot's inventory on recall, and MiningBotEntity reuses the same save and load methods to
 * keep contents on its armor stand. When an inventory is given, the lore also lists up to eight of
 * its item types.
 */
package com.sylatro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class MiningBotItem {
    
    public static final String MINING_BOT_NBT_KEY = "mining_bot";
    /**
     * MiningBotEntity stores the same string under this key on the stand, so any change to the
     * format here changes both places.
     */
    public static final String INVENTORY_DATA_KEY = "inventory_data";
    
    public static ItemStack createMiningBot() {
        // A null inventory gives the plain item, with no inventory lore and no inventory data key.
        return createMiningBotWithInventory(null);
    }
    
    public static ItemStack createMiningBotWithInventory(Inventory inventory) {
        ItemStack item = new ItemStack(Material.RECOVERY_COMPASS);
        ItemMeta meta = item.getItemMeta();
        
        // With no meta the compass is returned untagged, so isMiningBot would not accept it.
        if (meta != null) {
            meta.setDisplayName("§6§lMining Bot");
            
            List<String> lore = new ArrayList<>(Arrays.asList(
                "§7A helpful bot that follows you around",
                "§7and mines ores in your vicinity!",
                "",
                "§eRight-click §7to spawn the bot",
                "§eRight-click bot §7to open inventory",
                "§eLeft-click bot §7to recall it"
            ));
            
            // Add inventory display if inventory is provided
            if (inventory != null) {
                addInventoryToLore(lore, inventory);
            }
            
            lore.addAll(Arrays.asList(
                "",
                "§9Features:",
                "§7• Follows the player around",
                "§7• Mines visible ores automatically",
                "§7• Has its own inventory",
                "§7• Plays nice animations and sounds"
            ));
            
            meta.setLore(lore);
            
            // Add glow effect
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            
            // Add NBT tag
            NamespacedKey key = new NamespacedKey(Main.getPlugin(Main.class), MINING_BOT_NBT_KEY);
            // isMiningBot checks only that this key exists; it does not read the stored value.
            meta.getPersistentDataContainer().set(key, PersistentDataType.BOOLEAN, true);
            
            // Save inventory data to item
            if (inventory != null) {
                saveInventoryToItem(meta, inventory);
            }
            
            // getItemMeta hands out a copy, so all the changes above, including the inventory
            // data, reach the item only through this call.
            item.setItemMeta(meta);
        }
        
        return item;
    }
    
    /**
     * Adds up amounts per material across all slots, so stacks of 64 and 10 cobblestone in two
     * slots show as one line, Cobblestone x74.
     */
    private static void addInventoryToLore(List<String> lore, Inventory inventory) {
        // Count items in inventory
        Map<Material, Integer> itemCounts = new HashMap<>();
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (item != null && item.getType() != Material.AIR) {
                itemCounts.merge(item.getType(), item.getAmount(), Integer::sum);
            }
        }
        
        // An inventory with only empty slots adds no lines, not even the heading.
        if (!itemCounts.isEmpty()) {
            lore.add("");
            lore.add("§6Current Inventory:");
            
            int count = 0;
            for (Map.Entry<Material, Integer> entry : itemCounts.entrySet()) {
                // HashMap order is unspecified, so which eight types get listed is not fixed. With
                // 11 types, eight lines are followed by "... and 3 more item types"; with 9 types
                // the last line reads "1 more item type".
                if (count >= 8) { // Limit to 8 item types
                    int remaining = itemCounts.size() - count;
                    lore.add("§7... and " + remaining + " more item type" + (remaining > 1 ? "s" : ""));
                    break;
                }
                
                String itemName = formatItemName(entry.getKey());
                lore.add("§7• " + itemName + " §fx" + entry.getValue());
                count++;
            }
        }
    }
    
    private static String formatItemName(Material material) {
        // DIAMOND_ORE becomes "diamond ore" here and then "Diamond Ore" once each word's first
        // letter is upper-cased.
        String name = material.name().toLowerCase().replace("_", " ");
        // Capitalize first letter of each word
        String[] words = name.split(" ");
        StringBuilder formatted = new StringBuilder();
        for (String word : words) {
            if (formatted.length() > 0) formatted.append(" ");
            formatted.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return formatted.toString();
    }
    
    /**
     * Writes each non-empty slot as slot:MATERIAL:amount, joined by semicolons. For example, 32
     * coal in slot 0 and 3 iron ore in slot 5 give "0:COAL:32;5:IRON_ORE:3". Only the slot, the
     * material name and the amount are recorded. An empty inventory stores an empty string, which
     * loadInventoryFromItem treats as nothing to load.
     */
    public static void saveInventoryToItem(ItemMeta meta, Inventory inventory) {
        StringBuilder inventoryData = new StringBuilder();
        
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (item != null && item.getType() != Material.AIR) {
                if (inventoryData.length() > 0) {
                    inventoryData.append(";");
                }
                inventoryData.append(i).append(":");
                inventoryData.append(item.getType().name()).append(":");
                inventoryData.append(item.getAmount());
            }
        }
        
        NamespacedKey inventoryKey = new NamespacedKey(Main.getPlugin(Main.class), INVENTORY_DATA_KEY);
        meta.getPersistentDataContainer().set(inventoryKey, PersistentDataType.STRING, inventoryData.toString());
    }
    
    public static void loadInventoryFromItem(ItemStack botItem, Inventory inventory) {
        // A null item or one without meta leaves the inventory as it is.
        if (botItem == null || !botItem.hasItemMeta()) {
            return;
        }
        
        ItemMeta meta = botItem.getItemMeta();
        NamespacedKey inventoryKey = new NamespacedKey(Main.getPlugin(Main.class), INVENTORY_DATA_KEY);
        String inventoryData = meta.getPersistentDataContainer().get(inventoryKey, PersistentDataType.STRING);
        
        // A missing or empty string loads nothing.
        if (inventoryData == null || inventoryData.isEmpty()) {
            return;
        }
        
        String[] items = inventoryData.split(";");
        for (String itemData : items) {
            if (itemData.isEmpty()) continue;
            
            String[] parts = itemData.split(":");
            // Entries that do not split into exactly three parts are skipped without error.
            if (parts.length == 3) {
                try {
                    int slot = Integer.parseInt(parts[0]);
                    // An unknown material name, or a slot or amount that is not a number, throws
                    // and is caught below, which drops just that entry.
                    Material material = Material.valueOf(parts[1]);
                    int amount = Integer.parseInt(parts[2]);
                    
                    // Out-of-range slots are ignored, and slots absent from the string keep
                    // whatever the inventory already held.
                    if (slot >= 0 && slot < inventory.getSize()) {
                        inventory.setItem(slot, new ItemStack(material, amount));
                    }
                } catch (Exception e) {
                    // Skip invalid data
                }
            }
        }
    }
    
    /**
     * Accepts any item that carries the tag, whatever its material or name.
     */
    public static boolean isMiningBot(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return false;
        }
        
        ItemMeta meta = item.getItemMeta();
        NamespacedKey key = new NamespacedKey(Main.getPlugin(Main.class), MINING_BOT_NBT_KEY);
        PersistentDataContainer container = meta.getPersistentDataContainer();
        return container.has(key, PersistentDataType.BOOLEAN);
    }
}
