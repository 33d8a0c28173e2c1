/*
 * Wires the plugin together on enable: it creates the farming manager, passes it to the
 * construction listener, registers that listener for block events, then starts the farming task,
 * which is stopped again on disable.
 */
package com.sylatro;

import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    private GolemConstructionListener constructionListener;
    private GolemFarmingManager farmingManager;

    @Override
    public void onEnable() {
        getLogger().info("Farmer Golem plugin enabled!");

        // Initialize managers
        farmingManager = new GolemFarmingManager(this);
        // The listener takes the manager in its constructor, so the manager must exist first.
        constructionListener = new GolemConstructionListener(this, farmingManager);

        // Register events
        getServer().getPluginManager().registerEvents(constructionListener, this);

        // Start farming task
        farmingManager.startFarmingTask();

        getLogger().info("Farmer Golems are ready to help with your crops!");
    }

    @Override
    public void onDisable() {
        getLogger().info("Farmer Golem plugin disabled!");
        
        // Guards against an enable that failed before the manager was assigned.
        if (farmingManager != null) {
            farmingManager.stopFarmingTask();
        }
    }
}
