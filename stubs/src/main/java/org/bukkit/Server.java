// Part of the stand-in for the Paper server and API: the server, with its worlds, players and plugins.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Making a server makes it the current one for Bukkit's static calls. Host-side members load
 * plugins, add players, tick and run commands, as the game and its console would.
 */
public class Server {

    private final File folder;
    private final List<World> worlds = new ArrayList<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<ShapedRecipe> recipes = new ArrayList<>();

    /**
     * Host-side: a server in the folder given, with one world "world" whose spawn is 0, 64, 0.
     */
    public Server(File folder) {
        this.folder = folder;
        worlds.add(new World("world"));
        Bukkit.setServer(this);
    }

    /**
     * Host-side: another world, such as the nether that a portal leads to.
     */
    public World addWorld(String name) {
        World world = new World(name);
        worlds.add(world);
        return world;
    }

    public List<World> getWorlds() {
        return Collections.unmodifiableList(worlds);
    }

    public Collection<Player> getOnlinePlayers() {
        return Collections.unmodifiableCollection(players.values());
    }

    /**
     * The online player with this UUID, or null.
     */
    public Player getPlayer(UUID uniqueId) {
        return players.get(uniqueId);
    }

    /**
     * The player with this UUID; the name is null for one this server has never seen.
     */
    public OfflinePlayer getOfflinePlayer(UUID uniqueId) {
        Player player = players.get(uniqueId);
        return new OfflinePlayer(uniqueId, player == null ? null : player.getName());
    }

    public boolean addRecipe(ShapedRecipe recipe) {
        return recipes.add(recipe);
    }

    /**
     * Host-side: the result of the first registered recipe that the 3 x 3 grid, row by row, holds,
     * or null; as a player crafts in a crafting table.
     */
    public ItemStack craftItem(ItemStack[] grid) {
        for (ShapedRecipe recipe : recipes) {
            if (recipe.matches(grid)) {
                return recipe.getResult();
            }
        }
        return null;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    /** The plugins loaded, in load order. */
    public List<JavaPlugin> getPlugins() {
        return Collections.unmodifiableList(plugins);
    }

    public int broadcast(Component message) {
        players.values().forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
        return players.size() + 1;
    }

    /**
     * Host-side: reads plugin.yml from a plugin jar or classes folder, makes the main class in a
     * class loader of its own (parent first), gives it plugins/&lt;name&gt;/ and enables it.
     */
    public JavaPlugin loadPlugin(File jarOrClassesFolder) {
        try {
            URLClassLoader loader = new URLClassLoader(new URL[] {jarOrClassesFolder.toURI().toURL()},
                    Server.class.getClassLoader());
            URL pluginYml = loader.findResource("plugin.yml");
            if (pluginYml == null) {
                throw new IllegalArgumentException("No plugin.yml in " + jarOrClassesFolder);
            }
            PluginDescriptionFile description;
            try (InputStream in = pluginYml.openStream()) {
                description = new PluginDescriptionFile(in);
            }
            JavaPlugin plugin = loader.loadClass(description.getMain()).asSubclass(JavaPlugin.class)
                    .getDeclaredConstructor().newInstance();
            plugin.initialize(this, description, new File(new File(folder, "plugins"), description.getName()), loader);
            plugins.add(plugin);
            plugin.getLogger().info("Enabling " + description.getName() + " v" + description.getVersion());
            plugin.onEnable();
            return plugin;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot load a plugin from " + jarOrClassesFolder, e);
        }
    }

    /**
     * Host-side: an online player in the first world, at its spawn.
     */
    public Player addPlayer(String name) {
        Player player = new Player(name, worlds.get(0).getSpawnLocation());
        players.put(player.getUniqueId(), player);
        worlds.get(0).addEntity(player);
        return player;
    }

    /**
     * Host-side: runs the game for this many ticks (20 a second).
     */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    /**
     * Host-side: runs a command line, with or without its slash, as the sender typed it. The
     * command is looked up among the plugins' plugin.yml commands.
     */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        String label = words[0].toLowerCase();
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(label);
            if (command != null) {
                command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
                return true;
            }
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    /**
     * Host-side: disables every plugin, the last loaded first.
     */
    public void shutdown() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            JavaPlugin plugin = plugins.get(i);
            plugin.getLogger().info("Disabling " + plugin.getName());
            plugin.onDisable();
        }
    }
}
