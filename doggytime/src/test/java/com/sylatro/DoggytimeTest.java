/*
 * Tests the Doggytime plugin by firing sneak and move events by hand next to wolves placed with
 * wolf, then checking the player's health and last message after server.tick. The player starts
 * each test at health 10. The timings below show the pattern: a sitting wolf of the player's own
 * heals 2 on the first tick after sneaking and every 20 ticks after that, capped at 20. Healing
 * stops when the player stops sneaking, moves away, or the wolf stands up.
 */
package com.sylatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs Doggytime as the server loads it, with the sneak and move events fired as the game fires them.
 */
class DoggytimeTest {

    @TempDir
    Path folder;

    private Server server;
    private Player player;

    @BeforeEach
    void start() {
        server = new Server(folder.toFile());
        server.loadPlugin(new File("target/classes"));
        player = server.addPlayer("Alex");
        player.setHealth(10);
    }

    private Wolf wolf(Player owner, double distance, boolean sitting) {
        Wolf wolf = player.getWorld().spawn(player.getLocation().add(distance, 0, 0), Wolf.class);
        wolf.setOwner(owner);
        wolf.setSitting(sitting);
        return wolf;
    }

    private void sneak(boolean sneaking) {
        // The game fires the toggle before the player's own flag changes.
        server.getPluginManager().callEvent(new PlayerToggleSneakEvent(player, sneaking));
        // Set after the event is fired, so the plugin has to take the new state from the event
        // rather than from the player.
        player.setSneaking(sneaking);
    }

    private String lastMessage() {
        return player.getMessages().get(player.getMessages().size() - 1);
    }

    @Test
    void sneakingBesideYourSittingWolfHealsTwoASecondUpToMax() {
        wolf(player, 0.8, true);
        sneak(true);
        server.tick(1);
        // Tick 1 heals 10 to 12, ticks 2 to 20 add nothing, and tick 21 brings 14, so heals come
        // 20 ticks apart.
        assertEquals(12, player.getHealth());
        assertEquals("Cuddling Wolf", lastMessage());
        server.tick(19);
        assertEquals(12, player.getHealth());
        server.tick(1);
        assertEquals(14, player.getHealth());

        player.setHealth(19);
        server.tick(20);
        // 19 plus 2 would be 21, but health stops at the maximum of 20.
        assertEquals(20, player.getHealth());
    }

    @Test
    void aNamedWolfIsNamedOnTheActionBar() {
        wolf(player, 0.5, true).customName(Component.text("Rex"));
        sneak(true);
        server.tick(1);
        assertEquals("Cuddling Rex", lastMessage());
    }

    @Test
    void healingStopsOnStandingUpMovingAwayOrTheWolfStanding() {
        Wolf wolf = wolf(player, 0.5, true);
        sneak(true);
        server.tick(1);
        sneak(false);
        server.tick(40);
        // Standing up after the first heal leaves health at 12 through 40 ticks.
        assertEquals(12, player.getHealth());

        sneak(true);
        server.tick(1);
        var from = player.getLocation();
        player.teleport(from.clone().add(3, 0, 0));
        server.getPluginManager().callEvent(new PlayerMoveEvent(player, from, player.getLocation()));
        server.tick(40);
        // A move event to 3 blocks away stops healing after the single heal to 14.
        assertEquals(14, player.getHealth());

        player.teleport(from);
        server.getPluginManager().callEvent(new PlayerMoveEvent(player, from, from));
        server.tick(1);
        // Back in range, the move event alone restarts healing, with no new sneak event, and the
        // first tick heals to 16.
        assertEquals(16, player.getHealth());
        wolf.setSitting(false);
        server.tick(40);
        assertEquals(16, player.getHealth());
    }

    @Test
    void anotherPlayersWolfOrAStandingWolfGivesNothing() {
        wolf(server.addPlayer("Steve"), 0.5, true);
        wolf(player, 0.5, false);
        sneak(true);
        server.tick(40);
        assertEquals(10, player.getHealth());
        assertTrue(player.getMessages().isEmpty());
    }

    @Test
    void disablingStopsEveryHealTimer() {
        wolf(player, 0.5, true);
        sneak(true);
        server.tick(1);
        server.shutdown();
        server.tick(40);
        // The heal from tick 1 is kept, and no heal runs after shutdown.
        assertEquals(12, player.getHealth());
    }
}
