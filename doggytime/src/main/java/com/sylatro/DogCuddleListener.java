/*
 * Lets a sneaking player cuddle their own sitting tamed wolf to regain health. Move and
 * sneak-toggle events both feed checkCuddleConditions, which starts a session near a qualifying
 * wolf and ends it otherwise. Sessions live in activeCuddles, keyed by player UUID, each holding a
 * repeating task that rechecks the conditions and then heals, shows an action bar and spawns
 * hearts. A session ends by removing its map entry and cancelling its task.
 */
package com.sylatro;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class DogCuddleListener implements Listener {

    private final JavaPlugin plugin;
    /**
     * At most one entry per player; whether a key is present decides if a start or a stop does
     * anything.
     */
    private final Map<UUID, CuddleSession> activeCuddles = new HashMap<>();

    public DogCuddleListener(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        // Runs on every movement, so a wolf standing up or the player stepping away can end the
        // session before the next timer run.
        checkCuddleConditions(player, player.isSneaking());
    }

    @EventHandler
    public void onPlayerToggleSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();
        // The toggle fires before the player's own flag changes, so the event tells the new state.
        checkCuddleConditions(player, event.isSneaking());
    }

    private void checkCuddleConditions(Player player, boolean isSneaking) {
        UUID playerId = player.getUniqueId();
        Wolf nearbyWolf = findNearbyTamedWolf(player);

        // Starts only when no session exists, so repeated move events don't stack timers; any
        // failed condition ends an existing session.
        if (isSneaking && nearbyWolf != null && nearbyWolf.isSitting()) {
            if (!activeCuddles.containsKey(playerId)) {
                startCuddling(player, nearbyWolf);
            }
        } else {
            if (activeCuddles.containsKey(playerId)) {
                stopCuddling(player);
            }
        }
    }

    private Wolf findNearbyTamedWolf(Player player) {
        Location playerLoc = player.getLocation();
        
        // The 1.5 box only narrows the search, and a wolf must also be within 1.0 true distance,
        // so one at 1.2 blocks passes the box but is rejected. The first match is returned, or
        // null if none.
        for (Entity entity : player.getNearbyEntities(1.5, 1.5, 1.5)) {
            if (entity instanceof Wolf wolf && 
                wolf.isTamed() && 
                wolf.getOwner() != null && 
                wolf.getOwner().getUniqueId().equals(player.getUniqueId())) {
                
                double distance = playerLoc.distance(wolf.getLocation());
                if (distance <= 1.0) {
                    return wolf;
                }
            }
        }
        return null;
    }

    private void startCuddling(Player player, Wolf wolf) {
        UUID playerId = player.getUniqueId();
        String dogName = getDogName(wolf);
        
        CuddleSession session = new CuddleSession(wolf, dogName);
        // Stored before scheduling so the player counts as cuddling; the task is attached once
        // runTaskTimer returns it.
        activeCuddles.put(playerId, session);

        // Start regeneration task
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Looked up by UUID on each run, so a player who has logged out is caught and the
            // session is removed by ID.
            Player currentPlayer = Bukkit.getPlayer(playerId);
            if (currentPlayer == null || !currentPlayer.isOnline()) {
                stopCuddling(playerId);
                return;
            }
            // The wolves are compared as the same object, so the session ends if a different owned
            // wolf is now the one found.
            if (!currentPlayer.isSneaking() || 
                findNearbyTamedWolf(currentPlayer) != wolf || 
                !wolf.isSitting()) {
                stopCuddling(currentPlayer);
                return;
            }

            // Heal player
            double currentHealth = currentPlayer.getHealth();
            double maxHealth = currentPlayer.getAttribute(Attribute.MAX_HEALTH).getValue();

            if (currentHealth < maxHealth) {
                // Adds 2.0 health per run, capped at max: 19 of 20 becomes 20, not 21.
                double newHealth = Math.min(maxHealth, currentHealth + 2.0);
                currentPlayer.setHealth(newHealth);
            }

            // Show action bar message using Component (Adventure API)
            Component message = Component.text("Cuddling " + dogName);
            currentPlayer.sendActionBar(message);

            // Spawn heart particles
            spawnHeartParticles(currentPlayer, wolf);
        }, 0L, 20L); // Run every second (20 ticks)

        session.setTask(task);
    }

    private void stopCuddling(Player player) {
        stopCuddling(player.getUniqueId());
    }

    private void stopCuddling(UUID playerId) {
        // Removing first means a second stop for the same player does nothing.
        CuddleSession session = activeCuddles.remove(playerId);
        if (session != null && session.getTask() != null) {
            session.getTask().cancel();
        }
    }

    private String getDogName(Wolf wolf) {
        Component customName = wolf.customName();
        if (customName != null) {
            return PlainTextComponentSerializer.plainText().serialize(customName);
        }
        return "Wolf";
    }

    private void spawnHeartParticles(Player player, Wolf wolf) {
        Location playerLoc = player.getLocation().add(0, 1, 0);
        Location wolfLoc = wolf.getLocation().add(0, 0.5, 0);
        
        player.getWorld().spawnParticle(Particle.HEART, playerLoc, 3, 0.3, 0.3, 0.3, 0);
        wolf.getWorld().spawnParticle(Particle.HEART, wolfLoc, 2, 0.2, 0.2, 0.2, 0);
    }

    public void cleanup() {
        // Cancels each timer before clearing, since clearing the map alone leaves the tasks
        // running.
        for (CuddleSession session : activeCuddles.values()) {
            if (session.getTask() != null) {
                session.getTask().cancel();
            }
        }
        activeCuddles.clear();
    }

    private static class CuddleSession {
        private BukkitTask task;

        public CuddleSession(Wolf wolf, String dogName) {
        }

        public BukkitTask getTask() {
            return task;
        }

        public void setTask(BukkitTask task) {
            this.task = task;
        }
    }
}
