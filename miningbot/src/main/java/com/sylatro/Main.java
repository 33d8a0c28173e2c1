/*
 * Enables the plugin by creating the bot manager and the recipe manager, handing the bot manager
 * to the event listener, registering that listener and the recipes, and then starting the
 * manager's tasks; disabling shuts the manager down.
 */
package com.sylatro;

import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
    private MiningBotManager botManager;
    private MiningBotListener listener;
    private RecipeManager recipeManager;
    
    @Override
    public void onEnable() {
        getLogger().info("MiningBot plugin enabled!");
        
        // Initialize managers
        botManager = new MiningBotManager(this);
        recipeManager = new RecipeManager(this);
        
        // Initialize listener
        listener = new MiningBotListener(this, botManager);
        
        // Register listener
        getServer().getPluginManager().registerEvents(listener, this);
        
        // Register recipes
        recipeManager.registerRecipes();
        
        // Start bot update task
        botManager.startTasks();
    }
    
    @Override
    public void onDisable() {
        getLogger().info("MiningBot plugin disabled!");
        
        // Clean up bots
        if (botManager != null) {
            botManager.shutdown();
        }
    }
    
    /**
     * Returns the manager set in onEnable; before that runs, or if enabling stopped early, it is
     * null.
     */
    public MiningBotManager getBotManager() {
        return botManager;
    }
}
