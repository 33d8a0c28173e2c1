// Part of the stand-in for the Paper server and API: the base class of every plugin.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * The server makes the plugin with its no-argument constructor, hands it its description and data
 * folder, then enables it.
 */
public abstract class JavaPlugin implements CommandExecutor {

    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private URLClassLoader resources;
    private FileConfiguration config;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();

    /**
     * Host-side: called by the server once, before onEnable.
     */
    public final void initialize(Server server, PluginDescriptionFile description, File dataFolder,
            URLClassLoader resources) {
        this.server = server;
        this.resources = resources;
        this.description = description;
        this.dataFolder = dataFolder;
        this.logger = Logger.getLogger(description.getName());
        description.getCommandUsages().forEach((name, usage) -> commands.put(name, new PluginCommand(name, usage, this)));
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /**
     * A plugin that does not override this handles none of its commands.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public Server getServer() {
        return server;
    }

    public String getName() {
        return description.getName();
    }

    public PluginMeta getPluginMeta() {
        return description;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    /**
     * config.yml in the data folder, read on first use.
     */
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** Reads config.yml from the data folder again. */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public void saveConfig() {
        try {
            dataFolder.mkdirs();
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e);
        }
    }

    /**
     * Copies the config.yml inside the plugin's jar to the data folder, unless one is there.
     */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        URL bundled = resources.findResource("config.yml");
        if (file.exists() || bundled == null) {
            return;
        }
        dataFolder.mkdirs();
        try (InputStream in = bundled.openStream()) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            logger.severe("Could not save the default config.yml: " + e);
        }
    }

    public Logger getLogger() {
        return logger;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    /**
     * One of this plugin's own commands from plugin.yml, or null.
     */
    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /**
     * The loaded plugin of exactly this class; several plugins may have classes of the same name.
     */
    public static <T extends JavaPlugin> T getPlugin(Class<T> pluginClass) {
        for (JavaPlugin plugin : Bukkit.getServer().getPlugins()) {
            if (plugin.getClass() == pluginClass) {
                return pluginClass.cast(plugin);
            }
        }
        throw new IllegalStateException(pluginClass.getName() + " is not loaded");
    }
}
