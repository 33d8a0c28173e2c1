/*
 * Builds one shaped crafting recipe whose result is the mining bot item and adds it to the server
 * under a key namespaced by the plugin.
 */
package com.sylatro;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.java.JavaPlugin;

public class RecipeManager {
    private final JavaPlugin plugin;

    public RecipeManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void registerRecipes() {
        registerMiningBotRecipe();
    }

    private void registerMiningBotRecipe() {
        ItemStack miningBot = MiningBotItem.createMiningBot();
        NamespacedKey key = new NamespacedKey(plugin, "mining_bot");

        ShapedRecipe recipe = new ShapedRecipe(key, miningBot);
        // All nine grid slots are filled: one amethyst shard in the centre and eight redstone
        // around it.
        recipe.shape("RRR", "RAR", "RRR");
        recipe.setIngredient('R', Material.REDSTONE);
        recipe.setIngredient('A', Material.AMETHYST_SHARD);

        // The recipe is added only at this point, after both ingredients are set.
        plugin.getServer().addRecipe(recipe);
        plugin.getLogger().info("Registered Mining Bot recipe!");
    }
}
