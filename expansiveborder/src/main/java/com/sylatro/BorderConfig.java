/*
 * Holds the expansion mode, trigger mode and multiplier in memory and mirrors them to
 * border-config.yml in the plugin's data folder. The constructor loads the file, creating an empty
 * one if needed, and every setter writes all three values back immediately. getExpansionAmount
 * turns the mode and multiplier into the number of blocks the listener adds to the border.
 */
package com.sylatro;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class BorderConfig {
    
    private final ExpansiveBorder plugin;
    private File configFile;
    private FileConfiguration config;
    private ExpansionMode expansionMode;
    private TriggerMode triggerMode;
    private int multiplier;
    
    public BorderConfig(ExpansiveBorder plugin) {
        this.plugin = plugin;
        // Defaults are set before loading; loadConfig then overwrites all three with the file's
        // values, or with the same defaults when a key is missing.
        this.expansionMode = ExpansionMode.BLOCK;
        this.triggerMode = TriggerMode.BOTH;
        this.multiplier = 1;
        loadConfig();
    }
    
    private void loadConfig() {
        configFile = new File(plugin.getDataFolder(), "border-config.yml");
        
        if (!configFile.exists()) {
            configFile.getParentFile().mkdirs();
            try {
                configFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create border-config.yml!");
                e.printStackTrace();
            }
        }
        
        config = YamlConfiguration.loadConfiguration(configFile);
        
        // Load saved values
        expansionMode = ExpansionMode.valueOf(config.getString("expansion-mode", "BLOCK"));
        // Stored strings must be exact upper-case constant names, as saveConfig writes them,
        // because valueOf is case-sensitive.
        triggerMode = TriggerMode.valueOf(config.getString("trigger-mode", "BOTH"));
        // Read as stored, without the lower bound that setMultiplier applies.
        multiplier = config.getInt("multiplier", 1);
    }
    
    public void saveConfig() {
        try {
            // All three keys are written on every save, so one setter call persists the whole
            // current state.
            config.set("expansion-mode", expansionMode.name());
            config.set("trigger-mode", triggerMode.name());
            config.set("multiplier", multiplier);
            config.save(configFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save border-config.yml!");
            e.printStackTrace();
        }
    }
    
    public ExpansionMode getExpansionMode() {
        return expansionMode;
    }
    
    public void setExpansionMode(ExpansionMode expansionMode) {
        this.expansionMode = expansionMode;
        saveConfig();
    }
    
    public TriggerMode getTriggerMode() {
        return triggerMode;
    }
    
    public void setTriggerMode(TriggerMode triggerMode) {
        this.triggerMode = triggerMode;
        saveConfig();
    }
    
    public int getMultiplier() {
        return multiplier;
    }
    
    public void setMultiplier(int multiplier) {
        // Values below 1 become 1; for example, 0 or -5 both store 1.
        this.multiplier = Math.max(1, multiplier);
        saveConfig();
    }
    
    /**
     * Result is in blocks: BLOCK with multiplier 3 gives 3.0, and CHUNK with multiplier 3 gives
     * 48.0.
     */
    public double getExpansionAmount() {
        if (expansionMode == ExpansionMode.BLOCK) {
            return multiplier;
        } else {
            return multiplier * 16.0; // 16 blocks per chunk
        }
    }
}
