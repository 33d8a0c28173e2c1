/*
 * Sets up the plugin and runs its lifecycle. On enable it builds the ConfigManager, which loads
 * the config, passes that manager to the listener, registers the listener for events and starts
 * its bee task. On disable it stops the task. The /beeblessing reload subcommand reloads the
 * config and then restarts the task.
 */
package com.sylatro;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public class Main extends JavaPlugin {

    private ConfigManager configManager;
    private BeeBlessingListener beeBlessingListener;

    /**
     * The ConfigManager is built before the listener, because the listener receives it in its
     * constructor.
     */
    @Override
    public void onEnable() {
        getLogger().info("Beeblessing plugin enabled!");

        // Initialize configuration manager
        this.configManager = new ConfigManager(this);

        // Initialize listener with config
        this.beeBlessingListener = new BeeBlessingListener(this, configManager);

        getServer().getPluginManager().registerEvents(beeBlessingListener, this);
        beeBlessingListener.startBeeTask();

        getLogger().info("Beeblessing plugin successfully enabled!");
    }

    @Override
    public void onDisable() {
        getLogger().info("Beeblessing plugin disabled!");
        // The listener is still null if onEnable failed before assigning it, so the stop call is
        // guarded.
        if (beeBlessingListener != null) {
            beeBlessingListener.stopBeeTask();
        }
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (command.getName().equalsIgnoreCase("beeblessing")) {
            if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
                if (!sender.hasPermission("beeblessing.reload")) {
                    sender.sendMessage("§cYou don't have permission to reload the configuration!");
                    return true;
                }

                // The config is reloaded before the task is stopped and started again, so the new
                // start happens only after the fresh values are cached.
                configManager.reloadConfig();
                beeBlessingListener.stopBeeTask();
                beeBlessingListener.startBeeTask();

                sender.sendMessage("§aBeeblessing configuration reloaded!");
                return true;
            }

            // Runs for no arguments or any argument other than reload, and still returns true.
            sender.sendMessage("§6Beeblessing v" + getDescription().getVersion());
            sender.sendMessage("§eUse §f/beeblessing reload §eto reload the configuration");
            return true;
        }
        // Returning false lets Bukkit show the command's usage text for commands this method does
        // not handle.
        return false;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }
}
