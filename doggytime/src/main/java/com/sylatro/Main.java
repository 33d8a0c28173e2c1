/*
 * Plugin entry point that creates and registers one cuddle listener on enable, and has it cancel
 * its sessions on disable.
 */
package com.sylatro;

import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    private DogCuddleListener cuddleListener;

    @Override
    public void onEnable() {
        String version = getPluginMeta().getVersion();
        getLogger().info("Doggytime v" + version + " loaded");

        cuddleListener = new DogCuddleListener(this);
        getServer().getPluginManager().registerEvents(cuddleListener, this);
        
        getLogger().info("Dog cuddling system enabled!");
    }

    @Override
    public void onDisable() {
        // The listener exists only if onEnable created it.
        if (cuddleListener != null) {
            cuddleListener.cleanup();
        }
        getLogger().info("Doggytime disabled");
    }
}
