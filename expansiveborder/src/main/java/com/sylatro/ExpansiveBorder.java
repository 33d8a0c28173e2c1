/*
 * Plugin entry point that owns the game state and wires the other pieces together. On enable it
 * reads config.yml for whether a game is running and which border size to restore, then builds one
 * BorderConfig shared by the listener and the /eborder command. startGame records the first
 * world's border size, centres the border on spawn, shrinks it to one block or one chunk and
 * gathers every online player there; stopGame puts the recorded size back. Both write the state to
 * config.yml straight away, and onDisable saves it again, so an active game survives a server
 * restart.
 */
package com.sylatro;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class ExpansiveBorder extends JavaPlugin {
    
    private BorderConfig borderConfig;
    private BorderListener borderListener;
    /**
     * config.yml holds only game state; the settings live in BorderConfig's separate
     * border-config.yml.
     */
    private File configFile;
    private FileConfiguration config;
    private boolean gameActive = false;
    /**
     * Border side length to restore when the game stops, kept across restarts through config.yml.
     */
    private double previousBorderSize = 0.0;
    
    @Override
    public void onEnable() {
        getLogger().info("ExpansiveBorder plugin enabled!");
        
        // Loaded before the listener is registered, so a game left active before a restart is
        // already flagged as active when the first event arrives.
        loadConfiguration();
        
        borderConfig = new BorderConfig(this);
        borderListener = new BorderListener(this, borderConfig);
        
        // Register the listener
        getServer().getPluginManager().registerEvents(borderListener, this);
        
        // Register the command
        BorderCommand borderCommand = new BorderCommand(this, borderConfig);
        // getCommand returns null unless eborder is declared in the plugin descriptor, in which
        // case enabling fails at this line.
        getCommand("eborder").setExecutor(borderCommand);
        getCommand("eborder").setTabCompleter(borderCommand);
    }
    
    @Override
    public void onDisable() {
        getLogger().info("ExpansiveBorder plugin disabled!");
        // BorderConfig's settings are not written here; each of its setters saves them as they
        // change.
        saveConfiguration();
    }
    
    private void loadConfiguration() {
        configFile = new File(getDataFolder(), "config.yml");
        
        if (!configFile.exists()) {
            configFile.getParentFile().mkdirs();
            try {
                configFile.createNewFile();
            } catch (IOException e) {
                getLogger().severe("Could not create config.yml!");
                e.printStackTrace();
            }
        }
        
        config = YamlConfiguration.loadConfiguration(configFile);
        
        // Load saved values or use defaults
        gameActive = config.getBoolean("game-active", false);
        // This default is used only when the key is absent, as on the first run.
        previousBorderSize = config.getDouble("previous-border-size", 59999968);
    }
    
    public void saveConfiguration() {
        try {
            config.set("game-active", gameActive);
            config.set("previous-border-size", previousBorderSize);
            config.save(configFile);
        } catch (IOException e) {
            getLogger().severe("Could not save config.yml!");
            e.printStackTrace();
        }
    }
    
    public void startGame() {
        // A second start would overwrite previousBorderSize with the shrunken size and lose the
        // original; returning early keeps it.
        if (gameActive) {
            return;
        }
        
        gameActive = true;
        
        // Store current border size
        org.bukkit.World world = Bukkit.getWorlds().get(0);
        org.bukkit.WorldBorder border = world.getWorldBorder();
        // Must be read before setSize below, otherwise stopGame would restore the starting size.
        previousBorderSize = border.getSize();
        
        // Start at one block or one chunk, depending on expansion mode
        double initialSize = borderConfig.getExpansionMode() == ExpansionMode.BLOCK ? 1 : 16;
        
        // Set border center at world spawn
        org.bukkit.Location centerLocation = world.getSpawnLocation();
        border.setCenter(centerLocation);
        // The starting size ignores the multiplier: BLOCK starts 1.0 and CHUNK 16.0 blocks wide,
        // centred on the spawn point.
        border.setSize(initialSize);
        
        // Teleport all players to spawn location within the border
        org.bukkit.Location safeLocation = findSafeSpawnLocation(world, centerLocation);
        // Every online player goes to the same spot, including those in other worlds, since the
        // location carries the first world.
        for (org.bukkit.entity.Player player : Bukkit.getOnlinePlayers()) {
            player.teleport(safeLocation);
            player.playSound(player.getLocation(), org.bukkit.Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
            spawnStartParticles(player);
        }
        
        // Written immediately so the stored previous size survives a crash before onDisable runs.
        saveConfiguration();
        
        getLogger().info("Game started! World border set to " + initialSize + " blocks.");
    }
    
    public void stopGame() {
        if (!gameActive) {
            return;
        }
        
        gameActive = false;
        
        // Restore previous border size
        org.bukkit.World world = Bukkit.getWorlds().get(0);
        org.bukkit.WorldBorder border = world.getWorldBorder();
        // Only the size is restored; the center set at start stays on the spawn point.
        border.setSize(previousBorderSize);
        
        saveConfiguration();
        
        getLogger().info("Game stopped! Border restored to " + previousBorderSize + " blocks.");
    }
    
    public boolean isGameActive() {
        return gameActive;
    }
    
    public BorderConfig getBorderConfig() {
        return borderConfig;
    }
    
    /**
     * Takes the highest block at the spawn column, but any height outside 60 to 150 is replaced
     * with 70, and the result is one above that. For example, highest 64 gives Y 65 and highest 40
     * gives Y 71.
     */
    private org.bukkit.Location findSafeSpawnLocation(org.bukkit.World world, org.bukkit.Location center) {
        // Try to find a safe spawn location
        org.bukkit.Location safeLoc = center.clone();
        
        // Get the highest block at this location
        int highestY = world.getHighestBlockYAt(safeLoc);
        safeLoc.setY(highestY);
        
        // Heights outside 60..150 fall back to a fixed Y of 70
        if (highestY < 60) {
            safeLoc.setY(70);
        } else if (highestY > 150) {
            safeLoc.setY(70);
        }
        
        // Add 1 to Y so we don't spawn inside blocks
        safeLoc.add(0, 1, 0);
        
        return safeLoc;
    }
    
    private void spawnStartParticles(org.bukkit.entity.Player player) {
        org.bukkit.Location loc = player.getLocation();
        org.bukkit.World world = loc.getWorld();
        
        // Spawn a rising spiral of particles around the player
        for (int i = 0; i < 50; i++) {
            // Fifty steps make one full turn of radius 2 while rising 0.1 per step, so the spiral
            // runs from the feet to 4.9 blocks up.
            double angle = 2 * Math.PI * i / 50;
            double radius = 2.0;
            double x = loc.getX() + radius * Math.cos(angle);
            double z = loc.getZ() + radius * Math.sin(angle);
            double y = loc.getY() + (i * 0.1);
            
            org.bukkit.Location particleLoc = new org.bukkit.Location(world, x, y, z);
            
            // Magical particles
            world.spawnParticle(org.bukkit.Particle.ENCHANT, particleLoc, 3, 0, 0, 0, 1.0);
            world.spawnParticle(org.bukkit.Particle.HAPPY_VILLAGER, particleLoc, 1, 0, 0, 0, 0);
        }
        
        // Spawn burst of particles at player location
        world.spawnParticle(org.bukkit.Particle.EXPLOSION_EMITTER, loc.clone().add(0, 1, 0), 
                3, 0.5, 0.5, 0.5, 0);
        world.spawnParticle(org.bukkit.Particle.FIREWORK, loc.clone().add(0, 2, 0), 
                30, 0.5, 1, 0.5, 0.1);
        world.spawnParticle(org.bukkit.Particle.TOTEM_OF_UNDYING, loc.clone().add(0, 1.5, 0), 
                40, 0.5, 0.5, 0.5, 0.1);
        
        // Spawn particles spread around the player
        world.spawnParticle(org.bukkit.Particle.WITCH, loc, 20, 1.0, 1.0, 1.0, 0.05);
    }
}
