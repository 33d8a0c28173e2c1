/*
 * Grows the world border while a game is running, reacting to player level-ups and completed
 * advancements according to the configured trigger mode. Both handlers funnel into expandBorder,
 * which adds the configured block amount to the first world's border size. It then announces the
 * change to every online player with an action bar message, a sound and a particle ring. Nothing
 * is kept between events: the game flag, trigger mode and expansion amount are read fresh from the
 * plugin and BorderConfig each time, so command changes apply to the next event.
 */
package com.sylatro;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.WorldBorder;
import org.bukkit.advancement.Advancement;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerLevelChangeEvent;

public class BorderListener implements Listener {
    
    private final ExpansiveBorder plugin;
    private final BorderConfig config;
    
    public BorderListener(ExpansiveBorder plugin, BorderConfig config) {
        this.plugin = plugin;
        this.config = config;
    }
    
    @EventHandler
    public void onPlayerLevelUp(PlayerLevelChangeEvent event) {
        if (!plugin.isGameActive()) {
            return;
        }
        
        TriggerMode mode = config.getTriggerMode();
        // LEVELS and BOTH pass; ADVANCEMENTS ignores level changes.
        if (mode != TriggerMode.LEVELS && mode != TriggerMode.BOTH) {
            return;
        }
        
        // Only expand if level increased (not decreased)
        if (event.getNewLevel() > event.getOldLevel()) {
            // Fires once per level change however many levels are gained, so going from 5 to 8
            // expands the border only once. Decreases, such as spending levels on enchanting, are
            // skipped by the check above.
            Player player = event.getPlayer();
            expandBorder(player, "reaching level " + event.getNewLevel());
        }
    }
    
    @EventHandler
    public void onPlayerAdvancement(PlayerAdvancementDoneEvent event) {
        if (!plugin.isGameActive()) {
            return;
        }
        
        TriggerMode mode = config.getTriggerMode();
        // ADVANCEMENTS and BOTH pass; LEVELS ignores advancements.
        if (mode != TriggerMode.ADVANCEMENTS && mode != TriggerMode.BOTH) {
            return;
        }
        
        // Filter out recipe advancements
        String advancementKey = event.getAdvancement().getKey().getKey();
        // Keys under "recipes/" are the recipe-unlock advancements, which would otherwise expand
        // the border for every recipe a player learns.
        if (advancementKey.startsWith("recipes/")) {
            return;
        }
        
        Player player = event.getPlayer();
        String advancementName = getAdvancementName(event.getAdvancement());
        
        expandBorder(player, "completing: " + advancementName);
    }
    
    private void expandBorder(Player triggerPlayer, String reason) {
        // Get the main world border
        org.bukkit.World world = Bukkit.getWorlds().get(0);
        // The trigger player's own world is not used; expansion always applies to the first loaded
        // world, matching the border reset in startGame.
        WorldBorder border = world.getWorldBorder();
        
        double expansionAmount = config.getExpansionAmount();
        // Size is the border's full side length, so adding 16 moves each edge out by 8 blocks; for
        // example, 16.0 becomes 32.0. setSize without a time argument applies the change
        // instantly.
        double newSize = border.getSize() + expansionAmount;
        
        border.setSize(newSize);
        
        // Create expansion message
        String expansionType = config.getExpansionMode() == ExpansionMode.BLOCK ? "block" : "chunk";
        // The message shows the multiplier with the unit, not the block amount: CHUNK with
        // multiplier 3 reads "3 chunks" while the border grew by 48 blocks. Only a multiplier of
        // exactly 1 keeps the singular.
        if (config.getMultiplier() != 1) {
            expansionType += "s";
        }
        
        Component message = Component.text(triggerPlayer.getName(), NamedTextColor.GOLD)
                .append(Component.text(" expanded the border by ", NamedTextColor.GREEN))
                .append(Component.text(config.getMultiplier() + " " + expansionType, NamedTextColor.AQUA, TextDecoration.BOLD))
                .append(Component.text(" by " + reason, NamedTextColor.YELLOW));
        
        // Broadcast to all players
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Every online player gets the effects, in any world, not only those near the border.
            player.sendActionBar(message);
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.5f);
            
            // Spawn particles around each player
            spawnParticlesAroundPlayer(player);
        }
        
        plugin.getLogger().info(triggerPlayer.getName() + " expanded the border to " + newSize + " blocks");
    }
    
    private void spawnParticlesAroundPlayer(Player player) {
        Location loc = player.getLocation();
        org.bukkit.World world = loc.getWorld();
        
        // Spawn a circle of particles around the player
        int particleCount = 36; // Number of particles in the circle
        // 36 points spaced 10 degrees apart give a circle of radius 2, one block above the
        // player's feet.
        double radius = 2.0;
        
        for (int i = 0; i < particleCount; i++) {
            double angle = 2 * Math.PI * i / particleCount;
            double x = loc.getX() + radius * Math.cos(angle);
            double z = loc.getZ() + radius * Math.sin(angle);
            double y = loc.getY() + 1.0;
            
            Location particleLoc = new Location(world, x, y, z);
            
            // Spawn different particles for visual effect
            world.spawnParticle(Particle.TOTEM_OF_UNDYING, particleLoc, 3, 0.1, 0.1, 0.1, 0.05);
            // END_ROD is given spread only on Y, so its particles scatter vertically above each
            // ring point.
            world.spawnParticle(Particle.END_ROD, particleLoc, 1, 0, 0.5, 0, 0.05);
        }
        
        // Also spawn some particles at the player's location
        world.spawnParticle(Particle.FIREWORK, loc.clone().add(0, 1, 0), 
                10, 0.5, 0.5, 0.5, 0.1);
    }
    
    /**
     * Returns the advancement's display title as plain text when it has one, otherwise a readable
     * form of its key. Any exception thrown while reading the display falls through to the key.
     */
    private String getAdvancementName(Advancement advancement) {
        try {
            if (advancement.getDisplay() != null && advancement.getDisplay().title() != null) {
                return PlainTextComponentSerializer.plainText().serialize(advancement.getDisplay().title());
            }
        } catch (Exception e) {
            // Fallback if we can't get the display name
        }
        
        // Use the advancement key as fallback
        String key = advancement.getKey().getKey();
        // For example, a key "story/mine_stone" becomes "story > mine stone".
        return key.replace("_", " ").replace("/", " > ");
    }
}
