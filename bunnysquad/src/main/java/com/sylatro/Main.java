/*
 * Plugin entry point: on enable it builds one taming listener, registers it for interact and
 * entity-load events, then restarts the timers of tamed rabbits already loaded in every world; on
 * disable it cancels those timers.
 */
package com.sylatro;

import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    private BunnyTamingListener tamingListener;

    @Override
    public void onEnable() {

        String version = this.getPluginMeta().getVersion();

        getLogger().info("Bunnysquad v" + version + " loaded");

        // Register the bunny taming listener
        tamingListener = new BunnyTamingListener(this);
        getServer().getPluginManager().registerEvents(tamingListener, this);
        // Bunnies tamed before a restart or reload manage themselves again.
        getServer().getWorlds().forEach(world -> tamingListener.resumeTamedBunnies(world.getEntities()));

        getLogger().info("Bunny squad assembled!");
    }

    @Override
    public void onDisable() {

        // The field is still null if onEnable threw before assigning it, and then there are no
        // timers to cancel.
        if (tamingListener != null) {
            tamingListener.cleanup();
        }

        getLogger().info("Bunnysquad disabled");
    }
}
